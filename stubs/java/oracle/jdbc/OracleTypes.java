/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleTypes: the typecodes of the Oracle SQL types,
 * those of java.sql.Types where it has them, and Oracle's own (BINARY_FLOAT, TIMESTAMPTZ, CURSOR...).
 */
package oracle.jdbc;

import java.sql.Types;

/**
 * Defines only some of the typecodes in Oracle's OracleTypes, which also has others such as BIT,
 * TINYINT, BIGINT and LONGVARCHAR.
 */
public class OracleTypes {
  public static final int STRUCT = Types.STRUCT;
  public static final int ARRAY = Types.ARRAY;
  public static final int REF = Types.REF;
  public static final int OPAQUE = 2007;
  public static final int NUMERIC = Types.NUMERIC;
  public static final int INTEGER = Types.INTEGER;
  public static final int SMALLINT = Types.SMALLINT;
  public static final int FLOAT = Types.FLOAT;
  public static final int REAL = Types.REAL;
  public static final int BINARY_FLOAT = 100;
  public static final int BINARY_DOUBLE = 101;
  public static final int VARCHAR = Types.VARCHAR;
  public static final int CHAR = Types.CHAR;
  public static final int DATE = Types.DATE;
  public static final int TIMESTAMP = Types.TIMESTAMP;
  public static final int TIMESTAMPTZ = -101;
  public static final int TIMESTAMPLTZ = -102;
  public static final int RAW = Types.BINARY;
  public static final int ROWID = Types.ROWID;
  public static final int BLOB = Types.BLOB;
  public static final int CLOB = Types.CLOB;
  public static final int BFILE = -13;
  public static final int CURSOR = -10;
  public static final int PLSQL_INDEX_TABLE = -14;
  public static final int OTHER = Types.OTHER;
}

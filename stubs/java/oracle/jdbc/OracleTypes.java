/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleTypes: the typecodes of the Oracle SQL types,
 * those of java.sql.Types where it has them.
 */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
  public static final int STRUCT = Types.STRUCT;
  public static final int ARRAY = Types.ARRAY;
  public static final int REF = Types.REF;
  public static final int OPAQUE = 2007;
}

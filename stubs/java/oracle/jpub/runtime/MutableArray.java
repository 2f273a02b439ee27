/*
 * Stand-in for Oracle's oracle.jpub.runtime.MutableArray: the elements of a SQL collection held
 * by a generated class, with the SQL typecode of the element type and the factory that creates
 * its Java values (an ORADataFactory or a CustomDatumFactory; null for built-in types).
 */
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import oracle.sql.ARRAY;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableArray {
  /** The elements as SQL or Java values; null for a null collection. */
  private Object[] m_elements;
  private int m_sqlType;
  private Object m_factory;

  public MutableArray(int sqlType, Object[] elements, ORADataFactory factory) {
    this(elements, sqlType, (Object) factory);
  }

  public MutableArray(int sqlType, ARRAY array, ORADataFactory factory) {
    this(array == null ? null : array.getOracleArray(), sqlType, (Object) factory);
  }

  public MutableArray(Object[] elements, int sqlType, CustomDatumFactory factory) {
    this(elements, sqlType, (Object) factory);
  }

  public MutableArray(ARRAY array, int sqlType, CustomDatumFactory factory) {
    this(array == null ? null : array.getOracleArray(), sqlType, (Object) factory);
  }

  private MutableArray(Object[] elements, int sqlType, Object factory) {
    m_elements = elements == null ? null
                                  : Arrays.copyOf(elements, elements.length, Object[].class);
    m_sqlType = sqlType;
    m_factory = factory;
  }

  public Datum toDatum(Connection c, String sqlTypeName) throws SQLException {
    if (m_elements == null)
      return null;
    Datum[] datums = new Datum[m_elements.length];
    for (int i = 0; i < datums.length; i++)
      datums[i] = MutableStruct.toDatum(m_elements[i], c);
    return new ARRAY(sqlTypeName, datums);
  }

  public int length() throws SQLException {
    return m_elements == null ? 0 : m_elements.length;
  }

  public int getBaseType() throws SQLException {
    return m_sqlType;
  }

  /**
   * The SQL name of the element type: that of the elements for object and collection types,
   * the built-in name otherwise; null when no element tells it.
   */
  public String getBaseTypeName() throws SQLException {
    switch (m_sqlType) {
    case Types.CHAR: return "CHAR";
    case Types.VARCHAR: return "VARCHAR2";
    case Types.NCHAR: case -72054: return "NCHAR";
    case Types.NVARCHAR: return "NVARCHAR2";
    case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT:
    case Types.FLOAT: case Types.REAL: return "NUMBER";
    case 100: return "BINARY_FLOAT";
    case 101: return "BINARY_DOUBLE";
    case Types.DATE: return "DATE";
    case Types.TIMESTAMP: return "TIMESTAMP";
    case Types.BINARY: return "RAW";
    case Types.ROWID: return "ROWID";
    case Types.BLOB: return "BLOB";
    case Types.CLOB: return "CLOB";
    case -13: return "BFILE";
    case Types.REF: return "REF";
    }
    for (int i = 0; m_elements != null && i < m_elements.length; i++) {
      Datum d = MutableStruct.toDatum(m_elements[i], null);
      if (d instanceof STRUCT)
        return ((STRUCT) d).getSQLTypeName();
      if (d instanceof ARRAY)
        return ((ARRAY) d).getSQLTypeName();
    }
    return null;
  }
}

/*
 * Stand-in for Oracle's oracle.jpub.runtime.MutableArray: the elements of a SQL collection held
 * by a generated class, with the SQL typecode of the element type and the factory that creates
 * its Java values (an ORADataFactory or a CustomDatumFactory; null for built-in types). Each
 * element is kept as a SQL value (Datum) or as its Java value, and converted when read.
 */
package oracle.jpub.runtime;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableArray {
  /** The elements as SQL or Java values; null for a null collection. */
  private Object[] m_elements;
  private int m_sqlType;
  private Object m_factory;
  private ArrayDescriptor m_descriptor;
  private boolean m_nchar;

  public MutableArray(int sqlType, Object[] elements, ORADataFactory factory) {
    this((Object) elements, sqlType, (Object) factory);
  }

  /** elements: an array of a primitive type. */
  public MutableArray(int sqlType, Object elements, ORADataFactory factory) {
    this(elements, sqlType, (Object) factory);
  }

  public MutableArray(int sqlType, ARRAY array, ORADataFactory factory) {
    this(array, sqlType, (Object) factory);
  }

  public MutableArray(Object[] elements, int sqlType, CustomDatumFactory factory) {
    this((Object) elements, sqlType, (Object) factory);
  }

  public MutableArray(Object elements, int sqlType, CustomDatumFactory factory) {
    this(elements, sqlType, (Object) factory);
  }

  public MutableArray(ARRAY array, int sqlType, CustomDatumFactory factory) {
    this(array, sqlType, (Object) factory);
  }

  private MutableArray(Object elements, int sqlType, Object factory) {
    m_sqlType = sqlType;
    m_factory = factory;
    if (elements instanceof ARRAY) {
      m_descriptor = ((ARRAY) elements).getDescriptor();
      elements = ((ARRAY) elements).getOracleArray();
    }
    setArray(elements);
  }

  /**
   * Replaces the elements by those of a, an array of objects or of a primitive type.
   */
  public void setArray(Object a) {
    if (a == null) {
      m_elements = null;
      return;
    }
    m_elements = new Object[Array.getLength(a)];
    for (int i = 0; i < m_elements.length; i++)
      m_elements[i] = Array.get(a, i);
  }

  /**
   * The elements as an array of elementClass: SQL values for a Datum class, numbers for a
   * primitive class (0 for null), else the Java values of the element type; null for a null
   * collection.
   */
  public Object getArray(Class elementClass) throws SQLException {
    if (m_elements == null)
      return null;
    Object a = Array.newInstance(elementClass, m_elements.length);
    for (int i = 0; i < m_elements.length; i++) {
      Object v = Datum.class.isAssignableFrom(elementClass)
        ? MutableStruct.toDatum(m_elements[i], null)
        : MutableStruct.toJava(m_elements[i], m_sqlType, m_factory);
      m_elements[i] = v;
      if (!elementClass.isPrimitive())
        Array.set(a, i, v);
      else if (v != null && elementClass == double.class)
        Array.setDouble(a, i, ((Number) v).doubleValue());
      else if (v != null && elementClass == float.class)
        Array.setFloat(a, i, ((Number) v).floatValue());
      else if (v != null && elementClass == short.class)
        Array.setShort(a, i, ((Number) v).shortValue());
      else if (v != null)
        Array.setInt(a, i, ((Number) v).intValue());
    }
    return a;
  }

  public Datum toDatum(Connection c, String sqlTypeName) throws SQLException {
    if (m_elements == null)
      return null;
    Datum[] datums = new Datum[m_elements.length];
    for (int i = 0; i < datums.length; i++)
      datums[i] = MutableStruct.toDatum(m_elements[i], c);
    ARRAY array = new ARRAY(sqlTypeName, datums);
    m_descriptor = array.getDescriptor();
    return array;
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
    case Types.CHAR: return m_nchar ? "NCHAR" : "CHAR";
    case Types.VARCHAR: return m_nchar ? "NVARCHAR2" : "VARCHAR2";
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
    case Types.CLOB: return m_nchar ? "NCLOB" : "CLOB";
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

  /**
   * The descriptor of the collection type, known once the collection was read from or
   * converted to an ARRAY.
   */
  public ArrayDescriptor getDescriptor() throws SQLException {
    if (m_descriptor == null)
      throw new SQLException("the collection type is not known before toDatum");
    return m_descriptor;
  }

  /**
   * Marks the elements as strings of the national character set.
   */
  public void setNChar() {
    m_nchar = true;
  }
}

/*
 * Stand-in for Oracle's oracle.jpub.runtime.MutableStruct: the attribute values of a SQL object
 * held by a generated class. Each attribute is kept as a SQL value (Datum) or as its Java value,
 * whichever was read or set last, and converted on demand by its SQL typecode and factory.
 */
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;

import oracle.jdbc.driver.OracleConnection;
import oracle.sql.CHAR;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.RAW;
import oracle.sql.STRUCT;

public class MutableStruct {
  private Object[] m_attributes;
  private int[] m_sqlTypes;
  /** ORADataFactory or CustomDatumFactory per attribute; null for built-in types. */
  private Object[] m_factories;

  public MutableStruct(STRUCT struct, int[] sqlTypes, ORADataFactory[] factories) {
    this(struct.getAttributes(), sqlTypes, (Object[]) factories);
  }

  public MutableStruct(Object[] attributes, int[] sqlTypes, ORADataFactory[] factories) {
    this(attributes, sqlTypes, (Object[]) factories);
  }

  public MutableStruct(STRUCT struct, int[] sqlTypes, CustomDatumFactory[] factories) {
    this(struct.getAttributes(), sqlTypes, (Object[]) factories);
  }

  public MutableStruct(Object[] attributes, int[] sqlTypes, CustomDatumFactory[] factories) {
    this(attributes, sqlTypes, (Object[]) factories);
  }

  private MutableStruct(Object[] attributes, int[] sqlTypes, Object[] factories) {
    m_attributes = Arrays.copyOf(attributes, attributes.length, Object[].class);
    m_sqlTypes = sqlTypes;
    m_factories = factories;
  }

  /**
   * The attribute as the generated class holds it: created by its factory, or the JDBC Java
   * value of its typecode.
   */
  public Object getAttribute(int index) throws SQLException {
    m_attributes[index] = toJava(m_attributes[index], m_sqlTypes[index], m_factories[index]);
    return m_attributes[index];
  }

  public void setAttribute(int index, Object value) throws SQLException {
    m_attributes[index] = value;
  }

  public Datum getOracleAttribute(int index) throws SQLException {
    m_attributes[index] = toDatum(m_attributes[index], null);
    return (Datum) m_attributes[index];
  }

  public void setOracleAttribute(int index, Datum value) throws SQLException {
    m_attributes[index] = value;
  }

  public Datum toDatum(Connection c, String sqlTypeName) throws SQLException {
    Object[] datums = new Object[m_attributes.length];
    for (int i = 0; i < datums.length; i++)
      datums[i] = toDatum(m_attributes[i], c);
    // Builds the STRUCT by type name alone, unlike Oracle's, which looks the type up on c.
    return new STRUCT(sqlTypeName, datums);
  }

  /**
   * The Java value of a SQL or Java value of typecode sqlType: a SQL value is created by factory
   * (an ORADataFactory or a CustomDatumFactory) when there is one; otherwise the value becomes
   * the class JDBC gives that typecode (Integer for SMALLINT too), and other typecodes keep it.
   */
  public static Object toJava(Object value, int sqlType, Object factory) throws SQLException {
    if (value instanceof Datum && factory instanceof ORADataFactory)
      return ((ORADataFactory) factory).create((Datum) value, sqlType);
    if (value instanceof Datum && factory instanceof CustomDatumFactory)
      return ((CustomDatumFactory) factory).create((Datum) value, sqlType);
    Object v = value instanceof Datum ? ((Datum) value).toJdbc() : value;
    if (v == null)
      return null;
    if (factory != null)
      return value;
    switch (sqlType) {
    case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
    case Types.NVARCHAR: case Types.LONGNVARCHAR: case -72054: case Types.ROWID:
      return value instanceof Datum ? ((Datum) value).stringValue() : v.toString();
    case Types.NUMERIC: case Types.DECIMAL:
      return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
    case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
      return Integer.valueOf(((Number) v).intValue());
    case Types.BIGINT:
      return Long.valueOf(((Number) v).longValue());
    case Types.REAL: case 100:
      return Float.valueOf(((Number) v).floatValue());
    case Types.FLOAT: case Types.DOUBLE: case 101:
      return Double.valueOf(((Number) v).doubleValue());
    case Types.DATE: case Types.TIMESTAMP:
      return v instanceof Timestamp ? v : new Timestamp(((Date) v).getTime());
    case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
      return v;
    default:
      return value;
    }
  }

  /**
   * The SQL value of a Java value; ORAData and CustomDatum values convert themselves on c.
   */
  public static Datum toDatum(Object value, Connection c) throws SQLException {
    if (value == null || value instanceof Datum)
      return (Datum) value;
    if (value instanceof ORAData)
      return ((ORAData) value).toDatum(c);
    if (value instanceof CustomDatum)
      return ((CustomDatum) value).toDatum((OracleConnection) c);
    if (value instanceof String)
      return new CHAR((String) value);
    if (value instanceof Number)
      return new NUMBER((Number) value);
    if (value instanceof Date)
      return new DATE((Date) value);
    if (value instanceof byte[])
      return new RAW((byte[]) value);
    throw new SQLException("no SQL value for " + value.getClass().getName());
  }
}

/*
 * Stand-in for Oracle JDBC's oracle.sql.ARRAY: a value of a SQL collection type, its elements in
 * order.
 */
package oracle.sql;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Connection;

public class ARRAY extends Datum {
  private ArrayDescriptor m_descriptor;
  private Class m_javaType;

  public ARRAY(String sqlTypeName, Datum[] elements) {
    this(new ArrayDescriptor(sqlTypeName), elements);
  }

  public ARRAY(ArrayDescriptor descriptor, Datum[] elements) {
    super(elements);
    m_descriptor = descriptor;
  }

  /**
   * A collection of the Java array's elements, as the database holds them: numbers as NUMBER,
   * strings as CHAR.
   */
  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) {
    this(descriptor, new Datum[Array.getLength(elements)]);
    m_javaType = elements.getClass().getComponentType();
    for (int i = 0; i < getOracleArray().length; i++) {
      Object e = Array.get(elements, i);
      getOracleArray()[i] = e instanceof Number ? new NUMBER((Number) e)
        : e instanceof String ? new CHAR((String) e) : (Datum) e;
    }
  }

  public int length() {
    return getOracleArray().length;
  }

  /**
   * The elements as Java values (numbers as BigDecimal), in an array of the type that built the
   * collection, or else of the first element's type.
   */
  public Object getArray() {
    Datum[] datums = getOracleArray();
    Object[] values = new Object[datums.length];
    Class type = m_javaType;
    for (int i = 0; i < datums.length; i++) {
      values[i] = datums[i] instanceof NUMBER ? new BigDecimal(datums[i].stringValue())
        : datums[i] == null ? null : datums[i].toJdbc();
      if (type == null && values[i] != null)
        type = values[i].getClass();
    }
    // An array built from int[] or Integer[] throws ArrayStoreException here, since numbers come
    // back as BigDecimal; Oracle's returns BigDecimal[].
    Object array = Array.newInstance(type == null ? Object.class : type, values.length);
    System.arraycopy(values, 0, array, 0, values.length);
    return array;
  }

  public String getSQLTypeName() {
    return m_descriptor.getName();
  }

  public ArrayDescriptor getDescriptor() {
    return m_descriptor;
  }

  public Datum[] getOracleArray() {
    return (Datum[]) m_value;
  }
}

/*
 * Stand-in for Oracle JDBC's oracle.sql.ARRAY: a value of a SQL collection type, its elements in
 * order.
 */
package oracle.sql;

public class ARRAY extends Datum {
  private ArrayDescriptor m_descriptor;

  public ARRAY(String sqlTypeName, Datum[] elements) {
    this(new ArrayDescriptor(sqlTypeName, 0), elements);
  }

  public ARRAY(ArrayDescriptor descriptor, Datum[] elements) {
    super(elements);
    m_descriptor = descriptor;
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

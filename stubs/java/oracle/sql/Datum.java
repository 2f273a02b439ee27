/*
 * Stand-in for Oracle JDBC's oracle.sql.Datum: the base of the SQL value classes, holding the
 * value as a Java object. A value serializes without the connection it was read on.
 */
package oracle.sql;

public abstract class Datum implements java.io.Serializable {
  protected Object m_value;

  protected Datum(Object value) {
    m_value = value;
  }

  public Object toJdbc() {
    return m_value;
  }

  public String stringValue() {
    return m_value == null ? null : m_value.toString();
  }
}

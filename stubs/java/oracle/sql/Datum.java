/*
 * Stand-in for Oracle JDBC's oracle.sql.Datum: the base of the SQL value classes, holding the
 * value as a Java object.
 */
package oracle.sql;

public abstract class Datum {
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

/*
 * Stand-in for Oracle JDBC's oracle.sql.REF: a reference to a row of an object table, known by
 * the name of its object type.
 */
package oracle.sql;

public class REF extends Datum {
  private String m_baseTypeName;

  public REF(String baseTypeName, Object value) {
    super(value);
    m_baseTypeName = baseTypeName;
  }

  public String getBaseTypeName() {
    return m_baseTypeName;
  }
}

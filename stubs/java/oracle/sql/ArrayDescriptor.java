/*
 * Stand-in for Oracle JDBC's oracle.sql.ArrayDescriptor: the description of a SQL collection
 * type, its name and the typecode of its elements.
 */
package oracle.sql;

public class ArrayDescriptor {
  private String m_name;
  private int m_baseType;

  public ArrayDescriptor(String name, int baseType) {
    m_name = name;
    m_baseType = baseType;
  }

  public String getName() {
    return m_name;
  }

  public int getBaseType() {
    return m_baseType;
  }
}

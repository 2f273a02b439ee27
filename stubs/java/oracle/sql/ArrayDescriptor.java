/*
 * Stand-in for Oracle JDBC's oracle.sql.ArrayDescriptor: the description of a SQL collection
 * type, its name.
 */
package oracle.sql;

import java.sql.Connection;

public class ArrayDescriptor {
  private String m_name;

  public ArrayDescriptor(String name) {
    m_name = name;
  }

  /**
   * The stand-in does not look the type up.
   */
  public static ArrayDescriptor createDescriptor(String name, Connection conn) {
    return new ArrayDescriptor(name);
  }

  public String getName() {
    return m_name;
  }
}

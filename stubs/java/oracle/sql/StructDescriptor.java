/*
 * Stand-in for Oracle JDBC's oracle.sql.StructDescriptor: the description of a SQL object type,
 * by its name.
 */
package oracle.sql;

import java.sql.Connection;

public class StructDescriptor {
  private String m_name;

  private StructDescriptor(String name) {
    m_name = name;
  }

  /**
   * The stand-in does not look the type up.
   */
  public static StructDescriptor createDescriptor(String name, Connection conn) {
    return new StructDescriptor(name);
  }

  public String getName() {
    return m_name;
  }
}

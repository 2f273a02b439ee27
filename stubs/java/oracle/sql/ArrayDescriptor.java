/*
 * Stand-in for Oracle JDBC's oracle.sql.ArrayDescriptor: the description of a SQL collection
 * type, its name and the typecode of its elements.
 */
package oracle.sql;

import java.sql.Connection;

public class ArrayDescriptor {
  private String m_name;
  private int m_baseType;

  public ArrayDescriptor(String name, int baseType) {
    m_name = name;
    m_baseType = baseType;
  }

  /**
   * The stand-in does not look the type up: its elements' typecode is not known.
   */
  public static ArrayDescriptor createDescriptor(String name, Connection conn) {
    return new ArrayDescriptor(name, 0);
  }

  public String getName() {
    return m_name;
  }

  public int getBaseType() {
    return m_baseType;
  }
}

/*
 * Stand-in for Oracle JDBC's oracle.sql.OpaqueDescriptor: the description of an opaque SQL type,
 * its name.
 */
package oracle.sql;

public class OpaqueDescriptor implements java.io.Serializable {
  private String m_name;

  public OpaqueDescriptor(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }
}

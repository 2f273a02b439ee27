package oracle.j2ee.ws.db.reflect;

import java.sql.Connection;

/**
 * A Java class in the database, named on the client; nothing is asked of the server until a
 * call made through it is evaluated.
 */
public class RClass
{
  private Connection m_conn;
  private String m_name;

  private RClass(Connection conn, String name)
  {
    m_conn = conn;
    m_name = name;
  }

  public static RClass forName(Connection conn, String name)
  {
    // Nothing is checked here. An unknown class shows up only when a call made through it is
    // evaluated.
    return new RClass(conn, name);
  }

  public RMethod getMethod(String name, Class[] parameterTypes)
  {
    // The signature is built on the client from the parameter types.
    return new RMethod(m_conn, m_name, name, Client.getSignature(parameterTypes));
  }

  /**
   * The JVM field descriptor of this class, for example "I", "[I" or "Lp/C;".
   */
  public String getInternalName() throws ClassNotFoundException
  {
    return Client.getSignature(new String[] { m_name });
  }
}

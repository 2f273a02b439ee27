package oracle.j2ee.ws.db.reflect;

import java.sql.Connection;

/**
 * A Java class in the database.
 */
public class RClass
{
  public static RClass forName(Connection conn, String name)
  {
    throw new UnsupportedOperationException(
      "server-side Java reflection (-java): not built yet");
  }

  public RMethod getMethod(String name, Class[] parameterTypes)
  {
    throw new UnsupportedOperationException(
      "server-side Java reflection (-java): not built yet");
  }

  /**
   * The JVM field descriptor of this class, for example "I", "[I" or "Lp/C;".
   */
  public String getInternalName() throws ClassNotFoundException
  {
    throw new UnsupportedOperationException(
      "server-side Java reflection (-java): not built yet");
  }
}

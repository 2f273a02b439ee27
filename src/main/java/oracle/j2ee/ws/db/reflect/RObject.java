package oracle.j2ee.ws.db.reflect;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A call of a Java method in the database (or a list of such calls), sent to the server
 * serialized and evaluated there.
 */
public class RObject implements Serializable
{
  /**
   * The client's connection; it stays on the client.
   */
  private transient Connection m_conn;

  private String m_klass;
  private String m_method;
  private String m_sig;
  private Object[] m_args;
  private Object m_receiver;
  private boolean m_flag;
  private RObject[] m_robjects;

  /**
   * receiver is null for a static method.
   */
  public RObject(Connection conn, String klass, String method, String sig,
                 Object[] args, Object receiver, boolean flag)
  {
    m_conn = conn;
    m_klass = klass;
    m_method = method;
    m_sig = sig;
    m_args = args;
    m_receiver = receiver;
    m_flag = flag;
  }

  /**
   * Evaluates to the Object[] of the results of robjects.
   */
  public RObject(Connection conn, RObject[] robjects)
  {
    m_conn = conn;
    m_robjects = robjects;
  }

  public Object evaluate() throws SQLException, InvocationTargetException
  {
    throw new UnsupportedOperationException(
      "server-side Java reflection (-java): not built yet");
  }
}

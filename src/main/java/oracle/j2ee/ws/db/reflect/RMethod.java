package oracle.j2ee.ws.db.reflect;

import java.sql.Connection;

/**
 * A method of a Java class in the database.
 */
public class RMethod
{
  private Connection m_conn;
  private String m_klass;
  private String m_name;
  private String m_sig;

  RMethod(Connection conn, String klass, String name, String sig)
  {
    m_conn = conn;
    m_klass = klass;
    m_name = name;
    m_sig = sig;
  }

  /**
   * receiver is null for a static method. The call is made when the result is evaluated.
   */
  public RObject invoke(Object receiver, Object[] args)
  {
    // The false flag means only public methods are looked up. Nothing is sent until evaluate() is
    // called on the result.
    return new RObject(m_conn, m_klass, m_name, m_sig, args, receiver, false);
  }
}

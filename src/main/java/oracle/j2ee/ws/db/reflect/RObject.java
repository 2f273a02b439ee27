package oracle.j2ee.ws.db.reflect;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
  private boolean m_declared;
  private RObject[] m_robjects;

  /**
   * receiver is null for a static method; a Long is the handle of an instance made on the server,
   * an RObject is evaluated first, as are the RObjects among args. method names a constructor
   * when it is the class's (simple) name, and a field when sig is null. declared looks among the
   * class's declared members, not only the public ones.
   */
  public RObject(Connection conn, String klass, String method, String sig,
                 Object[] args, Object receiver, boolean declared)
  {
    m_conn = conn;
    m_klass = klass;
    m_method = method;
    m_sig = sig;
    m_args = args;
    m_receiver = receiver;
    m_declared = declared;
  }

  /**
   * Evaluates to the Object[] of the results of robjects.
   */
  public RObject(Connection conn, RObject[] robjects)
  {
    m_conn = conn;
    m_robjects = robjects;
  }

  /**
   * On the client, sends this to the server and returns the result there; on the server, where
   * the connection is gone, makes the call. A list gives the results in order, with the
   * exception of a failed call as its value.
   */
  public Object evaluate() throws SQLException, InvocationTargetException
  {
    // m_conn is transient, so it is null after serialization; this is what selects the server
    // branch.
    if (m_conn != null)
      return Client.evaluate(m_conn, this);
    if (m_robjects != null) {
      Object[] results = new Object[m_robjects.length];
      for (int i = 0; i < m_robjects.length; i++) {
        try {
          // A failed call does not stop the rest of the list; its target exception becomes that
          // element's value. An SQLException still ends the whole evaluation.
          results[i] = m_robjects[i].evaluate();
        }
        catch (InvocationTargetException e) {
          results[i] = e.getTargetException();
        }
      }
      return results;
    }
    try {
      Object receiver = value(m_receiver);
      // Any receiver that evaluates to a Long is taken as a handle, including the result of a
      // nested RObject.
      if (receiver instanceof Long)
        receiver = Server._getInstance(((Long) receiver).longValue());
      // A null argument array means a call with no arguments.
      Object[] args = new Object[m_args == null ? 0 : m_args.length];
      for (int i = 0; i < args.length; i++)
        args[i] = value(m_args[i]);
      AccessibleObject member;
      // A constructor is chosen when the method name equals the class name or its part after the
      // last dot. For example, klass "p.C" with method "C" selects the constructor.
      if (m_sig == null)
        member = m_declared ? Server.getDeclaredField(m_klass, m_method)
                            : Server.getField(m_klass, m_method);
      else if (m_klass.equals(m_method) || m_klass.endsWith("." + m_method))
        member = m_declared ? Server.getDeclaredConstructor(m_klass, m_sig)
                            : Server.getConstructor(m_klass, m_sig);
      else
        member = m_declared ? Server.getDeclaredMethod(m_klass, m_method, m_sig)
                            : Server.getMethod(m_klass, m_method, m_sig);
      // Only declared lookups are made accessible, so non-public members are reached only with
      // declared set.
      if (m_declared)
        member.setAccessible(true);
      // A field read ignores the arguments; the receiver is null for a static field.
      if (member instanceof Field)
        return ((Field) member).get(receiver);
      if (member instanceof Constructor)
        return ((Constructor) member).newInstance(args);
      return ((Method) member).invoke(receiver, args);
    }
    catch (InvocationTargetException e) {
      // A call's own exception, or one from a nested evaluation, passes through unchanged. Lookup,
      // access and argument failures are wrapped, so callers always see InvocationTargetException.
      throw e;
    }
    catch (Exception e) {
      throw new InvocationTargetException(e);
    }
  }

  private static Object value(Object o) throws SQLException, InvocationTargetException
  {
    return o instanceof RObject ? ((RObject) o).evaluate() : o;
  }
}

package oracle.j2ee.ws.db.j2j;

import java.lang.reflect.Modifier;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.util.Util;

/**
 * Writes the Java methods of the AQ wrappers and of the Java-to-Java wrappers.
 */
public class JavaMethodWriter
{
  protected ConnectionWriter m_connectionWriter;
  protected Options m_options;
  protected AbstractMessages m_mesg;

  public JavaMethodWriter(ConnectionWriter connectionWriter, Options options,
                          AbstractMessages mesg)
  {
    m_connectionWriter = connectionWriter;
    m_options = options;
    m_mesg = mesg;
  }

  /**
   * The method declaration without ";" or body (no return type for a constructor), for example
   * "public void send(java.lang.String queueName) throws java.sql.SQLException".
   */
  public String getHeader(JavaMethod m)
  {
    StringBuffer sb = new StringBuffer();
    // Only the flags allowed on a method are printed, so any others in the value are dropped.
    String mods = Modifier.toString(m.getModifiers() & Modifier.methodModifiers());

    if (!mods.equals(""))
    {
      sb.append(mods + " ");
    }
    if (!m.isConstructor())
    {
      sb.append(m.getReturnTypeName() + " ");
    }
    sb.append(m.getName() + "(");

    String[] types = m.getParamTypeNames();
    String[] names = m.getParamNames();
    // Null types means a method without parameters.
    for (int i = 0; types != null && i < types.length; i++)
    {
      if (i > 0)
      {
        sb.append(", ");
      }
      sb.append(types[i] + " " + names[i]);
    }
    sb.append(")");

    String[] exs = m.getThrows();
    // For example, with two exceptions: " throws java.sql.SQLException, java.io.IOException".
    for (int i = 0; exs != null && i < exs.length; i++)
    {
      sb.append(i == 0 ? " throws " : ", ");
      sb.append(exs[i]);
    }

    return sb.toString();
  }

  /**
   * Appends the user method for m to classText and, if generateIntf and m is not static, its
   * declaration to itfText. The method calls the one it wraps on caller, or on super when caller
   * is null; a constructor (caller: the class written) sets the wrapped instance to a new object
   * of m's declaring class. The body runs the rewriters' code around the call, as
   * AbstractMethodWriter does. A null m (a rewriter refused the method) writes nothing.
   */
  public void userMethodDeclaration(JavaMethod m, StringBuffer classText,
                                    StringBuffer itfText, String caller,
                                    boolean generateIntf, boolean connScope)
  {
    if (m == null)
    {
      return;
    }
    // the wrapped method's name: the rewritten one less a return mapping's suffix
    String base = m.getName();
    // With a return mapping whose target suffix is X, the rewritten fooX calls the wrapped foo.
    if (m.getReturnStyleMap() != null &&
        base.endsWith(m.getReturnStyleMap().getTargetSuffix()))
    {
      base = base.substring(0, base.length() - m.getReturnStyleMap().getTargetSuffix().length());
    }
    JavaMethod user = new JavaMethod(m);
    // A constructor takes the simple name of the class written, which is given as caller.
    user.setName(m.isConstructor() ? Util.getClassName(caller) : m.getUserName());
    String header = getHeader(user);

    String call;
    if (m.isConstructor())
    {
      // the instance field of the J2J wrapper, J2JRewriter.VALUE
      call = "m_instance = new " + m.getDeclaringClass() + "(";
    }
    else
    {
      // There is no assignment when the method returns nothing. The call result and the returned
      // name can differ after a return rewrite.
      call = (m.getReturnName() == null ? "" : m.getCallResultName() + " = ") +
             (caller == null ? "super" : caller) + "." + base + "(";
    }
    // The rewriters' body call names, when set, replace the parameter names, so a converted local
    // is passed instead.
    String[] args = m.getBodyCallParamNames() != null ? m.getBodyCallParamNames()
                                                      : m.getParamNames();
    for (int i = 0; args != null && i < args.length; i++)
    {
      call += (i > 0 ? ", " : "") + args[i];
    }

    // The rewriters' code relies on this order: declarations, before-call code, call, after-call
    // code, before-return code, then the return.
    classText.append("  " + header.trim() + "\n" +
                     "  {\n" +
                     m.getBodyDeclReturn() +
                     m.getBodyBeforeCall() +
                     "    " + call + ");\n" +
                     m.getBodyAfterCall() +
                     m.getBodyBeforeReturn() +
                     (m.isConstructor() || m.getReturnName() == null ? ""
                      : "    return " + m.getReturnName() + ";\n") +
                     "  }\n");
    // Constructors and static methods get no interface entry.
    if (generateIntf && !m.isConstructor() && !m.isStatic())
    {
      itfText.append("  " + header.trim() + ";\n");
    }
  }
}

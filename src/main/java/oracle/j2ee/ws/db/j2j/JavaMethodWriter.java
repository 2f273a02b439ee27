package oracle.j2ee.ws.db.j2j;

import java.lang.reflect.Modifier;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;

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
   * The method declaration without ";" or body, for example
   * "public void send(java.lang.String queueName) throws java.sql.SQLException".
   */
  public String getHeader(JavaMethod m)
  {
    StringBuffer sb = new StringBuffer();
    String mods = Modifier.toString(m.getModifiers());

    if (!mods.equals(""))
    {
      sb.append(mods + " ");
    }
    sb.append(m.getReturnTypeName() + " " + m.getName() + "(");

    String[] types = m.getParamTypeNames();
    String[] names = m.getParamNames();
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
    for (int i = 0; exs != null && i < exs.length; i++)
    {
      sb.append(i == 0 ? " throws " : ", ");
      sb.append(exs[i]);
    }

    return sb.toString();
  }

  /**
   * Appends the user method for m to classText and, if generateIntf, its declaration to
   * itfText. The call goes to caller, or to super when caller is null.
   */
  public void userMethodDeclaration(JavaMethod m, StringBuffer classText,
                                    StringBuffer itfText, String caller,
                                    boolean generateIntf, boolean connScope)
  {
    throw new UnsupportedOperationException(
      "AQ and -j2j method bodies: not built yet");
  }
}

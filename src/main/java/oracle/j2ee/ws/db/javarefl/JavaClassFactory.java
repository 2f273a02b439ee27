package oracle.j2ee.ws.db.javarefl;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.mesg.Messages;

/**
 * Creates the JavaClass for a class name.
 */
public class JavaClassFactory
{
  private Messages m_mesg;
  private Resolver m_resolver = new Resolver();

  public JavaClassFactory(Messages mesg)
  {
    m_mesg = mesg;
  }

  /**
   * The class "a.B", the array class "a.B[][]", or "a.B:Target#Interface": the class with the
   * name and the interface of its wrapper (an array's brackets come last).
   */
  public JavaClass newInstance(String name) throws JPubException
  {
    // Brackets are stripped first, so "a.B:T#I[][]" gives dimension 2 before the '#' and ':' parts
    // are split off.
    int dim = 0;
    while (name.endsWith("[]"))
    {
      name = name.substring(0, name.length() - 2);
      dim++;
    }
    String target = null;
    String itf = null;
    // '#' is split off before ':', so in "a.B:T#I" the target is "T", not "T#I".
    int delim = name.indexOf('#');
    if (delim >= 0)
    {
      itf = name.substring(delim + 1).trim();
      name = name.substring(0, delim);
    }
    delim = name.indexOf(':');
    if (delim >= 0)
    {
      target = name.substring(delim + 1).trim();
      name = name.substring(0, delim);
    }
    JavaClass jc;
    try
    {
      // The resolver caches by name, so the target settings below change the one shared instance
      // that every later lookup of the class returns.
      jc = m_resolver.getClass(name.trim());
    }
    catch (ClassNotFoundException e)
    {
      // Only the text of the ClassNotFoundException is kept.
      throw new JPubException(e.toString());
    }
    if (target != null)
      jc.setTargetName(target);
    if (itf != null)
      jc.setTargetInterface(itf);
    return dim == 0 ? jc : new JavaArrayClass(jc, dim);
  }
}

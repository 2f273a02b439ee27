package oracle.j2ee.ws.db.javarefl;

import java.util.Hashtable;

import oracle.j2ee.ws.db.util.Util;

/**
 * Finds the JavaClass of a class name among the classes this JVM loads, reflecting each once.
 */
public class Resolver
{
  private Hashtable m_classes = new Hashtable();

  public JavaClass getClass(String name) throws ClassNotFoundException
  {
    // Cached by exact name. A class that fails to load is not cached and is tried again on each
    // call.
    JavaClass jc = (JavaClass) m_classes.get(name);
    if (jc == null)
    {
      Class c = Util.loadClass(name);
      if (c == null)
        throw new ClassNotFoundException(name);
      jc = new JavaBaseClass(this, c);
      m_classes.put(name, jc);
    }
    return jc;
  }
}

package oracle.j2ee.ws.db.javarefl;

import oracle.j2ee.ws.db.mesg.Messages;

/**
 * Creates the JavaClass for a class name.
 */
public class JavaClassFactory
{
  private Messages m_mesg;

  public JavaClassFactory(Messages mesg)
  {
    m_mesg = mesg;
  }

  public JavaClass newInstance(String name)
  {
    throw new UnsupportedOperationException(
      "Java-to-Java wrappers (-j2j): not built yet");
  }
}

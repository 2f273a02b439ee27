package oracle.j2ee.ws.db.javarefl;

/**
 * A Java class as seen by the Java-to-Java wrapper generator, reflected without loading it
 * through java.lang.reflect where that is not possible.
 */
public interface JavaClass
{
  String getName();

  int getModifiers();

  boolean isInterface();

  /**
   * The superclass by name only; getSuperJavaClass gives it as a JavaClass.
   */
  String getSuperclass();

  String[] getInterfaces();

  JavaMethod[] getDeclaredMethods();

  JavaMethod[] getDeclaredConstructors();

  JavaClass getSuperJavaClass();

  boolean isSerializable();

  /**
   * The name of the wrapper class generated for this class.
   */
  String getTargetName(String pkg);

  /**
   * The interface the wrapper class implements, or null.
   */
  String getTargetInterface();

  /**
   * JavaClassFactory sets this from the text after ':' in a class name, and setTargetInterface
   * from the text after '#'.
   */
  void setTargetName(String n);

  void setTargetInterface(String i);

  /**
   * Code declaring name and setting it to the instance wrapped by wrapperName.
   */
  String unwrap(String prefix, String name, String wrapperName);

  /**
   * Code setting wrapperName to a new wrapper of name.
   */
  String wrap(String prefix, String name, String wrapperName, String pkg);
}

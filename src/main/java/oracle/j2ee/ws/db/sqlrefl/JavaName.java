package oracle.j2ee.ws.db.sqlrefl;

/**
 * The name of a Java type that is published as it is.
 */
public class JavaName extends Name
{
  public JavaName(String javaClass)
  {
    // "a.b.C" gives context a.b and simple name C. A name without a package, or one starting with
    // a dot, has a null context.
    super(javaClass.lastIndexOf('.') > 0 ? javaClass.substring(0, javaClass.lastIndexOf('.')) : null,
          javaClass.substring(javaClass.lastIndexOf('.') + 1));
    setLangName(null, null, null, javaClass, null, null, null, null, false);
  }

  /**
   * The package of generated classes whose name gives none (the -package option).
   */
  public static void setDefaultPackage(String pkg) { m_defaultPackage = pkg; }

  public static String getDefaultPackage() { return m_defaultPackage; }

  private static String m_defaultPackage = "";
}

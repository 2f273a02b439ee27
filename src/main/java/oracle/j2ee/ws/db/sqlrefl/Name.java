package oracle.j2ee.ws.db.sqlrefl;

/**
 * The names of a published type: where it lives (its context, such as a schema) and the Java
 * classes and interfaces generated for it. The declared class is the one generated; the use
 * class, when given, is the user's subclass that the rest of the generated code refers to.
 */
public class Name
{
  protected Name(String contextName, String simpleName)
  {
    m_contextName = contextName;
    m_simpleName = simpleName;
  }

  public String getContextName() { return m_contextName; }
  public String getSimpleName() { return m_simpleName; }
  public String getDeclClass() { return m_declClass; }
  public String getDeclPackage() { return m_declPackage; }
  /**
   * Without a use class, the declared class is used, and the same holds for the package.
   */
  public String getUseClass() { return m_useClass != null ? m_useClass : m_declClass; }
  public String getUsePackage() { return m_usePackage != null ? m_usePackage : m_declPackage; }
  public boolean hasUseClass() { return m_useClass != null; }
  public boolean hasDeclItf() { return m_declItf != null; }
  public boolean hasUseItf() { return m_useItf != null; }
  public String getDeclItf() { return m_declItf; }
  public String getDeclItfPackage() { return m_declItfPackage; }
  public String getUseItf() { return m_useItf; }
  public String getUseItfPackage() { return m_useItfPackage; }

  /**
   * The prefix that renames the generated class's methods so that a style's subclass can take
   * their names; "" when none.
   */
  public String renameJavaMethodPrefix() { return ""; }

  /**
   * Sets the Java names. A name given with a package ("a.b.C") keeps it; others take the default
   * package. hasUse tells whether a user subclass is generated.
   */
  public void setLangName(String declPackage, String useClass, String useItf,
                          String declClass, String declItf, String usePackage,
                          String declItfPackage, String useItfPackage, boolean hasUse)
  {
    m_declClass = simple(declClass);
    m_declPackage = pkg(declClass, declPackage);
    // With hasUse false, or a use class equal to the declared one, there is no use class, so
    // hasUseClass is false and the getters fall back to the declared names.
    m_useClass = hasUse && useClass != null && !useClass.equals(declClass) ? simple(useClass) : null;
    // The use package is worked out only when there is a use class.
    m_usePackage = m_useClass == null ? null : pkg(useClass, usePackage);
    m_declItf = simple(declItf);
    // An absent interface gets a null package, not the default one.
    m_declItfPackage = declItf == null ? null : pkg(declItf, declItfPackage);
    m_useItf = simple(useItf);
    m_useItfPackage = useItf == null ? null : pkg(useItf, useItfPackage);
  }

  private static String simple(String javaName)
  {
    return javaName == null ? null : javaName.substring(javaName.lastIndexOf('.') + 1);
  }

  private static String pkg(String javaName, String givenPackage)
  {
    // A dot at index 0 does not split off a package: ".C" takes the given or default package.
    if (javaName != null && javaName.lastIndexOf('.') > 0)
      return javaName.substring(0, javaName.lastIndexOf('.'));
    return givenPackage != null ? givenPackage : JavaName.getDefaultPackage();
  }

  @Override
  public String toString()
  {
    // A null context gives just the simple name, "T"; otherwise the result is "S.T".
    return (m_contextName == null ? "" : m_contextName + ".") + m_simpleName;
  }

  protected String m_contextName;
  protected String m_simpleName;
  protected String m_declClass;
  protected String m_declPackage;
  protected String m_useClass;
  protected String m_usePackage;
  protected String m_declItf;
  protected String m_declItfPackage;
  protected String m_useItf;
  protected String m_useItfPackage;
}

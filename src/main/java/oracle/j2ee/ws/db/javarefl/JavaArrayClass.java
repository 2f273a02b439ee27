/*
 * Describes an array type of a fixed number of dimensions over a JavaBaseClass. Names are the
 * base's names with one "[]" per dimension, and the class generates nested loops that convert
 * arrays of wrapper objects element by element in either direction.
 */
package oracle.j2ee.ws.db.javarefl;

/**
 * implements a java reflector for arrays
 *
 */
public class JavaArrayClass implements JavaClass
{
  private JavaBaseClass m_base;
  private int m_dim;  // array dimensions

  /**
   * The base must be a JavaBaseClass or the cast throws ClassCastException.
   */
  JavaArrayClass(JavaClass base, int dim)
  {
    m_base = (JavaBaseClass) base;
    m_dim = dim;
  }

  public String getName()
  {
    return m_base.getName() + getBrackets(m_dim);
  }

  public int getModifiers()
  {
    return m_base.getModifiers();
  }

  public boolean isInterface()
  {
    return m_base.isInterface();
  }

  /**
   * An array reports java.lang.Object as its superclass and has no interfaces, methods,
   * constructors or resolvable super class.
   */
  public String getSuperclass()
  {
    return "java.lang.Object";
  }

  public String[] getInterfaces()
  {
    return new String[] { };
  }

  public JavaMethod[] getDeclaredMethods()
  {
    return new JavaMethod[] { };
  }

  public JavaMethod[] getDeclaredConstructors()
  {
    return new JavaMethod[] { };
  }

  public JavaClass getSuperJavaClass()
  {
    return null;
  }

  public boolean isSerializable()
  {
    return m_base.isSerializable();
  }

  public String getTargetName(String pkg)
  {
    return m_base.getTargetName(pkg) + getBrackets(m_dim);
  }
  public String getTargetInterface()
  {
    return m_base.getTargetInterface() + getBrackets(m_dim);
  }


  /**
   * Dimension 2 gives "[][]"; zero gives "".
   */
  private String getBrackets(int dim)
  {
    String brackets = "";
    for(int i=0; i<dim; i++) brackets += "[]";
    return brackets;
  }

  /**
   * Both setters ignore their argument; the target names always come from the base class.
   */
  public void setTargetName(String n)
  { }

  public void setTargetInterface(String n)
  { }

  public JavaBaseClass getBase()
  { return m_base; }

  /**
   * Declares the local as null first, so it stays null when the wrapper is null. For base Foo, dim
   * 1, name a, wrapper w, the result is "Foo[] a = null;" followed by "a = new Foo[w.length]" and
   * a loop over a_1 reading each w[a_1].m_instance.
   */
  public String unwrap(String prefix, String name, String wrapperName)
  {
    return (prefix + getName() + " " + name) + " = null; \n" +
	unwrap(prefix, name, wrapperName, m_dim);
  }

  /**
   * Each level allocates the outer dimension from wrapperName.length, leaving dim-1 open brackets,
   * then recurses per element. Level 0 reads the wrapper's m_instance field. A null array or
   * wrapper gives null.
   */
  private String unwrap(String prefix, String name, String wrapperName,
                        int dim)
  {
    String text = "";
    if (dim == 0)
    {
      text += prefix + name + " = " + wrapperName + " == null ? null : " + wrapperName + "." +
          "m_instance" +
          ";\n";
    }
    else
    {
      // The counter uses the name before its first "[" plus the level, so nested loops get
      // distinct names such as a_2 and a_1.
      String idx = name.split("\\[")[0] + "_" + dim;
      text += (prefix + "if (" + wrapperName + "!=null) " + name +
	       " = new " + m_base.getName() +
	       "[" + wrapperName + ".length]" +
	       getBrackets(dim-1) + ";\n");
      text += (prefix + "for (int " + idx + "=0; " + wrapperName + "!=null && " +
	       idx + "<" + wrapperName + ".length; " +
	       idx + "++)\n");
      text += (prefix + "{\n");
      text += (unwrap(prefix+"  ",
		      name + "[" + idx + "]",
		      wrapperName + "[" + idx + "]",
		      dim-1) + "\n");
      text += (prefix + "}\n");
    }
    return text;
  }

  /**
   * Unlike unwrap, no declaration is emitted, so the wrapper variable must already exist. Each
   * level allocates an array of the base's target type, and level 0 uses the base class's wrap.
   */
  public String wrap(String prefix, String name, String wrapperName, String pkg)
  {
    return wrap(prefix, name, wrapperName, m_dim, pkg);
  }

  private String wrap(String prefix, String name, String wrapperName,
                      int dim, String pkg)
  {
    String text = "";
    if (dim == 0)
	text += m_base.wrap(prefix, name, wrapperName, pkg);
    else
    {
      // The counter comes from the root of the wrapper name, while the null guard and length come
      // from the source array name.
      String idx = wrapperName.split("\\[")[0] + "_" + dim;
      text += (prefix + "if (" + name + "!=null) " + wrapperName +
	       " = new " + m_base.getTargetName(pkg) +
	       "[" + name + ".length]" +
               getBrackets(dim-1) + ";\n");
      text += (prefix + "for (int " + idx + "=0; " + name + "!=null && " +
               idx + "<" + name + ".length; " +
               idx + "++)\n");
      text += (prefix + "{\n");
      text += (wrap(prefix+"  ",
		    name + "[" + idx + "]",
		    wrapperName + "[" + idx + "]",
		    dim-1, pkg) + "\n");
      text += (prefix + "}\n");
    }
    return text;
  }
}

/*
 * Holds the metadata of one Java class, captured either from a loaded Class or from explicitly
 * supplied names, methods and interfaces. It resolves superclasses lazily through a Resolver for
 * serializability, assignability and bean-attribute lookups, which walk up the class chain. It
 * also keeps the target wrapper name and interface used to generate code that converts between an
 * instance and its wrapper.
 */
package oracle.j2ee.ws.db.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.j2ee.ws.db.util.Util;

/**
 * implements a base java reflector that does not rely on java's runtime
 * reflection system.
 *
 */
public class JavaBaseClass implements JavaClass
{

  protected String     m_name;
  protected int        m_modifiers;
  protected boolean    m_isInterface;
  protected String     m_superclass;
  protected String[]   m_interfaces;
  protected JavaMethod[] m_declaredMethods;    // our methods
  protected JavaMethod[] m_declaredConstructors;
  protected Vector     m_methodV;
  protected Vector     m_constructorV;
  protected Resolver   m_resolver;
  protected boolean    m_isInvalid;
  protected Boolean    m_isSerializable;

  protected static final JavaMethod[] EMPTY_METHODS = new JavaMethod[] { };
  protected static final JavaMethod[] EMPTY_CONSTRUCTORS = new JavaMethod[] { };

  /**
   * Keeps only public, non-bridge methods and public constructors, collected in vectors. The
   * arrays are built from those vectors on first request. The superclass is left null when
   * Class.getSuperclass returns null, as for Object and interfaces.
   */
  JavaBaseClass(Resolver r, Class c)
  {
    m_resolver = r;
    m_name = c.getName();

    m_modifiers = c.getModifiers();

    if (c.getSuperclass() != null)
    {
      setSuperclass(c.getSuperclass().getName());
    }

    // direct interfaces (no inheritance)
    Class[] interfaces = c.getInterfaces();
    m_interfaces = new String[interfaces.length];
    for (int i=0; i<interfaces.length; i++)
    {
      m_interfaces[i] = interfaces[i].getName();
    }

    m_methodV = new Vector();
    Method[] methods = c.getDeclaredMethods();
    for (int i=0; i<methods.length; i++)
    {
      // a bridge method (the compiler's, for a generic interface) is not the class's own
      if (Modifier.isPublic(methods[i].getModifiers()) && !methods[i].isBridge())
      {
        m_methodV.addElement(new JavaMethod(methods[i]));
      }
    }

    m_constructorV = new Vector();
    Constructor[] constrs = c.getDeclaredConstructors();
    for (int i=0; i<constrs.length; i++)
    {
      if (Modifier.isPublic(constrs[i].getModifiers()))
      {
        m_constructorV.addElement(new JavaMethod(constrs[i]));
      }
    }
  }

  /**
   * The name may carry "name:target#interface". For "a.B:BWrap#IB" m_name is "a.B", the target
   * name "BWrap" and the target interface "IB". Without ':' no target is set and no '#' is looked
   * for.
   */
  JavaBaseClass(Resolver r,
                String name, String superclass, int modifiers,
                JavaMethod[] methods, JavaMethod[] constructors,
                String[] interfaces)
  {
    m_resolver = r;
    // extract targetName and targetInterface if present
    m_name = name;
    int delim = m_name.indexOf(':');
    if(delim >= 0)
    {
      m_targetName = m_name.substring(delim + 1);
      m_name = m_name.substring(0, delim);
    }
    if(m_targetName != null)
    {
      delim = m_targetName.indexOf('#');
      if(delim >= 0)
      {
        m_targetInterface = m_targetName.substring(delim + 1);
        m_targetName = m_targetName.substring(0, delim);
      }
    }
    else
    {
      m_targetName = null;
    }
    m_isInvalid = false;
    m_modifiers = modifiers;
    m_superclass = superclass;
    m_declaredMethods = methods;
    m_declaredConstructors = constructors;
    m_interfaces = interfaces;
  }

  public String getName()
  {
    return m_name;
  }

  public int getModifiers()
  {
    return m_modifiers;
  }

  /**
   * Decided from the modifier bits, not from m_isInterface.
   */
  public boolean isInterface()
  {
    return Modifier.isInterface(getModifiers());
  }

  public String getSuperclass()
  {
    return m_superclass == null ? "java.lang.Object" : m_superclass;
  }

  public String[] getInterfaces()
  {
    if (m_interfaces == null)
      m_interfaces = new String[0];
    return m_interfaces;
  }

  /**
   * The array is filled from the vector only once, while sorting through Util.sort happens on
   * every call.
   */
  public JavaMethod[] getDeclaredMethods()
  {
    if (m_declaredMethods == null)
    {
      m_declaredMethods = new JavaMethod[m_methodV.size()];
      if (m_declaredMethods.length > 0)
        m_methodV.copyInto(m_declaredMethods);
    }

    // sort the methods
    return (JavaMethod[]) Util.sort(m_declaredMethods);
  }

  public JavaMethod[] getDeclaredConstructors()
  {
    if (m_declaredConstructors == null)
    {
      m_declaredConstructors = new JavaMethod[m_constructorV.size()];
      if (m_declaredConstructors.length > 0)
        m_constructorV.copyInto(m_declaredConstructors);
    }
    return m_declaredConstructors;
  }

  /**
   * Two classes are equal when their names match; the methods and other fields are not compared.
   */
  public boolean equals(Object subject)
  {
    return
         subject != null &&                    // not null
         subject instanceof JavaBaseClass &&
         m_name.equals(((JavaBaseClass)subject).getName());
  }

  public String toString()
  {
    return isInvalid() ? "<" + getName() + ">" : getName();
  }

  /**
   * Yields null when there is no superclass or the resolver cannot find it.
   */
  public JavaClass getSuperJavaClass()
  {
    if (m_superclass == null)
      return null;
    try
    {
      return m_resolver.getClass(m_superclass);
    }
    catch (ClassNotFoundException  cnf)
    {
      return null;
    }
  }

  public boolean isInvalid()
  {
    return m_isInvalid;
  }

  /**
   * Computed once and cached. The class is serializable if its superclass resolves and is
   * serializable; otherwise it must list exactly "java.io.Serializable" among its direct
   * interfaces.
   */
  public boolean isSerializable()
  {
    if (m_isSerializable == null)
    {
      if (m_superclass == null || getSuperJavaClass() == null ||
          !getSuperJavaClass().isSerializable())
      {
        for(int i=0; i<getInterfaces().length; i++)
        {
          if(getInterfaces()[i].equals("java.io.Serializable"))
          {
            m_isSerializable = Boolean.TRUE;
            break;
          }
        }
        if (m_isSerializable == null)
          m_isSerializable = Boolean.FALSE;
      }
      else
        m_isSerializable = Boolean.TRUE;
    }
    return m_isSerializable.booleanValue();
  }

  /**
   * A null or empty name, this class's own name, or java.lang.Object always match. Otherwise
   * direct interfaces are checked, then the resolved superclass recursively, which must be a
   * JavaBaseClass for the cast.
   */
  public boolean isAssignableTo(String className)
  {
    if(className==null
         || className.equals(getName())
         || className.equals("java.lang.Object")
         || className.equals(""))
      return true;
    for(int i=0; i<getInterfaces().length; i++)
    {
      if(className.equals(getInterfaces()[i]))
        return true;
    }
    if(m_superclass==null
         || m_superclass.equals("java.lang.Object")
         || getSuperJavaClass()==null)
      return false;
    else if(getSuperJavaClass()== null)
      return false;
    else
      return ((JavaBaseClass)getSuperJavaClass()).isAssignableTo(className);
  }

  /**
   * Check if this java class has the specified attribute. The search for the
   * attribute is in terms of the Java Beans naming conventions.
   *
   * @return null if beans does not have the attribute, otherwise returns name
   * of the type in String form.
   */
  public String getAttribute(String name)
  {
    if (name == null || isInvalid())
      return null;

    // For name "size" the accessors looked for are getSize with no parameters and setSize with
    // one.
    String aname = name.substring(0, 1).toUpperCase() + name.substring(1);
    String getter = "get" + aname;
    String setter = "set" + aname;

    String type = null;

    boolean foundGetter = false;
    boolean foundSetter = false;
    JavaClass klasse = this;
    // Walks from this class up through resolved superclasses, stopping at java.lang.Object or once
    // both accessors are found. The type comes from whichever public, non-static accessor is found
    // first, so subclasses win over superclasses.
    while (klasse != null &&
           !klasse.getName().equals("java.lang.Object") &&
           (!foundGetter || !foundSetter))
    {
      JavaMethod[] sm = klasse.getDeclaredMethods();
      for (int i=0; i<sm.length; i++)
      {
        if ((sm[i].getName().equals(getter) ||
             sm[i].getName().equals(setter)) &&
            Modifier.isPublic(sm[i].getModifiers()) &&
            !Modifier.isStatic(sm[i].getModifiers()))
        {
          if (!foundGetter &&
              (sm[i].getName().equals(getter) &&
               sm[i].getParamTypeNames().length == 0))
          {
            foundGetter = true;
            if (type == null)
              type = sm[i].getReturnTypeName();
          }

          if (!foundSetter &&
              (sm[i].getName().equals(setter) &&
               sm[i].getParamTypeNames().length == 1))
          {
            foundSetter = true;
            if (type == null)
              type = sm[i].getParamTypeNames()[0];
          }
        }
      }
      klasse = klasse.getSuperJavaClass();
    }

    return type;
  }

  // overrideable methods for initialization
  void setSuperclass(String superclass)
  {
    m_superclass = superclass;
  }

  void setInterfaces(String s)
  {
    m_interfaces = Util.getClasses(s);
  }

  void addMethod(JavaMethod sm)
  {
    m_methodV.addElement(sm);
  }

  void addConstr(JavaMethod sm)
  {
    m_constructorV.addElement(sm);
  }

  // native type mapping
  private String m_targetName;
  private String m_targetInterface;

  /**
   * An explicit target name always wins. Otherwise "a.b.Foo" gives "a.b.FooJPub" when pkg is null,
   * and "FooJPub" for any non-null pkg; the pkg value itself is not used.
   */
  public String getTargetName(String pkg)
  {
    if(m_targetName != null)
      return m_targetName;
    if(pkg == null)
      return m_name + "JPub";
    String targetName = m_name + "JPub";
    int idx = targetName.lastIndexOf(".");
    if(idx > -1)
         targetName = targetName.substring(idx+1);
    return targetName;
  }

  public String getTargetInterface()
  {
    return m_targetInterface;
  }

  public void setTargetName(String n)
  {
    m_targetName = n;
  }

  public void setTargetInterface(String i)
  {
    m_targetInterface = i;
  }

  /**
   * Declares a local of this class holding the wrapper's m_instance field, or null when the
   * wrapper is null.
   */
  public String unwrap(String prefix, String name, String wrapperName)
  {
    return (prefix + getName() + " " + name) + " = " +
      wrapperName + " == null ? null : " + wrapperName + "." +
      "m_instance" +
      ";\n";
  }

  /**
   * The generated code passes the value to the target type's constructor; null stays null.
   */
  public String wrap(String prefix, String name, String wrapperName,
                     String pkg)
  {
    // For name v, wrapper w and target FooJPub this emits "w = v == null ? null : new FooJPub(v);"
    // after the prefix and a space.
    return (prefix + " " + wrapperName + " = " + name + " == null ? null : new " +
           getTargetName(pkg) + "(" + name + ")" + ";\n");
  }

}

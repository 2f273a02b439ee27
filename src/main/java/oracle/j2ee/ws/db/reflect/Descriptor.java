/*
 * Takes a serializable snapshot of a class by local reflection: its name, superclass, modifiers,
 * interfaces and nested classes, plus its declared fields, methods and constructors. Types are
 * stored as name strings and modifiers as ints, with no Class objects, so the snapshot can be
 * serialized without the described classes. reflect is the only way to build one, the getters
 * expose the stored values, toString renders a Java-like declaration, and main prints one
 * description per class name given on the command line.
 */
package oracle.j2ee.ws.db.reflect;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 *  Used internally by the remote reflection JDBC API.
 */

class Descriptor implements Serializable {

  /**
   * Builds a Java-like declaration: modifiers, the class or interface keyword, the name, and
   * "extends". When the superclass is null, as it is for interfaces, the text reads "extends
   * null".
   */
  public String toString () {
    StringBuffer sb = new StringBuffer ();
  
    sb.append (Modifier.toString (m_modifiers));
  
    if (m_isInterface) 
      sb.append (" interface "); 
    else
      sb.append (" class "); 

    sb.append (m_name);
    sb.append (" extends ");
    sb.append (m_superclass);

    // The implements clause appears only when there is at least one interface, as a
    // comma-separated list.
    if (m_interfaces.length > 0) {
      sb.append ("\n   implements ");

      for (int i=0; i<m_interfaces.length; i++) {
        sb.append (m_interfaces[i]);
        if (i<m_interfaces.length-1)
          sb.append (", ");
      }
    }

    sb.append ("\n{\n");

    if (m_declaredFieldNames.length>0) {
      sb.append ("   /* Fields */\n");
      for (int i=0; i<m_declaredFieldNames.length; i++) {  
        sb.append ("   ");
        sb.append (Modifier.toString (m_declaredFieldModifiers [i]));
        sb.append (" ");
        sb.append (m_declaredFieldTypes[i]);
        sb.append (" ");
        sb.append (m_declaredFieldNames[i]);
        sb.append (";\n");
      }
    }

    // Each constructor is printed under the fully qualified class name, with parameter types
    // joined by "," and no space.
    if (m_declaredConstructorNames.length>0) {
      sb.append ("   /* Constructors */\n");
      for (int i=0; i<m_declaredConstructorNames.length; i++) { 
        sb.append ("   ");
        sb.append (Modifier.toString  (m_declaredConstructorModifiers [i]));
        sb.append (" ");
        sb.append (m_name);
        sb.append ("(");

        for (int j=0; j<m_declaredConstructorParameterTypes[i].length; j++) {
          sb.append (m_declaredConstructorParameterTypes[i][j]);
          if (j<m_declaredConstructorParameterTypes[i].length-1)
            sb.append (",");
        }
        sb.append (");\n");
      }
    }

    if (m_declaredMethodNames.length>0) {
      sb.append ("   /* Methods */\n");
      for (int i=0; i<m_declaredMethodNames.length; i++) { 
        sb.append ("   ");
        sb.append (Modifier.toString (m_declaredMethodModifiers [i]));
        sb.append (" ");
        sb.append (m_declaredMethodReturnTypes[i]);
        sb.append (" ");
        sb.append (m_declaredMethodNames[i]);
        sb.append ("(");

        for (int j=0; j<m_declaredMethodParameterTypes[i].length; j++) {
          sb.append (m_declaredMethodParameterTypes[i][j]);
          if (j<m_declaredMethodParameterTypes[i].length-1)
            sb.append (",");
        }
        sb.append (");\n");
      }
    }

    sb.append ("}\n");
  
    return sb.toString ();
  }

  /**
   * Class.forName uses the caller's class loader and initializes the class. Primitive names such
   * as "int" are not found and throw ClassNotFoundException, while array names such as "[I" are
   * accepted.
   */
  private Descriptor (String name) throws ClassNotFoundException {
    Class c = Class.forName (name);

    m_name = c.getName();
    m_superclass = ( c.getSuperclass() == null ) ?
      null : c.getSuperclass().getName();
    m_declaringClass =  ( c.getDeclaringClass() == null ) ?
      null :  c.getDeclaringClass().getName();
    m_isArray = c.isArray();

    // Left null for non-array classes, so getComponentType returns null for them.
    if (m_isArray)
      m_componentType = c.getComponentType().getName();

    m_isPrimitive = c.isPrimitive();
    m_isInterface = c.isInterface();
    m_modifiers = c .getModifiers ();

    Class[] itf = c.getInterfaces ();
    m_interfaces = new String [itf.length];
    for (int i=0; i<itf.length; i++)
      m_interfaces [i] = itf [i].getName ();

    Class[] dc = c.getDeclaredClasses ();
    m_declaredClasses = new String [dc.length];
    for (int i=0; i<dc.length; i++)
      m_declaredClasses [i] = dc [i].getName ();

    // Declared members include private ones but not inherited ones. Entry i of the name, type and
    // modifier arrays describes the same field.
    Field[] fields = c.getDeclaredFields();
    m_declaredFieldNames = new String [fields.length];
    m_declaredFieldTypes = new String [fields.length];
    m_declaredFieldModifiers = new int [fields.length];

    for (int i=0; i<fields.length; i++) {
      m_declaredFieldNames[i] = fields[i].getName ();
      m_declaredFieldTypes [i] = fields[i].getType ().getName ();
      m_declaredFieldModifiers [i] = fields[i].getModifiers ();
    }

    Method[] methods = c.getDeclaredMethods ();
    m_declaredMethodNames = new String [methods.length];
    m_declaredMethodReturnTypes = new String [methods.length];
    m_declaredMethodParameterTypes = new String [methods.length][];
    m_declaredMethodModifiers = new int [methods.length];

    for (int i=0; i<methods.length; i++) {
      m_declaredMethodNames [i] = methods [i].getName ();
      m_declaredMethodModifiers [i] = methods [i].getModifiers ();

      m_declaredMethodReturnTypes [i] = methods [i].getReturnType ().getName ();
      // Types are recorded with Class.getName, so an int array parameter appears as "[I" and a
      // String array as "[Ljava.lang.String;".
      Class[] params = methods [i].getParameterTypes ();
      m_declaredMethodParameterTypes [i] = new String [params.length];
      for (int j=0; j<params.length; j++)
        m_declaredMethodParameterTypes [i][j] = params [j].getName ();
    }

    Constructor[] constructors = c.getDeclaredConstructors();
    m_declaredConstructorNames = new String [constructors.length];
    m_declaredConstructorParameterTypes = new String [constructors.length][];
    m_declaredConstructorModifiers = new int [constructors.length];

    for (int i=0; i<constructors.length; i++) {
      // These names are only used to size the loops; toString prints m_name instead.
      m_declaredConstructorNames [i] = constructors [i].getName ();
      m_declaredConstructorModifiers [i] = constructors [i].getModifiers ();

      Class[] params = constructors [i].getParameterTypes ();
      m_declaredConstructorParameterTypes [i] = new String [params.length];
      for (int j=0; j<params.length; j++)
        m_declaredConstructorParameterTypes [i][j] = params [j].getName ();
    }
  }

  static Descriptor reflect (String name) throws ClassNotFoundException {
    return new Descriptor (name);
  }

  boolean isAssignableFrom (Descriptor rc) {
    throw new IllegalArgumentException ("Descriptor.isAssignableFrom(): not implemented"); 
  }

  boolean isArray () {
    return m_isArray;
  }

  boolean isPrimitive () {
    return m_isPrimitive;
  }

  boolean isInterface () {
    return m_isInterface;
  }

  int getModifiers() {
    return m_modifiers;
  }

  String getName() {
    return m_name;
  }

  String getComponentType() {
    return m_componentType;
  }

  String getSuperclass() {
    return m_superclass;
  }

  String getDeclaringClass() {
    return m_declaringClass;
  }

  /**
   * This and the other array getters return the internal arrays themselves, so a caller who writes
   * into them changes this descriptor.
   */
  String[] getInterfaces() {
    return m_interfaces;
  }

  String[] getDeclaredClasses() {
    return m_declaredClasses;
  }

  String[] getDeclaredFieldTypes() {
    return m_declaredFieldTypes;
  }

  int[] getDeclaredFieldModifiers() {
    return m_declaredFieldModifiers;
  }

  String[] getDeclaredFieldNames() {
    return m_declaredFieldNames;
  }

  int[] getDeclaredConstructorModifiers() {
    return m_declaredConstructorModifiers;
  }

  String[][] getDeclaredConstructorParameterTypes() {
    return m_declaredConstructorParameterTypes;
  }

  int[] getDeclaredMethodModifiers() {
    return m_declaredMethodModifiers;
  }

  String[] getDeclaredMethodReturnTypes() {
    return m_declaredMethodReturnTypes;
  }

  String[] getDeclaredMethodNames() {
    return m_declaredMethodNames;
  }

  String[][] getDeclaredMethodParameterTypes() {
    return m_declaredMethodParameterTypes;
  }

  /**
   * Each argument must be a name that Class.forName accepts. The first unknown name throws and
   * stops the loop.
   */
  public static void main(String[] args) throws Exception {
    for (int i=0; i<args.length; i++) {
      System.out.println ("*** " + args[i] + " ***");
      System.out.println (reflect(args[i]).toString ());
    }
  }

  /**
   * The member arrays below are parallel: within each group (fields, methods, constructors), index
   * i in every array refers to the same member, in the order reflection returned it.
   */
  private int m_modifiers;
  private boolean m_isArray;
  private boolean m_isPrimitive;
  private boolean m_isInterface;
  private String m_name;
  private String m_componentType;
  private String m_superclass;
  private String m_declaringClass;

  private String[] m_interfaces;
  private String[] m_declaredClasses;

  private int[] m_declaredFieldModifiers;
  private String[] m_declaredFieldTypes;
  private String[] m_declaredFieldNames;

  private int[] m_declaredMethodModifiers   ;
  private String[] m_declaredMethodReturnTypes;
  private String[] m_declaredMethodNames;
  private String[][] m_declaredMethodParameterTypes;

  private int[] m_declaredConstructorModifiers;
  private String[] m_declaredConstructorNames;
  private String[][] m_declaredConstructorParameterTypes;

}

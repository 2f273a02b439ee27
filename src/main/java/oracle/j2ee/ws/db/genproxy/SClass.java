package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.util.Util;

/**
 * A class that contains serializable information about a client-server class.
 *
 */

public class SClass
{

    // ======================
    //  Instance Variables
    // ======================

    /** The fully-qualified name and optional schema name of this class. */
    private String m_name;

    /** The fully-qualified name of the generated class name. */
    private String m_declName;

    /** The fully-qualified name of the generated interface name. */
    private String m_declInterface;

    /** The fully-qualified name of the generated class name. */
    private String m_useName;

    /** The fully-qualified name of the generated interface name. */
    private String m_useInterface;

    /** The optional schema name of this class.  This is not a property of this class -- it is
        undetermined and is passed by the client. */
    private String m_schema;

    /** The modifiers of this class. */
    private int m_modifiers;

    /**
     * m_isInterface is never read; isInterface() is answered from the INTERFACE bit in
     * m_modifiers.
     */
    private boolean m_isInterface;

    /** The superclass name of this class. */
    private String m_superclass;

    /** The interfaces implemented by this class. */
    private String[] m_interfaces;

    /** Class methods can be set either via a Method object or an SMethod. */
    private SMethod[] m_declaredMethods;

    /**
     * Builder list for methods. It is copied into m_declaredMethods on the first call to
     * getDeclaredMethods, and methods added after that are not seen. It is null for classes built
     * from a bare name, which use the array instead.
     */
    private Vector m_methodV;

    private SConstructor[] m_declaredConstructors;

    /**
     * Builder list for constructors, with the same copy-once rule as m_methodV.
     */
    private Vector m_constructorV;

    /** The resolver used bind names in this class to SClass objects. */
    private Resolver m_resolver;

    /** This class has not been properly resolved or located yet. */
    private boolean m_isInvalid;

    /** Cache results of isSerializable. */
    private Boolean m_isSerializable;

    // ======================
    //  Constructor
    // ======================

    /**
     * Construct a new SClass from a command line.  Used to construct information requested
     * from the command line, but not currently found in the class library or other archives.
     *
     * @param r The resolver used to locate and bind classes used from this class.
     * @param name The name of this class.  This could contain a server schema name, generated
     * class names or interface names, which are split off here.
     * @param isInterface Whether this class is an interface.
     */
    SClass( Resolver r, String name, boolean isInterface ) {
        // The name may carry the form
        // "cls[@schema][:declName[#declInterface]][:useName[#useInterface]]". For example,
        // "a.B@S:p.D:p.U#p.I" gives name "a.B", schema "S", declName "p.D", useName "p.U" and
        // useInterface "p.I".
        m_resolver = r;
        m_name = name;
        int delim;

        // The ':' split runs before the '@' split, so only an '@' in the first segment is taken as
        // the schema.
        if( ( delim = m_name.indexOf( ':' ) ) >= 0 ) {
            m_declName = m_name.substring( delim + 1 );
            m_name = m_name.substring( 0, delim );

            // When a second ':' is present, a '#' inside the declName segment is not split off. It
            // stays part of declName.
            if( ( delim = m_declName.indexOf( ':' ) ) > -1 ) {
                m_useName = m_declName.substring( delim + 1 );
                m_declName = m_declName.substring( 0, delim );

                if( ( delim =
                        m_useName.indexOf( '#' ) ) > -1 ) {
                    m_useInterface = m_useName.substring( delim + 1 );
                    m_useName = m_useName.substring( 0, delim );
                }
            }

            else if( ( delim =
                    m_declName.indexOf( '#' ) ) > -1 ) {
                m_declInterface = m_declName.substring( delim + 1 );
                m_declName = m_declName.substring( 0, delim );
            }
        }

        // The schema is the text after the first '@', for example "a.B@S" gives name "a.B" and
        // schema "S".
        if( ( delim = m_name.indexOf( '@' ) ) >= 0 ) {
            m_schema = m_name.substring( delim + 1 );
            m_name = m_name.substring( 0, delim );
        }

        // isInterface() reads back the
        // flag passed here. m_declaredMethods stays null, so the arrays are built from the vectors
        // later.
        m_modifiers = Modifier.PUBLIC + ( isInterface ? Modifier.INTERFACE : 0 );
        m_methodV = new Vector();
        m_constructorV = new Vector();
    }

    /**
     * Constructs an SClass directly, from a class who's definition has been loaded.
     * The resulting SClass will contain all relevant information about this class.
     *
     * @param r The resolver used to locate and bind classes used from this class.
     * @param c The definition of this class, as referenced from a {@link Class} instance.
     * @param srcFile The source file used to look up parameter names.
     */
    SClass( Resolver r, Class c, File srcFile ) {
        // Only public methods and constructors declared on this class are kept. Inherited members
        // are reached through getSuperSClass. The class counts as valid because m_isInvalid keeps
        // its default of false.
        m_resolver = r;
        m_name = c.getName();
        m_modifiers = c.getModifiers();

        // getSuperclass() is null for java.lang.Object, interfaces and primitives. The getter then
        // reports java.lang.Object.
        if( c.getSuperclass() != null ) {
            setSuperclass( c.getSuperclass().getName() );
        }

        Class[] interfaces = c.getInterfaces();
        m_interfaces = new String[interfaces.length];

        for( int i = 0; i < interfaces.length; i++ ) {
            m_interfaces[i] = interfaces[i].getName();
        }

        m_methodV = new Vector();
        Method[] methods = c.getDeclaredMethods();

        for( int i = 0; i < methods.length; i++ ) {
            if( Modifier.isPublic( methods[i].getModifiers() ) ) {
                m_methodV.addElement( new SMethod( methods[i], srcFile ) );
            }
        }

        m_constructorV = new Vector();
        Constructor[] constructors = c.getDeclaredConstructors();

        for( int i = 0; i < constructors.length; i++ ) {
            if( Modifier.isPublic( constructors[i].getModifiers() ) ) {
                m_constructorV.addElement( new SConstructor( constructors[i] ) );
            }
        }
    }

    /**
     * Accepts internal or file-style names, so "a/b/C.class" becomes "a.b.C". The instance stays
     * invalid with empty method and constructor arrays until a fuller constructor supplies a
     * definition.
     */
    SClass( Resolver r, String name ) {
        m_name = name.replace( '/', '.' );

        if( m_name.endsWith( ".class" ) ) {
            m_name = m_name.substring( 0, m_name.length() - ".class".length() );
        }

        m_isInvalid = true;
        m_declaredMethods = EMPTY_METHODS;
        m_declaredConstructors = EMPTY_CONSTRUCTORS;
        m_resolver = r;
    }

    /**
     * Constructs an SClass directly from its name, superclass, modifiers, methods
     * and interfaces.
     *
     * @param r The resolver used to locate and bind classes used from this class.
     * @param name The fully-qualified class name.
     * @param superclass The superclass name.
     * @param modifiers The class modifiers.
     * @param methods The defined methods of this class.
     * @param interfaces The interfaces of this class.
     */
    SClass( Resolver r, String name, String superclass, int modifiers,
            SMethod[] methods, String[] interfaces ) {
        // This delegates to the bare-name constructor and then clears the invalid flag.
        // Constructors stay EMPTY_CONSTRUCTORS.
        this( r, name );
        m_isInvalid = false;
        m_modifiers = modifiers;
        m_superclass = superclass;
        m_declaredMethods = methods;
        m_interfaces = interfaces;
    }

    SClass( Resolver r, String name, Class superclass, int modifiers,
            Method[] methods, Class[] interfaces, boolean isSerializable ) {

        this( r, name, Util.printClass( superclass ), modifiers,
                SMethod.getMethods( methods ), Util.getClasses( interfaces ) );
        // Serializability is supplied by the caller, so isSerializable() returns this value
        // without resolving the superclass.
        m_isSerializable = isSerializable ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Return the name of this class.
     *
     * @return This class name.
     */
    public String getName() {
        return m_name;
    }
    
    public String getDeclName() {
        return m_declName;
    }

    public String getDeclInterface() {
        return m_declInterface;
    }

    public String getUseName() {
        return m_useName;
    }

    public String getUseInterface() {
        return m_useInterface;
    }

    /**
     * Returns the name of the schema that this class is declared under.
     * The schema may be null, in which case the schema will either be
     * default or passed in by the user when the class is referenced.
     *
     * @return The name of the schema that this class is targeted to.
     */
    public String getSchema() {
        return m_schema;
    }

    /**
     * Sets the new class name.  This will override the default class name
     * determined when an instance of this class is created.
     *
     * @param name The new class name.  The name must contain the package.
     */
    public void setName( String name ) {
        m_name = name;
    }

    public void setDeclName( String declName ) {
        m_declName = declName;
    }

    public void setDeclInterface( String declInterface ) {
        m_declInterface = declInterface;
    }

    public void setUseName( String useName ) {
        m_useName = useName;
    }

    public void setUseInterface( String useInterface ) {
        m_useInterface = useInterface;
    }

    /**
     * Return the modifiers of this class.
     *
     * @return The class modifiers, as specified by the {@link java.lang.reflect.Modifier Modifier}
     * class.
     */
    public int getModifiers() {
        return m_modifiers;
    }

    /**
     * Return true if this is an interface class.
     *
     *
     * @return true if this is an interface class.
     */
    public boolean isInterface() {
        return Modifier.isInterface( getModifiers() );
    }

    /**
     * Return the superclass of this class.
     *
     * @return The superclass of this class (never null).  If no superclass is
     * defined, the name <code>java.lang.Object</code> is returned.
     */
    public String getSuperclass() {
        // A missing superclass is reported as java.lang.Object rather than null.
        return m_superclass == null ? "java.lang.Object" : m_superclass;
    }

    /**
     * Use the specified class to assign names to this class and interface
     * of this class, if they don't already exist.
     * 
     * @param sc A class from which to read setting.
     */
    public void assignNames( SClass sc ) {
        // This only fills names that are still null, so names already set, for example from the
        // command line, take precedence.
        if( sc == null ) {
            return;
        }
        
        if( m_declName == null ) {
            m_declName = sc.getDeclName();
        }

        if( m_declInterface == null ) {
            m_declInterface = sc.getDeclInterface();
        }

        if( m_useName == null ) {
            m_useName = sc.getUseName();
        }

        if( m_useInterface == null ) {
            m_useInterface = sc.getUseInterface();
        }
    }
    
    /**
     * Return the interfaces that this class implements.
     *
     * @return The interfaces this class implements (never null).
     */
    public String[] getInterfaces() {
        // An absent list is replaced once by an empty array. The internal array itself is
        // returned.
        if( m_interfaces == null ) {
            m_interfaces = new String[0];
        }

        return m_interfaces;
    }

    /**
     * Return the methods declared in this class, sorted.  If no methods have been
     * assigned, this method will return an empty array.
     *
     * @return The methods defined on this class (never null).
     */
    public SMethod[] getDeclaredMethods() {
        // The array is built from m_methodV on the first call only.
        if( m_declaredMethods == null ) {
            m_declaredMethods = new SMethod[m_methodV.size()];

            if( m_declaredMethods.length > 0 ) {
                m_methodV.copyInto( m_declaredMethods );
            }
        }

        return ( SMethod[] ) Util.sort( m_declaredMethods );
    }

    /**
     * Finds the valid constructors used in this class.
     *
     * @return The constructors used in this object.  An empty array if no constructors
     * are available.
     */
    public SConstructor[] getDeclaredConstructors() {
        // The array is built once from m_constructorV, like the methods.
        if( m_declaredConstructors == null ) {
            m_declaredConstructors = new SConstructor[m_constructorV.size()];

            if( m_declaredConstructors.length > 0 ) {
                m_constructorV.copyInto( m_declaredConstructors );
            }
        }

        return m_declaredConstructors;
    }

    /**
     * Lookup the bean properties, by name. An attribute "foo" exists if 
     * there exists a method called "getFoo()" (or "isFoo()") and
     * a method called "setFoo(X)".
     * The type of this attribute is defined to be the return args of "getFoo".
     *
     * @return An array of Strings representing the Bean attribute names of this class
     */
    public String[] getBeanPropNames() {
        return getBeanProps( true );
    }

    /**
     * Lookup the bean properties, by type. 
     * The type of an attribute "foo" is defined to be the return type of the function
     * getFoo().
     *
     * @return An array of Strings representing the Bean attribute types of this class
     */
    public String[] getBeanPropTypes() {
        return getBeanProps( false );
    }

    /**
     * A property counts only if a no-argument getFoo() or isFoo() exists together with a
     * one-argument setFoo(X). For example, getFoo() returning int plus setFoo(int) yields name
     * "foo" and type "int". The type always comes from the getter, and the setter's parameter type
     * is not compared. Names and types are returned in the same order.
     */
    private String[] getBeanProps( boolean name ) {
        SMethod[] methods = getDeclaredMethods();
        Vector attNamesV = new Vector();
        Vector attTypesV = new Vector();
        // Records the names already emitted, so several setFoo overloads, or both getFoo and
        // isFoo, still yield "foo" only once.
        Hashtable namehash = new Hashtable(); // keep track of previously
        // added names
        String attName = null, attname = null;

        for( int i = 0; i < methods.length; i++ ) {
            attname = attName = null;

            // Unlike "is", the "get" prefix does not require an upper-case letter after it, so
            // getaway() gives the name "away" and looks for setaway.
            if( methods[i].getName().startsWith( "get" ) &&
                    methods[i].getName().length() > "get".length() &&
                    methods[i].getParameterTypes().length == 0 ) {
                attName = methods[i].getName().substring( "get".length() );
                attname = "" + Character.toLowerCase( attName.charAt( 0 ) ) +
                          attName.substring( 1 );
            }

            // "is" needs an upper-case letter next, so a method like island() is not taken as a
            // property.
            if( methods[i].getName().startsWith( "is" ) &&
                    methods[i].getName().length() > "is".length() &&
                    Character.isUpperCase( 
                    methods[i].getName().charAt( "is".length() ) ) && methods[i].getParameterTypes().length == 0 ) {

                attName = methods[i].getName().substring( "is".length() );
                attname = "" + Character.toLowerCase( attName.charAt( 0 ) ) +
                          attName.substring( 1 );
            }

            if( attName != null ) {
                for( int ii = 0; ii < methods.length; ii++ ) {
                    // only accept ONE setter per getter
                    if( methods[ii].getName().equals( 
                            "set" + attName ) &&
                            methods[ii].getParameterTypes().length == 1 &&
                            namehash.get( attname ) == null )
                    {
                        attNamesV.addElement( attname );
                        attTypesV.addElement( methods[i].getReturnType() );
                        namehash.put( attname, attname );
                    }
                }
            }
        }

        String[] attNames = new String[attNamesV.size()];
        String[] attTypes = new String[attNamesV.size()];

        for( int i = 0; i < attNamesV.size(); i++ ) {
            attNames[i] = ( String ) attNamesV.elementAt( i );
            attTypes[i] = ( String ) attTypesV.elementAt( i );
        }

        if( name ) {
            return attNames;
        } else {
            return attTypes;
        }
    }

    /**
     * Check if this type is a custom tyoe that is an imported enum object.
     * 
     * @return Returns the name of the type if success. Otherwise return null.
     */
    String getEnumTypeName() {
        // Recognises a getValue() returning T paired with a fromValue(T). If several methods share
        // either name, the last one in sorted order is used. Any exception leads to null.
        String enumTypeName = null;

        try {
            SMethod[] sm = getDeclaredMethods();
            SMethod getValue = null, fromValue = null;

            for( int i = 0; i < sm.length; i++ ) {
                if( sm[i].getName().equals( "getValue" ) ) {
                    getValue = sm[i];
                } else if( sm[i].getName().equals( "fromValue" ) ) {
                    fromValue = sm[i];
                }
            }

            if( getValue != null && fromValue != null ) {
                if( getValue.getParameterTypes().length == 0 &&
                        fromValue.getParameterTypes().length == 1 &&
                        fromValue.getParameterTypes()[0].equals( getValue.getReturnType() ) ) {

                    // enum object found.
                    enumTypeName = getValue.getReturnType();
                }
            }

        } catch( Exception ie ) {
        // eat any exception and just return null.
        }

        return enumTypeName;
    }

    // ======================
    //  Internal Methods
    // ======================
    private static final SMethod[] EMPTY_METHODS = new SMethod[0];

    public static final SConstructor[] EMPTY_CONSTRUCTORS = new SConstructor[0];

    /**
     * The fully-qualified name of this class, includint the schema name.  If the schema name
     * is unset, no schema name is appended.
     *
     * @return The fully qualified name.
     */
    public String getSchemaQualifiedName() {
        return m_schema != null ? m_name + "@" + m_schema : m_name;
    }

    /**
     * Return the name of the class being processed.
     *
     * @return The name of the class being processed.
     */
    @Override
    public String toString() {
        // Invalid, unresolved classes print in angle brackets, for example "<a.B>".
        return isInvalid() ? "<" + getName() + ">" : getName();
    }

    /**
     * Return the superclass of this class as an SClass object.
     *
     * @return The superclass of this class as an SClass object.
     */
    public SClass getSuperSClass() {
        // The superclass is resolved through the resolver on each call and may come back null.
        return m_superclass == null ? null : m_resolver.getClass( m_superclass, null );
    }

    /**
     * Return whether or not the definition of this class has been located
     * yet.
     *
     * @return Whether the class definition has been found yet.
     */
    public boolean isInvalid() {
        return m_isInvalid;
    }

    /**
     * Returns true if this class is java.io.Serializable, has a serializable
     * superclass, or directly implements java.io.Serializable.  The result is cached.
     *
     * @return Whether this class is serializable.
     */
    public boolean isSerializable() {
        // The result is computed once and cached. Interfaces are matched by name only, so an
        // interface that itself extends Serializable is not followed. Inherited serializability is
        // reached through the superclass chain.
        if( m_isSerializable == null ) {
            if( m_name.equals( "java.io.Serializable" ) ) {
                m_isSerializable = Boolean.TRUE;
            } else if( m_superclass != null && getSuperSClass() != null &&
                    getSuperSClass().isSerializable() ) {
                m_isSerializable = Boolean.TRUE;
            } else {
                for( int i = 0; i < getInterfaces().length; i++ ) {
                    if( getInterfaces()[i].equals( "java.io.Serializable" ) ) {
                        m_isSerializable = Boolean.TRUE;
                        break;
                    }
                }

                if( m_isSerializable == null ) {
                    m_isSerializable = Boolean.FALSE;
                }
            }
        }

        return m_isSerializable;
    }

    /**
     * Returns true if this class can be assigned to the named class.  A null or
     * empty name, java.lang.Object and this class's own name always match.
     */
    public boolean isAssignableTo( String className ) {
        // Null, "", java.lang.Object and the class's own name all match. Otherwise the direct
        // interfaces are checked, then the superclass chain recursively. This returns false if a
        // superclass cannot be resolved.
        if( className == null || className.equals( getName() ) ) {
            return true;
        }

        if( className.equals( "java.lang.Object" ) ) {
            return true;
        }

        if( className.equals( "" ) ) {
            return true;
        }

        for( int i = 0; i < getInterfaces().length; i++ ) {
            if( className.equals( getInterfaces()[i] ) ) {
                return true;
            }
        }

        if( m_superclass != null && !m_superclass.equals( "java.lang.Object" ) ) {
            return getSuperSClass() == null ? false : getSuperSClass().isAssignableTo( 
                    className );
        }

        return false;
    }

    /**
     * Returns the type of property name, or null if neither accessor is found. name must be
     * non-empty, because its first character is upper-cased: "foo" looks for getFoo and setFoo.
     */
    public String getAttribute( String name ) {
        if( name == null || isInvalid() ) {
            return null;
        }

        String aname = name.substring( 0, 1 ).toUpperCase() +
                       name.substring( 1 );

        String getter = "get" + aname, setter = "set" + aname;
        boolean foundGetter = false, foundSetter = false;
        String type = null;

        // The walk goes from this class up the superclass chain. It stops at java.lang.Object, at
        // an unresolved superclass, or once both accessors are found.
        for( SClass klasse = this; klasse != null &&
                !klasse.getName().equals( "java.lang.Object" ) &&
                ( !foundGetter || !foundSetter ); klasse =
                                                        klasse.getSuperSClass() ) {

            SMethod[] sm = klasse.getDeclaredMethods();

            for( int i = 0; i < sm.length; i++ ) {
                if( sm[i].getName().equals( getter ) ||
                        sm[i].getName().equals( setter ) ) {

                    // ignore non-public/static candidates
                    if( !Modifier.isPublic( sm[i].getModifiers() ) ||
                            Modifier.isStatic( sm[i].getModifiers() ) ) {
                        continue;
                    }

                    if( !foundGetter && sm[i].getName().equals( getter ) ) {
                        if( sm[i].getParameterTypes().length == 0 ) {
                            foundGetter = true;

                            // The first accessor found fixes the type. Subclasses are searched
                            // before superclasses, and within one class getFoo sorts before
                            // setFoo.
                            if( type == null ) {
                                type = sm[i].getReturnType();
                            }
                        }
                    }

                    if( !foundSetter && sm[i].getName().equals( setter ) ) {
                        if( sm[i].getParameterTypes().length == 1 ) {
                            foundSetter = true;

                            if( type == null ) {
                                type = sm[i].getParameterTypes()[0];
                            }
                        }
                    }
                }
            }
        }

        return type;
    }

    void setSuperclass( String superclass ) {
        m_superclass = superclass;
    }

    void setInterfaces( String interfaces ) {
        m_interfaces = Util.getClasses( interfaces );
    }

    /**
     * Only takes effect before the first getDeclaredMethods call.
     */
    void addMethod( SMethod sm ) {
        m_methodV.addElement( sm );
    }

    void addConstructor( SConstructor sc ) {
        m_constructorV.addElement( sc );
    }
}

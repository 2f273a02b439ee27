package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.publish.JavaPublisher;
import oracle.j2ee.ws.db.reflect.Client;
import oracle.j2ee.ws.db.sqlrefl.Sortable;
import oracle.j2ee.ws.db.util.Util;

/**
 * The information stored on an SQL method in the JVM.
 *
 */
public class SMethod implements Sortable {

    // ======================
    //  Constants
    // ======================
    /** Length of the overhead necessary to print the method name for this class. */
    protected static final int METHOD_DECL_OVERHEAD = 6;

    // ======================
    //  Instance Variables
    // ======================
    /** The modifiers associated with this method. */
    protected int m_modifiers;

    /** The name of this method. */
    protected String m_name;

    /** The return type of this method. */
    protected String m_returnType;

    /** The parameter types of this method. */
    protected String[] m_parameterTypes;
    /**
     * Null until names are found in a source file. Otherwise getParameterNames() fills in "arg0",
     * "arg1" and so on.
     */
    protected String[] m_parameterNames;

    /** The exceptions thrown by this method. */
    protected String[] m_throws;

    /** The method signature used to access this method. */
    protected String m_signature;

    // ======================
    //  Constructor
    // ======================
    SMethod() {
    }

    /**
     * Copy constructor from a {@link java.lang.reflect.Method Method} object.
     *
     * @param m The Method object to copy from.
     */
    SMethod( Method m, File srcFile ) {
        m_modifiers = m.getModifiers();
        m_name = m.getName();
        m_returnType = Util.printClass( m.getReturnType() );
        m_parameterTypes = Util.getClasses( m.getParameterTypes() );
        m_throws = Util.getClasses( m.getExceptionTypes() );
        m_signature = Client.getSignature( m.getParameterTypes() );
        m_parameterNames = ParameterNameParser.getParameterNames( m_returnType, 
                m_name, m_parameterTypes, srcFile );
    }

    /**
     * Copy constructor from a serialized String that represents the method.
     * This constructor is used to construct a method from a command line
     * argument.
     *
     * @param def The serialized method definition.
     */
    SMethod( String def ) {
        // A leading '*' marks an instance method; without it the method is static. The form is
        // "[*]name(T1,T2)ret throws E". For example, "*getX(int)java.lang.String" is an instance
        // method returning java.lang.String.
        boolean isStatic;

        if( def.startsWith( "*" ) ) {
            isStatic = false;
            def = def.substring( 1 );
        } else {
            isStatic = true;
        }

        int start = def.indexOf( "(" );
        int end = def.indexOf( ")" );
        int space = def.indexOf( " " );
        int tpos = def.indexOf( " throws " );
        String args = def.substring( start + 1, end );
        // The return type runs from ')' to the first space in the whole string, so no space may
        // appear before it. An empty return text becomes "void", as in "foo(int)".
        String ret =
                space < 0 ? def.substring( end + 1 ) : def.substring( end + 1,
                space );
        String thr = tpos < 0 ? "" : def.substring( tpos + " throws ".length() );
        m_modifiers = Modifier.PUBLIC + ( isStatic ? Modifier.STATIC : 0 );
        m_name = def.substring( 0, start );
        m_returnType = ret.equals( "" ) ? "void" : ret;
        m_parameterTypes = Util.getClasses( args );
        m_throws = Util.getClasses( thr );
        m_signature = Client.getSignature( m_parameterTypes );
    }

    public SMethod( int modifiers, String name, String descriptor,
            String[] exceptions, File srcFile ) {
        m_modifiers = modifiers;
        m_name = name;
        setParameters( name, descriptor, srcFile );
        m_throws = exceptions;
        m_signature = Client.getSignature( m_parameterTypes );
    }

    // ======================
    //  Public Methods
    // ======================
    protected static final String[] EMPTY_SIG = new String[0];

    /**
     * Returns the modifiers on this call, as defined by the
     * {@link java.lang.reflect.Modifier Modifier} class.
     *
     * @return The modifiers on this call.
     */
    public int getModifiers() {
        return m_modifiers;
    }

    public boolean isStatic() {
        return Modifier.isStatic( getModifiers() );
    }

    public boolean isPublic() {
        return Modifier.isPublic( getModifiers() );
    }

    /**
     * Returns the name of this method.
     *
     * @return The name of this method.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the return type of this method as a string.
     *
     * @return The return type of this method as a string.
     */
    public String getReturnType() {
        return m_returnType;
    }

    /**
     * Returns the parameter types of this method as a string array.
     *
     * @return The parameter types of this method as a string array.
     */
    public String[] getParameterTypes() {
        return m_parameterTypes;
    }
    private static final String ARG = "arg";

    /**
     * Default names are created once and cached. This returns null when the parameter types are
     * null.
     */
    public String[] getParameterNames() {
        if( m_parameterNames == null && m_parameterTypes != null ) {
            m_parameterNames = new String[m_parameterTypes.length];

            for( int i = 0; i < m_parameterTypes.length; i++ ) {
                m_parameterNames[i] = ARG + i;
            }
        }

        return m_parameterNames;
    }

    /**
     * Returns the exception types thrown by this method as a string array.
     *
     * @return The exception types thrown by this method as a string array.
     */
    public String[] getExceptionTypes() {
        return m_throws;
    }

    /**
     * Returns the method signature used to access this method.
     *
     * @return The method signature used to access this method.
     */
    public String getSignature() {
        return m_signature;
    }

    /**
     * Returns the serialized method definition.
     *
     * @return The serialized method definition.
     */
    @Override
    public String toString() {
        // Yields, for example, "public static int foo(int,long)". The throws clause is omitted.
        StringBuffer sb = new StringBuffer( METHOD_DECL_OVERHEAD +
                2 * getParameterTypes().length );
        sb.append( Modifier.toString( m_modifiers ) );
        sb.append( " " ).append( getReturnType() ).append( " " ).
                append( m_name ).append( "(" );

        for( int i = 0; i < m_parameterTypes.length; ) {
            sb.append( m_parameterTypes[i] );

            if( ++i < m_parameterTypes.length ) {
                sb.append( ',' );
            }
        }

        sb.append( ")" );
        return sb.toString();
    }

    public void checkParameterClasses() throws ClassNotFoundException {
        Util.checkClass( m_returnType );

        for( int i = 0; i < m_parameterTypes.length; i++ ) {
            Util.checkClass( m_parameterTypes[i] );
        }

        for( int i = 0; i < m_throws.length; i++ ) {
            Util.checkClass( m_throws[i] );
        }
    }

    public static SMethod[] getMethods( Method[] ml ) {
        if( ml == null || ml.length == 0 ) {
            return new SMethod[0];
        }

        SMethod[] ret = new SMethod[ml.length];

        for( int i = 0; i < ml.length; i++ ) {
            // With no source file, parameter names are not looked up from source.
            ret[i] = new SMethod( ml[i], null );
        }

        return ret;
    }

    /**
     * Parses a JVM descriptor: "(ILjava/lang/String;)[I" gives return type "int[]" and parameters
     * {"int","java.lang.String"}. pos == 1 means "()" with no parameters, which share EMPTY_SIG.
     */
    protected void setParameterTypes( String descriptor ) {
        int pos = descriptor.indexOf( ")" );
        m_returnType = getType( new String[]{descriptor.substring( pos + 1 )} );

        if( pos == 1 ) {
            m_parameterTypes = EMPTY_SIG;
        } else {
            // The one-element array acts as a cursor: each getType call removes one type from the
            // front until it returns null.
            String[] sa = new String[]{descriptor.substring( 1, pos )};

            String param;
            Vector v = new Vector();

            while( ( param = getType( sa ) ) != null ) {
                v.addElement( param );
            }

            m_parameterTypes = new String[v.size()];
            v.copyInto( m_parameterTypes );
        }
    }

    protected void setParameters( String name, String descriptor, File srcFile ) {
        setParameterTypes( descriptor );

        if( srcFile != null ) {
            m_parameterNames =
                    ParameterNameParser.getParameterNames( m_returnType, name, 
                    m_parameterTypes, srcFile );
        }
    }

    /**
     * Consumes one type from sa[0]. Each leading '[' adds "[]", so "[[I" gives "int[][]". "Lp/Q;"
     * gives "p.Q". A class type without ';' takes the rest of the text and ends the input. Empty
     * or null input returns null.
     */
    protected static String getType( String[] sa ) {
        if( sa[0] == null || sa[0].equals( "" ) ) {
            return null;
        }

        String suffix = "", type = null;

        while( sa[0].startsWith( "[" ) ) {
            suffix = suffix + "[]";
            sa[0] = sa[0].substring( 1 );
        }

        int pos = 0;

        if( sa[0].startsWith( "L" ) ) {
            pos = sa[0].indexOf( ";" );

            if( pos < 0 ) {
                type = sa[0].substring( 1 ).replace( '/', '.' );
                sa[0] = null;
            } else {
                type = sa[0].substring( 1, pos ).replace( '/', '.' );
                sa[0] = sa[0].substring( pos + 1 );
            }
        } else {
            char ch = sa[0].charAt( 0 );
            type = ch == 'V' ? "void" : ch == 'Z' ? "boolean" : ch == 'B' ? "byte" : ch == 'S' ? "short" : ch == 'I' ? "int" : ch == 'J' ? "long" : ch == 'D' ? "double" : ch == 'C' ? "char" : "float";

            sa[0] = sa[0].substring( 1 );
        }

        return type + suffix;
    }

    /**
     * Picks a generated name not yet in methodGenerated and records it there. On a clash, the name
     * gets the first letter of each parameter's simple type name, so foo(int,java.lang.String)
     * becomes "fooiS". If that is taken too, the smallest free number is added, for example
     * "fooiS0". The same table must be passed for every method that has to stay distinct.
     */
    public String getName( String[] paramTypes, String[] paramTargetTypes, 
            Hashtable methodGenerated ) {
        int j;
        String methodName = getName();

        if( methodGenerated.get( getSignature( methodName, paramTargetTypes ) ) != null ) {
            methodName = getNameAppended( methodName, paramTypes );

            if( methodGenerated.get( getSignature( methodName, paramTargetTypes ) ) != null ) {
                for( j = 0; methodGenerated.get( getSignature( methodName +
                        j, paramTargetTypes ) ) != null; j++ );

                methodName = methodName + j;
            }
        }

        methodGenerated.put( getSignature( methodName, paramTargetTypes ),
                methodName );

        return methodName;
    }

    protected static String getNameAppended( String methodName, 
            String[] paramTypes ) {
        for( int i = 0; i < paramTypes.length; i++ ) {
            // The letter is taken after the last '.', so "java.lang.String" contributes 'S' and
            // "int" contributes 'i'.
            char ch = paramTypes[i].charAt( 0 );

            if( paramTypes[i].indexOf( "." ) > -1 ) {
                ch = paramTypes[i].charAt( paramTypes[i].lastIndexOf( "." ) +
                        1 );
            }

            methodName = methodName + ch;
        }

        return methodName;
    }

    protected static String getSignature( String methodName, 
            String[] paramTypes ) {

        // When METHODS_UNIQUE is set in JavaPublisher.getMethods(), the key is the bare name, so
        // overloads collide and are renamed. Otherwise the key is, for example,
        // "foo,int,java.lang.String".
        if( ( JavaPublisher.getMethods() & 
                JavaPublisher.METHODS_UNIQUE ) == 0 ) {

            for( int i = 0; i < paramTypes.length; i++ ) {
                methodName = methodName + "," + paramTypes[i];
            }
        }

        return methodName;
    }

    /**
     * There is no separator before the first parameter, so foo(int,long) gives "fooint,long".
     */
    public String getSortingKey() {
        String key = m_name;

        for( int i = 0; i < m_parameterTypes.length; i++ ) {
            if( i > 0 ) {
                key += ",";
            }

            key += m_parameterTypes[i];
        }

        return key;
    }

}

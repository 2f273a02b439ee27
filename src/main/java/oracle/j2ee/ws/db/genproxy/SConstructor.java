package oracle.j2ee.ws.db.genproxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import oracle.j2ee.ws.db.reflect.Client;
import oracle.j2ee.ws.db.util.Util;

/**
 * A constructor on a class;
 *
 */
public class SConstructor extends SMethod {

    // ======================
    //  Constructor
    // ======================

    /**
     * Copy constructor from a {@link java.lang.reflect.Constructor Constructor} object.
     *
     * @param m The Constructor object to copy from.
     */
    SConstructor( Constructor m ) {
        // Constructor.getName() is the fully qualified class name, so m_name is, for example,
        // "a.B".
        m_modifiers = m.getModifiers();
        m_name = m.getName();
        m_parameterTypes = Util.getClasses( m.getParameterTypes() );
        m_throws = Util.getClasses( m.getExceptionTypes() );
        m_signature = Client.getSignature( m.getParameterTypes() );
    }

    /**
     * Copy constructor from a serialized String that represents the constructor.
     * This constructor is used to construct a constructor from a command line
     * argument.
     *
     * @param def The serialized constructor definition.
     */
    SConstructor( String def ) {
        // Expects "name(T1,T2) throws E1,E2" with no modifiers or return type. "a.B(int) throws
        // java.io.IOException" gives name "a.B", parameters {"int"} and throws
        // {"java.io.IOException"}. The parentheses are required. The result is always public.
        int start = def.indexOf( "(" );
        int end = def.indexOf( ")" );
        int space = def.indexOf( " " );
        int tpos = def.indexOf( " throws " );
        String args = def.substring( start + 1, end );
        String thr = tpos < 0 ? "" : def.substring( tpos + " throws ".length() );
        m_modifiers = Modifier.PUBLIC;
        m_name = def.substring( 0, start );
        m_parameterTypes = Util.getClasses( args );
        m_throws = Util.getClasses( thr );
        m_signature = Client.getSignature( m_parameterTypes );
    }

    /**
     * descriptor uses JVM form, for example "(ILjava/lang/String;)V". The parsed return type is
     * stored but hidden by getReturnType().
     */
    public SConstructor( int modifiers, String name, String descriptor,
            String[] exceptions ) {
        m_modifiers = modifiers;
        m_name = name;
        setParameterTypes( descriptor );
        m_throws = exceptions;
        m_signature = Client.getSignature( m_parameterTypes );
    }

    // ======================
    //  Public Methods
    // ======================
    /**
     * Returns null reference, indicating that the constructor does not return.
     *
     * @return null.
     */
    @Override
    public String getReturnType() {
        return null;
    }

    // ======================
    //  Internal Methods
    // ======================
    /**
     * Returns the string representation of the serialized constructor.
     *
     * @return The string representation of the serialized constructor.
     */
    @Override
    public String toString() {
        // Yields, for example, "public a.B(int,java.lang.String)". The return type and throws
        // clause are left out. The capacity is only a size hint.
        StringBuffer sb = new StringBuffer( METHOD_DECL_OVERHEAD +
                2 * getParameterTypes().length );
        sb.append( Modifier.toString( m_modifiers ) );
        sb.append( " " ).append( m_name ).append( "(" );

        for( int i = 0; i < m_parameterTypes.length; ) {
            sb.append( m_parameterTypes[i] );

            if( ++i < m_parameterTypes.length ) {
                sb.append( ',' );
            }
        }

        sb.append( ")" );
        return sb.toString();
    }

    /**
     * The return type is not checked here, since it is null for constructors.
     */
    @Override
    public void checkParameterClasses() throws ClassNotFoundException {
        for( int i = 0; i < m_parameterTypes.length; i++ ) {
            Util.checkClass( m_parameterTypes[i] );
        }

        for( int i = 0; i < m_throws.length; i++ ) {
            Util.checkClass( m_throws[i] );
        }
    }

    /**
     * Null or empty input gives a new empty array.
     */
    public static SConstructor[] getConstructors( Constructor[] ml ) {
        if( ml == null || ml.length == 0 ) {
            return new SConstructor[0];
        }

        SConstructor[] ret = new SConstructor[ml.length];
        for( int i = 0; i < ml.length; i++ ) {
            ret[i] = new SConstructor( ml[i] );
        }

        return ret;
    }
}

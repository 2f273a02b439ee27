/*
 * Runs inside an Oracle database JVM and does two jobs. First, it lets a client call constructors
 * and methods by reflection. invoke resolves a Constructor or Method from a class name, a member
 * name and a JVM-descriptor signature, using string-keyed caches. It deserializes the argument
 * array, serializes the result (or a wrapped exception), and keeps constructed objects in a handle
 * table that later instance calls look up. Second, reflect turns requested classes and package
 * wildcards into a line-oriented text listing of public signatures, finding package members with a
 * USER_OBJECTS query. With transitive closure it keeps reflecting newly referenced types in rounds
 * until none remain. All state is static and shared: the caches, the per-call flag fields that the
 * private helpers read, the lazily opened default connection and the handle tables.
 */
package oracle.j2ee.ws.db.reflect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;
import oracle.sql.CLOB;

public class Server {
    /**
     * Maps type codes to Class objects. Single-letter descriptor codes map to primitives, and "1"
     * plus a code maps to a one-dimensional primitive array. getType adds "L" plus a dotted class
     * name for object types and depth-prefixed keys such as "2I" for deeper arrays.
     */
    private static Hashtable m_classes = new Hashtable();
    /**
     * Filled lazily by getMethod under the key klass + "." + name + ":" + sig; a failed lookup
     * stores nothing.
     */
    private static Hashtable m_methods = new Hashtable();
    private static Hashtable m_declaredMethods = new Hashtable();
    private static Hashtable m_fields = new Hashtable();
    private static Hashtable m_declaredFields = new Hashtable();
    /**
     * Public constructors are keyed klass + "." + sig, while m_declaredConstructors uses klass +
     * ":" + sig, so the two maps never share key formats.
     */
    private static Hashtable m_constructors = new Hashtable();
    private static Hashtable m_declaredConstructors = new Hashtable();
    private static final Class[] EMPTY_SIG = new Class[0];
    /**
     * getSig returns this same array object for every one-character signature and overwrites its
     * slot on the next such call, so a caller must finish with it before getSig runs again.
     */
    private static Class[] m_oneSig = new Class[] { Integer.TYPE };
    /**
     * One-element holder that getType consumes in place: it reads one descriptor from the front
     * and writes back the unparsed remainder.
     */
    private static String[] m_sa = new String[] { "" };

    static {
        // initialize static fields
        m_classes.put("V", Void.TYPE);
        m_classes.put("Z", Boolean.TYPE);
        m_classes.put("B", Byte.TYPE);
        m_classes.put("S", Short.TYPE);
        m_classes.put("I", Integer.TYPE);
        m_classes.put("J", Long.TYPE);
        m_classes.put("D", Double.TYPE);
        m_classes.put("F", Float.TYPE);
        m_classes.put("C", Character.TYPE);
        // The leading digit is the array depth; char arrays and deeper arrays are not seeded and
        // are built and cached by getType on first use.
        m_classes.put("1Z", Array.newInstance(Boolean.TYPE, 0).getClass());
        m_classes.put("1B", Array.newInstance(Byte.TYPE, 0).getClass());
        m_classes.put("1S", Array.newInstance(Short.TYPE, 0).getClass());
        m_classes.put("1I", Array.newInstance(Integer.TYPE, 0).getClass());
        m_classes.put("1J", Array.newInstance(Long.TYPE, 0).getClass());
        m_classes.put("1D", Array.newInstance(Double.TYPE, 0).getClass());
        m_classes.put("1F", Array.newInstance(Float.TYPE, 0).getClass());
    }

    /**
     * All members are static, and this private constructor keeps the class from being
     * instantiated.
     */
    private Server() {
    }

    /**
     * Handle-less form for constructors and static methods; the callee passed to Method.invoke is
     * null.
     */
    public static byte[] invoke(String klass, String name, String sig, byte[] ser_args) throws IOException {
        return invoke(null, klass, name, sig, ser_args);
    }

    /**
     * A call counts as a constructor call when name equals klass or is its simple name (for
     * example klass "a.b.Foo" with name "Foo"); anything else is a method call. Every Throwable is
     * caught and returned as serialized bytes rather than thrown, so the caller must check whether
     * the payload deserializes to an exception. If even that serialization fails the result is
     * null.
     */
    public static byte[] invoke(Long handle, String klass, String name, String sig, byte[] ser_args) throws IOException {
        try {
            // Refuses to run when isSys reports true, returning a serialized Exception instead of
            // invoking anything.
            if (isSys()) {
                return serialize(new Exception("Cannot invoke a method from SYS: "));
            }
            Object o = null;
            if (klass.equals(name) || klass.endsWith("." + name)) {
                Constructor c = getConstructor(klass, sig);
                // The argument bytes must deserialize to an Object[] matching the parameter list;
                // a mismatch raises an exception that the catch below serializes back.
                o = c.newInstance((Object[]) deserialize(ser_args));
                // The client gets a Long handle instead of the object, so constructed objects need
                // not be serializable; the handle is later passed back as the handle argument.
                o = new Long(registerInstance(o));
            } else {
                Object callee = null;
                if (handle != null)
                    callee = _getInstance(handle.longValue());
                Method m = getMethod(klass, name, sig);
                o = m.invoke(callee, (Object[]) deserialize(ser_args));
            }
            return serialize(o);
        } catch (Throwable e) {
            Throwable t = e;
            // Reflection wraps exceptions thrown by the target; unwrapping returns the target's
            // own exception rather than the reflection wrapper.
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException)t).getTargetException();
            }
            // Wrapped so the client can tell a server-side failure apart from an exception object
            // returned as a normal result.
            t = new ServerSideException(t);
            try {
                return serialize(t);
            } catch (IOException e2) {
                try {
                    // The original exception may hold non-serializable state; only its toString
                    // text survives here.
                    return serialize(new Exception("Unable to serialize exception: " + t.toString()));
                } catch (IOException e1) {
                    return null;
                }
            }
        }
    }

    /**
     * Runs a deserialized RObject's evaluate and returns the serialized result. Unlike invoke, it
     * makes no SYS check and does not wrap errors in ServerSideException. Any failure, including a
     * payload that is not an RObject, comes back as the serialized exception itself, or as null if
     * nothing can be serialized.
     */
    public static byte[] evaluate(byte[] remoteObject) { 
        try {
            return serialize(((RObject) deserialize(remoteObject)).evaluate());
        } catch (Throwable e) {
            Throwable t = e;
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException) t).getTargetException();
            }
            try {
                return serialize(t);
            } catch (IOException e2) {
                try {
                    return serialize(new Exception("Unable to serialize exception: " + t.toString()));
                } catch (IOException e1) {
                    return null;
                }
            }
        }
    }

    /**
     * Decides by whether a count query on java$policy$ succeeds over the default connection. Any
     * SQLException, including one from opening the connection, yields false; close errors are
     * ignored.
     */
    private static boolean isSys() {
        Statement s = null;
        ResultSet rs = null;
        boolean isSys = true;
        try {
            initDefaultConnection(true);
            s = defaultConnection.createStatement();
            String sql = "SELECT count(*) from java$policy$";
            rs = s.executeQuery(sql);
            isSys = true;
        } catch (SQLException exn2) {
            // User has no java$policy$: not sys
            isSys = false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exn) {
                }
            }
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException exn) {
                }
            }
        }
        return isSys;
    }

    /**
     * On a cache miss it parses sig into parameter classes and asks Class.getConstructor, which
     * finds public constructors only. Lookup exceptions propagate and nothing is cached, so a
     * failing key is retried each call.
     */
    static Constructor getConstructor(String klass, String sig) throws ClassNotFoundException, NoSuchMethodException {
        Constructor m = (Constructor) m_constructors.get(klass + "." + sig);
        if (m == null) {
            Class c = classForName(klass);
            m = c.getConstructor(getSig(sig));
            m_constructors.put(klass + "." + sig, m);
        }
        return m;
    }

    /**
     * Class.getMethod finds public methods, inherited ones included. Example key: klass "a.Foo",
     * name "bar", sig "I" gives "a.Foo.bar:I".
     */
    static Method getMethod(String klass, String name, String sig) throws ClassNotFoundException, NoSuchMethodException {
        Method m = (Method) m_methods.get(klass + "." + name + ":" + sig);
        if (m == null) {
            Class c = classForName(klass);
            m = c.getMethod(name, getSig(sig));
            m_methods.put(klass + "." + name + ":" + sig, m);
        }
        return m;
    }

    /**
     * getDeclaredMethod finds any access level but only methods declared in that class, not
     * inherited ones.
     */
    static Method getDeclaredMethod(String klass, String name, String sig) throws ClassNotFoundException, NoSuchMethodException {
        Method m = (Method) m_declaredMethods.get(klass + "." + name + ":" + sig);
        if (m == null) {
            Class c = classForName(klass);
            m = c.getDeclaredMethod(name, getSig(sig));
            m_declaredMethods.put(klass + "." + name + ":" + sig, m);
        }
        return m;
    }

    static Constructor getDeclaredConstructor(String klass, String sig) throws ClassNotFoundException, NoSuchMethodException {
        Constructor co = (Constructor) m_declaredConstructors.get(klass + ":" + sig);
        if (co == null) {
            Class c = classForName(klass);
            co = c.getDeclaredConstructor(getSig(sig));
            m_declaredConstructors.put(klass + ":" + sig, co);
        }
        return co;
    }

    /**
     * Not cached, and it reads m_serializableArgumentsOnly, which is set by the last reflect call.
     * The returned array keeps every declared constructor's slot and sets filtered ones to null:
     * non-public constructors always, and those with a non-serializable parameter when the flag is
     * set. Callers must skip nulls.
     */
    static Constructor[] getDeclaredConstructors(String klass, boolean doDebug) throws ClassNotFoundException, NoSuchMethodException {

        Class c = classForName(klass);
        Constructor[] cos = c.getDeclaredConstructors();
            
        if (doDebug)
            System.out.println(klass + " getDeclaredConstructors: " + cos.length);

        for (int i=0; i<cos.length; i++) {
            int modif = cos[i].getModifiers();
            if (!Modifier.isPublic(modif)) {
                if (doDebug)
                    System.out.println("constructors: " + i + " not public");
                cos[i] = null;
                continue;                    
            } 
            if (m_serializableArgumentsOnly) {
                boolean serializable =true;
                int j = 0;
                Class[] args = cos[i].getParameterTypes();
                // Stops at the first non-serializable parameter; j is kept only for the debug
                // line.
                while (serializable && j < args.length) {
                    serializable = isSerializable(args[j]);
                    j++;
                }
                if (doDebug)
                    System.out.println("constructors: " + i + ", " + serializable + ", " + args.length + ", " + j);
                if (!serializable) {
                    cos[i] = null;
                }
            }
        }
        return cos;
    }

    /**
     * Public fields, inherited ones included, cached under klass + "." + name.
     */
    static Field getField(String klass, String name) throws ClassNotFoundException, NoSuchFieldException {
        Field f = (Field) m_fields.get(klass + "." + name);
        if (f == null) {
            Class c = classForName(klass);
            f = c.getField(name);
            m_fields.put(klass + "." + name, f);
        }
        return f;
    }

    /**
     * Any access level, declared in that class only; cached separately from getField under the
     * same key shape.
     */
    static Field getDeclaredField(String klass, String name) throws ClassNotFoundException, NoSuchFieldException {
        Field f = (Field) m_declaredFields.get(klass + "." + name);
        if (f == null) {
            Class c = classForName(klass);
            f = c.getDeclaredField(name);
            m_declaredFields.put(klass + "." + name, f);
        }
        return f;
    }

    /**
     * Turns a run of JVM descriptors into a Class array. For example, "ILjava/lang/String;[J"
     * yields int, String and long[] after three getType calls and a fourth that returns null. Null
     * or empty gives the shared EMPTY_SIG. Because m_sa and m_oneSig are static, concurrent calls
     * would overwrite each other's state.
     */
    private static Class[] getSig(String sig) {
        Class[] ca;
        if (sig == null || sig.equals(""))
            return EMPTY_SIG;
        m_sa[0] = sig;
        if (sig.length() == 1) {
            m_oneSig[0] = getType(m_sa);
            return m_oneSig;
        }
        Vector v = new Vector();
        // Empty-bodied loop: each getType call consumes one descriptor, and the loop ends when
        // getType returns null. That happens once the string is used up, and also at any code
        // missing from m_classes, which drops the rest of the string.
        for (Class c; (c = getType(m_sa)) != null; v.addElement(c));
        ca = new Class[v.size()];
        v.copyInto(ca);
        return ca;
    }

    /**
     * Counts leading '[' characters as the array depth idx, resolves the element type, then maps
     * it to an array class of that depth. Any failure while loading an object type is replaced by
     * a bare NullPointerException, so the cause is lost.
     */
    private static Class getType(String[] sa) {
        int idx = 0;
        int pos = 0;
        String type = null;
        String className = null;
        if (sa[0] == null || sa[0].equals(""))
            return null;
        while (sa[0].charAt(idx) == '[')
            idx++; 
        Class c;
        if (sa[0].charAt(idx) == 'L') { 
            try {
                pos = sa[0].indexOf(";");
                // With no terminating ';' the rest of the string is the class name and sa[0]
                // becomes null, so the next call returns null.
                if (pos < 0) {
                    className = sa[0].substring(idx + 1).replace('/', '.');
                    sa[0] = null;
                } else {
                    className = sa[0].substring(idx + 1, pos).replace('/', '.');
                    sa[0] = sa[0].substring(pos + 1);
                }
                // Object types are cached under "L" plus the dotted name, so each class is loaded
                // through classForName once.
                type = "L" + className;
                if ((c = (Class)m_classes.get(type)) == null)
                    m_classes.put(type, c = classForName(className));
            } catch (Exception exn) {
                throw new NullPointerException();
            }
        } else {
            type = sa[0].substring(idx, idx + 1);
            c = (Class)m_classes.get(type);
            sa[0] = sa[0].substring(idx + 1);
        } 
        // For "[[I", idx is 2 and type is "I". "2I" is missing, so i=1 takes the seeded int[] and
        // i=2 creates int[][] and caches it as "2I". Later lookups then hit directly.
        if (idx > 0) {
            if ((c = (Class)m_classes.get(idx + type)) == null) {
                c = (Class)m_classes.get(type);
                for (int i = 1; i <= idx; i++) {
                    if (m_classes.get(i + type) == null) {
                        c = Array.newInstance(c, 0).getClass();
                        m_classes.put(i + type, c);
                    } else {
                        c = (Class)m_classes.get(i + type);
                    } 
                } 
            } 
        } 
        return c;
    }
    
    /**
     * First tries a plain ObjectInputStream. Only on ClassNotFoundException does it reread the
     * same bytes through oracle.aurora.rdbms.ObjectInputStreamWithResolver, loaded reflectively
     * through its InputStream constructor. Any failure on that second path becomes an IOException
     * carrying only the message. An IOException from the first attempt propagates unchanged.
     */
    static Object deserialize(byte ba[]) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ba));
        Object res = null;
        try {
            res = ois.readObject();
            ois.close();
        } catch (ClassNotFoundException cnf) {
            try {
                ois.close();
                Class dbmsJavaClass = Class.forName("oracle.aurora.rdbms.ObjectInputStreamWithResolver");
                Constructor c = dbmsJavaClass.getConstructor(new Class[] { InputStream.class });
                ois = (ObjectInputStream)c.newInstance(new Object[] { new ByteArrayInputStream(ba) });
                res = ois.readObject();
                ois.close();
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
        }
        return res;
    }
    
    /**
     * Writes exactly one object; closing flushes the stream before the bytes are taken. A
     * non-serializable object raises NotSerializableException (an IOException), which is why
     * invoke falls back to a plain Exception.
     */
    static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(o);
        oos.close();
        return bos.toByteArray();
    }

   // Classes to reflect in the current pass. Each element of the hashtable has the form classname, ""
    private static Hashtable m_currentClasses = null;
    
    // Flags for reflect()
    public static final int FLAG_RESET        = 0x0001;
    /**
     * Each flag is a distinct bit, combined with OR and tested as 0 < (flags & FLAG). For example,
     * 0x0043 = 67 means debug, declared-only and reset.
     */
    public static final int FLAG_DECLARED_ONLY = 0x0002;
    public static final int FLAG_STATIC_ONLY = 0x0004;
    public static final int FLAG_CLASSES_ONLY = 0x0008;
    public static final int FLAG_SERIALIZABLE_ARGUMENTS_ONLY = 0x0010;
    public static final int FLAG_TRANSITIVE_CLOSURE = 0x0020;
    public static final int FLAG_DEBUG = 0x0040;

    /**
     * Opened lazily by initDefaultConnection and then reused by isSys, reflect, reflect2 and
     * classForName.
     */
    private static Connection defaultConnection = null;
    
    /**
     * Types referenced during the current round that reflect will process in the next round.
     */
    private static Hashtable m_transitiveClasses = null;
    /**
     * Survives across reflect calls unless FLAG_RESET is given. It holds emitted class names and
     * expanded package prefixes, so a later call without reset skips them silently.
     */
    private static Hashtable m_classesPublished = null;
    /**
     * These mirror the flag bits and are reassigned at the start of each public reflect call; the
     * private helpers read them, so they hold only during such a call.
     */
    private static boolean m_staticOnly = false;
    private static boolean m_serializableArgumentsOnly = false;
    private static boolean m_transitiveClosure = false;
    private static boolean m_declaredOnly = false;
    private static boolean m_classesOnly = false;


    /**
     * Runs reflect, then copies the text into a session-duration temporary CLOB on the default
     * connection. Character stream positions are 1-based, hence offset 1. Errors are only printed,
     * so the result may be null.
     */
    public static CLOB reflect2(String nameOrPackage, int flags) {

        String ret = reflect(nameOrPackage, flags);
        CLOB retClob = null;
        try {
            initDefaultConnection(true);

            System.out.println("defaultConnection: " + defaultConnection);
            System.out.println(" oracle.sql.CLOB.DURATION_SESSION: " + CLOB.DURATION_SESSION);
            
            retClob = CLOB.createTemporary((OracleConnection) defaultConnection, false, CLOB.DURATION_SESSION);
            Writer writer = retClob.setCharacterStream(1);
            writer.write(ret.toCharArray());
            writer.flush();
            writer.close();

        } catch (Exception se) {
            System.out.println("Error returning server-side refection result");
            if (0 < (flags & FLAG_DEBUG)) {
                se.printStackTrace();
            }            
        }
        return retClob;
    }
    
    /**
     * Takes comma-separated entries, each either a class name or a "package.*" wildcard, and
     * returns the listing text. Diagnostics are embedded as blocks between "begin_error" and
     * "end_error" lines so a client can separate them from signature lines.
     */
    public static String reflect(String nameOrPackage, int flags) {

        StringBuffer sb = new StringBuffer();

        if (0 < (flags & FLAG_DEBUG))
            System.out.println("reflect("+nameOrPackage+","+flags+")");
        
        // Make sure server-side output gets sent back correctly on error
        if (0 < (flags & FLAG_DEBUG))
            sb.append("begin_error reflect(\""+nameOrPackage+"\","+flags+")\nend_error\n");

        StringTokenizer st = new StringTokenizer(nameOrPackage,",");
        Vector packages = new Vector();
        // Reset is the only way to forget classes published by earlier calls; the per-round tables
        // are always recreated.
        if ( (m_classesPublished == null) || (0 < (flags & FLAG_RESET)) ) {
            m_classesPublished = new Hashtable();
        }
        m_currentClasses = new Hashtable();
        m_transitiveClasses = new Hashtable();
        m_transitiveClosure = (0 < (flags & FLAG_TRANSITIVE_CLOSURE));
        m_serializableArgumentsOnly = (0 < (flags & FLAG_SERIALIZABLE_ARGUMENTS_ONLY));
        m_classesOnly = (0 < (flags & FLAG_CLASSES_ONLY));        
        m_declaredOnly = (0 < (flags & FLAG_DECLARED_ONLY));        
        m_staticOnly = (0 < (flags & FLAG_STATIC_ONLY));        
        
        // Split string into tokens of classes and packages
        while (st.hasMoreTokens()) {
            String name = st.nextToken().trim();
            if (name.endsWith(".*")) {
                // "a.b.*" loses its final "*" and becomes "a/b/". This slash form with a trailing
                // slash matches DBMS_JAVA.LONGNAME output and the pak computed from query rows
                // below.
                name = name.substring(0, name.length()-1).replace('.','/');
                if (!packages.contains(name) && (m_classesPublished.get(name) == null)) {
                    packages.addElement(name);
                    m_classesPublished.put(name,"");
                }
            } else {
                // Plain class names are kept dotted as given; duplicates and names already
                // published are dropped.
                if ( (m_currentClasses.get(name) == null) && (m_classesPublished.get(name) == null) ) {
                    m_currentClasses.put(name,"");
                }
            }
        }
        // Query repository for all classes in packages
        if (packages.size() > 0) {
            // Builds one LIKE per package, OR-joined inside parentheses when there are several.
            // For two packages the tail reads "(... LIKE ? OR ... LIKE ?)", and each placeholder
            // is bound below to the prefix plus "%".
            String sql = "SELECT DBMS_JAVA.LONGNAME(OBJECT_NAME) FROM USER_OBJECTS WHERE OBJECT_TYPE = 'JAVA CLASS' AND STATUS = 'VALID' AND ";
            if (packages.size() == 1) {
                sql += "DBMS_JAVA.LONGNAME(OBJECT_NAME) LIKE ?";
            } else {
                sql += "(";
                for (int i=0; i<packages.size(); i++) {
                    sql += "DBMS_JAVA.LONGNAME(OBJECT_NAME) LIKE ?";
                    if (i < (packages.size()-1)) {
                        sql += " OR ";
                    }
                }
                sql += ")";
            }
            PreparedStatement s = null;
            ResultSet rs = null;
            // Goes into error text only. It becomes true when this call obtains the in-server
            // default connection; if a connection already existed it stays false.
            boolean inServer = false;
            try {
                inServer = initDefaultConnection(inServer);
                if (defaultConnection != null) {
                    if (0 < (flags & FLAG_DEBUG))
                        sb.append("begin_error executing: \"" + sql + "\"\nend_error\n");
                    s = defaultConnection.prepareStatement(sql);
                    for (int i=0; i<packages.size(); i++) {
                        s.setString(i + 1, (String)packages.elementAt(i) + "%");
                    }

                    rs = s.executeQuery();

                    while (rs.next()) {
                        String cl = rs.getString(1);
                        // LIKE with "%" also matches subpackages, so only rows whose own package
                        // equals a requested prefix are kept. Prefix "a/b/" matches "a/b/c/D", but
                        // its pak "a/b/c/" is not requested, so it is skipped.
                        int pos = cl.lastIndexOf('/');
                        String pak = (pos >= 0) ? cl.substring(0, pos+1) : "";
                        cl = cl.replace('/','.').trim();
                        if (0 < (flags & FLAG_DEBUG)) {
                            System.out.println("pak="+pak+"  cl="+cl);
                            System.out.println("packages.contains(\""+pak+"\") = " + packages.contains(pak));
                            System.out.println("m_currentClasses.get(\""+cl+"\" = " + m_currentClasses.get(cl));
                        }
                        if (packages.contains(pak) && m_currentClasses.get(cl) == null) {
                            if (0 < (flags & FLAG_DEBUG))
                                System.out.println("Added class " + cl);
                            m_currentClasses.put(cl,"");
                        }
                    }
                }
            } catch (SQLException exn) {
                // A query failure is reported inside the output, and reflection still runs for any
                // explicitly named classes.
                sb.append("begin_error\n" + exn.toString() + "\ninServer = " + inServer + "\nend_error\n");
                if (0 < (flags & FLAG_DEBUG))
                exn.printStackTrace(System.out);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException exn) {
                    }
                }
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException exn) {
                    }
                }
            }
        }

        if (0 < (flags & FLAG_DEBUG))
            System.out.println("Info: " + sb.toString());

        // The first round covers the requested and package-found classes. Each later round
        // processes what the previous round queued through checkTransitive, and the loop ends when
        // a round queues nothing.
        Enumeration e = m_currentClasses.keys();
        while(e.hasMoreElements()) {
            String klass = (String)e.nextElement();
            reflect(klass, sb, (0 < (flags & FLAG_DEBUG)));
        }
        while (m_transitiveClasses.size() > 0) {
            // The swap makes checkTransitive test against the round being processed while it fills
            // a fresh table for the next one.
            m_currentClasses = m_transitiveClasses;
            m_transitiveClasses = new Hashtable();
            e = m_currentClasses.keys();
            while(e.hasMoreElements()) {
                String klass = (String)e.nextElement();
                reflect(klass, sb, (0 < (flags & FLAG_DEBUG)));
            }
        }
        return sb.toString();
    }
    
    /**
     * Appends one class's listing to sb. Because && binds tighter than ||, a class is skipped when
     * it is already published, or when it is under java. and transitive closure is on.
     */
    private static void reflect(String klass, StringBuffer sb, boolean doDebug) {
        
        if (m_transitiveClosure && klass.startsWith("java.") || m_classesPublished.get(klass) != null) {
            if (doDebug)
                sb.append("begin_error skipped class " + klass + "\nend_error\n");
            return;
        }

        // Marked before loading, so a class that fails or is filtered out is not attempted again
        // until a reset.
        m_classesPublished.put(klass,"");

        Class c = null;

        try {
            try {
                c = classForName(klass);
            } catch (ClassNotFoundException exn) {
                if (klass.indexOf('@') >= 0) {
                    throw exn;
                } else {
                    // A bare name such as "String" is retried as "java.lang.String"; such a class
                    // is then excluded by the package check below. Names containing '@' get no
                    // retry.
                    try {
                        c = classForName("java.lang." + klass);
                        klass = "java.lang." + klass;
                    } catch (ClassNotFoundException cnf2) {
                        throw exn;
                    }
                }
            }
        
            if (doDebug && c != null)
                System.out.println("Continue with: " + c.getName() + ", " + (m_classesOnly && c.isInterface() || (!Modifier.isPublic(c.getModifiers()))) + "\n");
            // Interfaces are dropped only in classes-only mode; non-public types are always
            // dropped.
            if (c == null || (m_classesOnly && c.isInterface()) || !Modifier.isPublic(c.getModifiers()) ) {
                return;
            } 

            // Types from these packages are never listed, even when named explicitly.
            if (c.getName().startsWith("java.lang.") ||
                c.getName().startsWith("java.sql.")  ||
                c.getName().startsWith("oracle.sql.")  ||
                c.getName().startsWith("oracle.jdbc.") ) {
                return;
            }
        
            // getDeclaredMethods also returns non-public methods, which the filter below nulls
            // out; getMethods returns public members including inherited ones.
            Method[] methods = (m_declaredOnly) ? c.getDeclaredMethods() : c.getMethods();
            boolean foundAny = false;
            for (int i=0; i<methods.length; i++) {
                int modif = methods[i].getModifiers();
                if (doDebug)
                    System.out.println("methods: " + i + ", " + methods[i].getName() + "," + Modifier.isPublic(modif) + ", " + m_staticOnly + ", " + Modifier.isStatic(modif) + ", " +  m_serializableArgumentsOnly + "," + isSerializable(methods[i].getReturnType()));

                // A rejected method's slot becomes null so the printing loop skips it. If nothing
                // survives, foundAny stays false and the class is omitted entirely, constructors
                // included.
                if (Modifier.isPublic(modif) && (!m_staticOnly || Modifier.isStatic(modif)) ) {
                    if (m_serializableArgumentsOnly) {
                        boolean serializable = isSerializable(methods[i].getReturnType());
                        int j=0;
                        Class[] args = methods[i].getParameterTypes();
                        while (serializable && j < args.length) {
                            serializable = isSerializable(args[j]);
                            j++;
                        }
                        if (doDebug)
                            System.out.println("methods: " + i + ", " + serializable + ", " + args.length + ", " + j);
                        if (serializable) {
                            foundAny = true;
                        } else {
                            methods[i] = null;
                        }
                    } else {
                        foundAny = true;
                    }
                } else {
                    methods[i] = null;
                }                   
            }

            if (doDebug)
                System.out.println("foundAny: " + foundAny + ", " + methods.length + ", " + m_serializableArgumentsOnly);

            if (!foundAny) {
                return;
            }
        
            // Emits the header line, an optional "extends" line when the superclass is not Object,
            // and an optional "implements A,B" line. Each kept method then gets one line: "*"
            // marks an instance method, the return type follows ")" directly unless void, and "
            // throws ..." is optional. For example "*getName()java.lang.String".
            if (c.isInterface()) {
                sb.append("interface " + klass + "\n");
            } else {
                sb.append("class " + klass + "\n");
            }
            // Interfaces and primitives have a null superclass, so they never get an "extends"
            // line.
            if (c.getSuperclass() != null && (c.getSuperclass() != Object.class)) {
                if (m_transitiveClosure)
                    checkTransitive(c.getSuperclass());
                sb.append("extends " + printClass(c.getSuperclass()) + "\n");
            }
        
            Class[] itfs = c.getInterfaces();
            if (itfs.length > 0) {
                sb.append("implements ");
                for (int i=0; i<itfs.length; i++) {
                    if (m_transitiveClosure)
                        checkTransitive(itfs[i]);
                    sb.append(printClass(itfs[i]));
                    if (i<itfs.length-1)
                        sb.append(",");
                }
                sb.append("\n");
            }

            for (int i=0; i<methods.length; i++) {
            
                if (methods[i] == null)
                    continue;
            
                if (!Modifier.isStatic(methods[i].getModifiers())) {
                    sb.append("*");
                }
                sb.append(methods[i].getName());
                sb.append("(");
                Class[] args = methods[i].getParameterTypes();
                for (int j=0; j<args.length; j++) {
                    if (m_transitiveClosure)
                        checkTransitive(args[j]);
                    sb.append(printClass(args[j]));
                    if (j<args.length-1)
                        sb.append(",");
                }
                sb.append(")");
                if (methods[i].getReturnType() != Void.TYPE) {
                    if (m_transitiveClosure)
                        checkTransitive(methods[i].getReturnType());
                    sb.append(printClass(methods[i].getReturnType()));
                }
                Class[] throws_ = methods[i].getExceptionTypes();
                if (throws_.length > 0) {
                    sb.append(" throws ");
                    for (int j=0; j<throws_.length; j++) {
                        if (m_transitiveClosure)
                            checkTransitive(throws_[j]);
                        sb.append(printClass(throws_[j]));
                        if (j<throws_.length-1)
                            sb.append(",");
                    }
                }
                sb.append("\n");                
            }
            
            // Called with klass, which may have gained the java.lang. prefix above; it loads the
            // class again through classForName.
            Constructor[] cos = getDeclaredConstructors(klass, doDebug);
            for (int i=0; i<cos.length; i++) {
                if (cos[i] == null)
                    continue;
                // Constructors print under the simple name: "a.b.Foo" gives "Foo".
                if (klass.indexOf(".") > -1) {
                    sb.append(klass.substring(klass.lastIndexOf(".")+1));
                } else {
                    sb.append(klass);
                }
                sb.append("(");
                Class[] args = cos[i].getParameterTypes();
                for (int j=0; j<args.length; j++) {
                    if (m_transitiveClosure)
                        checkTransitive(args[j]);
                    sb.append(printClass(args[j]));
                    if (j<args.length-1)
                        sb.append(",");
                }
                sb.append(")");
                Class[] throws_ = cos[i].getExceptionTypes();
                if (throws_.length > 0) {
                    sb.append(" throws ");
                    for (int j=0; j<throws_.length; j++) {
                        if (m_transitiveClosure)
                            checkTransitive(throws_[j]);
                        sb.append(printClass(throws_[j]));
                        if (j<throws_.length-1)
                            sb.append(",");
                    }
                }
                sb.append("\n");                
            }
        } catch (Throwable t) {
            // Any failure, including a class that cannot be loaded, becomes an error block; the
            // class stays published.
            sb.append("begin_error class for name error: " + klass + "\n" + t + "\nend_error\n");
            if (doDebug)
                t.printStackTrace(System.out);
        }

        if (doDebug)
            System.out.println("reflect sb=" + sb.toString());

    }

    /**
     * Queues a referenced type for the next round. Arrays reduce to their element type, primitives
     * are ignored, and java.* names and any name already published, current or queued are skipped.
     */
    private static void checkTransitive(Class c) {
        if (c.isPrimitive())
            return;
        if (c.isArray()) {
            checkTransitive(c.getComponentType());
            return;
        }
        String n = c.getName();
        if (n.startsWith("java.") || ((m_classesPublished.get(n) != null) || (m_currentClasses.get(n) != null) || (m_transitiveClasses.get(n) != null)))
            return;
        m_transitiveClasses.put(n,"");
    }
    
    /**
     * Arrays are judged by their element type recursively and primitives count as serializable.
     * Otherwise the type must be assignable to Serializable, so an interface such as
     * java.util.List counts as not serializable.
     */
    private static boolean isSerializable(Class c) {
        return (c.isArray())
            ? isSerializable(c.getComponentType())
            : ((c.isPrimitive())
                ? true
                : Serializable.class.isAssignableFrom(c)); 
    }
    
    /**
     * Arrays print as element name plus one "[]" per dimension: int[][] prints as "int[][]"
     * instead of Class.getName's "[[I".
     */
    private static String printClass(Class c) {
        return (c.isArray())
            ? printClass(c.getComponentType()) + "[]"
            : c.getName();
    }

    /**
     * Reflective handles into in-database classes, resolved on first use and then cached for later
     * calls.
     */
    static private Class dbmsJava = null;

    static private Method classForNameAndSchemaByName = null;
    static private Method classForNameAndSchemaBySchema = null;
    static private Field loginSchema = null;

    /**
     * As initialized, classForName prints trace lines to System.out on every call.
     */
    static private boolean debug = true;
    
    /**
     * Anything after the first ':' is dropped. "name@schema" loads from that schema through
     * DbmsJava.classForNameAndSchema. A plain name tries the login schema first, then
     * Class.forName. If either path ends in ClassNotFoundException, every schema owning a valid
     * Java class of that name is tried in turn. A final failure surfaces as
     * ClassNotFoundException.
     */
    private static Class classForName (String classString)
        throws ClassNotFoundException
    {
        Class theClass = null;

        // Loaded outside the try, so if DbmsJava is absent the ClassNotFoundException propagates
        // at once with no fallback.
        if (dbmsJava == null) {
            dbmsJava = Class.forName ("oracle.aurora.rdbms.DbmsJava");
        }

        String klass = classString;

        if (debug)
           System.out.println("[Server] classForName: klass=" + klass);
        
        int delim = klass.indexOf (':');
        if (delim >= 0)
            klass = klass.substring (0, delim);

        delim = klass.indexOf ('@');
        try {
            if (delim >= 0) {
                // We make it possible to specify specific schema.
                try {
                    if (classForNameAndSchemaByName == null) {
                    classForNameAndSchemaByName =
                        dbmsJava.getMethod ("classForNameAndSchema",
                                            new Class[]{String.class, String.class});
                    }

                    // For "a.Foo@S1" this passes "a.Foo" and "S1".
                    Object parameters[] = new Object[] {klass.substring (0, delim),
                                                        klass.substring (delim+1) };
                    theClass = (Class)
                        classForNameAndSchemaByName.invoke (null, parameters);
                }
                catch (Exception e) {
                    // This ClassNotFoundException is itself caught by the outer catch, so a failed
                    // schema lookup continues into the owner query.
                    throw new ClassNotFoundException ("Lookup in schema failed: " + e.toString ());
                }
            } else {
                try {
                    // Try to load the class from the login schema.
                    // On any failure, fall back to Class.forName(String classString) next.
                    if (classForNameAndSchemaBySchema == null) {
                        Class dbmsRealm = Class.forName ("oracle.aurora.rdbms.DbmsRealm");
                        loginSchema = dbmsRealm.getField ("theLoginSchema");
                        Class[] classes =
                            {
                            String.class,
                            Class.forName ("oracle.aurora.rdbms.Schema")
                            };
                        classForNameAndSchemaBySchema = dbmsJava.getMethod ("classForNameAndSchema", 
                            classes);
                    }
                    if (debug)
                        System.out.println("[Server] classForName: loginSchema=" + loginSchema );
                    // theLoginSchema is read as a static field on every call, not cached, so it
                    // reflects the current session.
                    Object parameters[] = new Object[] {klass, loginSchema.get (null) };
                    theClass = (Class)
                        classForNameAndSchemaBySchema.invoke (null, parameters);
                    if (debug)
                        System.out.println("[Server] classForName: theClass=" + theClass );
                }
                catch (Throwable e) {
                    try {
                        // Try to load the class using the normal forName.
                        // If this throws ClassNotFoundException, the search continues
                        // through the default connection.
                        if (debug)
                            System.out.println("[Server] classForName: Class.forName(" + klass + ")" );

                        // Reached for any Throwable from the login-schema attempt, including
                        // failure to find the Oracle helper classes.
                        theClass = Class.forName (klass);
                    } catch (ClassNotFoundException exn) {
                        if (debug)
                            System.out.println("[Server] classForName: Cannot find" + klass );
                        throw exn;
                    }
                }
            }
        } catch (ClassNotFoundException cnf) {
            ResultSet rs = null; 
            PreparedStatement s = null;
            try {
                // Look for the class in the schemas that own it.
                initDefaultConnection(true);
                String sql = "SELECT OWNER FROM ALL_OBJECTS WHERE " +
                             "DBMS_JAVA.LONGNAME(OBJECT_NAME)=?" +
                             " AND OBJECT_TYPE='JAVA CLASS'" +
                             " AND STATUS='VALID'";
                s = defaultConnection.prepareStatement(sql);
                // LONGNAME returns slash-separated names, so the dotted name is converted before
                // comparing.
                s.setString(1, klass.replace('.','/'));

                rs = s.executeQuery();
                if (debug)
                    System.out.println("[Server] look up an owner <" + sql + "> from schema " +((OracleConnection)defaultConnection).getUserName() );

                while (rs.next()){
                    try{
                        String schema = rs.getString(1);
                        if (debug)
                            System.out.println("[Server] classForName: Check schema <" + schema +">");
                        Class dbmsJavaClass = Class.forName ("oracle.aurora.rdbms.DbmsJava");
                        Method m = dbmsJavaClass.getMethod ("classForNameAndSchema",
                                                          new Class[] {String.class, String.class});
                        // Each owning schema is tried in result order; per-schema errors are
                        // swallowed, and the first non-null class ends the search.
                        theClass = (Class) m.invoke (dbmsJavaClass, new Object[] {klass, schema});
                        
                        if (debug)
                            System.out.println("[Server] classForName: Get class <" + theClass +">");
                        if (theClass != null)
                            break;
                    }
                    catch(Throwable ex){
                        if (debug)
                            ex.printStackTrace();
                        continue;
                    }
                }
                // Raised when no schema produced the class; the catch below turns it into
                // ClassNotFoundException.
                if (theClass == null) 
                    throw new NullPointerException("Reflecting Class " + klass + " as user class returns null");
            } catch (Exception exn2) {
                throw new ClassNotFoundException(exn2.toString());
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException exn) {
                    }
                }
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException exn) {
                    }
                }
             }
        } 
        return theClass;
    }

    /**
     * Does nothing if a connection already exists and returns the argument unchanged. Otherwise it
     * asks OracleDriver for the server-side session connection and returns true on success. A null
     * result or NullPointerException falls back to a local OCI connection built from the
     * properties below, which leaves the return value as passed in. SQLExceptions from either
     * attempt propagate.
     */
    private static boolean initDefaultConnection(boolean inServer) throws SQLException {
            if (defaultConnection == null) {
                try {
                    defaultConnection = new OracleDriver().defaultConnection();
                    if (defaultConnection == null)
                        throw new NullPointerException("DefaultConnection is null.");
                    inServer = true;
                } catch (NullPointerException exn) {
                    try {
                        Properties up = new Properties();
                        up.put ("user","SYS");
                        up.put ("password","X");
                        up.put ("internal_logon", "sysdba");
                        defaultConnection = DriverManager.getConnection ("jdbc:oracle:oci:@", up);
                    } catch (SQLException e2) {
                        throw e2;
                    }
                }
            }
            return inServer;
    }

    public static void main(String args[]) {
        // 67 = debug | declared-only | reset. A "-N" argument replaces the flags with decimal N
        // for the names after it; for example "-33" means transitive closure plus reset.
        int flag = (FLAG_DEBUG | FLAG_DECLARED_ONLY | FLAG_RESET);
        for (int i=0; i<args.length; i++) {
            if (args[i].startsWith("-")) {
                flag = Integer.parseInt(args[i].substring(1));
            } else {
                System.out.println(reflect(args[i],flag));
            }
        }
    }    

    /**
     * m_objs maps a handle to its object and m_tags maps the object back to its handle. m_tags
     * lookups use the object's equals and hashCode.
     */
    private static Hashtable m_objs = new Hashtable();
    private static Hashtable m_tags = new Hashtable();
    /**
     * Valid handles lie in (m_base, m_seq]; m_seq is the last handle issued.
     */
    private static long m_seq;
    private static long m_base;

    static {
        // The class hash code is made non-positive. For example, 12345 gives m_base -12345 and a
        // first handle of -12344, so handles differ between class loads.
        m_base = Server.class.hashCode();
        m_base = m_base>0?-m_base:m_base;
        m_seq = m_base;
    }

    /**
     * Handles outside the issued range return null without a table lookup; released handles are in
     * range but no longer mapped, so they also return null.
     */
    static public Object _getInstance(long handle) {
        if (handle>m_base && handle<=m_seq)
            return m_objs.get(new Long(handle));
        return null;
    }

    static public long _setInstance(Object x) {
        // null maps to m_base, which falls outside the valid range, so _getInstance turns it back
        // into null.
        if (x == null) return m_base;

        Long l = (Long)m_tags.get(x);
        if (l != null)
            return l.longValue();
        return registerInstance(x);
    }

    /**
     * Always issues a new handle, even for an object already registered. m_tags then records the
     * newest handle, while older handles for the same object still resolve.
     */
    static public long registerInstance(Object x) {
        m_seq++;
        Long l = new Long(m_seq);
        m_objs.put(l,x);
        m_tags.put(x, l);
        return m_seq;
    }

    /**
     * Removes the mapping but leaves m_seq alone, so released handle numbers are not reissued
     * until releaseAllInstances.
     */
    static public void releaseInstance(long handle) {
        Long l;
        Object x;
        if (handle>m_base && handle<=m_seq){
            l = new Long(handle);
            x = m_objs.get(l);
            m_objs.remove(l);
            if (x != null)
                m_tags.remove(x);
        }
    }

    /**
     * Restarting the sequence at m_base means handles issued before the reset can later name
     * different objects.
     */
    static public void releaseAllInstances(){
        m_objs.clear();
        m_tags.clear();
        m_seq = m_base;
    }
}

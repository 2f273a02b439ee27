/*
 * Sends Java method calls to the database over JDBC and returns their results. Arguments or an
 * RObject are Java-serialized, passed as bytes to a SYS.SQLJUTL2 PL/SQL function through a
 * CallableStatement, and the VARBINARY result is deserialized back into an object. The invoke
 * overloads all funnel into the String-signature version, which first runs a one-time privilege
 * probe whose outcome is cached in a static field. The getSignature overloads build concatenated
 * JVM-style type descriptors from Class, RClass or type-name arrays. main is a debug routine that
 * runs only when a system property is set.
 */
package oracle.j2ee.ws.db.reflect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Client invocation API for remote reflection. Supports the invocation of
 * remote Java methods from a Java DB client program.
 *
 */

public class Client {

  /**
   * The Client class cannot be instantiated.
   */

  private Client (){
  }


  /**
   * Passes a null handle, which selects the five-placeholder INVOKE call with no handle argument.
   */
  public static Object invoke (Connection conn,
                               String     klass,
                               String     name,
                               Class[]   sig,
                               Object[]  args) throws Throwable {

    return invoke (conn, null, klass, name, sig, args);
  }

  public static Object invoke (Connection conn,
                               Long      handle,
                               String    klass,
                               String    name,
                               Class[]   sig,
                               Object[]  args) throws Throwable {


    // Converts the Class array to a descriptor string first, e.g. {int.class, String.class}
    // becomes "ILjava/lang/String;".
    return invoke (conn, handle, klass, name, getSignature (sig), args);
  }

  /**
   * Null until the first invoke probes a connection, then TRUE or FALSE. Because the field is
   * static, the answer from that first connection applies to every later call on any connection.
   */
  private static Boolean sysPriv = null;

  /**
   * Serializes args, checks the cached privilege flag, calls INVOKE with or without the handle,
   * and deserializes the returned bytes. A deserialized ServerSideException is not returned; its
   * cause is thrown instead.
   */
  public static Object invoke (Connection conn,
                               Long      handle,
                               String    klass,
                               String    name,
                               String    sig,
                               Object[]  args) throws Throwable {

    Object o;
    try {
      // Arguments are serialized before the probe, so a non-serializable argument fails with an
      // IOException before any SQL runs.
      byte[] ba = serialize (args);

      if (sysPriv == null) {
        // Set to FALSE before probing so that a failing query leaves FALSE in place and the probe
        // is never repeated.
        sysPriv = Boolean.FALSE;

        ResultSet rs = null;
        Statement stmt = null;

        try {
          stmt = conn.createStatement ();
          // Success of this query is taken to mean the session has SYS privileges. Any exception
          // in the try leaves sysPriv FALSE.
          rs = stmt.executeQuery ("select count(*) from java$policy$");

          // The count itself is discarded; only whether the row can be read matters.
          rs.next ();
          rs.getInt (1);

          sysPriv = Boolean.TRUE;
        } catch (Exception e) {
        } finally {
          try {
            if (rs != null)
              rs.close ();
          } catch (Exception ee) {}

          try {
            if (stmt != null)
              stmt.close ();
          } catch (Exception ee) {}
        }
      }
      
      // Rejects the call before any CallableStatement is prepared.
      if (sysPriv.booleanValue())
        throw new SQLException ("Cannot invoke a stored procedure with SYS privileges");
        
      byte[] ca = null;

      // Prepare the callable statement and register output parameter(s)
      if (handle == null) {
        CallableStatement stmt = null;
        // Parameter positions match the placeholders, and :1 receives the function's return value.
        int caIdx = 1, classIdx = 2, nameIdx = 3, sigIdx = 4, baIdx = 5;

        try {
          stmt = conn.prepareCall ("BEGIN :1 := SYS.SQLJUTL2.INVOKE(:2, :3, :4, :5); END;");
          stmt.setString (classIdx, klass);
          stmt.setString (nameIdx, name);
          stmt.setString (sigIdx, sig);
          stmt.setBytes (baIdx, ba);
          // The return value is registered as VARBINARY so that it can be read back as the
          // serialized byte array.
          stmt.registerOutParameter (caIdx, Types.VARBINARY);
          stmt.executeUpdate ();
          ca = stmt.getBytes (caIdx);
        } finally {
          try {
            if (stmt != null)
             stmt.close ();
          } catch (Exception ee) {}
        }
      }

      else {
        CallableStatement stmt = null;
        // With a handle, the handle takes position 2 and every later parameter shifts up by one.
        int caIdx = 1, handleIdx = 2, classIdx = 3, nameIdx = 4,
            sigIdx = 5, baIdx = 6;

        try {
          stmt = conn.prepareCall ("BEGIN :1 := SYS.SQLJUTL2.INVOKE(:2, :3, :4, :5, :6); END;");
          stmt.setLong (handleIdx, handle.longValue ());
          stmt.setString (classIdx, klass);
          stmt.setString (nameIdx, name);
          stmt.setString (sigIdx, sig);
          stmt.setBytes (baIdx, ba);
          stmt.registerOutParameter (caIdx, Types.VARBINARY);
          stmt.executeUpdate ();
          ca = stmt.getBytes (caIdx);
        } finally {
          // Unlike the no-handle branch, an exception from close here is not caught and propagates
          // to the caller.
          if (stmt != null)
           stmt.close ();
        }
      }

      o = deserialize (ca);
    }
    catch (IOException ioe) {
      // IOException and ClassNotFoundException from serialization become SQLExceptions carrying
      // only the toString text; the stack trace is printed to stderr first.
      ioe.printStackTrace ();
      throw new SQLException (ioe.toString ());
    }
    catch (ClassNotFoundException cnf) {
      cnf.printStackTrace ();
      throw new SQLException (cnf.toString ());
    }
    catch (SQLException e) {
      e.printStackTrace ();
      throw e;
    }

    // On a server side error, rethrow its cause.
    if (o instanceof ServerSideException)
      throw ((ServerSideException) o).getCause();

    // Returns the deserialized result of the call to the user.
    return o;
  }

  /**
   * Sends the whole serialized RObject to EVALUATE in one round trip. A deserialized result that
   * is an Exception is thrown wrapped in InvocationTargetException; any other object, including a
   * non-Exception Throwable, is returned as a value.
   */
  static Object evaluate (Connection  conn,
                                   RObject     ro) throws SQLException, InvocationTargetException {
    try {
      byte[] ba = serialize (ro);
      byte[] ca;

      // Prepare the callable statement and register output parameter(s)
      CallableStatement stmt = conn.prepareCall ("BEGIN :1 := SYS.SQLJUTL2.EVALUATE(:2); END;");

      stmt.setBytes (2, ba);
      stmt.registerOutParameter (1, Types.VARBINARY);
      stmt.executeUpdate ();
      ca = stmt.getBytes (1);
      stmt.close ();

      Object o = deserialize (ca);
      if (o instanceof Exception)
        throw new InvocationTargetException ((Exception) o);
      return o;
    } catch (IOException ioe) {
      throw new SQLException (ioe.toString ());
    } catch (ClassNotFoundException cnf) {
      throw new SQLException (cnf.toString ());
    }
  }

  /**
   * Concatenates each RClass's internal name with no separators. A null or empty array yields "".
   */
  public static String getSignature (RClass[] ca) throws ClassNotFoundException {
    if ( (ca == null) || (ca.length == 0) )
      return "";

    StringBuffer res = new StringBuffer ();

    for (int i=0; i<ca.length; i++)
      res.append (ca [i].getInternalName ());

    return res.toString ();
  }

  /**
   * Each array dimension adds "[", primitives map to a single letter, and other types become "L"
   * plus the slash-separated name plus ";". For example, String[].class gives
   * "[Ljava/lang/String;". A null element is encoded as 'V', the same as void.
   */
  public static String getSignature (Class[] ca) {
    if ( (ca == null) || (ca.length == 0) )
      return "";

    StringBuffer res = new StringBuffer ();

    for (int i=0; i<ca.length; i++) {
      // Arrays
      Class c = ca [i];
      // Peels off one dimension per pass, so int[][].class emits "[[" before 'I'.
      while (c != null && c.isArray ()) {
        res.append ("[");
        c = c.getComponentType ();
      }

      // Primitive Types
      if (c == null || c == Void.TYPE)
        res.append ('V');
      else if (c == Boolean.TYPE)
        res.append ('Z');
      else if (c == Byte.TYPE)
        res.append ('B');
      else if (c == Short.TYPE)
        res.append ('S');
      else if (c == Integer.TYPE)
        res.append ('I');
      else if (c == Long.TYPE)
        res.append ('J');
      else if (c == Double.TYPE)
        res.append ('D');
      else if (c == Float.TYPE)
        res.append ('F');
      else if (c == Character.TYPE)
        res.append ('C');

      // Classes and Interfaces
      else {
        res.append ('L');
        // getName keeps '$' for nested classes, so the descriptor keeps it too.
        res.append (c.getName().replace ('.', '/'));
        res.append (';');
      }
    }

    return res.toString ();
  }

  /**
   * Works from names only, without loading classes. Each trailing "[]" becomes a leading "[", e.g.
   * "int[][]" gives "[[I". Names are not resolved to packages, so "String" gives "LString;". null,
   * "void" and "Void" all map to 'V'.
   */
  public static String getSignature (String[] ca) {
    if ( (ca == null) || (ca.length == 0) )
      return "";

    StringBuffer res = new StringBuffer ();

    for (int i=0; i<ca.length; i++) {
      String c = ca [i];

      // arrays
      while (c != null && c.endsWith ("[]")) {
        res.append ("[");
        c = c.substring (0, c.length ()-2);
      }

      // primitive
      if (c != null && c.startsWith ("["))
        res.append (c);
      else if (c == null || c.equals ("void") || c.equals ("Void"))
        res.append ('V');
      else if (c.equals ("boolean"))
        res.append ('Z');
      else if (c.equals ("byte"))
        res.append ('B');
      else if (c.equals ("short"))
        res.append ('S');
      else if (c.equals ("int"))
        res.append ('I');
      else if (c.equals ("long"))
        res.append ('J');
      else if (c.equals ("double"))
        res.append ('D');
      else if (c.equals ("float"))
        res.append ('F');
      else if (c.equals ("char"))
        res.append ('C');
        
      // classes and interfaces
      else {
        res.append ('L');
        res.append (c.replace ('.', '/'));
        res.append (';');
      }
    }

    return res.toString ();
  }

  /**
   * Reads exactly one object from the array. A reference cycle or a class that is not on the
   * classpath surfaces as an exception here.
   */
  static Object deserialize (byte[] ba) throws IOException, ClassNotFoundException {
    Object res;
    ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (ba));
    res = ois.readObject ();
    ois.close ();
    return res;
  }

  /**
   * Closing the ObjectOutputStream flushes its buffer into bos. Without it, toByteArray could miss
   * trailing bytes.
   */
  static byte[] serialize (Object o) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
    ObjectOutputStream oos = new ObjectOutputStream (bos);
    oos.writeObject (o);
    oos.close ();
    return bos.toByteArray ();
  }

  /**
   * Returns immediately unless the debug property is set. It then runs five tests in sequence,
   * each catching its own failure so that later tests still run, and closes the connection at the
   * end.
   */
  public static void main (String [] argv) throws SQLException, Throwable {

    // This code is for internal debugging usage only.
    if (!debug_internal())
      return;

    // Create a connection to the database
    Connection conn = DriverManager.getConnection ("jdbc:oracle:oci:@", "USERNAME", "PASSWORD");

    System.out.println ("*** Test1: Invoking through the SQLJUTL2.INVOKE method.");

    String klass = "oracle.sqlj.checker.JdbcVersion";
    String method = "to_string";
    Object o;
    Class[] sig = new Class[0];
    String sigString = getSignature (sig);
    Object[] args = new Object[0];

    // case 1: single invocation using "Client.invoke"
    o = null;
    try {
      o = invoke (conn, klass, method, sig, args);
    }
    catch (Exception e) {
      // The exception is kept as the result so that it gets printed like a normal return value.
      o = e;
    }

    System.out.println ("Invoking " + method + " returns " + o);

    // case 2: single invocation using "Client.evaluate"
    System.out.println ("*** Test2: Invoking through the SQLJUTL2.EVALUATE method.");
    RObject ro = new RObject (conn, klass, method, sigString, args, null, false);
    o = null;
    try {
      o = evaluate (conn, ro);
    }
    catch (Exception e) {
      o = e;
    }
    System.out.println ("Invoking " + klass + "." + method + "(" + sigString + ")  returns " + o);

    // case 3: several invocations using "Client.evaluate"
    System.out.println ("*** Test3: Multiple invocations through SQLJUTL2.EVALUATE method.");
    o = null;
    klass = "sqlj.mesg.JavaVersion";
    // The last two entries name a missing method and a missing class, which shows how failures
    // appear within a batch.
    RObject robs[] = {
       new RObject (conn, klass, "getJavaVersion", sigString, args, null, false),
       new RObject (conn, klass, "getJavaVersionName", sigString, args, null, false),
       new RObject (conn, klass, "getRecommendedRuntimeZip", sigString, args, null, false),
       new RObject (conn, klass, "getVersion", sigString, args, null, false),
       new RObject (conn, klass, "isEnterpriseEdition", sigString, args, null, false),
       new RObject (conn, klass, "isJava20", sigString, args, null, false),
       new RObject (conn, klass, "isSqlj20", sigString, args, null, false),
       new RObject (conn, klass, "NoSuchMethod", sigString, args, null, false),
       new RObject (conn, "NoSuchClass", "getName", sigString, args, null, false)
    };

    // Groups the batch into one RObject evaluated in a single EVALUATE call. The result is cast to
    // Object[]; any other type causes a ClassCastException, which the Throwable clause catches.
    ro = new RObject (conn, robs);
    Object[] oa = null;

    try {
      o = evaluate (conn, ro);
      oa = (Object[]) o;
    }
    catch (InvocationTargetException e) {
      // An Exception returned by the server arrives wrapped by evaluate, so the wrapped exception
      // is unwrapped for printing.
      o = e.getTargetException ();
      System.out.println ("TARGET EXCEPTION: " + o);
    }
    catch (Throwable t) {
      o = t;
    }

    if (oa == null)
      System.out.println ("Invoking " + klass + " and various methods returns " + o);
    else
      for (int i=0; i<oa.length; i++)
        System.out.println ("oa[" + i + "] = " + oa[i] + " [type is: " +
        ( (oa[i] == null) ? "N/A" : oa[i].getClass ().getName ()) + "]");

    // case 4: single invocation using "Method"
    System.out.println ("*** Test4: Invocation using reflection.");
    try {
      RClass c = RClass.forName (conn, "oracle.sqlj.checker.JdbcVersion");
      RMethod m = c.getMethod ("to_string", new Class[0]);

      args = new Object[0];
      // A null target is passed together with an empty argument array. The returned RObject is
      // then evaluated separately.
      RObject r = m.invoke (null, args);
      o = r.evaluate ();
      System.out.println ("Result is: " + o);
    }
    catch (Throwable t) {
      t.printStackTrace (System.out);
      System.out.println ("Results in error: " + t);
    }

    // case 5: testing getSignature
    System.out.println ("*** Test5: Check getSignature.");
    try {

      RClass c = RClass.forName (conn, "oracle.sqlj.checker.JdbcVersion");
      System.out.println ("Signagure with RClass[]: " + getSignature (new RClass[] {c}));

      String tmp = null;

      // Following the encoding above, this gives
      // "IZJDFBVS[Ljava/lang/String;Loracle/j2ee/ws/db/reflect/Client;".
      tmp = getSignature (new Class[] {Integer.TYPE, Boolean.TYPE, Long.TYPE, Double.TYPE, Float.TYPE, Byte.TYPE, Void.TYPE, Short.TYPE, (new String[0]).getClass(), Client.class});
      System.out.println ("Signature with Class[]: " + tmp);

      // Following the name rules, this gives
      // "LString;V[StringZJDFBVS[LString;Loracle/j2ee/ws/db/reflect/Client;".
      tmp = getSignature (new String[] {"String", "Void", "[String", "boolean", "long", "double", "float", "byte", "void", "short", "String[]", "oracle.j2ee.ws.db.reflect.Client"});
      System.out.println ("Signagure with String[]: " + tmp);

    }
    catch (Throwable t) {
      t.printStackTrace (System.out);
      System.out.println ("Results in error: " + t);
    }

    conn.close ();
  }

  private static boolean debug_internal ()
  {
    // Only the presence of the property is checked, so any value, even an empty one, enables the
    // debug run.
    return (System.getProperty("jpub.debug.internal") != null);
  }
}

package oracle.j2ee.ws.db.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Konnection;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.genproxy.SClass;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.sqlrefl.SerializableType;
import oracle.j2ee.ws.db.sqlrefl.Sortable;

/**
 * Static helpers shared by the publisher's parts.
 */
public class Util {
  private static final String[] PRIMITIVES = {
    "boolean", "byte", "char", "short", "int", "long", "float", "double", "void"
  };

  /**
   * Asks for the password of user on the console, or reads a line of standard input when there
   * is no console.
   */
  public static String getPassword(String user) throws JPubException {
    Console console = System.console();
    if (console != null) {
      // readPassword gives null at the end of input, and that null is passed back.
      char[] pw = console.readPassword("Enter %s password: ", user);
      return pw == null ? null : new String(pw);
    }
    try {
      System.err.print("Enter " + user + " password: ");
      // The reader is left open because closing it would close System.in. readLine gives null at
      // the end of input.
      return new BufferedReader(new InputStreamReader(System.in)).readLine();
    }
    catch (IOException e) {
      throw new JPubException(e.getMessage());
    }
  }

  /**
   * Loads a class through the thread's context class loader; null when it cannot be loaded.
   */
  public static Class loadClass(String name) {
    try {
      // The class is initialized here. Catching Throwable turns initializer and linkage errors
      // into null as well.
      return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }
    catch (Throwable t) {
      return null;
    }
  }

  /**
   * This includes "void", which callers that need a value must exclude themselves.
   */
  public static boolean isPrimitive(String javaType) {
    for (int i = 0; i < PRIMITIVES.length; i++)
      if (PRIMITIVES[i].equals(javaType))
        return true;
    return false;
  }

  /**
   * A new connection as the options' user, or as the sys user (SYSDBA) when sys is set; null
   * when the driver cannot be loaded.
   */
  public static Connection getInstantConn(Options opts, boolean sys) throws SQLException {
    return Konnection.open(opts, sys);
  }

  /**
   * Runs the SQL*Plus-style script file with RunSql on a new connection (as the sys user when
   * asSys), reporting its errors to mesg. False when it could not run or, with countFailures, when
   * a statement failed.
   */
  public static boolean loadsql(String file, Options opts, boolean asSys, boolean countFailures,
                                AbstractMessages mesg) {
    try {
      Connection conn = getInstantConn(opts, asSys);
      if (conn == null)
        return false;
      RunSql runSql = new RunSql(conn, mesg);
      try {
        runSql.doit(file, null);
      }
      finally {
        // doit may throw, so close comes first; numErrors is read only after close.
        runSql.close();
      }
      // Without countFailures, a script that ran counts as success even if some of its statements
      // failed.
      return !countFailures || runSql.numErrors() == 0;
    }
    catch (SQLException e) {
      mesg.handleException(e);
      return false;
    }
  }

  private static final String[][] WRAPPERS = {
    {"boolean", "Boolean"}, {"byte", "Byte"}, {"char", "Character"}, {"short", "Short"},
    {"int", "Integer"}, {"long", "Long"}, {"float", "Float"}, {"double", "Double"}
  };

  /**
   * The initial value a generated variable of javaType gets: "false" for boolean, "0" for the
   * other primitives, "null" for everything else.
   */
  public static String nullify(String javaType) {
    if ("boolean".equals(javaType))
      return "false";
    // "void" is primitive to isPrimitive but has no value, so it falls through to "null".
    if (isPrimitive(javaType) && !"void".equals(javaType))
      return "0";
    return "null";
  }

  /**
   * s with backslashes and double quotes escaped, for pasting into a Java string literal (a
   * quoted SQL name such as "Emp"."Raise").
   */
  public static String escapeQuote(String s) {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // The backslash is escaped too, so a trailing one cannot escape the closing quote. Example:
      // a"b\ gives a\"b\\.
      if (c == '\\' || c == '"')
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * The strings joined without separator; null entries count as "".
   */
  public static String concat(String[] parts) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; parts != null && i < parts.length; i++)
      if (parts[i] != null)
        sb.append(parts[i]);
    return sb.toString();
  }

  public static String concat(ArrayList parts) {
    return parts == null ? "" : concat(parts, 0, parts.size());
  }

  public static String concat(ArrayList parts, int from) {
    return parts == null ? "" : concat(parts, from, parts.size());
  }

  /**
   * The elements from index from up to, not including, index to, joined without separator.
   */
  public static String concat(ArrayList parts, int from, int to) {
    StringBuffer sb = new StringBuffer();
    // from and to must lie within 0..size, or get throws. Example: ["a","b","c"] from 1 gives
    // "bc".
    for (int i = from; parts != null && i < to; i++)
      if (parts.get(i) != null)
        sb.append(parts.get(i));
    return sb.toString();
  }

  /**
   * The Java source form of a class name: "int[]" for "[I", "a.B[]" for "[La.B;", "a.B" for
   * "La.B;", and "a.B.C" for a loadable member class "a.B$C". Other names, SQL names among them,
   * come back unchanged; null for null.
   */
  public static String printClass(String name) {
    if (name == null)
      return null;
    if (name.startsWith("[")) {
      int dims = 0;
      // dims counts the leading '[' characters. "[[I" gives dims 2 and base "I", which prints as
      // "int[][]".
      while (dims < name.length() && name.charAt(dims) == '[')
        dims++;
      String base = name.substring(dims);
      String printed = null;
      // A one-letter base that is a descriptor letter reads as a primitive; any other base is
      // printed as a class name.
      if (base.length() == 1)
        printed = descriptorPrimitive(base.charAt(0));
      if (printed == null)
        printed = printClass(base);
      for (int i = 0; i < dims; i++)
        printed += "[]";
      return printed;
    }
    // "La.B;" is unwrapped to "a.B", and the result is printed again for member classes.
    if (name.startsWith("L") && name.endsWith(";"))
      return printClass(name.substring(1, name.length() - 1));
    // A top-level class whose own name holds '$', or one that cannot be loaded, keeps the '$'.
    if (name.indexOf('$') >= 0) {
      Class c = findClass(name);
      if (c != null && c.getDeclaringClass() != null)
        return printClass(c);
    }
    return name;
  }

  /**
   * The Java source form of a class: "int[]", "java.lang.String[][]", "a.B.C" for a member class
   * C of a.B; null for null.
   */
  public static String printClass(Class c) {
    if (c == null)
      return null;
    if (c.isArray())
      return printClass(c.getComponentType()) + "[]";
    if (c.getDeclaringClass() != null)
      return printClass(c.getDeclaringClass()) + "." + c.getSimpleName();
    return c.getName();
  }

  /**
   * True for the classes that box a primitive, qualified ("java.lang.Integer") or not
   * ("Integer"): values the generated code must set to null itself when JDBC reports a SQL NULL.
   */
  public static boolean isWrappedType(String javaType) {
    if (javaType == null)
      return false;
    // Only the java.lang. prefix is stripped, so "a.Integer" is false.
    String name = javaType.startsWith("java.lang.") ? javaType.substring("java.lang.".length())
                                                     : javaType;
    for (int i = 0; i < WRAPPERS.length; i++)
      if (WRAPPERS[i][1].equals(name))
        return true;
    return false;
  }

  /**
   * The generated expression that makes expr, a column value of javaType, an Object to put in a
   * collection: a primitive is boxed with its wrapper's valueOf, any other value is expr itself.
   * The accessor is not needed for this.
   */
  public static String wrapJdbcColumn(String javaType, String accessor, String expr) {
    String wrapper = getObjectWrapper(javaType);
    // ("int", x) gives "java.lang.Integer.valueOf(x)".
    return wrapper == null ? expr : wrapper + ".valueOf(" + expr + ")";
  }

  /**
   * The source forms of the classes; null for null.
   */
  public static String[] getClasses(Class[] classes) {
    if (classes == null)
      return null;
    String[] names = new String[classes.length];
    for (int i = 0; i < classes.length; i++)
      names[i] = printClass(classes[i]);
    return names;
  }

  /**
   * The names of a comma-separated list, trimmed, empty ones left out: {} for ""; null for null.
   */
  public static String[] getClasses(String list) {
    if (list == null)
      return null;
    Vector names = new Vector();
    // split drops trailing empty parts and the check drops the inner ones. "a, ,b," gives
    // {"a","b"}.
    String[] parts = list.split(",");
    for (int i = 0; i < parts.length; i++)
      if (parts[i].trim().length() > 0)
        names.addElement(parts[i].trim());
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  /**
   * Generated statements that serialize javaVar into osVar, a BLOB made on the connection
   * connExpr; osVar stays as it is when javaVar is null. A failure to serialize is thrown as a
   * SQLException.
   */
  public static String serialize(String indent, String javaVar, String osVar,
                                 SerializableType type, String connExpr) {
    // The block declares __jPt_bytes, __jPt_oos, __jPt_e and __jPt_blob, and Java forbids reusing
    // a local's name in an inner block, so the enclosing code must not use them. The stream is
    // closed before toByteArray so that its buffered bytes are flushed. Blob positions start at 1.
    return
      indent + "if (" + javaVar + " != null) {\n" +
      indent + "  java.io.ByteArrayOutputStream __jPt_bytes = new java.io.ByteArrayOutputStream();\n" +
      indent + "  try {\n" +
      indent + "    java.io.ObjectOutputStream __jPt_oos = new java.io.ObjectOutputStream(__jPt_bytes);\n" +
      indent + "    __jPt_oos.writeObject(" + javaVar + ");\n" +
      indent + "    __jPt_oos.close();\n" +
      indent + "  } catch (java.io.IOException __jPt_e) {\n" +
      indent + "    throw new java.sql.SQLException(__jPt_e.toString());\n" +
      indent + "  }\n" +
      indent + "  java.sql.Blob __jPt_blob = " + connExpr + ".createBlob();\n" +
      indent + "  __jPt_blob.setBytes(1, __jPt_bytes.toByteArray());\n" +
      indent + "  " + osVar + " = (" + type.getJdbcType() + ") __jPt_blob;\n" +
      indent + "}\n";
  }

  /**
   * Generated statements that read osVar, a BLOB written by serialize, back into javaVar, cast
   * to the type's class; javaVar stays as it is when osVar is null. A failure to read is thrown as
   * a SQLException.
   */
  public static String deserialize(String indent, String osVar, String javaVar,
                                   SerializableType type) {
    // A value of another class fails the cast with a ClassCastException, which is not turned into
    // a SQLException. The block uses the names __jPt_ois and __jPt_e.
    return
      indent + "if (" + osVar + " != null) {\n" +
      indent + "  try {\n" +
      indent + "    java.io.ObjectInputStream __jPt_ois = new java.io.ObjectInputStream(((java.sql.Blob) "
             + osVar + ").getBinaryStream());\n" +
      indent + "    " + javaVar + " = (" + type.getFullDeclClass() + ") __jPt_ois.readObject();\n" +
      indent + "    __jPt_ois.close();\n" +
      indent + "  } catch (java.io.IOException __jPt_e) {\n" +
      indent + "    throw new java.sql.SQLException(__jPt_e.toString());\n" +
      indent + "  } catch (java.lang.ClassNotFoundException __jPt_e) {\n" +
      indent + "    throw new java.sql.SQLException(__jPt_e.toString());\n" +
      indent + "  }\n" +
      indent + "}\n";
  }

  /**
   * The exceptions a generated method that wraps a user's method declares; see renameExceptions.
   */
  public static String[] renameUserExceptions(String method, String[] paramTypes,
                                              String[] exceptions) {
    return renameExceptions(method, paramTypes, exceptions);
  }

  /**
   * The exceptions a generated method declares in place of exceptions, in order. A class the
   * generated code cannot see (not loadable, or not a Throwable) becomes java.lang.Exception;
   * java.lang.Throwable becomes "Throwable", the name the generated catch-all uses; one that is
   * the same as or a subclass of an earlier one is left out, as its catch would be unreachable.
   * The same array object when nothing changed, which callers test with ==.
   */
  public static String[] renameExceptions(String method, String[] paramTypes,
                                          String[] exceptions) {
    if (exceptions == null)
      return null;
    boolean renamed = false;
    Vector names = new Vector();
    Vector classes = new Vector();
    for (int i = 0; i < exceptions.length; i++) {
      String name = printClass(exceptions[i]);
      Class c = name == null ? null : findClass(name);
      // Any number of unloadable names collapse into a single java.lang.Exception, since later
      // ones are covered by the first.
      if (c == null || !Throwable.class.isAssignableFrom(c)) {
        name = "java.lang.Exception";
        c = Exception.class;
      }
      else if (c == Throwable.class)
        name = "Throwable";
      // Order matters here. {IOException, FileNotFoundException} keeps only IOException, while the
      // reverse keeps both. Once Exception is kept, every later checked exception is dropped.
      boolean covered = false;
      for (int j = 0; j < classes.size(); j++)
        if (((Class) classes.elementAt(j)).isAssignableFrom(c))
          covered = true;
      if (covered) {
        renamed = true;
        continue;
      }
      // The check is against the text as given, so a descriptor form or "java.lang.Throwable"
      // counts as a change.
      if (!name.equals(exceptions[i]))
        renamed = true;
      names.addElement(name);
      classes.addElement(c);
    }
    // Returning the same object tells callers, by ==, that the declarations need no rewrite.
    if (!renamed)
      return exceptions;
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  /**
   * Throws ClassNotFoundException when the class named in source or descriptor form (arrays,
   * member classes, java.lang names without package) cannot be loaded. Primitives, void and null
   * pass.
   */
  public static void checkClass(String name) throws ClassNotFoundException {
    if (name == null)
      return;
    String base = printClass(name);
    // "int[][]" is stripped down to "int".
    while (base.endsWith("[]"))
      base = base.substring(0, base.length() - 2);
    if (isPrimitive(base))
      return;
    // Through findClass, "String" passes as java.lang.String.
    if (findClass(base) == null)
      throw new ClassNotFoundException(name);
  }

  private static String descriptorPrimitive(char c) {
    switch (c) {
    case 'Z': return "boolean";
    case 'B': return "byte";
    case 'C': return "char";
    case 'S': return "short";
    case 'I': return "int";
    case 'J': return "long";
    case 'F': return "float";
    case 'D': return "double";
    default: return null;
    }
  }

  /**
   * The class of a non-array name, without initializing it: the name as given, then with its last
   * dots turned into '$' for member classes, then in java.lang when it has no package; null when
   * none loads.
   */
  private static Class findClass(String name) {
    // A thread may have no context loader; in that case this class's own loader is used.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = Util.class.getClassLoader();
    String candidate = name;
    while (true) {
      try {
        // false keeps static initializers from running. A LinkageError counts as not found, and
        // the next reading is tried.
        return Class.forName(candidate, false, loader);
      }
      catch (ClassNotFoundException | LinkageError e) {
        // try the next reading of the name
      }
      int dot = candidate.lastIndexOf('.');
      if (dot < 0)
        break;
      // Each round turns the last remaining dot into '$': "a.B.C", then "a.B$C", then "a$B$C".
      candidate = candidate.substring(0, dot) + "$" + candidate.substring(dot + 1);
    }
    // java.lang is tried only for names with no dot at all.
    if (name.indexOf('.') < 0) {
      try {
        return Class.forName("java.lang." + name, false, loader);
      }
      catch (ClassNotFoundException | LinkageError e) {
        return null;
      }
    }
    return null;
  }

  /**
   * The simple name of a class: the text after the last '.'.
   */
  public static String getClassName(String name) {
    // A name with no dot comes back whole, since lastIndexOf gives -1.
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * The package of a class: the text before the last '.', "" when it has none.
   */
  public static String getPackage(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(0, dot);
  }

  /**
   * The package a generated class goes to: the -package value when one is given ("" for none),
   * else the class name's own.
   */
  public static String getPackage(String pkgOption, String name) {
    // "" means the default package; only null falls back to the class name's package.
    return pkgOption != null ? pkgOption : getPackage(name);
  }

  public static String printClass(SClass c) {
    return c == null ? null : printClass(c.getName());
  }

  /**
   * s as a Java string literal; "null" for null.
   */
  public static String stringize(String s) {
    return s == null ? "null" : "\"" + escapeQuote(s) + "\"";
  }

  /**
   * The class that boxes a primitive type, "java.lang.Integer" for "int"; null for other types.
   */
  public static String getObjectWrapper(String javaType) {
    for (int i = 0; i < WRAPPERS.length; i++)
      if (WRAPPERS[i][0].equals(javaType))
        return "java.lang." + WRAPPERS[i][1];
    return null;
  }

  /**
   * The method of the wrapper class that unboxes a primitive type, "intValue" for "int".
   */
  public static String getPrimitiveGetter(String javaType) {
    // Nothing is checked here, so the caller must pass a primitive type.
    return javaType + "Value";
  }

  /**
   * The class named in source or descriptor form, arrays and primitives among them.
   */
  public static Class classForName(String name) throws ClassNotFoundException {
    String base = printClass(name);
    int dims = 0;
    for (; base.endsWith("[]"); dims++)
      base = base.substring(0, base.length() - 2);
    Class c = null;
    // void is not in the table, so "void" ends in ClassNotFoundException.
    for (int i = 0; c == null && i < PRIMITIVE_CLASSES.length; i++)
      if (PRIMITIVE_CLASSES[i].getName().equals(base))
        c = PRIMITIVE_CLASSES[i];
    if (c == null)
      c = findClass(base);
    if (c == null)
      throw new ClassNotFoundException(name);
    // An array with every dimension 0 only serves to get the class: "int[][]" gives int[][].class.
    return dims == 0 ? c : Array.newInstance(c, new int[dims]).getClass();
  }

  private static final Class[] PRIMITIVE_CLASSES = {
    boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class,
    double.class
  };

  /**
   * A copy of the array, of the same component type, ordered by the elements' sorting keys.
   */
  public static Object[] sort(Object[] a) {
    // The clone keeps the runtime component type, so callers can cast the result back. Every
    // element must be Sortable. Object sorting is stable, so elements with equal keys keep their
    // order.
    Object[] sorted = a.clone();
    Arrays.sort(sorted, new Comparator() {
      public int compare(Object x, Object y) {
        return ((Sortable) x).getSortingKey().compareTo(((Sortable) y).getSortingKey());
      }
    });
    return sorted;
  }

  /**
   * A copy of the array, of the same component type, in which each element comes after the
   * elements it depends on; the elements of a cycle keep their order.
   */
  public static Object[] order(Orderable[] a) {
    // Each round calls dependsOn for every pair still left, so the work grows with the cube of the
    // length.
    Vector rest = new Vector(Arrays.asList(a));
    Object[] ordered = a.clone();
    for (int n = 0; n < ordered.length; n++) {
      // If every element left depends on another, as in a cycle, the first one left is taken.
      int pick = 0;
      for (int i = 0; i < rest.size(); i++) {
        boolean free = true;
        for (int j = 0; free && j < rest.size(); j++)
          free = i == j || !((Orderable) rest.elementAt(i)).dependsOn(
            (Orderable) rest.elementAt(j), new java.util.Hashtable());
        if (free) {
          pick = i;
          break;
        }
      }
      // remove returns the element, and a later round can then pick elements that depended only on
      // it.
      ordered[n] = rest.remove(pick);
    }
    return ordered;
  }

  /**
   * The files below dir, in its subdirectories too; null when dir is no directory.
   */
  public static File[] listFiles(String dir) {
    // listFiles gives null for a path that is not a directory or cannot be read.
    File[] entries = new File(dir).listFiles();
    if (entries == null)
      return null;
    Vector files = new Vector();
    for (int i = 0; i < entries.length; i++) {
      // A subdirectory that cannot be listed adds nothing, and is not added as a file itself.
      File[] below = entries[i].isDirectory() ? listFiles(entries[i].getPath()) : null;
      if (below != null)
        files.addAll(Arrays.asList(below));
      else if (!entries[i].isDirectory())
        files.addElement(entries[i]);
    }
    return (File[]) files.toArray(new File[0]);
  }

  private static final java.util.List SQL_RESERVED = Arrays.asList(new String[] {
    "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BEGIN", "BETWEEN", "BY",
    "CASE", "CHAR", "CHECK", "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE",
    "CURRENT", "DATE", "DECIMAL", "DECLARE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP",
    "ELSE", "END", "EXCEPTION", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "FUNCTION",
    "GOTO", "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IF", "IMMEDIATE", "IN", "INCREMENT",
    "INDEX", "INITIAL", "INSERT", "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK",
    "LONG", "LOOP", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS",
    "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION", "OR", "ORDER",
    "PCTFREE", "PRIOR", "PRIVILEGES", "PROCEDURE", "PUBLIC", "RAW", "RENAME", "RESOURCE",
    "RETURN", "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE",
    "SIZE", "SMALLINT", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO",
    "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE", "USER", "VALIDATE", "VALUES", "VARCHAR",
    "VARCHAR2", "VIEW", "WHEN", "WHENEVER", "WHERE", "WITH"
  });

  /**
   * True when name is a reserved word of SQL or PL/SQL, in any case.
   */
  public static boolean isReservedBySql(String name) {
    return SQL_RESERVED.contains(name.toUpperCase());
  }

  /**
   * True when java.lang.Object has a method of this name and these parameter types that a
   * method of the name would clash with: any of them for a static method, else a final one.
   */
  public static boolean offendingObject(String name, String[] argTypes, boolean isStatic) {
    // Private methods are skipped. A static method clashes with any other method of the same
    // signature, because it cannot hide an instance method. An instance method clashes only with
    // final ones such as getClass or wait(long), which it cannot override.
    java.lang.reflect.Method[] methods = Object.class.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++)
      if (methods[i].getName().equals(name) &&
          Arrays.equals(getClasses(methods[i].getParameterTypes()), argTypes) &&
          !java.lang.reflect.Modifier.isPrivate(methods[i].getModifiers()) &&
          (isStatic || java.lang.reflect.Modifier.isFinal(methods[i].getModifiers())))
        return true;
    return false;
  }

  /**
   * Whether the database holds the Java class detector ("javax/xml/rpc/Call"), a class of the
   * web service client runtime; false, after reporting, when it cannot be asked.
   */
  public static boolean checkDbwsclient(String detector, Options opts, AbstractMessages mesg) {
    try {
      Connection conn = getInstantConn(opts, false);
      try {
        // DBMS_JAVA.LONGNAME maps the short names kept in ALL_OBJECTS back to full class names.
        // Only VALID classes count.
        PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM ALL_OBJECTS WHERE "
          + "OBJECT_TYPE = 'JAVA CLASS' AND STATUS = 'VALID' AND DBMS_JAVA.LONGNAME(OBJECT_NAME) = ?");
        ps.setString(1, detector);
        ResultSet rs = ps.executeQuery();
        return rs.next() && rs.getInt(1) > 0;
      }
      finally {
        conn.close();
      }
    }
    catch (Exception e) {
      // A null connection fails at prepareStatement, and that failure is reported here too.
      mesg.handleException(e);
      return false;
    }
  }

  /**
   * The directory of the program's jar (or class directory), which holds the client runtime
   * jars it loads; ends with a separator.
   */
  public static String getJPubLibDir() {
    try {
      // toURI decodes escapes such as %20. For a jar, the parent is the jar's directory; for a
      // class directory, it is the directory above.
      File f = new File(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      return f.getParentFile().getPath() + File.separator;
    }
    catch (Exception e) {
      // Any failure, such as a missing code source, falls back to the current directory.
      return "." + File.separator;
    }
  }
}

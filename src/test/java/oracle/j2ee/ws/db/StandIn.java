package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the tests of this package share: a fresh stand-in per test class, an output directory per
 * test, running the program as a user does, and compiling and calling what it writes.
 */
class StandIn
{
  /**
   * Every connection of these tests, and the program run by publish, use this URL with the user
   * scott/tiger.
   */
  static final String URL = "jdbc:oracle:thin:@localhost:1521:ORCL";

  @TempDir
  static File m_db;

  /**
   * A new directory for each test, so compile finds only what that test's run wrote.
   */
  @TempDir
  File m_out;

  /**
   * A one-element array, so MainTest.run can hand back the program's exit status; tests read
   * m_status[0] after publish.
   */
  int[] m_status = new int[1];

  @BeforeAll
  static void freshDatabase() { System.setProperty("oracle.standin.dir", m_db.getPath()); }

  @AfterAll
  static void defaultDatabase() { System.clearProperty("oracle.standin.dir"); }

  static Connection connect() throws Exception
  {
    return DriverManager.getConnection(URL, "scott", "tiger");
  }

  /** Inserts rows, each "VIEW (COLUMNS) VALUES (...)", into the stand-in's dictionary. */
  static void insert(String... rows) throws Exception
  {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      for (String row : rows)
        s.executeUpdate("INSERT INTO SYS." + row);
    }
  }

  /** The SQL literal of s: NULL or s quoted. */
  static String q(String s) { return s == null ? "NULL" : "'" + s + "'"; }

  /** A row of ALL_TYPES: SCOTT's type of the typecode given. */
  static String type(String name, String typecode)
  {
    // For example, type("EMP_T", "OBJECT") gives a row of SCOTT.EMP_T with TYPECODE 'OBJECT' and
    // PREDEFINED 'NO'.
    return "ALL_TYPES (OWNER, TYPE_NAME, TYPECODE, PREDEFINED) VALUES ('SCOTT', '" + name + "', '"
      + typecode + "', 'NO')";
  }

  /** A row of ALL_TYPE_ATTRS: attribute no of SCOTT's type, of attrType (SCOTT's if it ends in _T). */
  static String attr(String type, int no, String name, String attrType)
  {
    return attr(type, no, name, null, attrType, null);
  }

  static String attr(String type, int no, String name, String mod, String attrType, String inherited)
  {
    // ATTR_TYPE_OWNER is 'SCOTT' only for names ending in _T: attr("EMP_T", 3, "ADDR", "ADDR_T")
    // gets 'SCOTT', while VARCHAR2 or DATE gets NULL.
    return "ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NO, ATTR_NAME, ATTR_TYPE_MOD, ATTR_TYPE_OWNER, "
      + "ATTR_TYPE_NAME, INHERITED) VALUES ('SCOTT', '" + type + "', " + no + ", '" + name + "', "
      + q(mod) + ", " + (attrType.endsWith("_T") ? "'SCOTT'" : "NULL") + ", '" + attrType + "', "
      + q(inherited) + ")";
  }

  /** The rows of a query on the stand-in, as "A B" lines. */
  static String query(String sql) throws Exception
  {
    StringBuilder rows = new StringBuilder();
    // The query must return at least two columns; a NULL column prints as "null".
    try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next())
        rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('\n');
    }
    return rows.toString();
  }

  String publish(String... args)
  {
    // The connection and output directory are always given; the test's own arguments follow them.
    List<String> all = new ArrayList<>(Arrays.asList("-user=scott/tiger", "-url=" + URL,
                                                     "-dir=" + m_out.getPath()));
    all.addAll(Arrays.asList(args));
    return MainTest.run(m_status, all.toArray(new String[0]));
  }

  String read(String file) throws Exception
  {
    return Files.readString(new File(m_out, file).toPath());
  }

  /**
   * Compiles what the program wrote against the classes of the build, or against where the classes
   * given come from, and loads it.
   */
  ClassLoader compile(Class<?>... against) throws Exception
  {
    String cp = "";
    // With no classes given, the classpath is where ORAData comes from. Each entry is followed by
    // a separator, so cp ends in one.
    for (Class<?> c : against.length == 0 ? new Class<?>[] {ORAData.class} : against)
      cp += location(c) + File.pathSeparator;
    List<String> args = new ArrayList<>(Arrays.asList("-Xlint:-removal", "-d", m_out + "/classes",
                                                      "-cp", cp));
    // Every .java file under the output directory, subdirectories such as hr/ included.
    args.addAll(Files.walk(m_out.toPath()).map(Path::toString).filter(p -> p.endsWith(".java"))
                .collect(Collectors.toList()));
    // Zero is the compiler's success status; null streams make it use System.in, System.out and
    // System.err.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                                                             args.toArray(new String[0])));
    // The test's loader is the parent, so the loaded classes share ORAData and ORADataFactory with
    // the test and the casts in roundTrip hold.
    return new URLClassLoader(new URL[] {new File(m_out, "classes").toURI().toURL()},
                              getClass().getClassLoader());
  }

  static String location(Class<?> c) throws Exception
  {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  static Object call(Object o, String method, Object... args) throws Exception
  {
    return invoke(o.getClass(), o, method, args);
  }

  /** Calls c's public method of the name and number of arguments given on o (null: a static one). */
  static Object invoke(Class<?> c, Object o, String method, Object[] args) throws Exception
  {
    // The first public method with the name and argument count wins, so overloads of the same
    // count are told apart only by the order getMethods gives.
    for (java.lang.reflect.Method m : c.getMethods())
      if (m.getName().equals(method) && m.getParameterCount() == args.length)
        return m.invoke(o, args);
    throw new NoSuchMethodException(method);
  }

  /** Writes the value to its SQL form and reads it back through the class's factory. */
  static Object roundTrip(Object value) throws Exception
  {
    ORADataFactory factory = (ORADataFactory) value.getClass().getMethod("getORADataFactory")
      .invoke(null);
    // 2002 is java.sql.Types.STRUCT; toDatum is given a null connection.
    return factory.create(((ORAData) value).toDatum(null), 2002);
  }

  /** Serializes the value and reads it back, its classes from the loader. */
  static Object serialize(Object o, ClassLoader loader) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(o);
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
      protected Class<?> resolveClass(ObjectStreamClass c) throws ClassNotFoundException
      {
        // The generated classes are visible only through loader, so each class of the stream is
        // resolved there, without being initialized.
        return Class.forName(c.getName(), false, loader);
      }
    }.readObject();
  }
}

package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the tests of this package share: a fresh stand-in per test class, an output directory per
 * test, running the program as a user does, and compiling and calling what it writes.
 */
class StandIn
{
  static final String URL = "jdbc:oracle:thin:@localhost:1521:ORCL";

  @TempDir
  static File m_db;

  @TempDir
  File m_out;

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

  /** The rows of a query on the stand-in, as "A B" lines. */
  static String query(String sql) throws Exception
  {
    StringBuilder rows = new StringBuilder();
    try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next())
        rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('\n');
    }
    return rows.toString();
  }

  String publish(String... args)
  {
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
    for (Class<?> c : against.length == 0 ? new Class<?>[] {ORAData.class} : against)
      cp += location(c) + File.pathSeparator;
    List<String> args = new ArrayList<>(Arrays.asList("-Xlint:-removal", "-d", m_out + "/classes",
                                                      "-cp", cp));
    args.addAll(Files.walk(m_out.toPath()).map(Path::toString).filter(p -> p.endsWith(".java"))
                .collect(Collectors.toList()));
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                                                             args.toArray(new String[0])));
    return new URLClassLoader(new URL[] {new File(m_out, "classes").toURI().toURL()},
                              getClass().getClassLoader());
  }

  static String location(Class<?> c) throws Exception
  {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  static Object call(Object o, String method, Object... args) throws Exception
  {
    for (java.lang.reflect.Method m : o.getClass().getMethods())
      if (m.getName().equals(method) && m.getParameterCount() == args.length)
        return m.invoke(o, args);
    throw new NoSuchMethodException(method);
  }
}

/*
 * Runs -proxyclasses and -dbjava publishes of demo classes taken from a class-file directory, a
 * jar or class names, and checks the PL/SQL wrapper and dropper scripts, the objects and DBMS_JAVA
 * calls a load leaves in the database, and the generated Java wrapper. That wrapper is compiled
 * with Client and Calc and its static methods are called through reflection. Most runs pass
 * noload, so only the written files are checked; one test calls JarUtil directly.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import demo.Calc;
import oracle.j2ee.ws.db.reflect.Client;
import oracle.j2ee.ws.db.util.JarUtil;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import org.junit.jupiter.api.Test;

/**
 * Writes PL/SQL call specs and Java wrappers of demo.Calc, read from its class file or reflected
 * in the database of a fresh stand-in, loads them, and compiles and calls the wrappers.
 */
class ProxyClassesTest extends StandIn
{
  /**
   * query returns one row per line, so splitting on newlines gives a list that contains and
   * containsAll can test whatever the row order.
   */
  List<String> rows(String query) throws Exception { return List.of(query(query).split("\n")); }

  Class<?> compile(String cls) throws Exception
  {
    // Client and Calc are put on the compile path so the generated class can refer to them.
    return compile(Client.class, Calc.class).loadClass(cls);
  }

  static Object call(Class<?> cls, String method, Object... args) throws Exception
  {
    // A null receiver is passed because the generated wrapper methods called here are static.
    return invoke(cls, null, method, args);
  }

  /** A directory holding demo/Calc.class with its source beside it. */
  File classesDir() throws Exception
  {
    // The class file is copied from where Calc was loaded and the source from the test tree, so
    // the publisher can read parameter names from the source; the parent of demo is returned so
    // the files sit at demo/Calc.class and demo/Calc.java under it.
    File demo = new File(m_out, "in/demo");
    demo.mkdirs();
    Files.copy(Path.of(location(Calc.class), "demo/Calc.class"), demo.toPath().resolve("Calc.class"));
    Files.copy(Path.of("src/test/java/demo/Calc.java"), demo.toPath().resolve("Calc.java"));
    return demo.getParentFile();
  }

  @Test
  void classFilesAreWrappedAndLoaded() throws Exception
  {
    String out = publish("-proxyclasses=" + classesDir(), "-sysuser=sys/manager");
    assertEquals(0, m_status[0], out);
    String wrapper = read("plsql_wrapper.sql");
    // parameter names from the source; ADD and CHECK are reserved in SQL
    assertTrue(wrapper.contains("FUNCTION add0(a_  NUMBER, b_  NUMBER) RETURN NUMBER;"), wrapper);
    // check, reserved in SQL too, becomes check0, and the call spec names the CalcJPub method it
    // runs.
    assertTrue(wrapper.contains("PROCEDURE check0(n_  NUMBER)\n   as language java\n"
                                + "   name 'demo.CalcJPub.check0(int)';"), wrapper);
    // int[] maps to the table type TBL_NUMBER and Point to the object type OBJ_POINT, which the
    // dropper removes.
    assertTrue(wrapper.contains("CREATE OR REPLACE TYPE TBL_NUMBER AS TABLE OF NUMBER;"));
    assertTrue(read("plsql_dropper.sql").contains("DROP TYPE OBJ_POINT FORCE;"));

    // Loading created the types and the package, and DBMS_JAVA_CALLS records a read grant on the
    // generated source path and the loadjava call on it.
    assertTrue(rows("SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS")
               .containsAll(List.of("TBL_NUMBER TYPE", "OBJ_POINT TYPE", "JPUB_PLSQL_WRAPPER PACKAGE")));
    String wrapperClass = new File(m_out, "demo/CalcJPub.java").getAbsolutePath();
    List<String> calls = rows("SELECT NAME, ARGUMENTS FROM DBMS_JAVA_CALLS");
    assertTrue(calls.contains("DBMS_JAVA.GRANT_PERMISSION 'SCOTT', 'SYS:java.io.FilePermission', '"
                              + wrapperClass + "', 'read'"), calls.toString());
    assertTrue(calls.contains("DBMS_JAVA.LOADJAVA '-noverify -r " + wrapperClass + "'"), calls.toString());

    Class<?> cls = compile("demo.CalcJPub");
    // add0 is the wrapper of add: 3 + 4 = 7.
    assertEquals(7, call(cls, "add0", 3, 4));
    try (Connection c = connect()) {
      // scale takes and returns OBJ_POINT as a STRUCT: (2, 5) times 3 comes back as NUMBER
      // attributes 6 and 15, and reverse turns the TBL_NUMBER [1, 10] into [10, 1].
      STRUCT p = (STRUCT) call(cls, "scale", new STRUCT(StructDescriptor.createDescriptor(
        "OBJ_POINT", c), c, new Object[] {2, 5}), 3);
      assertArrayEquals(new Object[] {new BigDecimal(6), new BigDecimal(15)}, p.getAttributes());
      ARRAY a = (ARRAY) call(cls, "reverse", new ARRAY(ArrayDescriptor.createDescriptor(
        "TBL_NUMBER", c), c, new BigDecimal[] {BigDecimal.ONE, BigDecimal.TEN}));
      assertArrayEquals(new BigDecimal[] {BigDecimal.TEN, BigDecimal.ONE}, (Object[]) a.getArray());
    }
  }

  @Test
  void serverClassesInMultipleModeKeepInstancesByHandle() throws Exception
  {
    // The @server form takes a class name instead of a path; -plsqlfile names the wrapper and
    // dropper scripts, and the options keep instances by handle, name the class CalcWrap and skip
    // loading.
    String out = publish("-proxyclasses@server=demo.Calc", "-plsqlpackage=CALC_PKG",
                         "-plsqlfile=w.sql,d.sql", "-proxyopts=multiple,suffix(Wrap),noload");
    assertEquals(0, m_status[0], out);
    String wrapper = read("w.sql");
    assertTrue(wrapper.contains("CREATE OR REPLACE PACKAGE CALC_PKG AS"), wrapper);
    // static methods take no handle; instances are made and released through the package
    assertTrue(wrapper.contains("name 'demo.CalcWrap.add0(int, int) return int'"), wrapper);
    // Instance methods take the handle as handleCalc before their own arguments.
    assertTrue(wrapper.contains("FUNCTION accumulate(handleCalc NUMBER, arg0_  NUMBER)"), wrapper);
    assertTrue(wrapper.contains("PROCEDURE releaseCalc(handleCalc NUMBER)\n   as language java\n"
                                + " name 'demo.CalcWrap.releaseCalc(long)';"), wrapper);
    assertTrue(read("d.sql").contains("DROP PACKAGE CALC_PKG;"));
    // nothing loaded
    assertFalse(rows("SELECT NAME, ARGUMENTS FROM DBMS_JAVA_CALLS").toString().contains("CalcWrap"));
    assertFalse(rows("SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS").contains("CALC_PKG PACKAGE"));

    Class<?> cls = compile("demo.CalcWrap");
    assertEquals(9, call(cls, "add0", 4, 5));
    // Two calls to newCalc give handles to separate instances starting at 0: h gets 5 then 7 for
    // 12, h2 only its 1.
    long h = (Long) call(cls, "newCalc"), h2 = (Long) call(cls, "newCalc");
    call(cls, "accumulate", h, 5);
    assertEquals(12, call(cls, "accumulate", h, 7));
    assertEquals(1, call(cls, "accumulate", h2, 1));
    // an instance made elsewhere is kept, with its state, under its handle
    Calc calc = new Calc(3);
    // Calc(3) plus 1 gives 4, so the instance is kept with its state, and registering the same
    // instance again returns its existing handle.
    long h3 = (Long) call(cls, "_setCalc", calc);
    assertEquals(4, call(cls, "accumulate", h3, 1));
    assertEquals(h3, call(cls, "_setCalc", calc));
  }

  @Test
  void classesThatCannotBeFoundStopNothing() throws Exception
  {
    // Draw takes a Shape, whose superclass is not there
    File in = new File(m_out, "in");
    File src = new File(m_out, "src/shapes");
    src.mkdirs();
    Files.writeString(src.toPath().resolve("Base.java"), "package shapes; public class Base {}");
    Files.writeString(src.toPath().resolve("Shape.java"),
                      "package shapes; public class Shape extends Base implements java.io.Serializable {}");
    Files.writeString(src.toPath().resolve("Draw.java"),
                      "package shapes; public class Draw { public static int area(Shape s) { return 0; } }");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", in.getPath(),
      src + "/Base.java", src + "/Shape.java", src + "/Draw.java"));
    // With Base.class deleted, Shape's superclass cannot be resolved, yet publishing Draw succeeds
    // and area's Shape parameter still maps to an OBJ_SHAPE type.
    Files.delete(in.toPath().resolve("shapes/Base.class"));
    String out = publish("-proxyclasses=" + in, "-proxyopts=port:Draw,noload");
    assertEquals(0, m_status[0], out);
    assertTrue(read("plsql_wrapper.sql").contains("FUNCTION area(arg0_  OBJ_SHAPE) RETURN NUMBER;"),
               read("plsql_wrapper.sql"));

    // a listed class that cannot be found is no JAX-RPC client
    out = publish("-proxyclasses=demo.NoSuchClass", "-proxyopts=jaxrpc,noload");
    assertEquals(0, m_status[0], out);
  }

  @Test
  void holderOutHelpersFillTheDatabaseForm() throws Exception
  {
    // For holder arguments, each OUT helper builds a one-element array of the database form from
    // the holder's value: a BigDecimal made from the number's text, or a STRUCT from the Point
    // helper.
    String out = publish("-proxyclasses=demo.Tally", "-proxyopts=noload");
    assertEquals(0, m_status[0], out);
    String java = read("demo/TallyJPub.java");
    assertTrue(java.contains("java.math.BigDecimal[] osArg = new java.math.BigDecimal[1];"), java);
    assertTrue(java.contains("osArg[0] = new java.math.BigDecimal(\"\"+javaArg.value);"), java);
    assertTrue(java.contains("oracle.sql.STRUCT[] osArg = new oracle.sql.STRUCT[1];"), java);
    assertTrue(java.contains("osArg[0] =demo_PointOSParamOut(javaArg.value);"), java);
  }

  @Test
  void arrayModesStaticModeAndTableFunctions() throws Exception
  {
    // a jar read by the class file resolver; -dbjava reflects the class in the database
    File jar = new File(m_out, "calc.jar");
    // The jar holds only demo/Calc.class, copied from where Calc was loaded.
    try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
      j.putNextEntry(new JarEntry("demo/Calc.class"));
      j.write(Files.readAllBytes(Path.of(location(Calc.class), "demo/Calc.class")));
    }
    // arrayall adds _o and _io variants of array methods whose argument is OUT or IN OUT NUMBER,
    // all calling the one Java method on oracle.sql.ARRAY; reverse_io of {4} returns the
    // one-element table [4].
    String out = publish("-proxyclasses=" + jar, "-proxyopts=arrayall,noload");
    assertEquals(0, m_status[0], out);
    String wrapper = read("plsql_wrapper.sql");
    assertTrue(wrapper.contains("FUNCTION reverse_o(arg0_ OUT  NUMBER) RETURN TBL_NUMBER;"), wrapper);
    assertTrue(wrapper.contains("FUNCTION reverse_io(arg0_ IN OUT  NUMBER) RETURN TBL_NUMBER;"));
    assertTrue(wrapper.contains("name 'demo.CalcJPub.reverse(oracle.sql.ARRAY) return oracle.sql.ARRAY'"));
    Class<?> cls = compile("demo.CalcJPub");
    int[] holder = {4};
    ARRAY a = (ARRAY) call(cls, "reverse_io", holder);
    assertArrayEquals(new BigDecimal[] {new BigDecimal(4)}, (Object[]) a.getArray());

    // With static, instance methods such as accumulate are left out; tabfun adds, for add0, an
    // object type of its arguments and result, a table type of it, and a pipelined function that
    // reads a cursor and calls add0 with each row's arguments.
    publish("-dbjava=demo.Calc", "-proxyopts=static,tabfun,noload");
    assertEquals(0, m_status[0]);
    wrapper = read("plsql_wrapper.sql");
    assertFalse(wrapper.contains("accumulate"), wrapper);
    assertTrue(wrapper.contains("CREATE OR REPLACE TYPE GRAPH_ADD0_NUMBER_NUMBER AS OBJECT("
                                + "arg0_ NUMBER, arg1_ NUMBER, res NUMBER);"), wrapper);
    assertTrue(wrapper.contains("FUNCTION TO_TABLE_add0(cur SYS_REFCURSOR) RETURN "
                                + "GRAPH_TAB_ADD0_NUMBER_NUMBER PIPELINED;"), wrapper);
    assertTrue(wrapper.contains("    res:=add0(arg0_, arg1_);\n"), wrapper);
  }

  @Test
  void jarsExtractFilesWithoutExtensionAndDottedDirectories() throws Exception
  {
    // no job extracts a jar today, so JarUtil is called directly
    File jar = new File(m_out, "lib.jar");
    try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
      // Entries include a file with no extension and a directory whose name contains a dot; each
      // file's content is its own entry name, so read can show it landed at the matching path.
      for (String e : new String[] {"META-INF/LICENSE", "lib.v1/", "lib.v1/demo/Calc.class"}) {
        j.putNextEntry(new JarEntry(e));
        j.write(e.endsWith("/") ? new byte[0] : e.getBytes());
      }
    }
    JarUtil.extract(jar, new File(m_out, "x"));
    assertEquals("META-INF/LICENSE", read("x/META-INF/LICENSE"));
    assertEquals("lib.v1/demo/Calc.class", read("x/lib.v1/demo/Calc.class"));
  }

  @Test
  void dbjavaWrapperReadsSerializedArguments() throws Exception
  {
    // The Labels argument reaches the -dbjava wrapper as a BLOB, its serialized form, and compile
    // shows that the wrapper builds.
    String out = publish("-dbjava=demo.Labels", "-proxyopts=noload");
    assertEquals(0, m_status[0], out);
    assertTrue(read("demo/LabelsJPub.java").contains("label(oracle.sql.BLOB __jPt_0)"));
    compile("demo.LabelsJPub");
  }
}

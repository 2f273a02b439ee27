/*
 * Each test drives the command line through MainTest.run and checks the exit status in m_status[0]
 * and the files written under m_out. The cache test runs in a fixed order: it writes the cache,
 * reads it offline, refreshes, prints, then clears.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Compiles what the program publishes and the files named on its command line, publishes from
 * the view cache's files without a database, and reports progress and errors where asked.
 */
class CompileAndViewCacheTest extends StandIn
{
  static final String URL = "-url=" + StandIn.URL, USER = "-user=scott/tiger";

  @BeforeAll
  static void database() throws Exception
  {
    insert(type("EMP_T", "OBJECT"), type("DEPT_T", "OBJECT"),
           attr("EMP_T", 1, "ENAME", "VARCHAR2"), attr("DEPT_T", 1, "DNAME", "VARCHAR2"));
  }

  /**
   * MainTest.run stores the run's exit status in m_status[0]: 0 after a clean run, 1 after a
   * reported error.
   */
  String run(String... args) { return MainTest.run(m_status, args); }

  String path(String file) { return new File(m_out, file).getPath(); }

  @Test
  void compilesWhatItPublishesAndReportsProgress() throws Exception
  {
    String out = run(USER, URL, "-sql=EMP_T:Emp", "-dir=" + path("out"), "-compile=true",
                     "-d=" + path("classes"), "-status");
    assertEquals(0, m_status[0], out);
    // -status prints a line before and after each type, counting it against the total, here 1 of
    // 1.
    assertTrue(out.contains("publishing EMP_T\npublished EMP_T (1 of 1)\n"), out);
    assertTrue(new File(m_out, "classes/Emp.class").exists(), out);
    // EmpRef.class is compiled too, though only EMP_T was named in -sql.
    assertTrue(new File(m_out, "classes/EmpRef.class").exists(), out);

    run(USER, URL, "-sql=EMP_T:Emp", "-dir=" + path("out2"), "-compile=false", "-d=" + path("classes2"));
    assertTrue(new File(m_out, "out2/Emp.java").exists());
    // With -compile=false the sources are still written, but the -d directory is never created.
    assertFalse(new File(m_out, "classes2").exists());

    // the options after -viewcache=ondemand:no are read too
    run(USER, URL, "-viewcache=ondemand:no", "-sql=EMP_T:Emp", "-dir=" + path("out3"));
    assertTrue(new File(m_out, "out3/Emp.java").exists());
  }

  @Test
  void offlinePublishesFromTheCacheFiles() throws Exception
  {
    String cache = "-viewcachedir=" + path("cache"), noDatabase = "-url=jdbc:nosuch:";
    run(USER, URL, "-sql=DEPT_T:Dept", "-dir=" + path("out"), "-viewcache=file", cache);
    // jdbc:nosuch: cannot connect, so equal output shows the offline run read only the cache files
    // the previous run wrote.
    run(USER, noDatabase, "-sql=DEPT_T:Dept", "-dir=" + path("off"), "-viewcache=offline", cache);
    assertEquals(0, m_status[0]);
    assertEquals(read("out/Dept.java"), read("off/Dept.java"));

    // The cache keeps the rows read until it is refreshed.
    insert(attr("DEPT_T", 2, "LOC", "VARCHAR2"));
    // The new LOC attribute stays unseen offline until -viewcache=refresh, which needs the real
    // URL, reads the views again.
    run(USER, noDatabase, "-sql=DEPT_T:Dept", "-dir=" + path("off"), "-viewcache=offline", cache);
    assertFalse(read("off/Dept.java").contains("getLoc()"));
    run(USER, URL, "-viewcache=refresh", cache);
    run(USER, noDatabase, "-sql=DEPT_T:Dept", "-dir=" + path("off"), "-viewcache=offline", cache);
    assertTrue(read("off/Dept.java").contains("getLoc()"));

    String out = run("-viewcache=print:all_types", cache);
    // The lowercase name in print:all_types still selects ALL_TYPES, and the other view's rows are
    // not printed.
    assertTrue(out.contains("ALL_TYPES: SELECT") && out.contains("[SCOTT, DEPT_T]"), out);
    assertTrue(out.contains("[OBJECT, null, null]") && !out.contains("ALL_TYPE_ATTRS"), out);

    run("-viewcache=clear:ALL_TYPES", cache);
    out = run(USER, noDatabase, "-sql=DEPT_T:Dept", "-dir=" + path("off"), "-viewcache=offline", cache);
    // Clearing only ALL_TYPES makes the offline run fail, while ALL_TYPE_ATTRS.viewcache stays on
    // disk.
    assertEquals(1, m_status[0]);
    assertTrue(out.contains("holds no rows for SELECT TYPECODE"), out);
    assertTrue(new File(m_out, "cache/ALL_TYPE_ATTRS.viewcache").exists());
  }

  @Test
  void namedFilesAreTranslatedAndCompiled() throws Exception
  {
    String[][] files = {
      {"World.java", "public class World { static String name() { return \"world\"; } }"},
      {"Hello.sqlj", "public class Hello { String hi() { return World.name(); } }"},
      {"Query.sqlj", "class Query { void f() throws Exception {\n  #sql { DELETE FROM EMP };\n} }"},
      {"Broken.java", "public class Broken { int x = \"no\"; }"},
      {"javac.sh", "echo \"compiler: $*\""},
    };
    for (String[] f : files)
      Files.writeString(new File(m_out, f[0]).toPath(), f[1]);
    // The script must be executable for -compiler-executable to run it; it echoes its arguments
    // instead of compiling.
    new File(m_out, "javac.sh").setExecutable(true);

    String out = run(path("World.java"), "-d=" + path("classes"), "-dir=" + path("gen"),
                     path("Hello.sqlj"));
    // Hello.sqlj needs World from the other named file; the translated Hello.java goes to -dir and
    // its class to -d.
    assertEquals(0, m_status[0], out);
    assertTrue(new File(m_out, "gen/Hello.java").exists());
    assertTrue(new File(m_out, "classes/Hello.class").exists());

    run("-compile=notranslate", "-d=" + path("nt"), "-sqlj", path("World.java"), path("Hello.sqlj"));
    assertTrue(new File(m_out, "nt/World.class").exists());
    // With notranslate the .java file is compiled but the .sqlj file is not translated, so no
    // Hello.class appears.
    assertFalse(new File(m_out, "nt/Hello.class").exists());

    out = run("-d=" + path("classes"), path("Query.sqlj"));
    assertEquals(1, m_status[0]);
    // A #sql clause stops translation with status 1 and a file:line message.
    assertTrue(out.contains("Query.sqlj:2: this SQLJ translator does not translate #sql"), out);

    out = run("-errors=" + path("errors.txt"), "-d=" + path("classes"), path("Broken.java"));
    assertEquals(1, m_status[0]);
    assertFalse(out.contains("incompatible types"), out);
    assertTrue(read("errors.txt").contains("Broken.java:1: error: incompatible types"));

    out = run("-compiler-executable=" + path("javac.sh"), "-classpath=lib.jar", "-d=" + path("x"),
              path("World.java"));
    // The echoed line shows the order of the compiler's arguments: -d, then -classpath, then the
    // sources.
    assertTrue(out.contains("compiler: -d " + path("x") + " -classpath lib.jar " + path("World.java")),
               out);
  }
}

package oracle.j2ee.ws.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.j2ee.ws.db.publish.JavaOptions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunSqlTest {
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:ORCL";

  @TempDir
  Path m_dir;

  @BeforeEach
  void freshDatabase() {
    System.setProperty("oracle.standin.dir", m_dir.resolve("db").toString());
  }

  @AfterEach
  void defaultDatabase() {
    System.clearProperty("oracle.standin.dir");
  }

  @Test
  void runsScriptThroughMain() throws Exception {
    // Five statements of its own: CREATE TABLE, INSERT, SELECT, the package ended by a slash line,
    // and the failing INSERT; the included file adds one more.
    Path script = Files.writeString(m_dir.resolve("script.sql"),
      "CREATE TABLE EMP (\n  ID NUMBER,\n  NAME VARCHAR2(20)\n);\n"
      + "INSERT INTO EMP VALUES (1, 'KING');\n@other.sql\nSELECT NAME FROM EMP ORDER BY ID;\n"
      + "CREATE OR REPLACE PACKAGE EMP_PKG AS\n  FUNCTION N RETURN NUMBER;\nEND;\n/\n"
      + "INSERT INTO NO_SUCH_TABLE VALUES (1);\nEXIT;\n");
    Files.writeString(m_dir.resolve("other.sql"), "INSERT INTO EMP VALUES (2, 'BLAKE');\n");
    String printed = runSql(script);
    assertTrue(printed.contains("'KING' Row 2: 'BLAKE' selected 2 rows."), printed);
    assertTrue(printed.contains("INSERT INTO NO_SUCH_TABLE VALUES (1); Error:"), printed);
    // The first counts are for script.sql alone (5 statements, 1 error); the totals add other.sql,
    // giving 2 files and 6 statements.
    assertTrue(printed.contains("5 statements. 1 error. 2 files. 6 statements. 1 error."), printed);
    try (Connection conn = DriverManager.getConnection(URL, "scott", "tiger")) {
      ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM EMP");
      rs.next();
      assertEquals(2, rs.getInt(1));
      rs = conn.createStatement().executeQuery(
        "SELECT O.STATUS, S.TEXT FROM USER_OBJECTS O, USER_SOURCE S WHERE O.OBJECT_NAME = 'EMP_PKG'"
        + " AND S.NAME = O.OBJECT_NAME AND S.LINE = 3");
      rs.next();
      assertEquals("VALID END;", rs.getString(1) + " " + rs.getString(2));
    }
  }

  /** Runs RunSql.main as scott and returns what it printed, with blanks folded. */
  static String runSql(Path script) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Output goes to a buffer, and the finally block restores System.out even when main throws.
    System.setOut(new PrintStream(out, true));
    try {
      RunSql.main(new String[] {"-user", "scott/tiger", "-url", URL, script.toString()});
    }
    finally {
      System.setOut(stdout);
    }
    // Folding every run of whitespace into one blank lets the assertions match text that spans
    // lines.
    return out.toString().replaceAll("\\s+", " ");
  }

  @Test
  void includedScriptsLeaveTheIncludingOneRunning() throws Exception {
    // inner.sql is included by absolute path, @missing names no file, and @other is found beside
    // script.sql with .sql added.
    Files.createDirectory(m_dir.resolve("sub"));
    Path inner = Files.writeString(m_dir.resolve("sub/inner.sql"), "INSERT INTO T VALUES (2);\n");
    Files.writeString(m_dir.resolve("other.sql"), "INSERT INTO T VALUES (3);\n");
    // other.sql is beside the including script, not beside inner.sql; missing.sql is not there
    String printed = runSql(Files.writeString(m_dir.resolve("script.sql"),
      "CREATE TABLE T (ID NUMBER);\nINSERT INTO T VALUES (1);\n@" + inner + "\n@missing\n@other\n"
      + "INSERT INTO T VALUES (4);\nSELECT ID FROM T ORDER BY ID;\nEXIT;\n"));
    // Rows 1 to 4 in order show each include ran where it appeared and the script went on after
    // the missing one; it ran 4 statements itself.
    assertTrue(printed.contains("Row 1: 1 Row 2: 2 Row 3: 3 Row 4: 4 selected 4 rows. 4 statements."), printed);
    // 4 files counts the missing include, and 6 statements adds one from inner.sql and one from
    // other.sql.
    assertTrue(printed.contains("4 files. 6 statements."), printed);
  }

  @Test
  void connectTakesTheWholePasswordAndTheRole() throws Exception {
    DriverManager.getConnection(URL, "jones", "basket").close();
    String printed = runSql(Files.writeString(m_dir.resolve("conn.sql"),
      "CONN jones/basket\nSELECT USER FROM DUAL;\nCONN scott/tiger as sysdba\nSELECT USER FROM DUAL;\n"));
    // The first CONN takes basket as the whole password, and "as sysdba" is not read as part of
    // the password, since the second SELECT reports SCOTT.
    assertTrue(printed.contains("Row 1: 'JONES' selected 1 row. Connecting scott"), printed);
    assertTrue(printed.contains("Row 1: 'SCOTT' selected 1 row. 2 statements."), printed);
  }

  @Test
  void splitsStatementsAsSqlPlusDoes() throws Exception {
    // Eleven statements count: procedure P, the BEGIN block ended by END; without a slash, VIEW,
    // GRANT, REVOKE, TABLE, INDEX, COMMENT, MERGE, WITH and TRUNCATE. Comments, REM and SHOW
    // ERRORS do not count, and exit stops the run before the failing INSERT, so there are no
    // errors.
    String script = "/* a comment\n   of two lines */\nREM units end at a slash line, blocks at END;\n"
      + "CREATE OR REPLACE PROCEDURE P AS\nBEGIN\n  NULL;\nEND;\n/\nSHOW ERRORS\n"
      + "BEGIN\n  DBMS_JAVA.GRANT_PERMISSION('SCOTT', 'SYS:java.io.FilePermission', '/x', '');\n"
      + "END;\nCREATE OR REPLACE VIEW V AS SELECT 1 X FROM DUAL;\n"
      + "GRANT EXECUTE ON SCOTT.P TO BOB;\nREVOKE EXECUTE ON SCOTT.P FROM BOB;\n"
      + "CREATE TABLE T (ID NUMBER);\nCREATE UNIQUE INDEX T_PK ON T (ID);\nCOMMENT ON TABLE T IS 'ids';\n"
      + "MERGE INTO T USING DUAL ON (ID = 1) WHEN NOT MATCHED THEN INSERT (ID) VALUES (1);\n"
      + "WITH W AS (SELECT ID FROM T) SELECT ID FROM W;\nTRUNCATE TABLE T;\n"
      + "-- exit ends the script\nexit\nINSERT INTO NO_SUCH_TABLE VALUES (1);\n";
    // Built directly on a connection, so doit can run a script from a stream under any name given.
    RunSql runSql = new RunSql(DriverManager.getConnection(URL, "scott", "tiger"),
                               new OutputStreamMessages(System.out));
    runSql.doit("script.sql", new ByteArrayInputStream(script.getBytes()));
    runSql.close();
    assertEquals(11, runSql.numStmts());
    assertEquals(0, runSql.numErrors());
  }

  @Test
  void loadsqlFailsOnErrorsOnlyWhenTheyCount() throws Exception {
    Path dropper = Files.writeString(m_dir.resolve("dropper.sql"), "DROP PACKAGE NONE;\nexit\n");
    JPubMessages msgs = new JPubMessages(new OutputStreamMessages(System.out));
    JavaOptions opts = new JavaOptions(new String[] {"-user=scott/tiger"}, msgs);
    // The same failing DROP gives true when the fourth flag is false and false when it is true.
    assertTrue(Util.loadsql(dropper.toString(), opts, false, false, msgs));
    assertFalse(Util.loadsql(dropper.toString(), opts, false, true, msgs));
  }
}

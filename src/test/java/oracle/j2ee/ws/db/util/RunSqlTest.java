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
    Path script = Files.writeString(m_dir.resolve("script.sql"),
      "CREATE TABLE EMP (\n  ID NUMBER,\n  NAME VARCHAR2(20)\n);\n"
      + "INSERT INTO EMP VALUES (1, 'KING');\n@other.sql\nSELECT NAME FROM EMP ORDER BY ID;\n"
      + "CREATE OR REPLACE PACKAGE EMP_PKG AS\n  FUNCTION N RETURN NUMBER;\nEND;\n/\n"
      + "INSERT INTO NO_SUCH_TABLE VALUES (1);\nEXIT;\n");
    Files.writeString(m_dir.resolve("other.sql"), "INSERT INTO EMP VALUES (2, 'BLAKE');\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      RunSql.main(new String[] {"-user", "scott/tiger", "-url", URL, script.toString()});
    }
    finally {
      System.setOut(stdout);
    }
    String printed = out.toString().replaceAll("\\s+", " ");
    assertTrue(printed.contains("'KING' Row 2: 'BLAKE' selected 2 rows."), printed);
    assertTrue(printed.contains("INSERT INTO NO_SUCH_TABLE VALUES (1); Error:"), printed);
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

  @Test
  void splitsStatementsAsSqlPlusDoes() throws Exception {
    String script = "REM units end at a slash line, blocks at END;\n"
      + "CREATE OR REPLACE PROCEDURE P AS\nBEGIN\n  NULL;\nEND;\n/\nSHOW ERRORS\n"
      + "BEGIN\n  DBMS_JAVA.GRANT_PERMISSION('SCOTT', 'SYS:java.io.FilePermission', '/x', '');\n"
      + "END;\n"
      + "-- exit ends the script\nexit\nINSERT INTO NO_SUCH_TABLE VALUES (1);\n";
    RunSql runSql = new RunSql(DriverManager.getConnection(URL, "scott", "tiger"),
                               new OutputStreamMessages(System.out));
    runSql.doit("script.sql", new ByteArrayInputStream(script.getBytes()));
    runSql.close();
    assertEquals(2, runSql.numStmts());
    assertEquals(0, runSql.numErrors());
  }

  @Test
  void loadsqlFailsOnErrorsOnlyWhenTheyCount() throws Exception {
    Path dropper = Files.writeString(m_dir.resolve("dropper.sql"), "DROP PACKAGE NONE;\nexit\n");
    JPubMessages msgs = new JPubMessages(new OutputStreamMessages(System.out));
    JavaOptions opts = new JavaOptions(new String[] {"-user=scott/tiger"}, msgs);
    assertTrue(Util.loadsql(dropper.toString(), opts, false, false, msgs));
    assertFalse(Util.loadsql(dropper.toString(), opts, false, true, msgs));
  }
}

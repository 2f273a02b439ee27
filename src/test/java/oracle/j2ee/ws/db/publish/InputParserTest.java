package oracle.j2ee.ws.db.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputParserTest
{
  @TempDir
  static File m_db;

  @BeforeAll
  static void database() { System.setProperty("oracle.standin.dir", m_db.getPath()); }

  @AfterAll
  static void defaultDatabase() { System.clearProperty("oracle.standin.dir"); }

  /** Records, one line each, the publisher calls the parser makes. */
  static class Recorder extends Publisher
  {
    StringBuffer m_log = new StringBuffer();

    Recorder() throws Exception
    {
      super(new JavaOptions(new String[] {"-user=scott/tiger"}, new JPubMessages()),
            new SqlReflector(DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL",
                                                         "scott", "tiger"), null, null));
    }

    /**
     * Publishing and error handling do nothing, so the log holds only the calls the parser makes.
     */
    public String[] publish(boolean isCustom) { return null; }
    public void handleException(Exception e) { }

    /**
     * whatIsIt is logged as a number: 7 for SQL, 3 for TYPE and 27 for SQLSTATEMENTS_TYPE in the
     * tests below.
     */
    public SqlType addTypeOrPackage(String schema, String name, int whatIsIt, MethodFilter f)
    {
      m_log.append("type " + schema + " " + name + " " + whatIsIt + "\n");
      // The anonymous subclass logs setLangName indented under its type line; when no AS clause is
      // given, no names line follows.
      return new SqlType(name, 0)
      {
        public void setLangName(String declClass, String declItf, String useClass, String useItf)
        {
          m_log.append("  names " + declClass + " " + declItf + " " + useClass + " " + useItf + "\n");
        }
      };
    }
    public SqlType addSqlStatement(String methodName, String sql)
    {
      m_log.append("stmt " + methodName + " [" + sql + "]\n");
      return null;
    }
    public void addAttribute(String sqlName, String javaName) { m_log.append("  attr " + sqlName + " " + javaName + "\n"); }
    public void setVersion(String typeName, String version) { m_log.append("  version " + typeName + " " + version + "\n"); }
  }

  static String parse(String text) throws Exception
  {
    Recorder r = new Recorder();
    // The parser gets no second argument here.
    new InputParser(r, null).parse(text);
    return r.m_log.toString();
  }

  @Test
  void sqlAndTypesOptionForms() throws Exception
  {
    // Both null and empty text produce no calls at all.
    assertEquals("", parse(null) + parse(""));
    // -sql=EMP_T:Emp,SCOTT.DEPT_T:DeptBase:Dept,ADDR_T:Addr#AddrIntf,"Mixed_t",A:B:C#I
    assertEquals("type null EMP_T 7\n  names Emp null null null\n"
                 + "type SCOTT DEPT_T 7\n  names DeptBase null Dept null\n"
                 + "type null ADDR_T 7\n  names Addr AddrIntf null null\n"
                 + "type null \"Mixed_t\" 7\n"
                 + "type null A 7\n  names B null C I\n",
                 parse("SQL EMP_T AS Emp SQL SCOTT.DEPT_T GENERATE DeptBase AS Dept"
                       + " SQL ADDR_T AS Addr IMPLEMENTS AddrIntf SQL \"Mixed_t\""
                       + " SQL A GENERATE B AS C IMPLEMENTS I"));
    // -types=A:B,C
    assertEquals("type null A 3\n  names B null null null\ntype null C 7\n",
                 parse("TYPE A AS B SQL C"));
  }

  @Test
  void inputFileWithTranslateAndVersion(@TempDir File dir) throws Exception
  {
    File in = new File(dir, "emp.in");
    // Keywords are accepted in lower case while names keep their case, "--" comments run to the
    // end of the line, and each TRANSLATE pair becomes one attr call.
    Files.write(in.toPath(), ("-- types of scott\n"
        + "sql scott.emp_t generate EmpBase as Emp\n"
        + "  translate ENAME as name, \"Sal\" as salary\n"
        + "  version 2\n"
        + "type ADDR_T as Addr -- no members\n").getBytes());
    Recorder r = new Recorder();
    new InputParser(r, null).parseFile(in.getPath());
    // VERSION is reported against the schema-qualified name as it was written.
    assertEquals("type scott emp_t 7\n  names EmpBase null Emp null\n"
                 + "  attr ENAME name\n  attr \"Sal\" salary\n  version scott.emp_t 2\n"
                 + "type null ADDR_T 3\n  names Addr null null null\n",
                 r.m_log.toString());
  }

  @Test
  void sqlStatements() throws Exception
  {
    // -sqlstatement.class=Stmts -sqlstatement.getEmp="select * from emp where ename = :ename"
    assertEquals("type null Stmts 27\n  names Stmts null null null\n"
                 + "stmt getEmp [select * from emp where ename = :ename]\n"
                 + "stmt delAll [delete from emp]\n",
                 parse("SQLSTATEMENTS_TYPE Stmts SQLSTATEMENTS_METHOD \"select * from emp"
                       + " where ename = :ename\" AS getEmp  SQLSTATEMENTS_METHOD \"delete from emp\" AS delAll "));
  }

  @Test
  void errorsNameLineAndToken(@TempDir File dir) throws Exception
  {
    File in = new File(dir, "bad.in");
    Files.write(in.toPath(), "SQL EMP_T AS Emp\n\nSQL DEPT_T AS Dept EXTENDS Base\n".getBytes());
    String msg = assertThrows(JPubException.class,
        () -> new InputParser(new Recorder(), null).parseFile(in.getPath())).getMessage();
    assertTrue(msg.contains("\"EXTENDS\"") && msg.contains("line 3") && msg.contains("bad.in"), msg);

    // A keyword at the end of the text and an open quote are each reported with their own message.
    msg = assertThrows(JPubException.class, () -> parse("SQL EMP_T AS")).getMessage();
    assertTrue(msg.contains("missing name after AS"), msg);
    msg = assertThrows(JPubException.class, () -> parse("SQL \"Emp_t AS Emp")).getMessage();
    assertTrue(msg.contains("unterminated quote"), msg);
  }
}

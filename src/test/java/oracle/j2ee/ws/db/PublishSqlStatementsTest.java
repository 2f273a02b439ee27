/*
 * Checks publishing of SQL statements given with -sqlstatement options. Each statement becomes a
 * method of a written class, mostly EmpStmts, which is compiled and called against the EMP table
 * made in database(). The tests cover the return forms (ResultSet, bean arrays or both), typed and
 * untyped host variables, DML batching, Oracle types, data sources, and the closing of connections
 * and statements. They also cover the report for a statement that cannot be described. Updates
 * made through raise and rename stay in EMP for later calls.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import oracle.j2ee.ws.db.sql.CharStream;
import oracle.j2ee.ws.db.sql.SQLParserTokenManager;
import oracle.j2ee.ws.db.sql.Token;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes SQL statements on a table of a fresh stand-in, as a user runs the program, and
 * compiles the class it writes and calls its methods on the stand-in.
 */
class PublishSqlStatementsTest extends StandIn
{
  @BeforeAll
  static void database() throws Exception
  {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE EMP (EMPNO NUMBER(4), ENAME VARCHAR2(10), SAL NUMBER(7,2), "
                + "DEPTNO NUMBER(2))");
      // Department 10 has two rows and department 20 one. The tests count on this: getEmp(20)
      // returns JONES only, and raise updates two rows per run.
      s.execute("INSERT INTO EMP VALUES (7839, 'KING', 5000, 10), (7782, 'CLARK', 2450, 10), "
                + "(7566, 'JONES', 2975, 20)");
    }
  }

  /** Publishes, compiles what was written and returns a new EmpStmts on a connection. */
  Object publishAndLoad(String... args) throws Exception
  {
    // Every call fixes the class name to EmpStmts before the test's own options. A status other
    // than 0 fails the test with the output as its message.
    List<String> all = new ArrayList<>(Arrays.asList("-sqlstatement.class=EmpStmts"));
    all.addAll(Arrays.asList(args));
    String out = publish(all.toArray(new String[0]));
    assertEquals(0, m_status[0], out);
    // Each instance is made on a new connection from connect().
    return compile().loadClass("EmpStmts").getConstructor(Connection.class).newInstance(connect());
  }

  /**
   * Picks a public method by name, by argument count and, when there are arguments, by whether the
   * first argument fits the first parameter type. Only the first parameter is checked, and the
   * first match in getMethods order wins. For example, a BigDecimal[] picks raise(BigDecimal[])
   * over raise(BigDecimal). When nothing matches, NoSuchMethodException is thrown.
   */
  static Object call(Object o, String method, Object... args) throws Exception
  {
    for (Method m : o.getClass().getMethods())
      if (m.getName().equals(method) && m.getParameterCount() == args.length
          && (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0])))
        return m.invoke(o, args);
    throw new NoSuchMethodException(method);
  }

  /** The statement methods of the class, sorted. */
  static List<String> methods(Object o)
  {
    // Methods with the four names matched below are skipped, so that only statement methods
    // remain. Each is listed as its return type, name and parameter types, for example "int
    // noop[class java.math.BigDecimal]".
    List<String> names = new ArrayList<>();
    for (Method m : o.getClass().getDeclaredMethods())
      if (!m.getName().matches("release|getConnection|setDataSource|_getConnection"))
        names.add(m.getReturnType().getSimpleName() + " " + m.getName()
                  + Arrays.toString(m.getParameterTypes()));
    // Sorting gives a fixed order to compare against, since getDeclaredMethods promises none.
    names.sort(null);
    return names;
  }

  @Test
  void publishesQueriesAndDMLThatRunOnTheDatabase() throws Exception
  {
    // -sqlstatement.return=both writes getEmp, which returns a ResultSet, and getEmpBeans, which
    // returns rows of the nested class EmpStmts$GetEmpRow.
    Object stmts = publishAndLoad("-sqlstatement.getEmp=select ename, sal from emp "
                                  + "where deptno=:{dno NUMBER}",
                                  "-sqlstatement.raise=update emp set sal=sal*:{pct NUMBER} "
                                  + "where deptno=10",
                                  "-sqlstatement.return=both");
    ResultSet rs = (ResultSet) call(stmts, "getEmp", new BigDecimal(20));
    assertTrue(rs.next());
    assertEquals("JONES 2975", rs.getString(1) + " " + rs.getBigDecimal(2).intValue());
    assertFalse(rs.next());

    Object[] rows = (Object[]) call(stmts, "getEmpBeans", new BigDecimal(10));
    assertEquals(2, rows.length);
    assertEquals("EmpStmts$GetEmpRow", rows[0].getClass().getName());
    assertEquals("KING", call(rows[0], "getEname"));
    assertEquals(5000, ((BigDecimal) call(rows[0], "getSal")).intValue());

    // One pct updates the two department 10 rows and returns 2. The array form runs the update
    // once per element and returns 4, which is 2 + 2.
    assertEquals(2, call(stmts, "raise", new BigDecimal(2)));
    BigDecimal[] batch = {new BigDecimal(2), new BigDecimal(3)};
    assertEquals(4, call(stmts, "raise", (Object) batch));
    rows = (Object[]) call(stmts, "getEmpBeans", new BigDecimal(10));
    // KING's salary: 5000 × 2 = 10000 after the single call, then × 2 × 3 from the batch = 60000.
    assertEquals(60000, ((BigDecimal) call(rows[0], "getSal")).intValue());
  }

  @Test
  void hostVariablesReturnFormsAndBatching() throws Exception
  {
    // untyped and repeated host variables; a colon and ? in a string and in a comment are text
    Object stmts = publishAndLoad("-sqlstatement.names=select ename from emp where deptno = :d "
                                  + "and ename <> 'a:b?' or deptno = :d + 10 -- :c ?\n order by ename",
                                  "-sqlstatement.noop=update emp set ename = ename "
                                  + "where empno = :{e NUMBER}",
                                  "-sqlstatement.return=beans", "-dmlbatch=off:NOOP");
    // The untyped :d is used twice yet becomes one BigDecimal parameter, and the ':b?' in the
    // string and ':c ?' after -- add nothing. return=beans yields namesBeans as String[] for the
    // one column. -dmlbatch=off:NOOP leaves noop without an array form.
    assertEquals(Arrays.asList("String[] namesBeans[class java.math.BigDecimal]",
                               "int noop[class java.math.BigDecimal]"), methods(stmts));
    // With d = 10 the query reads deptno = 10 or deptno = 20, which gives all three names sorted
    // by ename.
    assertEquals(Arrays.asList("CLARK", "JONES", "KING"),
                 Arrays.asList((Object[]) call(stmts, "namesBeans", new BigDecimal(10))));

    // A statement with no host variables and return=resultset gives one method that takes no
    // arguments.
    stmts = publishAndLoad("-sqlstatement.names=select ename from emp", "-sqlstatement.return=resultset");
    assertEquals(Arrays.asList("ResultSet names[]"), methods(stmts));
  }

  @Test
  void hostVariablesAreTokenizedFromAStream() throws Exception
  {
    // no job reads a statement from a stream, so the tokenizer is called directly
    String sql = "select ename from emp where deptno = :d";
    SQLParserTokenManager tokens = new SQLParserTokenManager(
      new CharStream(new ByteArrayInputStream(sql.getBytes("UTF-8")), "UTF-8", null));
    List<String> vars = new ArrayList<>();
    // Reads tokens until a null token or kind 0, and keeps the images of tokens of kind 36. The
    // statement's only host variable, :d, must be the only one kept.
    for (Token t = tokens.getNextToken(); t != null && t.kind != 0; t = tokens.getNextToken())
      if (t.kind == 36)
        vars.add(t.image);
    assertEquals(Arrays.asList(":d"), vars);
  }

  @Test
  void oracleTypesAreBoundAndRead() throws Exception
  {
    // With -numbertypes=oracle and -builtintypes=oracle the parameters and bean getters use
    // oracle.sql types, CHAR for VARCHAR2 and NUMBER for NUMBER, which call then matches on its
    // first argument.
    Object stmts = publishAndLoad("-sqlstatement.byDept=select ename, deptno from emp where deptno=:{d NUMBER}",
                                  "-sqlstatement.rename=update emp set ename=:{n VARCHAR2} where empno=:{e NUMBER}",
                                  "-numbertypes=oracle", "-builtintypes=oracle", "-sqlstatement.return=beans");
    // Renames JONES to JONES, so exactly one row changes and the data stays as it was.
    assertEquals(1, call(stmts, "rename", new CHAR("JONES"), new NUMBER(7566)));
    Object[] rows = (Object[]) call(stmts, "byDeptBeans", new NUMBER(20));
    assertEquals("JONES 20", ((Datum) call(rows[0], "getEname")).stringValue() + " "
                 + ((Datum) call(rows[0], "getDeptno")).stringValue());
  }

  /**
   * A data source whose connections go to given: the first one closed already, the others adding
   * what they make, the statements, to made.
   */
  DataSource dataSource(List<Connection> given, List<Object> made)
  {
    ClassLoader loader = getClass().getClassLoader();
    // Any method called on the data source, not only getConnection, opens a new connection and
    // records it in given.
    return (DataSource) Proxy.newProxyInstance(loader, new Class<?>[] {DataSource.class}, (p, m, a) -> {
      Connection c = connect();
      given.add(c);
      // The first connection is returned already closed, so the first use of it fails.
      if (given.size() == 1)
        c.close();
      // Later connections are wrapped in a proxy that forwards each call to c and records every
      // result in made, so made.get(0) is the first value that connection returned.
      return given.size() == 1 ? c : Proxy.newProxyInstance(loader, new Class<?>[] {Connection.class},
        (p2, m2, a2) -> { made.add(m2.invoke(c, a2)); return made.get(made.size() - 1); });
    });
  }

  @Test
  void dataSourceConnectionsAndStatementsAreClosed() throws Exception
  {
    // the user subclass turns the ResultSet into its first row's first column
    File style = new File(m_out, "first.properties");
    // Maps java.sql.ResultSet to String. In the RETURN line %1 is the ResultSet and %2 the value
    // returned: the first row's first column, or null when there is no row.
    Files.writeString(style.toPath(), "TRANSFORMATION\nMAPPING\nSOURCETYPE java.sql.ResultSet\n"
                      + "TARGETTYPE String\nRETURN\n%2 = %1.next() ? %1.getString(1) : null;\n"
                      + "END_RETURN\nEND_MAPPING\nEND_TRANSFORMATION\n");
    publish("-sqlstatement.class=EmpStmtsBase:EmpStmts", "-style=" + m_out + "/first",
            "-sqlstatement.getEmp=select ename from emp where deptno=:{dno NUMBER}");
    Object stmts = compile().loadClass("EmpStmts").getConstructor().newInstance();
    List<Connection> given = new ArrayList<>();
    List<Object> made = new ArrayList<>();
    call(stmts, "setDataSource", dataSource(given, made));
    // preparing on the closed connection fails: the method takes a new one and tries again
    assertEquals("JONES", call(stmts, "getEmp", new BigDecimal(20)));
    assertTrue(given.get(0).isClosed() && !given.get(1).isClosed());
    // the statement behind the ResultSet is closed
    assertTrue(((Statement) made.get(0)).isClosed());

    // -connscope=method: a connection is closed when the statement fails, too
    publish("-sqlstatement.class=RaiseBase:Raise", "-connscope=method",
            "-sqlstatement.raise=update emp set sal=sal*:{pct NUMBER}");
    // Under -connscope=method the class is built without a connection, and the data source
    // supplies one for each call.
    Object byMethod = compile().loadClass("Raise").getConstructor().newInstance();
    call(byMethod, "setDataSource", dataSource(given, made));
    // SAL is NUMBER(7,2), so multiplying any of the salaries by 1000000, for example 2450 ×
    // 1000000, overflows and the update fails with a SQLException.
    Throwable e = assertThrows(InvocationTargetException.class,
                               () -> call(byMethod, "raise", new BigDecimal(1000000))).getCause();
    assertTrue(e instanceof SQLException, e.toString());
    // given.get(2) is the connection taken for the failing raise.
    assertTrue(given.get(2).isClosed());
  }

  @Test
  void statementThatCannotBeDescribedIsReported()
  {
    // NO_SUCH_TABLE cannot be described, so the run ends with status 1. Its output names the
    // method and the table in upper case, and m_out stays empty.
    String out = publish("-sqlstatement.bad=select * from no_such_table");
    assertEquals(1, m_status[0], out);
    assertTrue(out.contains("method bad cannot be described"), out);
    assertTrue(out.contains("NO_SUCH_TABLE"), out);
    assertEquals(0, m_out.list().length);
  }
}

/*
 * Checks that publishing a PL/SQL package, top-level subprograms and an object type's methods from
 * dictionary rows produces Java that matches those rows, in its source text, in the signatures of
 * the compiled classes and in the calls it makes at run time. database() adds EMP_T's three
 * methods, EMP_PKG, ODD_PKG and one top-level procedure to the rows of PublishObjectTypesTest. The
 * argument rows are built through arg(). Each test runs publish with its own options and checks
 * the results in three ways: the written files through read, the exit code in m_status[0], and the
 * classes loaded from compile(). The rows are inserted once for the whole class, so every test
 * sees the same dictionary.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes a package, the top-level subprograms and an object type's methods described in a
 * fresh stand-in's dictionary, and compiles what the program writes.
 */
class PublishPackagesTest extends StandIn
{
  /** The object types of PublishObjectTypesTest, EMP_T's methods, EMP_PKG and a top-level one. */
  @BeforeAll
  static void database() throws Exception
  {
    // Loads the object types' rows first, because the rows below refer to EMP_T by owner and name.
    PublishObjectTypesTest.database();
    // Each method row in ALL_TYPE_METHODS is tied by METHOD_NO to its parameters and, for
    // functions, to a result row. GET_NAME (1) and BUMP (3) have results, and RAISE (2) has none.
    // SELF is IN for GET_NAME and IN OUT for RAISE and BUMP. In EMP_PKG, COUNT_EMPS has overload
    // '1' with no arguments and overload '2' with a BINARY_INTEGER DEPT, NOTE is defaulted, and
    // RESET's only row has no data type. ODD_PKG's ODD takes an argument of type UNDEFINED.
    insert(
      "ALL_TYPE_METHODS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO) VALUES ('SCOTT', 'EMP_T', 'GET_NAME', 1)",
      "ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, "
        + "PARAM_TYPE_OWNER, PARAM_TYPE_NAME) VALUES ('SCOTT', 'EMP_T', 'GET_NAME', 1, 'SELF', 1, 'IN', 'SCOTT', 'EMP_T')",
      "ALL_METHOD_RESULTS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, RESULT_TYPE_NAME) "
        + "VALUES ('SCOTT', 'EMP_T', 'GET_NAME', 1, 'VARCHAR2')",
      "ALL_TYPE_METHODS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO) VALUES ('SCOTT', 'EMP_T', 'RAISE', 2)",
      "ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, "
        + "PARAM_TYPE_OWNER, PARAM_TYPE_NAME) VALUES ('SCOTT', 'EMP_T', 'RAISE', 2, 'SELF', 1, 'IN OUT', 'SCOTT', 'EMP_T')",
      "ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, "
        + "PARAM_TYPE_NAME) VALUES ('SCOTT', 'EMP_T', 'RAISE', 2, 'AMT', 2, 'IN', 'NUMBER')",
      "ALL_TYPE_METHODS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO) VALUES ('SCOTT', 'EMP_T', 'BUMP', 3)",
      "ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, "
        + "PARAM_TYPE_OWNER, PARAM_TYPE_NAME) VALUES ('SCOTT', 'EMP_T', 'BUMP', 3, 'SELF', 1, 'IN OUT', 'SCOTT', 'EMP_T')",
      "ALL_METHOD_RESULTS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, RESULT_TYPE_NAME) "
        + "VALUES ('SCOTT', 'EMP_T', 'BUMP', 3, 'NUMBER')",
      "ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) VALUES ('SCOTT', 'EMP_PKG', 'PACKAGE', 'VALID')",
      arg("'EMP_PKG'", "GET_EMP", null, null, 0, "OBJECT", "OUT", "EMP_T", null),
      arg("'EMP_PKG'", "GET_EMP", null, "NO", 1, "NUMBER", "IN", null, null),
      arg("'EMP_PKG'", "UPDATE_EMP", null, "E", 1, "OBJECT", "IN/OUT", "EMP_T", null),
      arg("'EMP_PKG'", "UPDATE_EMP", null, "SAL", 2, "NUMBER", "OUT", null, null),
      arg("'EMP_PKG'", "UPDATE_EMP", null, "NOTE", 3, "VARCHAR2", "IN", null, "Y"),
      arg("'EMP_PKG'", "COUNT_EMPS", "1", null, 0, "NUMBER", "OUT", null, null),
      arg("'EMP_PKG'", "COUNT_EMPS", "2", null, 0, "NUMBER", "OUT", null, null),
      arg("'EMP_PKG'", "COUNT_EMPS", "2", "DEPT", 1, "BINARY_INTEGER", "IN", null, null),
      arg("'EMP_PKG'", "EMP_CURSOR", null, null, 0, "REF CURSOR", "OUT", null, null),
      arg("'EMP_PKG'", "EMP_CURSOR", null, "DEPT", 1, "NUMBER", "IN", null, null),
      arg("'EMP_PKG'", "ALL_EMPS", null, null, 0, "REF CURSOR", "OUT", null, null),
      arg("'EMP_PKG'", "RESET", null, null, 1, null, "IN", null, null),
      arg("NULL", "LOG_MSG", null, "MSG", 1, "VARCHAR2", "IN", null, null),
      "ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) VALUES ('SCOTT', 'ODD_PKG', 'PACKAGE', 'VALID')",
      arg("'ODD_PKG'", "COUNT_EMPS", null, null, 0, "NUMBER", "OUT", null, null),
      arg("'ODD_PKG'", "ODD", null, "X", 1, "UNDEFINED", "IN", null, null));
  }

  /**
   * Builds one ALL_ARGUMENTS insert for owner SCOTT. pkg arrives already written as SQL, either a
   * quoted name or NULL for a top-level subprogram, while the optional strings go through q.
   * Position is also used as SEQUENCE, and DATA_LEVEL is always 0. Position 0 is a function's
   * return value. TYPE_OWNER is 'SCOTT' exactly when type is given. mode is quoted directly, so it
   * must not be null.
   */
  static String arg(String pkg, String name, String overload, String arg, int position,
                    String dataType, String mode, String type, String defaulted)
  {
    return "ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, POSITION, SEQUENCE, "
      + "DATA_LEVEL, DATA_TYPE, IN_OUT, TYPE_OWNER, TYPE_NAME, DEFAULTED) VALUES ('SCOTT', " + pkg + ", '"
      + name + "', " + q(overload) + ", " + q(arg) + ", " + position + ", " + position + ", 0, "
      + q(dataType) + ", '" + mode + "', " + (type == null ? "NULL" : "'SCOTT'") + ", " + q(type)
      + ", " + q(defaulted) + ")";
  }

  /**
   * Returns the class of a one-dimensional array of c, for example Emp[] for Emp. This lets
   * getMethod name array parameters whose element class is loaded only at run time, as with
   * updateEmp's IN OUT E.
   */
  static Class<?> array(Class<?> c) { return Array.newInstance(c, 0).getClass(); }

  @Test
  void publishesPackageTopLevelAndMethods() throws Exception
  {
    // EMP_T:EmpBase:Emp names a base class and a user class. TOPLEVEL:Top#TopItf collects the
    // top-level subprograms into Top, which implements TopItf, as the check of Top.java below
    // shows.
    String out = publish("-sql=EMP_T:EmpBase:Emp,EMP_PKG:EmpPkgBase:EmpPkg,TOPLEVEL:Top#TopItf");
    assertEquals(0, m_status[0], out);
    String pkg = read("EmpPkgBase.java");
    // This is the COUNT_EMPS overload that has an argument: the result is bound to :1 and DEPT to
    // :2.
    assertTrue(pkg.contains("prepareCall(\"BEGIN :1 := SCOTT.EMP_PKG.COUNT_EMPS(:2 ); END;\")"), pkg);
    // DEPT's BINARY_INTEGER is bound as java.sql.Types.INTEGER.
    assertTrue(pkg.contains("__sJT_st.setObject(2, DEPT, java.sql.Types.INTEGER);"), pkg);
    // The IN OUT object E is passed as a one-element array, and its new value is read back into
    // E[0] through Emp's factory.
    assertTrue(pkg.contains(" E[0] = (Emp) __sJT_st.getORAData(1, Emp.getORADataFactory());"), pkg);
    String top = read("Top.java");
    assertTrue(top.contains("public class Top implements TopItf\n")
               && top.contains("prepareCall(\"BEGIN LOG_MSG(:1 ); END;\")"), top);
    String emp = read("EmpBase.java");
    // The member call runs on the object bound to :1, which is SELF, and RAISE's AMT follows as
    // :2.
    assertTrue(emp.contains("prepareCall(\"BEGIN :1 .RAISE(:2 ); END;\")"), emp);
    // a function with SELF IN OUT reads SELF back for __jPt_out
    assertTrue(emp.contains("__jPt_temp = (Emp) __sJT_st.getORAData(2, Emp.getORADataFactory());\n"
                            + "    __jPt_out[0] = __jPt_temp;"), emp);

    // Compiling shows that the written sources agree with one another. The signatures checked next
    // show the type mapping: NUMBER becomes BigDecimal, REF CURSOR becomes ResultSet, and EMP_T
    // becomes Emp.
    ClassLoader loader = compile();
    Class<?> base = loader.loadClass("EmpPkgBase"), empClass = loader.loadClass("Emp");
    assertEquals(ResultSet.class, base.getMethod("empCursor", BigDecimal.class).getReturnType());
    assertEquals(empClass, base.getMethod("getEmp", BigDecimal.class).getReturnType());
    // getMethod throws NoSuchMethodException when the method is absent, so this line alone checks
    // that the argument-less COUNT_EMPS exists.
    base.getMethod("countEmps");
    // Looked up on the user class EmpPkg: E (IN OUT) and SAL (OUT) are arrays, and NOTE is a
    // String.
    loader.loadClass("EmpPkg").getMethod("updateEmp", array(empClass), BigDecimal[].class, String.class);
    // RAISE has no result row, yet its Java method returns Emp. GET_NAME's VARCHAR2 result is
    // returned as String.
    assertEquals(empClass, empClass.getMethod("raise", BigDecimal.class).getReturnType());
    assertEquals(String.class, empClass.getMethod("getName").getReturnType());

    // The stand-in runs no PL/SQL: the call reaches the database and is refused there. The object
    // keeps the connection it was given, so the next call reaches the database too.
    try (Connection c = connect()) {
      // The base class receives the connection through its constructor.
      Object pkgObject = base.getConstructor(Connection.class).newInstance(c);
      // The SQLException thrown inside the method arrives wrapped in InvocationTargetException,
      // and getCause unwraps it.
      Throwable e = assertThrows(InvocationTargetException.class,
                                 () -> call(pkgObject, "countEmps", 10)).getCause();
      assertTrue(e instanceof SQLException && e.getMessage().contains("SCOTT.EMP_PKG.COUNT_EMPS"), e.toString());
      // RESET has no arguments. The message naming SCOTT.EMP_PKG.RESET shows that this second call
      // also reached the database on the same connection.
      e = assertThrows(InvocationTargetException.class, () -> call(pkgObject, "reset")).getCause();
      assertTrue(e instanceof SQLException && e.getMessage().contains("SCOTT.EMP_PKG.RESET"), e.toString());
    }
  }

  @Test
  void outArgumentsInHoldersOrReturned() throws Exception
  {
    // EMP_T's BUMP, with SELF IN OUT, takes __jPt_out and then the connection
    publish("-sql=EMP_PKG:EmpPkgBase:EmpPkg", "-package=demo", "-outarguments=holder",
            "-connscope=method");
    assertEquals(0, m_status[0]);
    // With -package=demo the holder classes are placed in demo.holders. Their value field carries
    // the OUT value, BigDecimal for SAL's NUMBER.
    Class<?> holder = compile().loadClass("demo.holders.BigDecimalHolder");
    // -outarguments=holder replaces the arrays with holders: EmpTHolder for the IN OUT E and
    // BigDecimalHolder for the OUT SAL. The suffixes _inout and _out follow the mode.
    assertTrue(read("demo/EmpPkg.java").contains("updateEmp(demo.holders.EmpTHolder e_inout, "
                                                 + "demo.holders.BigDecimalHolder sal_out, String note)"));
    assertEquals(BigDecimal.class, holder.getField("value").getType());

    new File(m_out, "demo/EmpPkg.java").delete();
    publish("-sql=EMP_PKG:EmpPkgBase:EmpPkg", "-package=demo", "-outarguments=return",
            "-defaultargs=multiple");
    ClassLoader loader = compile();
    // -outarguments=return gathers OUT values into a class named from the base class and the
    // method, EmpPkgBase + UpdateEmp + Result, with a field sal_out for SAL.
    Class<?> result = loader.loadClass("demo.holders.EmpPkgBaseUpdateEmpResult");
    assertEquals(BigDecimal.class, result.getField("sal_out").getType());
    // No -sql mapping names EMP_T in this run, so its class is demo.EmpT rather than Emp.
    Class<?> empT = loader.loadClass("demo.EmpT");
    // Only E and NOTE remain parameters of the user class's method, and it returns the result
    // class.
    assertEquals(result, loader.loadClass("demo.EmpPkg")
                 .getMethod("updateEmp", array(empT), String.class).getReturnType());
    // -defaultargs=multiple: also the method without the defaulted NOTE
    loader.loadClass("demo.EmpPkgBase").getMethod("updateEmp", array(empT), BigDecimal[].class);
  }

  @Test
  void methodsSelectedByOptionsAndFilters() throws Exception
  {
    // The declaration file renames GET_EMP to fetch with TRANSLATE. With -methods=named the checks
    // below expect reset and nullv to be absent.
    File input = new File(m_out, "decl.in");
    Files.writeString(input.toPath(), "SQL EMP_PKG AS EmpPkg TRANSLATE GET_EMP AS fetch\n");
    publish("-input=" + input, "-methods=named");
    String pkg = read("EmpPkg.java");
    assertTrue(pkg.contains("public EmpT fetch ("), pkg);
    assertFalse(pkg.contains("reset") || pkg.contains("nullv"), pkg);

    // a filter applies to its mode only (UPDATE_EMP's E is IN OUT), and to functions without
    // arguments (ALL_EMPS)
    publish("-sql=EMP_PKG:EmpPkg", "-methods=unique", "-filtertypes=.CURSOR,.STRUCT,.STRUCT",
            "-filtermodes=any,in,return");
    pkg = read("EmpPkg.java");
    // The three types pair by position with the three modes: cursors in any mode, STRUCT as IN,
    // and STRUCT as return. GET_EMP returns EMP_T and is dropped, while UPDATE_EMP's IN OUT E
    // matches neither STRUCT filter, so UPDATE_EMP stays. -methods=unique gives the overloads
    // distinct names, countEmps and countEmpsBI.
    assertTrue(pkg.contains("countEmps ()") && pkg.contains("countEmpsBI ("), pkg);
    assertTrue(pkg.contains("updateEmp (") && !pkg.contains("getEmp"), pkg);
    assertFalse(pkg.contains("empCursor") || pkg.contains("allEmps"), pkg);

    // With -methods=none nothing is left to publish, which is reported as OWS-35117 with status 1.
    String out = publish("-sql=EMP_PKG:EmpPkg", "-methods=none");
    assertTrue(out.contains("OWS-35117") && m_status[0] == 1, out);
    // A package the dictionary does not hold also ends with status 1 and its name in the output.
    out = publish("-sql=NO_PKG:NoPkg");
    assertTrue(out.contains("NO_PKG") && m_status[0] == 1, out);
  }

  @Test
  void unsupportedMethodLeftOutOfInterfaces() throws Exception
  {
    // ODD's argument is of a type the program cannot map: commented out, and so not declared
    for (String item : new String[] {"ODD_PKG:OddBase:Odd#OddItf", "ODD_PKG:Odd#OddItf"}) {
      String out = publish("-sql=" + item);
      assertTrue(out.contains("J2T-105") && !read("OddItf.java").contains(" odd"), out);
      // Must compile even with ODD left out of OddItf, so the class and the interface stay
      // consistent in both forms.
      compile();
    }
  }

  @Test
  void plsqlViewPicksTheViewOfTheSubprograms() throws Exception
  {
    // Each view name gives its own cache directory and a file <view>.viewcache in it, and
    // COUNT_EMPS must still be found through either view.
    for (String view : new String[] {"USER_ARGUMENTS", "ALL_ARGUMENTS_INDEXED"}) {
      File cache = new File(m_out, view);
      String out = publish("-sql=EMP_PKG:EmpPkg", "-plsqlview=" + view, "-viewcache=file",
                           "-viewcachedir=" + cache);
      assertEquals(0, m_status[0], out);
      assertTrue(new File(cache, view + ".viewcache").exists(), view);
      assertTrue(read("EmpPkg.java").contains("countEmps ("), view);
    }
  }
}

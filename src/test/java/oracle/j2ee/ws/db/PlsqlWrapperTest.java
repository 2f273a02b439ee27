/*
 * Seeds the dictionary views the publisher reads (ALL_OBJECTS, ALL_ARGUMENTS, ALL_TYPES and the
 * type method views) once for the class. The tests then publish EMP_PKG, EMP_T and HR.HR_PKG with
 * -sql under many options and check the generated Java, the wrapper, dropper and grant scripts,
 * and what loading them leaves in USER_OBJECTS and ALL_TAB_PRIVS. Because the rows are shared and
 * some tests load scripts, database state can carry from one test to the next, and some tests
 * clean up or depend on that.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;

import oracle.j2ee.ws.db.util.RunSql;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes a package whose subprograms use a PL/SQL record, an index-by table and BOOLEAN, with
 * the PL/SQL wrapper scripts, and loads them into a fresh stand-in.
 */
class PlsqlWrapperTest extends StandIn
{
  /**
   * EMP_PKG: GET_EMP(ID NUMBER DEFAULT ...) RETURN EMP_REC, RENAME(NAMES IN OUT NAME_TAB, UPPER BOOLEAN),
   * IS_ACTIVE(E EMP_REC) RETURN BOOLEAN, ANY_ACTIVE RETURN BOOLEAN, FLAG(OK OUT BOOLEAN, DNO NUMBER
   * DEFAULT ...), where EMP_REC is (EMPNO NUMBER, ENAME VARCHAR2(20),
   * ACTIVE BOOLEAN) and NAME_TAB a table of VARCHAR2(20); HR.HR_PKG: OK(F IN OUT BOOLEAN) RETURN
   * BOOLEAN; EMP_T (EMPNO NUMBER) with MEMBER FUNCTION IS_OK RETURN BOOLEAN.
   */
  @BeforeAll
  static void database() throws Exception
  {
    // Name and data type pairs of EMP_REC's three fields, read two at a time by the loop below as
    // rec[2 * i] and rec[2 * i + 1].
    String[] rec = {"EMPNO", "NUMBER", "ENAME", "VARCHAR2", "ACTIVE", "PL/SQL BOOLEAN"};
    // Each arg row is one ALL_ARGUMENTS entry: position 0 is a function's result, and DATA_LEVEL 1
    // marks a field or element of the level-0 composite just before it in SEQUENCE order, such as
    // RENAME's VARCHAR2 element at sequence 2 under NAMES.
    String[] rows = {
      "ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) VALUES ('SCOTT', 'EMP_PKG', 'PACKAGE', 'VALID')",
      "ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) VALUES ('HR', 'HR_PKG', 'PACKAGE', 'VALID')",
      arg("SCOTT", "EMP_PKG", "GET_EMP", null, 0, 1, 0, "PL/SQL RECORD", "OUT", "EMP_REC"),
      arg("SCOTT", "EMP_PKG", "GET_EMP", "ID", 1, 5, 0, "NUMBER", "IN", null),
      arg("SCOTT", "EMP_PKG", "RENAME", "NAMES", 1, 1, 0, "PL/SQL TABLE", "IN/OUT", "NAME_TAB"),
      arg("SCOTT", "EMP_PKG", "RENAME", null, 1, 2, 1, "VARCHAR2", "IN/OUT", null),
      arg("SCOTT", "EMP_PKG", "RENAME", "UPPER", 2, 3, 0, "PL/SQL BOOLEAN", "IN", null),
      arg("SCOTT", "EMP_PKG", "IS_ACTIVE", null, 0, 1, 0, "PL/SQL BOOLEAN", "OUT", null),
      arg("SCOTT", "EMP_PKG", "IS_ACTIVE", "E", 1, 2, 0, "PL/SQL RECORD", "IN", "EMP_REC"),
      arg("SCOTT", "EMP_PKG", "ANY_ACTIVE", null, 0, 1, 0, "PL/SQL BOOLEAN", "OUT", null),
      arg("SCOTT", "EMP_PKG", "FLAG", "OK", 1, 1, 0, "PL/SQL BOOLEAN", "OUT", null),
      arg("SCOTT", "EMP_PKG", "FLAG", "DNO", 2, 2, 0, "NUMBER", "IN", null),
      arg("HR", "HR_PKG", "OK", null, 0, 1, 0, "PL/SQL BOOLEAN", "OUT", null),
      "ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) VALUES ('SCOTT', 'EMP_T', 'OBJECT')",
      attr("EMP_T", 1, "EMPNO", "NUMBER"),
      "ALL_TYPE_METHODS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO) VALUES ('SCOTT', 'EMP_T', 'IS_OK', 1)",
      "ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, "
        + "PARAM_TYPE_OWNER, PARAM_TYPE_NAME) VALUES ('SCOTT', 'EMP_T', 'IS_OK', 1, 'SELF', 1, 'IN', 'SCOTT', 'EMP_T')",
      "ALL_METHOD_RESULTS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, RESULT_TYPE_NAME) "
        + "VALUES ('SCOTT', 'EMP_T', 'IS_OK', 1, 'PL/SQL BOOLEAN')",
      arg("HR", "HR_PKG", "OK", "F", 1, 2, 0, "PL/SQL BOOLEAN", "IN/OUT", null),
    };
    insert(rows);
    try (Connection c = connect()) {
      // arg sets no DEFAULTED column, so the two arguments declared with DEFAULT are marked here
      // by name; ID and DNO occur nowhere else.
      c.createStatement().executeUpdate("UPDATE SYS.ALL_ARGUMENTS SET DEFAULTED = 'Y' "
                                        + "WHERE ARGUMENT_NAME IN ('ID', 'DNO')");
    }
    // Adds EMP_REC's fields at level 1 under both subprograms that use the record. GET_EMP's
    // result sits at sequence 1, so for i = 0, 1, 2 its fields take sequences 2, 3, 4; IS_ACTIVE's
    // parameter E sits at sequence 2, so its fields take 3, 4, 5. Position i + 1 orders the
    // fields.
    for (int i = 0; i < 3; i++)
      insert(arg("SCOTT", "EMP_PKG", "GET_EMP", rec[2 * i], i + 1, i + 2, 1, rec[2 * i + 1], "OUT", null),
             arg("SCOTT", "EMP_PKG", "IS_ACTIVE", rec[2 * i], i + 1, i + 3, 1, rec[2 * i + 1], "IN", null));
  }

  /**
   * Builds the column list and values of one ALL_ARGUMENTS row for insert. TYPE_OWNER and
   * TYPE_NAME get the owner and package only when subname names a package type; PLS_TYPE is
   * BOOLEAN for any data type ending in BOOLEAN, and DATA_LENGTH is 20 only for VARCHAR2, matching
   * VARCHAR2(20).
   */
  static String arg(String owner, String pkg, String name, String arg, int position, int sequence,
                    int level, String dataType, String mode, String subname)
  {
    return "ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, ARGUMENT_NAME, POSITION, SEQUENCE, "
      + "DATA_LEVEL, DATA_TYPE, IN_OUT, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME, PLS_TYPE, DATA_LENGTH) "
      + "VALUES ('" + owner + "', '" + pkg + "', '" + name + "', " + q(arg)
      + ", " + position + ", " + sequence + ", " + level + ", '" + dataType + "', '" + mode + "', "
      + q(subname == null ? null : owner) + ", " + q(subname == null ? null : pkg) + ", "
      + q(subname) + ", " + (dataType.endsWith("BOOLEAN") ? "'BOOLEAN'" : "NULL")
      + ", " + (dataType.equals("VARCHAR2") ? "20" : "NULL") + ")";
  }

  @Test
  void publishesThePackageWithItsWrapperAndLoadsIt() throws Exception
  {
    // The part after the colon names the Java class, and -plsqlload also loads the generated
    // scripts into the database.
    String out = publish("-sql=EMP_PKG:JPkg", "-plsqlload");
    assertEquals(0, m_status[0], out);
    String pkg = read("JPkg.java");
    // RENAME's IN OUT table needs the wrapper; IS_ACTIVE converts in the call itself
    assertTrue(pkg.contains("prepareCall(\"BEGIN JPUB_PLSQL_WRAPPER.EMP_PKG$RENAME(:1 ,:2 ); END;\")"), pkg);
    // The whole IS_ACTIVE call is one anonymous block: the record argument goes through the
    // generated EMP_PKG_EMP_REC_TO_PL function and the BOOLEAN result through BOOL2INT, reaching
    // Java as a boolean.
    assertTrue(pkg.contains("prepareCall(\"BEGIN :1 := SYS.SQLJUTL.BOOL2INT(SCOTT.EMP_PKG.IS_ACTIVE("
                            + "JPUB_PLSQL_WRAPPER.EMP_PKG_EMP_REC_TO_PL(:2 ))); END;\")"), pkg);
    assertTrue(pkg.contains("public boolean isActive"), pkg);
    String wrapper = read("plsql_wrapper.sql");
    // The SQL object type that mirrors EMP_REC turns its BOOLEAN field into INTEGER, which the
    // record conversion fills with BOOL2INT.
    assertTrue(wrapper.startsWith("CREATE OR REPLACE TYPE EMP_PKG_EMP_REC AS OBJECT (\n  EMPNO NUMBER,\n"
                                  + "  ENAME VARCHAR2(20),\n  ACTIVE INTEGER\n);\n/\n"), wrapper);
    assertTrue(wrapper.contains("CREATE OR REPLACE TYPE EMP_PKG_NAME_TAB AS TABLE OF VARCHAR2(20);"));
    assertTrue(wrapper.contains("      aSqlItem.ACTIVE := SYS.SQLJUTL.BOOL2INT(aPlsqlItem.ACTIVE);\n"));
    assertTrue(wrapper.contains(" NAMES_ := JPUB_PLSQL_WRAPPER.EMP_PKG_NAME_TAB_TO_PL(NAMES);\n"
                                + " UPPER_ := SYS.SQLJUTL.INT2BOOL(UPPER);\n"), wrapper);
    // The dropper removes the created types with FORCE, then the wrapper package, and ends with
    // exit.
    assertEquals("DROP TYPE EMP_PKG_EMP_REC FORCE;\nDROP TYPE EMP_PKG_NAME_TAB FORCE;\n"
                 + "DROP PACKAGE JPUB_PLSQL_WRAPPER;\nexit\n", read("plsql_dropper.sql"));
    // Only EMP_PKG was seeded as a SCOTT object, so after loading USER_OBJECTS holds it plus the
    // two types and the wrapper package and body, ordered by name and then type.
    String objects = "EMP_PKG PACKAGE\nEMP_PKG_EMP_REC TYPE\nEMP_PKG_NAME_TAB TYPE\n"
      + "JPUB_PLSQL_WRAPPER PACKAGE\nJPUB_PLSQL_WRAPPER PACKAGE BODY\n";
    String select = "SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS ORDER BY 1, 2";
    assertEquals(objects, query(select));

    // compile() with no classes compiles just the generated sources; EmpPkgEmpRec is the Java
    // class of EMP_REC, and its _SQL_NAME names the SQL type in SCOTT.
    Object rec = compile().loadClass("EmpPkgEmpRec").getConstructor().newInstance();
    assertEquals("SCOTT.EMP_PKG_EMP_REC", rec.getClass().getField("_SQL_NAME").get(null));
    call(rec, "setEmpno", new BigDecimal(7839));
    call(rec, "setActive", 1);
    // The record travels to the database and back; EMPNO 7839 must return as the same BigDecimal
    // and ACTIVE as the int 1.
    Object back = roundTrip(rec);
    assertEquals(new BigDecimal(7839), call(back, "getEmpno"));
    assertEquals(1, call(back, "getActive"));

    // dropfirst runs the dropper, then the wrapper
    out = publish("-sql=EMP_PKG:JPkg", "-plsqlload=dropfirst");
    assertTrue(out.indexOf("plsql_dropper.sql into") < out.indexOf("plsql_wrapper.sql into"), out);
    // Dropping and then recreating leaves exactly the objects of the first load, nothing doubled
    // and nothing missing.
    assertEquals(objects, query(select));
    // the dropper leaves no loaded type, which the other tests' -overwritedbtypes would see
    RunSql.main(new String[] {"-user", "scott/tiger", "-url", URL, m_out + "/plsql_dropper.sql"});
  }

  @Test
  void optionsDecideTheCalls() throws Exception
  {
    // By default the member function's BOOLEAN result is converted inline with BOOL2INT on the
    // object bound at :2; with -plsqlmap=always the call goes through the wrapper function
    // EMP_T$IS_OK, which returns INTEGER.
    publish("-sql=EMP_T:Emp");
    assertTrue(read("Emp.java").contains("\"BEGIN :1 := SYS.SQLJUTL.BOOL2INT(:2 .IS_OK()); END;\""));
    publish("-sql=EMP_T:Emp", "-plsqlmap=always");
    assertTrue(read("Emp.java").contains("\"BEGIN :1 := JPUB_PLSQL_WRAPPER.EMP_T$IS_OK(:2); END;\""));
    assertTrue(read("plsql_wrapper.sql").contains("   FUNCTION EMP_T$IS_OK (SELF_ EMP_T) RETURN INTEGER;\n"));

    // -defaultargs=null calls through a dynamic block that declares the PL/SQL value of OK
    publish("-sql=EMP_PKG:JPkg", "-defaultargs=null");
    assertTrue(read("plsql_wrapper.sql").contains(" PLSQL_BLOCK := PLSQL_BLOCK ||' OK_ BOOLEAN; ';\n"));

    // -defaultargs=holder turns each defaulted argument into a holder object: ID becomes
    // DfltNumber in Java and DFLT_NUMBER in SQL, which the dropper also removes, and compile()
    // shows the Java builds.
    publish("-sql=EMP_PKG:JPkg", "-defaultargs=holder");
    assertTrue(read("JPkg.java").contains("public EmpPkgEmpRec getEmp (\n    DfltNumber ID)"));
    String wrapper = read("plsql_wrapper.sql");
    assertTrue(wrapper.contains("CREATE OR REPLACE TYPE DFLT_NUMBER AS OBJECT (VALUE NUMBER);"), wrapper);
    assertTrue(wrapper.contains("FUNCTION EMP_PKG$GET_EMP (ID DFLT_NUMBER) RETURN EMP_PKG_EMP_REC IS"));
    assertTrue(read("plsql_dropper.sql").contains("DROP TYPE DFLT_NUMBER FORCE;\n"));
    compile();

    publish("-sql=EMP_PKG:JPkg", "-plsqlmap=always");
    // With -plsqlmap=always even IS_ACTIVE, which converts inline by default, is called through
    // its wrapper function.
    assertTrue(read("JPkg.java").contains("BEGIN :1 := JPUB_PLSQL_WRAPPER.EMP_PKG$IS_ACTIVE(:2 ); END;"));

    // -plsqlmap=false allows no wrapper subprograms, so RENAME, whose IN OUT index-by table needs
    // one, is reported and the status is 1, and the script holds no PROCEDURE.
    String out = publish("-sql=EMP_PKG:JPkg", "-plsqlmap=false");
    assertEquals(1, m_status[0], out);
    assertTrue(out.contains("Method \"rename\" uses unsupported modes"), out);
    assertFalse(read("plsql_wrapper.sql").contains("PROCEDURE"));

    // -plsqlindextable=100 binds NAME_TAB directly as a JDBC index-by table of at most 100
    // VARCHAR2(20) elements, so RENAME calls EMP_PKG itself and no NAME_TAB type is made. NAMES is
    // an array of arrays whose first slot holds the IN OUT value; a null NAMES[0] is bound with 0
    // elements.
    publish("-sql=EMP_PKG:JPkg", "-plsqlindextable=100");
    String pkg = read("JPkg.java");
    assertTrue(pkg.contains("BEGIN SCOTT.EMP_PKG.RENAME(:1 /*[100]*/,SYS.SQLJUTL.INT2BOOL(:2 )); END;"), pkg);
    assertTrue(pkg.contains("registerIndexTableOutParameter(1, 100, oracle.jdbc.OracleTypes.VARCHAR, 20);"));
    assertTrue(pkg.contains("setPlsqlIndexTable(1, NAMES[0], 100, NAMES[0] == null ? 0 : NAMES[0].length, "
                            + "oracle.jdbc.OracleTypes.VARCHAR, 20);"), pkg);
    assertTrue(pkg.contains("public void rename (\n    String[] NAMES[],"), pkg);
    assertFalse(read("plsql_wrapper.sql").contains("NAME_TAB"));
    compile();

    // -usertypes=jdbc publishes no class of the table, but the wrapper needs its SQL type
    publish("-sql=EMP_PKG:JPkg", "-usertypes=jdbc");
    // Even with NAMES as a plain java.sql.Array, the wrapper script still creates the table type
    // it converts through.
    assertTrue(read("JPkg.java").contains("java.sql.Array NAMES[]"));
    assertTrue(read("plsql_wrapper.sql").contains("CREATE OR REPLACE TYPE EMP_PKG_NAME_TAB AS TABLE"));
  }

  @Test
  void optionsNameTheScriptsAndTheSqlTypes() throws Exception
  {
    // -sqldir puts the scripts under sql, -plsqlfile names the wrapper script and, from it, the
    // dropper w_drop.sql, -plsqlpackage renames the wrapper package, -plsqlonly writes no Java,
    // and -typemaplog records each mapping.
    String out = publish("-sql=EMP_PKG:JPkg", "-sqldir=" + m_out + "/sql", "-plsqlfile=w.sql",
                         "-plsqlpackage=MY_WRAP", "-plsqlonly", "-typemaplog=" + m_out + "/map.log",
                         "-plsqlmap=always");
    assertEquals(0, m_status[0], out);
    assertFalse(new File(m_out, "JPkg.java").exists());
    assertTrue(read("sql/w.sql").contains("CREATE OR REPLACE PACKAGE MY_WRAP AS"));
    assertTrue(read("sql/w_drop.sql").contains("DROP PACKAGE MY_WRAP;"));
    // A type map line gives the PL/SQL type, the Java class, the SQL type, and the two conversion
    // functions in MY_WRAP; a subprogram line maps ANY_ACTIVE to its wrapper function.
    assertTrue(read("map.log").contains("jpub.addtypemap=SCOTT.EMP_PKG.EMP_REC:EmpPkgEmpRec:"
                                        + "EMP_PKG_EMP_REC:MY_WRAP.EMP_PKG_EMP_REC_TO_PL:"
                                        + "MY_WRAP.PL_TO_EMP_PKG_EMP_REC\n"), read("map.log"));
    assertTrue(read("map.log").contains("=SCOTT.EMP_PKG.ANY_ACTIVE():MY_WRAP.EMP_PKG$ANY_ACTIVE()\n"));

    // Once EMP_PKG_EMP_REC exists in ALL_TYPES, -overwritedbtypes=false appends 1 to make a new
    // name, used in both the script and _SQL_NAME; reuse keeps the existing type, so the script
    // starts with the table type and the dropper leaves the record type alone.
    insert("ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) VALUES ('SCOTT', 'EMP_PKG_EMP_REC', 'OBJECT')");
    publish("-sql=EMP_PKG:JPkg", "-overwritedbtypes=false");
    assertTrue(read("plsql_wrapper.sql").startsWith("CREATE OR REPLACE TYPE EMP_PKG_EMP_REC1 AS"));
    assertTrue(read("EmpPkgEmpRec.java").contains("_SQL_NAME = \"SCOTT.EMP_PKG_EMP_REC1\""));
    publish("-sql=EMP_PKG:JPkg", "-overwritedbtypes=reuse");
    assertTrue(read("plsql_wrapper.sql").startsWith("CREATE OR REPLACE TYPE EMP_PKG_NAME_TAB AS"));
    assertFalse(read("plsql_dropper.sql").contains("EMP_PKG_EMP_REC"));
    // the types that -plsqlload created are the schema's too
    publish("-sql=EMP_PKG:JPkg", "-plsqlload");
    // After the load, EMP_PKG_NAME_TAB exists too, so it is renamed to EMP_PKG_NAME_TAB1 in the
    // same way.
    publish("-sql=EMP_PKG:JPkg", "-overwritedbtypes=false");
    assertTrue(read("plsql_wrapper.sql").contains("CREATE OR REPLACE TYPE EMP_PKG_NAME_TAB1 AS TABLE"));
  }

  @Test
  void grantsOnAPackageOfAnotherSchemaAreLoadedAsTheSysUser() throws Exception
  {
    // HR_PKG belongs to HR, and -plsqlgrant writes a grant of EXECUTE to SCOTT plus a _revoke
    // script beside it; without -sysuser the grant is written but not loaded, so no "g.sql into"
    // line is printed.
    String out = publish("-sql=HR.HR_PKG:HrPkg", "-plsqlload", "-plsqlgrant=g.sql");
    assertEquals(0, m_status[0], out);
    assertFalse(out.contains("g.sql into"), out);
    assertEquals("GRANT EXECUTE ON HR.HR_PKG TO SCOTT;\nexit\n", read("g.sql"));
    assertEquals("REVOKE EXECUTE ON HR.HR_PKG FROM SCOTT;\nexit\n", read("g_revoke.sql"));

    // With -sysuser the grant is loaded, and ALL_TAB_PRIVS shows SCOTT as grantee on HR_PKG.
    out = publish("-sql=HR.HR_PKG:HrPkg", "-plsqlload", "-plsqlgrant=g.sql", "-sysuser=sys/manager");
    assertEquals(0, m_status[0], out);
    assertEquals("SCOTT HR_PKG\n", query("SELECT GRANTEE, TABLE_NAME FROM SYS.ALL_TAB_PRIVS"));

    // scripts named by a path: the drop and revoke scripts go beside them
    out = publish("-sql=HR.HR_PKG:HrPkg", "-plsqlfile=./sql/w.sql", "-plsqlgrant=./sql/g.sql");
    assertTrue(read("sql/w_drop.sql").contains("DROP PACKAGE JPUB_PLSQL_WRAPPER;"), out);
    assertTrue(read("sql/g_revoke.sql").startsWith("REVOKE EXECUTE ON HR.HR_PKG FROM SCOTT;"), out);
  }

  @Test
  void wrapperNameAsGivenAndScriptsThatCannotBeWritten() throws Exception
  {
    // The name given to -useWrapperName is used for RENAME's wrapper subprogram exactly as
    // written, case included.
    publish("-sql=EMP_PKG:JPkg", "-useWrapperName=MyRename");
    assertTrue(read("JPkg.java").contains("JPUB_PLSQL_WRAPPER.MyRename("), read("JPkg.java"));
    // a script path under a file: reported, and the classes written are still listed
    String out = publish("-sql=EMP_PKG:JPkg", "-plsqlfile=" + m_out + "/JPkg.java/w.sql");
    // Status 1 comes from the script that cannot be written, since JPkg.java is a file and not a
    // directory, while the Java file still appears on its own line of the output.
    assertEquals(1, m_status[0], out);
    assertTrue(out.contains("Could not write PL/SQL package JPUB_PLSQL_WRAPPER to "), out);
    assertTrue(out.contains(new File(m_out, "JPkg.java") + "\n"), out);
  }
}

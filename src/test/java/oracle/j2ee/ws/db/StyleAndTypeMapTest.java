package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;

import oracle.j2ee.ws.db.publish.StyleMapFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Style files, properties files, type maps and name patterns, run as a user runs the program.
 */
class StyleAndTypeMapTest extends StandIn
{
  @BeforeAll
  static void database() throws Exception
  {
    // Runs once per test class, so every test reads the same rows; EMP_T's third attribute has
    // ADDR_T as its type, and EMP_PKG.REHIRE takes one IN DATE and one IN/OUT DATE, both given in
    // a single multi-row INSERT.
    insert(type("ADDR_T", "OBJECT"), type("EMP_T", "OBJECT"),
           attr("ADDR_T", 1, "STREET", "VARCHAR2"),
           attr("EMP_T", 1, "ENAME", "VARCHAR2"),
           attr("EMP_T", 2, "HIREDATE", "DATE"),
           attr("EMP_T", 3, "ADDR", "ADDR_T"),
           "ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) "
           + "VALUES ('SCOTT', 'EMP_PKG', 'PACKAGE', 'VALID')",
           "ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, "
           + "ARGUMENT_NAME, POSITION, SEQUENCE, DATA_LEVEL, IN_OUT, DATA_TYPE) VALUES "
           + "('SCOTT', 'EMP_PKG', 'REHIRE', 'WHEN', 1, 1, 0, 'IN', 'DATE'), "
           + "('SCOTT', 'EMP_PKG', 'REHIRE', 'LAST', 2, 2, 0, 'IN/OUT', 'DATE')");
  }

  /**
   * The output directory is fresh for each test, so files written here never carry over to another
   * test; an existing file of the same name is overwritten.
   */
  File write(String name, String text) throws Exception
  {
    File f = new File(m_out, name);
    Files.writeString(f.toPath(), text);
    return f;
  }

  /** A style that maps dates to java.util.Date in user subclasses, with what it includes. */
  String style() throws Exception
  {
    // INCLUDE paths, like the -style value returned below, leave off the .properties suffix that
    // the files carry on disk.
    write("common.properties", "OPTIONS\n  jpub.tostring=true\nEND_OPTIONS\nINCLUDE " + m_out + "/defs\n");
    write("defs.properties", "DEFINE toDate\n static Date toDate(java.sql.Timestamp t)\n"
          + " { return t == null ? null : new Date(t.getTime()); }\nEND_DEFINE\n");
    // In the mapping text %1 is the SQL-side Timestamp and %2 the Java-side Date, as the RETURN
    // and IN blocks show by converting in opposite directions.
    write("mystyle.properties", "INCLUDE " + m_out + "/common\n# dates as java.util.Date\n"
          + "TRANSFORMATION\nIMPORT\nimport java.util.Date;\nEND_IMPORT\n"
          + "STATIC\n public static final String STYLE = \"mystyle\";\nEND_STATIC\n"
          + "MAPPING\nSOURCETYPE java.sql.Timestamp\nTARGETTYPE Date\nUSE toDate\n"
          + "RETURN\n%2 = toDate(%1);\nEND_RETURN\n"
          + "IN\n%1 = %2 == null ? null : new java.sql.Timestamp(%2.getTime());\nEND_IN\n"
          + "INOUT_AFTER_CALL\n%2 = toDate(%1); // inout\nEND_INOUT_AFTER_CALL\n"
          + "STATIC\n static int mapped;\nEND_STATIC\nEND_MAPPING\nEND_TRANSFORMATION\n");
    return "-style=" + m_out + "/mystyle";
  }

  @Test
  void styleChangesTheUserSubclasses() throws Exception
  {
    // Each -sql entry reads SQL name, generated base class, user subclass, and the package gets
    // the same treatment as the two object types.
    publish("-sql=EMP_T:EmpBase:Emp,ADDR_T:AddrBase:Addr,EMP_PKG:EmpPkgBase:EmpPkg", style());
    assertEquals(0, m_status[0]);
    String emp = read("Emp.java");
    assertTrue(emp.contains("import java.util.Date;\n"), emp);
    // The top-level STATIC text is expected directly after the class's opening brace.
    assertTrue(emp.contains("{\n public static final String STYLE = \"mystyle\";\n"), emp);
    // a mapping's STATIC block is the mapping's own
    assertFalse(emp.contains("mapped"), emp);
    // Only the user subclass sees Date; the base class keeps the SQL-side Timestamp in a protected
    // accessor.
    assertTrue(emp.contains(" public Date getHiredate() throws SQLException"), emp);
    assertTrue(read("EmpBase.java").contains(" protected java.sql.Timestamp _getHiredate()"));
    // the DEFINE goes only where an entry that uses it served
    assertFalse(read("Addr.java").contains("toDate"));
    String pkg = read("EmpPkg.java");
    // The IN/OUT argument becomes a one-element Date array named last_inout.
    assertTrue(pkg.contains("public void rehire(Date when, Date[] last_inout)"), pkg);
    // The IN conversion must come before the super call, found by searching backwards from it, and
    // the INOUT_AFTER_CALL text must come after it.
    int call = pkg.indexOf("super._rehire(");
    assertTrue(pkg.lastIndexOf("new java.sql.Timestamp(", call) > 0, pkg);
    assertTrue(pkg.indexOf("// inout", call) > call, pkg);

    // Compiled against the location of ORAData, which is the default when compile() gets no
    // classes.
    Object e = compile().loadClass("Emp").getConstructor().newInstance();
    // Midnight on the given date; roundTrip writes the object through toDatum and reads it back
    // through its factory as typecode 2002 (java.sql.Types.STRUCT), so the Date must survive the
    // trip through Timestamp.
    Date hired = new Date(Timestamp.valueOf("1981-11-17 00:00:00").getTime());
    call(e, "setHiredate", hired);
    call(e, "setEname", "KING");
    Object back = roundTrip(e);
    assertEquals(hired, call(back, "getHiredate"));
    assertEquals(Date.class, call(back, "getHiredate").getClass());
    // toString is generated because common.properties sets jpub.tostring, and it is reached
    // through two levels of INCLUDE.
    assertTrue(back.toString().startsWith("SCOTT.EMP_T(KING,1981-11-17"), back.toString());
  }

  @Test
  void getterConvertsToTheTypeOfItsOwnEntry() throws Exception
  {
    // a RETURN entry alone, whose text names its target type: the setter keeps the SQL-side type
    write("ret.properties", "TRANSFORMATION\nMAPPING\nSOURCETYPE java.sql.Timestamp\n"
          + "TARGETTYPE java.util.Date\nRETURN\n%2 = %1 == null ? null : new %5(%1.getTime());\n"
          + "END_RETURN\nEND_MAPPING\nEND_TRANSFORMATION\n");
    // With only a RETURN entry, the setter below still takes a Timestamp while the getter returns
    // a java.util.Date.
    publish("-sql=EMP_T:EmpBase:Emp", "-style=" + m_out + "/ret");
    Object e = compile().loadClass("Emp").getConstructor().newInstance();
    call(e, "setHiredate", Timestamp.valueOf("1981-11-17 00:00:00"));
    assertEquals(Date.class, call(e, "getHiredate").getClass());
  }

  @Test
  void styleAppliesToSqlDataClassesAndInterfaces() throws Exception
  {
    // -usertypes=jdbc selects SQLData classes; the imports of the style also reach the interface
    // named after #.
    publish("-sql=EMP_T:EmpBase:Emp#EmpIntf", "-usertypes=jdbc", style());
    assertTrue(read("Emp.java").contains(" public Date getHiredate() throws SQLException"));
    assertTrue(read("EmpIntf.java").contains("import java.util.Date;\n"));
    compile();
  }

  @Test
  void propsFileGivesOptions() throws Exception
  {
    // The file mixes a leading-blank option, a backslash continuation that joins "ADDR_T:Addr" to
    // jpub.sql, and a line starting with "-- " that is still read, since the output lands in
    // package hr.
    File props = write("my.props", "# what to publish\n  jpub.sql=EMP_T:Emp,\\\n"
                       + "      ADDR_T:Addr\n-- jpub.package=hr\n");
    String out = publish("-props=" + props);
    assertEquals(0, m_status[0], out);
    assertTrue(new File(m_out, "hr/Addr.java").exists(), out);
    // Addr is referred to unqualified because both classes are in package hr.
    assertTrue(read("hr/Emp.java").contains(" public Addr getAddr()"));
  }

  @Test
  void typeMapsAndPatternsNameTheClasses() throws Exception
  {
    // a user entry replaces a default one for the same SQL type
    publish("-sql=EMP_T", "-genpattern=%1Base:%1User", "-defaulttypemap=ADDR_T:x.Default",
            "-addtypemap=SCOTT.ADDR_T:hr.Address", "-case=same", "-typemaplog=" + m_out + "/tm.log");
    // without PL/SQL conversions no log is written, and that is no error
    assertEquals(0, m_status[0]);
    assertFalse(new File(m_out, "tm.log").exists());
    // With -case=same and the pattern %1Base:%1User, EMP_T yields EMP_TBase and EMP_TUser; ADDR_T
    // maps to hr.Address from -addtypemap instead of x.Default, so no ADDR_T class is generated.
    String base = read("EMP_TBase.java");
    assertTrue(base.contains(" public hr.Address getADDR()"), base);
    assertTrue(read("EMP_TUser.java").contains("public class EMP_TUser extends EMP_TBase"));
    assertFalse(new File(m_out, "ADDR_T.java").exists());
  }

  @Test
  void proxyOptionsApplyTheShippedStyle()
  {
    // Succeeds even though the named style does not exist.
    String out = publish("-sql=ADDR_T", "-proxyclasses=demo.Calc", "-proxyopts=noload",
                         "-style=nosuchstyle");
    assertEquals(0, m_status[0], out);
    assertEquals("java.lang.String", StyleMapFactory.getJdbcStyleMap()
                 .getTargetType("javax.xml.namespace.QName", "IN"));
    // The names q and s fill the first two placeholders, and the expected text carries the map's
    // own four-space indent.
    assertEquals("    q = s == null ? null : javax.xml.namespace.QName.valueOf(s);\n",
                 StyleMapFactory.getJdbcStyleMap().findProp("javax.xml.namespace.QName", "IN",
                                                            "q", "s", null, null, null, false));
  }
}

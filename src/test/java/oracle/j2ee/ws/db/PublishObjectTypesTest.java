/*
 * Publishes SCOTT's object types ADDR_T, EMP_T and MGR_T, a subtype of EMP_T, from dictionary rows
 * inserted once for the class. The written classes are checked by their source text, by compiling
 * them, and by driving them through reflection. Round trips and Java serialization show that
 * attribute values, nested objects and subtype attributes come back unchanged. Other tests vary
 * the mapping options, the user subclass, the declared interfaces and packages, and a type missing
 * from the dictionary, which must end with status 1 and no files.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes object types described in a fresh stand-in's dictionary, as a user runs the program,
 * and compiles and runs the classes it writes.
 */
class PublishObjectTypesTest extends StandIn
{
  @BeforeAll
  static void database() throws Exception
  {
    // MGR_T's rows mark the four attributes it shares with EMP_T with YES in the last argument,
    // and its own BONUS with NO.
    insert(
      type("ADDR_T", "OBJECT"), type("EMP_T", "OBJECT"),
      "ALL_TYPES (OWNER, TYPE_NAME, TYPECODE, PREDEFINED, SUPERTYPE_OWNER, SUPERTYPE_NAME) "
        + "VALUES ('SCOTT', 'MGR_T', 'OBJECT', 'NO', 'SCOTT', 'EMP_T')",
      attr("ADDR_T", 1, "STREET", "VARCHAR2"),
      attr("ADDR_T", 2, "CITY", "VARCHAR2"),
      attr("EMP_T", 1, "EMPNO", "NUMBER"),
      attr("EMP_T", 2, "ENAME", "VARCHAR2"),
      attr("EMP_T", 3, "HIREDATE", "DATE"),
      attr("EMP_T", 4, "ADDR", "ADDR_T"),
      attr("MGR_T", 1, "EMPNO", null, "NUMBER", "YES"),
      attr("MGR_T", 2, "ENAME", null, "VARCHAR2", "YES"),
      attr("MGR_T", 3, "HIREDATE", null, "DATE", "YES"),
      attr("MGR_T", 4, "ADDR", null, "ADDR_T", "YES"),
      attr("MGR_T", 5, "BONUS", null, "INTEGER", "NO"));
  }

  @Test
  void publishesTheTypeAndTheTypesItUses() throws Exception
  {
    String out = publish("-sql=EMP_T:Emp", "-package=demo");
    assertEquals(0, m_status[0], out);
    // Publishing EMP_T alone also writes ADDR_T's class, since EMP_T's ADDR attribute uses it, and
    // a Ref class for each of the two.
    for (String f : new String[] {"Emp", "EmpRef", "AddrT", "AddrTRef"})
      assertTrue(out.contains("demo" + File.separator + f + ".java"), out);

    ClassLoader loader = compile();
    Class<?> addrClass = loader.loadClass("demo.AddrT");
    // Constructor arguments follow the attribute numbers: street first, then city.
    Object addr = addrClass.getConstructor(String.class, String.class)
      .newInstance("1 Main St", "Springfield");
    // The DATE attribute maps to Timestamp, and the same value must come back.
    Timestamp hired = Timestamp.valueOf("1981-11-17 00:00:00");
    Object emp = loader.loadClass("demo.Emp")
      .getConstructor(BigDecimal.class, String.class, Timestamp.class, addrClass)
      .newInstance(new BigDecimal(7839), "KING", hired, addr);

    Object back = roundTrip(emp);
    assertEquals("KING", call(back, "getEname"));
    assertEquals(hired, call(back, "getHiredate"));
    assertEquals("Springfield", call(call(back, "getAddr"), "getCity"));
  }

  @Test
  void subtypeExtendsThePublishedSupertype() throws Exception
  {
    publish("-sql=EMP_T:Emp,MGR_T:Mgr");
    assertEquals(0, m_status[0]);
    // With both types published, the subtype's class extends the supertype's.
    assertTrue(read("Mgr.java").contains("public class Mgr extends Emp"));

    Object mgr = compile().loadClass("Mgr").getConstructor().newInstance();
    call(mgr, "setEname", "BLAKE");
    // BONUS is an INTEGER, so the setter takes an int, and getBonus comes back as a boxed 500.
    call(mgr, "setBonus", 500);
    Object back = roundTrip(mgr);
    assertEquals("BLAKE", call(back, "getEname"));
    assertEquals(500, call(back, "getBonus"));
  }

  @Test
  void serializableCustomDatumClassesCompileAndReadBackTheirValues() throws Exception
  {
    publish("-sql=EMP_T:Emp,MGR_T:Mgr", "-compatible=CustomDatum", "-serializable=true");
    assertEquals(0, m_status[0]);
    ClassLoader loader = compile();
    Object addr = loader.loadClass("AddrT").getConstructor().newInstance();
    call(addr, "setCity", "Springfield");
    Object mgr = loader.loadClass("Mgr").getConstructor().newInstance();
    call(mgr, "setEname", "BLAKE");
    call(mgr, "setAddr", addr);
    call(mgr, "setBonus", 500);

    Object back = serialize(mgr, loader);
    assertEquals("BLAKE", call(back, "getEname"));
    assertEquals("Springfield", call(call(back, "getAddr"), "getCity"));
    assertEquals(500, call(back, "getBonus"));
  }

  @Test
  void mappingOptionsChooseTheJavaTypes() throws Exception
  {
    // Without EMP_T published, MGR_T's class declares the inherited attributes itself.
    publish("-sql=MGR_T:Mgr", "-numbertypes=jdbc", "-builtintypes=oracle");
    String mgr = read("Mgr.java");
    assertTrue(mgr.contains("public class Mgr implements"), mgr);
    // Attribute index 4 is the fifth attribute, BONUS, read as an Integer under -numbertypes=jdbc.
    assertTrue(mgr.contains("int getBonus() throws SQLException\n"
                            + " { return ((Integer) _struct.getAttribute(4)).intValue(); }"), mgr);
    // Index 1 is ENAME, read as a CHAR under -builtintypes=oracle.
    assertTrue(mgr.contains("oracle.sql.CHAR getEname() throws SQLException\n"
                            + " { return (oracle.sql.CHAR) _struct.getOracleAttribute(1); }"), mgr);
    // The NUMBER attribute EMPNO stays a BigDecimal even under -numbertypes=jdbc.
    assertTrue(mgr.contains("java.math.BigDecimal getEmpno()"), mgr);

    Object m = compile().loadClass("Mgr").getConstructor().newInstance();
    call(m, "setEname", new oracle.sql.CHAR("BLAKE"));
    assertEquals("BLAKE", ((oracle.sql.CHAR) call(roundTrip(m), "getEname")).stringValue());
  }

  @Test
  void sqlDataClassesUnderJdbcUserTypes() throws Exception
  {
    String out = publish("-sql=EMP_T:Emp", "-usertypes=jdbc");
    assertFalse(out.contains("Ref.java"), out);
    String emp = read("Emp.java");
    assertTrue(emp.contains("public class Emp implements SQLData"), emp);
    // The nested object is read back with readObject and cast to its class.
    assertTrue(emp.contains("_addr = (AddrT) stream.readObject();"), emp);
    assertTrue(emp.contains("stream.writeTimestamp(_hiredate);"), emp);
    compile();
  }

  @Test
  void userSubclassIsKeptUnlessForced() throws Exception
  {
    // The TYPE:Base:User form writes EmpBase and a user subclass Emp.
    publish("-sql=EMP_T:EmpBase:Emp");
    assertTrue(read("Emp.java").contains("public class Emp extends EmpBase"));
    Files.writeString(new File(m_out, "Emp.java").toPath(), "// mine\n");

    String out = publish("-sql=EMP_T:EmpBase:Emp");
    // A second run sees the changed Emp.java, leaves it alone and says so.
    assertTrue(out.contains("Emp.java (user file kept)"), out);
    assertEquals("// mine\n", read("Emp.java"));

    // With -gensubclass=force the subclass is written again over the user's file.
    publish("-sql=EMP_T:EmpBase:Emp", "-gensubclass=force");
    assertTrue(read("Emp.java").contains("public class Emp extends EmpBase"));
  }

  @Test
  void declaredNamesInterfacesAndPackages() throws Exception
  {
    File input = new File(m_out, "decl.in");
    // Each line maps one type; TRANSLATE renames ENAME to name, and ADDR_T is placed in a package
    // of its own.
    Files.writeString(input.toPath(),
                      "SQL EMP_T AS Emp IMPLEMENTS EmpIntf TRANSLATE ENAME AS name\nSQL ADDR_T AS hr.Address\n");
    publish("-input=" + input, "-package=demo");
    String emp = read("demo/Emp.java");
    assertTrue(emp.contains("implements ORAData, ORADataFactory, EmpIntf"), emp);
    // A class placed in a package of its own stays there despite -package=demo, and the written
    // file lands under hr.
    assertTrue(emp.contains("public hr.Address getAddr()"), emp);
    assertTrue(read("demo/EmpIntf.java").contains(" public void setName(String name) throws SQLException;"));
    assertTrue(new File(m_out, "hr/Address.java").exists());

    // with an interface of the user class, that of the generated class is not written
    publish("-sql=ADDR_T:AddrBase#AddrBaseItf:Addr#AddrItf", "-package=itf");
    // The # in each -sql part names an interface; the base class does not declare AddrBaseItf.
    assertFalse(read("itf/AddrBase.java").contains("AddrBaseItf"));
    compile();
  }

  @Test
  void typeTheDictionaryLacksIsReported()
  {
    String out = publish("-sql=NO_SUCH_T");
    assertEquals(1, m_status[0]);
    assertTrue(out.contains("J2T-101, ERROR: the database holds no type or package NO_SUCH_T"), out);
    // A failed run leaves the output directory empty.
    assertEquals(0, m_out.list().length);
  }
}

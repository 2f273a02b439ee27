/*
 * Publishes VARRAY and nested TABLE types, a REF attribute and an opaque attribute from dictionary
 * rows that the class inserts once. It then compiles the written classes and loads them to check
 * that their values come back through a round trip or Java serialization. EMP_T refers to itself
 * through MGR and holds a NUMLIST_T and an opaque SYS.XMLTYPE. The collection types cover NUMBER,
 * object, VARCHAR2, national-character VARCHAR2, INTEGER and RAW elements. Each test runs publish
 * with mapping options, checks the written source for exact snippets, and drives the compiled
 * classes by reflection through the inherited call, roundTrip and serialize helpers.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;

import oracle.sql.OPAQUE;
import oracle.sql.OpaqueDescriptor;
import oracle.sql.RAW;
import oracle.sql.REF;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes collection types, REF attributes and opaque types described in a fresh stand-in's
 * dictionary, and compiles and runs the classes the program writes.
 */
class PublishCollectionTypesTest extends StandIn
{
  /**
   * Runs once before every test in the class, so all tests read the same dictionary rows.
   */
  @BeforeAll
  static void database() throws Exception
  {
    // RESUME's row is written out in full because its type belongs to SYS; the ALL_TYPES row after
    // it makes SYS.XMLTYPE an OPAQUE type.
    insert(
      type("ADDR_T", "OBJECT"), attr("ADDR_T", 1, "CITY", "VARCHAR2"),
      type("EMP_T", "OBJECT"), attr("EMP_T", 1, "ENAME", "VARCHAR2"),
      attr("EMP_T", 2, "MGR", "REF", "EMP_T", null), attr("EMP_T", 3, "PHONES", "NUMLIST_T"),
      "ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NO, ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME) "
        + "VALUES ('SCOTT', 'EMP_T', 4, 'RESUME', 'SYS', 'XMLTYPE')",
      "ALL_TYPES (OWNER, TYPE_NAME, TYPECODE, PREDEFINED) VALUES ('SYS', 'XMLTYPE', 'OPAQUE', 'NO')",
      type("NUMLIST_T", "COLLECTION"), coll("NUMLIST_T", "VARYING ARRAY", null, "NUMBER", null),
      type("ADDRLIST_T", "COLLECTION"), coll("ADDRLIST_T", "VARYING ARRAY", "SCOTT", "ADDR_T", null),
      type("EMPTAB_T", "COLLECTION"), coll("EMPTAB_T", "TABLE", null, "VARCHAR2", null),
      type("NAMES_T", "COLLECTION"), coll("NAMES_T", "TABLE", null, "VARCHAR2", "NCHAR_CS"),
      type("INTLIST_T", "COLLECTION"), coll("INTLIST_T", "TABLE", null, "INTEGER", null),
      type("RAWLIST_T", "COLLECTION"), coll("RAWLIST_T", "TABLE", null, "RAW", null));
  }

  /**
   * Builds the ALL_COLL_TYPES row for a SCOTT collection: owner and charset pass through q, and
   * type, kind and element name are quoted in place. For example, NAMES_T gets kind TABLE, element
   * VARCHAR2 and charset NCHAR_CS.
   */
  static String coll(String type, String kind, String owner, String elem, String charset)
  {
    return "ALL_COLL_TYPES (OWNER, TYPE_NAME, COLL_TYPE, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, "
      + "CHARACTER_SET_NAME) VALUES ('SCOTT', '" + type + "', '" + kind + "', " + q(owner) + ", '"
      + elem + "', " + q(charset) + ")";
  }

  /** A REF to the EMP_T value emp, made through EmpRef's factory. */
  static Object ref(ClassLoader loader, Object emp) throws Exception
  {
    // Wraps emp's datum in a REF with no connection and hands it to create on the factory that
    // EmpRef's static getORADataFactory returns, so the result is the generated REF class.
    return call(loader.loadClass("EmpRef").getMethod("getORADataFactory").invoke(null), "create",
                new REF("SCOTT.EMP_T", ((oracle.sql.ORAData) emp).toDatum(null)), 2006);
  }

  @Test
  void publishesCollectionsAndRoundTripsTheirElements() throws Exception
  {
    // ADDRLIST_T's element ADDR_T is not named here, yet AddrT.java must be written too.
    String out = publish("-sql=NUMLIST_T:NumList,ADDRLIST_T:AddrList,EMPTAB_T:EmpTab",
                         "-package=demo");
    assertEquals(0, m_status[0], out);
    for (String f : new String[] {"NumList", "AddrList", "EmpTab", "AddrT"})
      assertTrue(out.contains("demo" + File.separator + f + ".java"), out);

    ClassLoader loader = compile();
    // The cast passes the whole array as the constructor's one argument instead of spreading it as
    // varargs.
    Object nums = loader.loadClass("demo.NumList").getConstructor(BigDecimal[].class)
      .newInstance((Object) new BigDecimal[] {BigDecimal.ONE, null, BigDecimal.TEN});
    Object back = roundTrip(nums);
    // The null in the middle survives the round trip, and the length stays 3.
    assertArrayEquals(new BigDecimal[] {BigDecimal.ONE, null, BigDecimal.TEN},
                      (Object[]) call(back, "getArray"));
    assertEquals(3, call(back, "length"));
    // The descriptor names the type with its schema.
    assertEquals("SCOTT.NUMLIST_T", call(call(back, "getDescriptor"), "getName"));

    Class<?> addrClass = loader.loadClass("demo.AddrT");
    Object addrs = loader.loadClass("demo.AddrList").getConstructor().newInstance();
    // The element class is only known at run time, so Array.newInstance builds an AddrT[] of two
    // for setArray.
    Object[] a = (Object[]) java.lang.reflect.Array.newInstance(addrClass, 2);
    a[0] = addrClass.getConstructor(String.class).newInstance("Springfield");
    a[1] = addrClass.getConstructor(String.class).newInstance("Shelbyville");
    call(addrs, "setArray", (Object) a);
    back = roundTrip(addrs);
    assertEquals("Shelbyville", call(((Object[]) call(back, "getArray"))[1], "getCity"));

    Object names = loader.loadClass("demo.EmpTab").getConstructor(String[].class)
      .newInstance((Object) new String[] {"KING", "BLAKE"});
    assertArrayEquals(new String[] {"KING", "BLAKE"}, (Object[]) call(roundTrip(names), "getArray"));
  }

  @Test
  void refAndOpaqueAttributes() throws Exception
  {
    // The opaque type is named with its SYS owner.
    String out = publish("-sql=EMP_T:Emp,SYS.XMLTYPE:XmlDoc");
    assertEquals(0, m_status[0], out);
    // no REF class for the opaque type: a REF refers to objects only
    assertFalse(out.contains("XmlDocRef"), out);
    String emp = read("Emp.java");
    // The expected text is matched exactly, including the double space after the equals sign.
    assertTrue(emp.contains("_sqlType =  { 12,2006,2003,2007 }"), emp);
    assertTrue(emp.contains("public EmpRef getMgr()"), emp);

    ClassLoader loader = compile();
    Class<?> empClass = loader.loadClass("Emp");
    Object boss = empClass.getConstructor().newInstance();
    call(boss, "setEname", "KING");
    Object ref = ref(loader, boss);
    Object doc = loader.loadClass("XmlDoc").getConstructor().newInstance();
    // The opaque value is built with no connection.
    call(doc, "setOpaque", new OPAQUE(new OpaqueDescriptor("SYS.XMLTYPE"), new byte[] {60, 97, 47, 62},
                                      null));
    Object emp2 = empClass.getConstructor().newInstance();
    call(emp2, "setMgr", ref);
    call(emp2, "setResume", doc);
    Object back = roundTrip(emp2);
    // getMgr gives the EmpRef, getValue follows it to the referenced Emp, and its name shows that
    // the REF kept boss's data through the round trip.
    assertEquals("KING", call(call(call(back, "getMgr"), "getValue"), "getEname"));
    assertEquals("SYS.XMLTYPE", call(call(back, "getResume"), "getSQLTypeName"));
    assertArrayEquals(new byte[] {60, 97, 47, 62},
                      ((OPAQUE) call(call(back, "getResume"), "getOpaque")).getBytesValue());

    // -addtypemap maps the opaque type to the class written before: it is not written again
    Thread.currentThread().setContextClassLoader(loader);
    try {
      // Deleting the source first means its absence afterwards shows the class was not written
      // again.
      new File(m_out, "XmlDoc.java").delete();
      out = publish("-sql=EMP_T:Emp", "-addtypemap=SYS.XMLTYPE:XmlDoc");
    }
    finally {
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    }
    assertFalse(new File(m_out, "XmlDoc.java").exists(), out);
    // Factory slot 3 belongs to the fourth attribute, RESUME, which now uses the mapped XmlDoc.
    assertTrue(read("Emp.java").contains("_factory[3] = XmlDoc.getORADataFactory();"));
  }

  @Test
  void mappingOptionsOnTheElementType() throws Exception
  {
    publish("-sql=INTLIST_T:IntList,EMPTAB_T:EmpTab,NAMES_T:Names", "-numbertypes=jdbc",
            "-builtintypes=oracle");
    // Under -builtintypes=oracle, VARCHAR2 elements come back as oracle.sql.CHAR[].
    assertTrue(read("EmpTab.java").contains(
      " public oracle.sql.CHAR[] getArray() throws SQLException\n"
      + " { return (oracle.sql.CHAR[]) _array.getArray(oracle.sql.CHAR.class); }"));
    String names = read("Names.java");
    // NAMES_T's NCHAR_CS charset makes the class call setNChar through reflection when it wraps a
    // datum.
    assertTrue(names.contains("new MutableArray(-72054, (ARRAY) d, null);"), names);
    assertTrue(names.contains("getMethod(\"setNChar\""), names);
    // and when it is built from an array
    assertTrue(names.contains("new MutableArray(-72054, a, null);\n try {\n java.lang.reflect.Method m = "
                              + "oracle.jpub.runtime.MutableArray.class.getMethod(\"setNChar\""), names);
    // Under -numbertypes=jdbc, INTEGER elements give a primitive int[] that survives the round
    // trip.
    Object ints = compile().loadClass("IntList").getConstructor(int[].class)
      .newInstance((Object) new int[] {3, 4});
    assertArrayEquals(new int[] {3, 4}, (int[]) call(roundTrip(ints), "getArray"));

    // -usertypes=jdbc: collections and opaque types get no classes; JDBC's types stand for them
    String out = publish("-sql=NUMLIST_T", "-usertypes=jdbc");
    // Under -usertypes=jdbc a collection alone has nothing to publish and is reported as unknown.
    assertTrue(out.contains("J2T-101, ERROR: the database holds no type or package NUMLIST_T"), out);
    out = publish("-sql=EMP_T:Emp", "-usertypes=jdbc");
    // NumlistT, Xmltype and the Ref classes would be the default names of the classes that
    // -usertypes=jdbc leaves unwritten.
    assertFalse(out.contains("NumlistT") || out.contains("Xmltype") || out.contains("Ref.java"), out);
    String emp = read("Emp.java");
    // The REF, the VARRAY and the opaque attribute are read and written as plain JDBC values.
    assertTrue(emp.contains("_mgr = stream.readRef();"), emp);
    assertTrue(emp.contains("stream.writeArray(_phones);"), emp);
    assertTrue(emp.contains("_resume = stream.readObject(java.lang.Object.class);"), emp);
    compile();

    // create(Datum, int) implements ORADataFactory's: public under any -access
    publish("-sql=SYS.XMLTYPE:XmlDoc", "-access=protected");
    compile();
    // -compatible=both or both8i: the opaque class has the toDatum of each interface, as the others
    for (String both : new String[] {"both", "both8i"}) {
      publish("-sql=EMP_T:Emp,SYS.XMLTYPE:XmlDoc", "-compatible=" + both);
      compile();
    }
  }

  @Test
  void serializableCollectionsWithToString() throws Exception
  {
    // Both options apply to every type named, so the collections gain toString and all classes
    // become serializable.
    publish("-sql=NUMLIST_T:NumList,EMPTAB_T:EmpTab,EMP_T:Emp", "-serializable=true",
            "-tostring=true");
    ClassLoader loader = compile();
    // a REF and an opaque value serialize without their connection
    Object emp = loader.loadClass("Emp").getConstructor().newInstance();
    call(emp, "setEname", "KING");
    Object ref = ref(loader, emp);
    // With no Java name given, SYS.XMLTYPE's class gets the default name Xmltype.
    Object doc = loader.loadClass("Xmltype").getConstructor().newInstance();
    // The try closes the connection before serialize runs.
    try (java.sql.Connection c = connect()) {
      call(doc, "setOpaque", new OPAQUE(new OpaqueDescriptor("SYS.XMLTYPE"), new byte[] {60, 47},
                                        c));
    }
    call(emp, "setMgr", ref);
    call(emp, "setResume", doc);
    Object back = serialize(emp, loader);
    assertEquals("KING", call(call(call(back, "getMgr"), "getValue"), "getEname"));
    assertArrayEquals(new byte[] {60, 47},
                      ((OPAQUE) call(call(back, "getResume"), "getOpaque")).getBytesValue());
    // A REF serialized on its own still leads to the Emp it refers to.
    assertEquals("KING", call(call(serialize(ref, loader), "getValue"), "getEname"));
    Object nums = loader.loadClass("NumList").getConstructor(BigDecimal[].class)
      .newInstance((Object) new BigDecimal[] {BigDecimal.ONE, BigDecimal.TEN});
    // toString gives the qualified type name and the elements in parentheses; ONE and TEN print as
    // 1 and 10.
    assertEquals("SCOTT.NUMLIST_T(1,10)", serialize(nums, loader).toString());
    Object names = loader.loadClass("EmpTab").getConstructor(String[].class)
      .newInstance((Object) new String[] {"KING", null});
    // String elements are quoted and a null element prints bare.
    assertEquals("SCOTT.EMPTAB_T('KING',null)", roundTrip(names).toString());

    // RAW elements under Oracle builtins are serialized as oracle.sql.RAW[]; compile gives a new
    // loader for these classes.
    publish("-sql=RAWLIST_T:RawList", "-builtintypes=oracle", "-serializable=true");
    loader = compile();
    Object raws = loader.loadClass("RawList").getConstructor(RAW[].class)
      .newInstance((Object) new RAW[] {new RAW(new byte[] {1, 2})});
    assertArrayEquals(new byte[] {1, 2},
                      ((RAW[]) call(serialize(raws, loader), "getArray"))[0].getBytes());
  }
}

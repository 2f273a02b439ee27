package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.Account;
import demo.Rank;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import org.junit.jupiter.api.Test;

/**
 * Writes Java-to-Java wrappers of demo.Account as a user runs the program, with a style that
 * maps BigDecimal to String, and compiles and calls them.
 */
class J2JTest extends StandIn
{
  /**
   * The style maps BigDecimal (%1) to String (%2). RETURN turns a returned BigDecimal into its
   * toString() text, and IN builds a BigDecimal from a String argument, so deposit("5") on "10"
   * gives "15".
   */
  static final String STYLE =
    "TRANSFORMATION\nMAPPING\nSOURCETYPE java.math.BigDecimal\nTARGETTYPE java.lang.String\n" +
    "RETURN\n%2 = %1.toString();\nEND_RETURN\nIN\n%1 = new java.math.BigDecimal(%2);\nEND_IN\n" +
    "END_MAPPING\nEND_TRANSFORMATION\n";

  /**
   * Each test starts from STYLE and may change only this copy. JavaProxyTest writes STYLE itself,
   * so STYLE must stay as it is.
   */
  String m_style = STYLE;

  String run(String... args) throws Exception
  {
    // The style file is rewritten on every run, so a change to m_style applies to the next run.
    // -style names it without the .properties ending it is written with.
    Files.writeString(new File(m_out, "money.properties").toPath(), m_style);
    // The fixed options come first and the caller's options follow them.
    List<String> all = new ArrayList<>(Arrays.asList("-dir=" + m_out + "/src", "-package=wrap",
                                                     "-style=" + m_out + "/money"));
    all.addAll(Arrays.asList(args));
    return MainTest.run(m_status, all.toArray(new String[0]));
  }

  @Test
  void wrapperConvertsAsTheStyleSaysAndCallsTheWrappedInstance() throws Exception
  {
    // The class to wrap, then the wrapper's name after ':', then the interface the wrapper
    // implements after '#'.
    String out = run("-j2j=demo.Account:wrap.AccountW#wrap.AccountItf");
    assertEquals(0, m_status[0], out);
    // demo.Point is wrapped as well, under the default name PointJPub, because it appears in
    // Account's signatures.
    assertTrue(out.contains("AccountW.java") && out.contains("AccountItf.java") &&
               out.contains("PointJPub.java"), out);

    ClassLoader loader = compile(Account.class);
    Class<?> w = loader.loadClass("wrap.AccountW");
    assertTrue(loader.loadClass("wrap.AccountItf").isAssignableFrom(w));
    // The BigDecimal constructor argument becomes a String through the IN text.
    Object acc = w.getConstructor(String.class).newInstance("10");
    assertEquals("15", call(acc, "deposit", "5"));
    // the RETURN text converts each element of a returned array
    assertEquals("[15, -15]", Arrays.toString((String[]) call(acc, "amounts")));
    // and the IN text each element of an array of arrays, or none of a null array
    assertEquals("6", call(acc, "total", (Object) new String[][] {{"1", "2"}, {"3"}}));
    // A null array gives "0" rather than failing in the conversion.
    assertEquals("0", call(acc, "total", (Object) null));
    // int arguments and results pass through unconverted.
    assertEquals(6, call(acc, "sum", new int[] {1, 2, 3}));
    // A static method of Account stays static on the wrapper and is invoked with no instance.
    assertEquals(4, w.getMethod("max", int.class, int.class).invoke(null, 3, 4));

    // demo.Point is wrapped too: returned in a PointJPub, and taken out of one, in arrays
    Object where = call(acc, "getWhere");
    assertEquals("wrap.PointJPub", where.getClass().getName());
    assertEquals(1, call(where, "getX"));
    Class<?> p = loader.loadClass("wrap.PointJPub");
    // Builds a PointJPub[1][1] and puts a wrapped (7, 8) at [0][0]; after moveTo,
    // getWhere().getX() is 7.
    Object path = Array.newInstance(p, 1, 1);
    Array.set(Array.get(path, 0), 0, p.getConstructor(int.class, int.class).newInstance(7, 8));
    call(acc, "moveTo", path);
    assertEquals(7, call(call(acc, "getWhere"), "getX"));
  }

  @Test
  void transitiveWrappingNamedClassesAndMembers() throws Exception
  {
    // without -j2jtransitive only the classes named are wrapped
    run("-j2j=demo.Account", "-j2jtransitive=false");
    // With transitive wrapping off, the signature keeps the plain demo.Point and no PointJPub.java
    // is written.
    assertTrue(read("src/wrap/AccountJPub.java").contains("public demo.Point getWhere()"));
    assertFalse(new File(m_out, "src/wrap/PointJPub.java").exists());
    // Naming Point with ":wrap.P" makes Account's wrapper use that name in its signatures.
    run("-j2j=demo.Account,demo.Point:wrap.P", "-j2jtransitive=false");
    assertTrue(read("src/wrap/AccountJPub.java").contains("public wrap.P getWhere()"));

    // a class without public members, and the connection members a style entry asks for
    m_style = STYLE.replace("MAPPING\n", "MAPPING\nNEED_CONNECTION\n")
                   .replace("%1.toString();", "%1.toString(); _connection();");
    // java.lang.Void has no public members and must still give status 0.
    run("-j2j=java.lang.Void,demo.Account");
    assertEquals(0, m_status[0]);
    // With NEED_CONNECTION, the wrapper's constructor takes the Connection that _connection() in
    // the RETURN text needs.
    assertTrue(read("src/wrap/AccountJPub.java").contains("public AccountJPub(java.sql.Connection conn)"));
    compile(Account.class);

    // a class that implements a generic interface: the compiler's bridge method is not wrapped;
    // a null array of wrapped objects stays null
    run("-j2j=demo.Rank");
    Class<?> rank = compile(Rank.class).loadClass("wrap.RankJPub");
    // r holds rank 2 and ranks[0] holds rank 1, so compareTo gives 1. compareTo takes the wrapper
    // type, which shows the bridge method was not the one wrapped.
    Object r = rank.getConstructor(int.class).newInstance(2);
    Object ranks = Array.newInstance(rank, 1);
    Array.set(ranks, 0, rank.getConstructor(int.class).newInstance(1));
    assertEquals(1, call(r, "compareTo", Array.get(ranks, 0)));
    // above gives null here, and the wrapper hands that on instead of converting it.
    assertEquals(null, call(r, "above", ranks));

    // An unknown class fails with status 1 and is named in the output.
    String out = run("-j2j=demo.NoSuchClass");
    assertEquals(1, m_status[0]);
    assertTrue(out.contains("demo.NoSuchClass"), out);
  }

  @Test
  void methodDescriptorReadsChar()
  {
    // "(CI)C" is a JVM method descriptor: it takes a char (C) and an int (I) and returns a char.
    JavaMethod m = new JavaMethod(1, "next", "(CI)C", new String[0], "demo.Calc");
    assertEquals("char", m.getReturnTypeName());
    assertArrayEquals(new String[] {"char", "int"}, m.getParamTypeNames());
  }
}

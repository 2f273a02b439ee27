/*
 * Publishes Java proxies of demo classes through publish, compiles them with Client and Calc on
 * the path, and calls them over a Connection from connect, so each result is computed by Calc in
 * the database. The same remote calls are also built directly with RClass and RObject, whose
 * evaluate runs them on the connection, and Server.main's printed description of demo.Calc is
 * captured with MainTest.printed. After each publish, m_status[0] is expected to be 0 on success
 * and 1 on a reported error.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.sql.Connection;

import demo.Amounts;
import demo.Calc;
import demo.Point;
import oracle.j2ee.ws.db.reflect.Client;
import oracle.j2ee.ws.db.reflect.RClass;
import oracle.j2ee.ws.db.reflect.RObject;
import oracle.j2ee.ws.db.reflect.Server;
import org.junit.jupiter.api.Test;

/**
 * Writes client proxies of demo.Calc, a Java class "in the database" of a fresh stand-in, as a
 * user runs the program, and compiles and calls them.
 */
class JavaProxyTest extends StandIn
{
  @Test
  void proxyCallsTheClassInTheDatabase() throws Exception
  {
    // With no target name after demo.Calc, the proxy takes the class's own simple name in the
    // package that -package gives, and the printed output lists the path of each file written.
    String out = publish("-java=demo.Calc", "-package=client");
    assertEquals(0, m_status[0], out);
    assertTrue(out.contains("client" + File.separator + "Calc.java"), out);
    // Methods inherited from java.lang.Object are left out here; the next test asks for them with
    // -proxyopts=allmethods.
    assertFalse(read("client/Calc.java").contains("hashCode"));

    Class<?> proxy = compile(Client.class, Calc.class).loadClass("client.Calc");
    try (Connection c = connect()) {
      Object calc = proxy.getConstructor(Connection.class).newInstance(c);
      assertEquals(5, call(calc, "add", 2, 3));
      // Char arguments and a char result keep their type across the call: 'a' advanced by 2 gives
      // 'c'.
      assertEquals('c', call(calc, "next", 'a', 2));
      assertEquals("Hello, Ann", call(calc, "greet", "Ann"));
      assertArrayEquals(new int[] {3, 2, 1}, (int[]) call(calc, "reverse", new int[] {1, 2, 3}));
      // A Point goes in and a new Point comes back, (2, 5) scaled by 3 giving (6, 15).
      Point p = (Point) call(calc, "scale", new Point(2, 5), 3);
      assertEquals(6, p.getX());
      assertEquals(15, p.getY());

      // Instance methods are reached through the long handle that newInstance returns, passed as
      // accumulate's first argument: 10 + 5 + 7 = 22, while an instance from the no-argument
      // newInstance starts at 0, so adding 1 gives 1.
      long handle = (Long) call(calc, "newInstance", 10);
      call(calc, "accumulate", handle, 5);
      assertEquals(22, call(calc, "accumulate", handle, 7));
      assertEquals(1, call(calc, "accumulate", call(calc, "newInstance"), 1));

      // the exception the method throws in the database reaches the proxy's caller
      InvocationTargetException e =
        assertThrows(InvocationTargetException.class, () -> call(calc, "check", -1));
      // Reflection wraps what the proxy threw, so the IOException from the database call is the
      // cause of the InvocationTargetException.
      assertTrue(e.getCause() instanceof IOException, e.getCause().toString());
      // a method the database lacks fails the call instead of being its result
      assertThrows(NoSuchMethodException.class,
                   () -> Client.invoke(c, "demo.Calc", "none", new Class[0], new Object[0]));
    }
  }

  @Test
  void allMethodsSchemaAndDeclaredNames() throws Exception
  {
    // The spec names the proxy class after the colon and its interface after #; the assertions
    // below check that the proxy implements client.CalcItf.
    String out = publish("-java=demo.Calc@SCOTT:client.CalcProxy#client.CalcItf",
                         "-proxyopts=allmethods");
    assertEquals(0, m_status[0], out);
    Class<?> proxy = compile(Client.class, Calc.class).loadClass("client.CalcProxy");
    assertEquals("client.CalcItf", proxy.getInterfaces()[0].getName());
    try (Connection c = connect()) {
      Object calc = proxy.getConstructor(Connection.class).newInstance(c);
      // inherited from java.lang.Object, called on the instance in the database
      Object text = call(calc, "toString", call(calc, "newInstance", 4));
      assertTrue(((String) text).startsWith("demo.Calc@"), (String) text);
    }
  }

  @Test
  void overloadsThatTheStyleMakesAlikeGetDistinctNames() throws Exception
  {
    // the style (read for -j2j) maps BigDecimal to String: f(BigDecimal) needs a name besides f
    // and fB, which are taken
    Files.writeString(new File(m_out, "money.properties").toPath(), J2JTest.STYLE);
    // Publishing -j2j and -java in one run lets the Amounts proxy see the style's
    // BigDecimal-to-String mapping, and loading client.Amounts only succeeds if its overloads
    // compile with distinct signatures.
    String out = publish("-j2j=demo.Account", "-java=demo.Amounts", "-package=client",
                         "-style=" + m_out + "/money");
    assertEquals(0, m_status[0], out);
    compile(Client.class, Amounts.class).loadClass("client.Amounts");
  }

  @Test
  void unknownClassIsReported() throws Exception
  {
    String out = publish("-java=demo.NoSuchClass");
    assertEquals(1, m_status[0], out);
    assertTrue(out.contains("demo.NoSuchClass"), out);
    // An empty output directory shows that a failed lookup writes no file at all.
    assertEquals(0, m_out.list().length);
  }

  @Test
  void remoteObjectsEvaluateInTheDatabase() throws Exception
  {
    try (Connection c = connect()) {
      // RClass and getMethod take the shape of java.lang.reflect, but invoke returns an RObject
      // describing the call rather than its result; evaluate runs it on the connection and returns
      // 5.
      RObject add = RClass.forName(c, "demo.Calc")
        .getMethod("add", new Class[] {int.class, int.class}).invoke(null, new Object[] {2, 3});
      assertEquals(5, add.evaluate());

      // a new instance as the receiver, and a failing call whose exception is its value
      RObject calc = new RObject(c, "demo.Calc", "Calc", "I", new Object[] {10}, null, false);
      RObject acc = new RObject(c, "demo.Calc", "accumulate", "I", new Object[] {5}, calc, false);
      RObject none = new RObject(c, "demo.Calc", "none", "", new Object[0], null, false);
      // An RObject built from an array evaluates each element and returns their results in order.
      // A failing element puts its exception in its slot instead of stopping the rest, while
      // evaluating that element alone throws.
      Object[] results = (Object[]) new RObject(c, new RObject[] {acc, none}).evaluate();
      assertEquals(15, results[0]);
      assertTrue(results[1] instanceof NoSuchMethodException, String.valueOf(results[1]));
      assertThrows(InvocationTargetException.class, () -> none.evaluate());
    }
  }

  @Test
  void serverPrintsTheReflectionText()
  {
    // The printed format has a class line, then methods as name(parameters)result and constructors
    // with no result; accumulate, which the proxy calls through a handle, carries a leading *, and
    // scale does not.
    String text = MainTest.printed(() -> Server.main(new String[] {"demo.Calc"}));
    assertTrue(text.contains("class demo.Calc\n"), text);
    assertTrue(text.contains("\n*accumulate(int)int\n"), text);
    assertTrue(text.contains("\nscale(demo.Point,int)demo.Point\n"), text);
    assertTrue(text.contains("\nCalc(int)\n"), text);
  }
}

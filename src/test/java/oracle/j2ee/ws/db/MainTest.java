package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.publish.JavaOptions;
import org.junit.jupiter.api.Test;

class MainTest
{
  /** Runs the program as a user does and returns what it printed; status goes to status[0]. */
  static String run(int[] status, String... args)
  {
    // A lambda cannot assign a local variable, so the status goes out through the one-element
    // array.
    return printed(() -> status[0] = Main.run(args));
  }

  /** What the code given printed while it ran. */
  static String printed(Runnable code)
  {
    // System.out is global, so it is restored in finally. Otherwise a throwing run would leave all
    // later output captured.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush is on so that println output reaches buf before it is read.
    System.setOut(new PrintStream(buf, true));
    try {
      code.run();
    }
    finally {
      System.setOut(out);
    }
    return buf.toString();
  }

  @Test
  void versionPrintsTheVersionText()
  {
    int[] status = new int[1];
    String out = run(status, "-version");
    assertTrue(out.contains(JPubMessages.version()), out);
    assertEquals(0, status[0]);
  }

  @Test
  void unknownOptionPrintsUsageAndFails()
  {
    int[] status = new int[1];
    String out = run(status, "-nosuchoption");
    assertTrue(out.contains("-nosuchoption"), out);
    assertTrue(out.contains(JPubMessages.invocation()), out);
    // An unknown option gives only the usage text, not a "missing" or "not found" error.
    assertFalse(out.contains("missing") || out.contains("not found"), out);
    assertEquals(1, status[0]);
  }

  @Test
  void optionsKeepTheValuesGiven() throws Exception
  {
    int[] status = new int[1];
    // -transitive is not accepted and is reported like an unknown option.
    String out = run(status, "-transitive");
    assertTrue(out.contains("-transitive") && out.contains(JPubMessages.invocation()), out);
    // values that no job reads yet: the unit's case decides it, and -wsdl keeps its own list
    JavaOptions opts = new JavaOptions(new String[] {"-viewcacheexpire=2D", "-proxywsdl=p.wsdl",
                                                     "-wsdl=a.wsdl", "-wsdl=b.wsdl"}, new JPubMessages());
    // The unit letter decides the scale: "2D" is 2 days, 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms.
    assertEquals(2L * 24 * 60 * 60 * 1000, opts.getViewCacheExpire());
    // Repeated -wsdl values are joined with commas in the order they were given.
    assertEquals("a.wsdl,b.wsdl", opts.getWsdl());
    assertEquals("p.wsdl", opts.getProxyWsdl());
  }
}

package oracle.j2ee.ws.db.genproxy;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;

/**
 ****************************************************************************
 * Resolves Java classes in the database from the text that SYS.SQLJUTL2.REFLECT
 * and REFLECT2 (reflect.Server.reflect) return for them.
 ****************************************************************************/
public class DbResolver extends Resolver
{
  private AbstractMessages m_mesg;

  // ==========================================================================
  public DbResolver(AbstractMessages mesg, Options options)
  {
    super(options);
    m_mesg = mesg;
  } // DbResolver (AbstractMessages, Options)

  /**
   * Adds the classes that text describes, each under its name without schema or declared
   * names; a class described again replaces the earlier one. The server's error blocks are
   * reported, except those that only echo the request and its queries.
   */
  public void addResolution(String text)
  {
    // The text is split on "\n" only.
    String[] lines = text.split("\n");
    SClass sc = null;
    String ctorName = null;
    // Lines before the first class header, and empty lines, are skipped. Each member line belongs
    // to the latest header.
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if (line.startsWith("begin_error"))
      {
        String error = line.substring("begin_error".length()).trim();
        // Lines up to end_error join into one message with single spaces: "begin_error Foo" then
        // "bar" gives "Foo bar". A block without end_error runs to the end of the text.
        for (i++; i < lines.length && !lines[i].equals("end_error"); i++)
          error = (error + " " + lines[i]).trim();
        if (!error.startsWith("reflect(") && !error.startsWith("executing:") &&
            !error.startsWith("skipped class"))
          m_mesg.printError("ERROR: " + error);
      }
      else if (line.startsWith("class ") || line.startsWith("interface "))
      {
        // "class a.b.C" gives "a.b.C".
        String name = line.substring(line.indexOf(' ') + 1);
        sc = new SClass(this, name, line.startsWith("interface "));
        // the server names constructors by the text after the last '.' of the requested name
        ctorName = name.substring(name.lastIndexOf('.') + 1);
        // Registered before its members are read; the following lines fill in this same object.
        putClass(sc.getName(), sc);
      }
      else if (sc == null || line.length() == 0)
        continue;
      else if (line.startsWith("extends "))
        sc.setSuperclass(line.substring("extends ".length()));
      else if (line.startsWith("implements "))
        sc.setInterfaces(line.substring("implements ".length()));
      else if (line.startsWith(ctorName + "("))
        sc.addConstructor(new SConstructor(line));
      else
        sc.addMethod(new SMethod(line));
    }
  } // addResolution (String)
} // DbResolver

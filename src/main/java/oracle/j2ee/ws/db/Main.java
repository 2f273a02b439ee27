package oracle.j2ee.ws.db;

import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.j2ee.ws.db.publish.JavaOptions;
import oracle.j2ee.ws.db.publish.Publisher;
import oracle.j2ee.ws.db.publish.StyleMapFactory;

/**
 * The program's start: parses the options and runs the jobs they select.
 */
public class Main
{
  public static void main(String[] args)
  {
    System.exit(run(args));
  }

  /**
   * Runs the program once; returns its exit status, 0 on success and 1 after an error.
   */
  public static int run(String[] args)
  {
    StyleMapFactory.initStaticVariables();
    JavaOptions.initStaticVariables();
    Publisher.initStaticVariables();

    JPubMessages jm = new JPubMessages(new OutputStreamMessages(System.out));
    Messages.setMessages(jm);
    try {
      JavaOptions opts = new JavaOptions(args, jm);
      if (opts.isFatal())
        return args.length == 0 ? 0 : 1;
      StyleMapFactory.initStaticVariables(opts);
      return 0;
    }
    catch (JPubException e) {
      jm.printError(e.getMessage());
      return 1;
    }
  }
}

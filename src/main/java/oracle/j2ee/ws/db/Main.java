package oracle.j2ee.ws.db;

import java.sql.Connection;

import oracle.j2ee.ws.db.genproxy.GenProxy;
import oracle.j2ee.ws.db.j2j.AbstractSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.J2JRewriter;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.j2ee.ws.db.publish.AbstractMethodWriter;
import oracle.j2ee.ws.db.publish.InputParser;
import oracle.j2ee.ws.db.publish.JavaOptions;
import oracle.j2ee.ws.db.publish.JavaPublisher;
import oracle.j2ee.ws.db.publish.PlsqlMethodWriter;
import oracle.j2ee.ws.db.publish.Publisher;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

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
    JavaPublisher.initStaticVariables();
    AbstractMethodWriter.initStaticVariables();
    PlsqlMethodWriter.initStaticVariables();
    AbstractSqlMethodRewriter.initStaticVariables();

    // Every message goes through here; the count tells whether publishing reported an error.
    final int[] messages = {0};
    JPubMessages jm = new JPubMessages(new OutputStreamMessages(System.out) {
      @Override
      public void printError(String err) {
        messages[0]++;
        super.printError(err);
      }
    });
    Messages.setMessages(jm);
    try {
      JavaOptions opts = new JavaOptions(args, jm);
      if (opts.isFatal())
        return args.length == 0 ? 0 : 1;
      StyleMapFactory.initStaticVariables(opts);
      boolean proxies = opts.getJavaClasses() != null || opts.getProxyClasses() != null ||
        opts.getProxyClassesAtServer() != null || opts.getProxyWsdl() != null;
      if (opts.getJ2JClasses() != null) {
        opts.processStyle(null);
        new J2JRewriter(opts, null, jm).generate();
      }
      if (isEmpty(opts.getTypes()) && isEmpty(opts.getSql()) &&
          isEmpty(opts.getSqlStatements()) && opts.getInputfile() == null && !proxies)
        return 0;

      Connection conn = Konnection.connect(opts);
      if (conn == null)
        return 1;
      try {
        SqlReflector reflector = new SqlReflector(conn, opts, jm);
        opts.getTypeMap(reflector);
        JavaPublisher publisher = new JavaPublisher(opts, reflector, jm);
        InputParser parser = new InputParser(publisher, null);
        parser.parse(opts.getTypes());
        parser.parse(opts.getSql());
        parser.parse(opts.getSqlStatements());
        if (opts.getInputfile() != null)
          parser.parseFile(opts.getInputfile());

        int before = messages[0];
        String[] files = publisher.publish(false);
        boolean failed = messages[0] > before;
        for (int i = 0; i < files.length; i++)
          jm.printError(files[i]);
        String[] kept = publisher.getUnOverwrittenFiles();
        for (int i = 0; kept != null && i < kept.length; i++)
          jm.printError(kept[i] + " (user file kept)");
        if (proxies) {
          // generateProxy lists the files it wrote: one message that reports no error
          before = messages[0] + 1;
          GenProxy g = new GenProxy(opts, reflector, jm);
          g.generateProxy();
          g.loadProxy();
          failed |= messages[0] > before;
        }
        return failed ? 1 : 0;
      }
      finally {
        Konnection.close();
      }
    }
    catch (Exception e) {
      jm.printError(e.getMessage() == null ? e.toString() : e.getMessage());
      return 1;
    }
  }

  private static boolean isEmpty(String declarations)
  {
    return declarations == null || declarations.trim().equals("");
  }
}

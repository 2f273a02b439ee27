package oracle.j2ee.ws.db;

import java.sql.Connection;

import oracle.j2ee.ws.db.j2j.AbstractSqlMethodRewriter;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.j2ee.ws.db.publish.AbstractMethodWriter;
import oracle.j2ee.ws.db.publish.InputParser;
import oracle.j2ee.ws.db.publish.JavaOptions;
import oracle.j2ee.ws.db.publish.JavaPublisher;
import oracle.j2ee.ws.db.publish.MethodFilter;
import oracle.j2ee.ws.db.publish.MethodTypeFilter;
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
        // -typemaplog's notice that no log is needed tells of no error
        if (!err.equals(JPubMessages.noPlsqlTypes()))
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
      if (isEmpty(opts.getTypes()) && isEmpty(opts.getSql()) &&
          isEmpty(opts.getSqlStatements()) && opts.getInputfile() == null)
        return 0;

      Connection conn = Konnection.connect(opts);
      if (conn == null)
        return 1;
      try {
        SqlReflector reflector = new SqlReflector(conn, opts, jm);
        opts.getTypeMap(reflector);
        if (opts.getFilterTypes() != null)
          Publisher.addMethodFilter(methodTypeFilter(opts.getFilterTypes(), opts.getFilterModes()));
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

  /**
   * -filtertypes=.CURSOR,+.CLOB rejects the methods that use a type named (see MethodTypeFilter),
   * or accepts them after "+"; the later name wins. -filtermodes=in,out,inout,return,any gives
   * each name the parameter mode it applies to (default any).
   */
  private static MethodTypeFilter methodTypeFilter(String types, String modes)
  {
    String[] names = types.split(",");
    String[] modeNames = modes == null ? new String[0] : modes.split(",");
    boolean[] accept = new boolean[names.length];
    int[] modeCodes = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      accept[i] = names[i].trim().startsWith("+");
      names[i] = names[i].trim().substring(accept[i] ? 1 : 0);
      String mode = i < modeNames.length ? modeNames[i].trim().toLowerCase() : "any";
      modeCodes[i] = mode.equals("in") ? MethodFilter.PARAM_IN : mode.equals("out")
        ? MethodFilter.PARAM_OUT : mode.equals("inout") ? MethodFilter.PARAM_INOUT
        : mode.equals("return") ? MethodFilter.PARAM_RETURN : MethodFilter.PARAM_ANY;
    }
    return new MethodTypeFilter(names, accept, modeCodes, Boolean.TRUE);
  }

  private static boolean isEmpty(String declarations)
  {
    return declarations == null || declarations.trim().equals("");
  }
}

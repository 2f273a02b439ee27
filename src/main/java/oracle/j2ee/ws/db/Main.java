/*
 * Runs the whole program. It first resets the static state of the publishing classes. It then
 * wraps every message in a sink that counts errors, parses the options, and runs the -j2j
 * rewriting. Unless the view cache is offline, it connects when publishing or refreshing, then
 * runs the view cache command. Next it publishes the declared types, SQL and input file, generates
 * proxies, and finally translates and compiles. The exit status comes from the error counter read
 * around publishing and proxy generation, and from the compiler's status. The connection held by
 * Konnection is closed on every path once the reflector stage has started.
 */
package oracle.j2ee.ws.db;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.j2ee.ws.db.genproxy.GenProxy;
import oracle.j2ee.ws.db.j2j.AbstractSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.J2JRewriter;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.j2ee.ws.db.mesg.Progress;
import oracle.j2ee.ws.db.mesg.ProgressObserver;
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
import sqlj.Translator;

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
    // These classes keep static state, so each call of run resets it before parsing;
    // StyleMapFactory gets its options-dependent setup later, once the options exist.
    StyleMapFactory.initStaticVariables();
    JavaOptions.initStaticVariables();
    Publisher.initStaticVariables();
    JavaPublisher.initStaticVariables();
    AbstractMethodWriter.initStaticVariables();
    PlsqlMethodWriter.initStaticVariables();
    AbstractSqlMethodRewriter.initStaticVariables();
    Options.m_dir = Options.m_dashd = Options.m_sqlDir = null;

    // Every message goes through here, to standard output or the -errors file; the count of
    // errors and exceptions tells whether publishing reported an error. Notes such as the
    // scripts written and the output of loading them are no errors.
    final int[] errors = {0};
    // One-element arrays let the anonymous sink update the counter and swap its target; out[0]
    // starts as standard output and is replaced only after the options are parsed.
    final AbstractMessages[] out = {new OutputStreamMessages(System.out)};
    JPubMessages jm = new JPubMessages(new AbstractMessages() {
      // A message counts as an error when it starts with J2T- or OWS- or contains ERROR, minus the
      // one exempt notice; everything is still printed.
      @Override
      public void printError(String err) {
        // nor is -typemaplog's notice that no log is needed
        if ((err.startsWith("J2T-") || err.startsWith("OWS-") || err.contains("ERROR")) &&
            !err.equals(JPubMessages.noPlsqlTypes()))
          errors[0]++;
        out[0].printError(err);
      }
      @Override
      public void handleException(Exception ex) {
        errors[0]++;
        out[0].handleException(ex);
      }
    });
    Messages.setMessages(jm);
    try {
      JavaOptions opts = new JavaOptions(args, jm);
      // A fatal parse ends the run: status 0 when no arguments were given at all, 1 otherwise.
      if (opts.isFatal())
        return args.length == 0 ? 0 : 1;
      StyleMapFactory.initStaticVariables(opts);
      // From here on messages go to the -errors file; anything printed earlier has already gone to
      // standard output.
      if (opts.getErrFname() != null)
        out[0] = new OutputStreamMessages(opts.getErrFname());
      // The progress lines bypass the sink and always go to standard output, even under -errors.
      if (opts.reportProgress())
        jm.addProgressObserver(new ProgressObserver() {
          @Override
          public void observe(int processed, int total, int state, String subject) {
            System.out.println(state == Progress.STARTED ? "publishing " + subject :
                               "published " + subject + " (" + processed + " of " + total + ")");
          }
        });
      // Any of the four proxy options makes this a publishing run, even with no declarations.
      boolean proxies = opts.getJavaClasses() != null || opts.getProxyClasses() != null ||
        opts.getProxyClassesAtServer() != null || opts.getProxyWsdl() != null;
      // The -j2j rewriting runs before any connection and without a reflector, whether or not
      // anything is published.
      if (opts.getJ2JClasses() != null) {
        opts.processStyle(null);
        new J2JRewriter(opts, null, jm).generate();
      }
      boolean publishing = proxies || !(isEmpty(opts.getTypes()) && isEmpty(opts.getSql()) &&
                             isEmpty(opts.getSqlStatements()) && opts.getInputfile() == null);

      // -viewcache=offline publishes from the view cache's files alone.
      Connection conn = null;
      // A null connection has already been reported by Konnection.connect, so only the status is
      // returned.
      if (!opts.isViewCacheOffline() &&
          (publishing || opts.isViewCacheCommand(Options.COMMAND_REFRESH))) {
        conn = Konnection.connect(opts);
        if (conn == null)
          return 1;
      }
      try {
        // The reflector is built even with a null connection, for offline view-cache runs and for
        // runs that only compile.
        SqlReflector reflector = new SqlReflector(conn, opts, jm);
        reflector.getViewCache().runCommand(jm);
        // Without publishing, only the command-line sources are compiled; the generated list is
        // empty.
        if (!publishing)
          return compile(opts, new String[0], jm) ? 0 : 1;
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

        // The counter is read before and after publish, and failed is fixed before the file names
        // are echoed through printError, so those echoed lines can never count as errors.
        int before = errors[0];
        String[] files = publisher.publish(false);
        boolean failed = errors[0] > before;
        for (int i = 0; i < files.length; i++)
          jm.printError(files[i]);
        String[] kept = publisher.getUnOverwrittenFiles();
        for (int i = 0; kept != null && i < kept.length; i++)
          jm.printError(kept[i] + " (user file kept)");
        if (proxies) {
          // The baseline is taken again so that only errors from proxy generation and loading add
          // to failed.
          before = errors[0];
          GenProxy g = new GenProxy(opts, reflector, jm);
          g.generateProxy();
          g.loadProxy();
          failed |= errors[0] > before;
        }
        // A failure skips compilation entirely through the short-circuit and gives status 1.
        return failed || !compile(opts, files, jm) ? 1 : 0;
      }
      finally {
        // Runs on the early return for compile-only runs too, so the static connection is always
        // released.
        Konnection.close();
      }
    }
    catch (Exception e) {
      // Some exceptions carry no message, so toString is reported instead.
      jm.printError(e.getMessage() == null ? e.toString() : e.getMessage());
      return 1;
    }
  }

  /**
   * Translates the .sqlj files and compiles the .java files named on the command line and after
   * -sqlj, and, under -compile=true or notranslate, the generated ones; -compile=false translates
   * only. Returns false after an error.
   */
  private static boolean compile(JavaOptions opts, String[] generated, JPubMessages jm)
    throws IOException, InterruptedException
  {
    Vector sqlj = new Vector(), sources = new Vector(), javacArgs = new Vector();
    String dir = Options.getDir(), d = Options.getD(), executable = opts.getCompilerExecutable();
    String classpath = System.getProperty("java.class.path");
    Vector args = opts.sqljArgs();
    for (int i = 0; i < args.size(); i++) {
      // value is the text after the first '='; with no '=', indexOf gives -1 and value is the
      // whole argument.
      String arg = (String) args.elementAt(i), value = arg.substring(arg.indexOf('=') + 1);
      // The order of tests matters: -C-classpath= must be matched before the general -C case.
      // Example: -C-g passes -g, and -C-source=8 passes -source then 8; -deprecation passes
      // unchanged.
      if (arg.equals("-sqlj"))
        continue;
      else if (arg.endsWith(".sqlj"))
        sqlj.addElement(arg);
      else if (arg.endsWith(".java"))
        sources.addElement(arg);
      else if (arg.startsWith("-C-classpath="))
        classpath = value;
      else if (arg.startsWith("-dir="))
        dir = value;
      else if (arg.startsWith("-d="))
        d = value;
      else if (arg.startsWith("-compiler-executable="))
        executable = value;
      else if (arg.startsWith("-C") || arg.equals("-deprecation"))
        // -C options go to the compiler without the -C, an =value as their next argument.
        javacArgs.addAll(Arrays.asList(arg.substring(arg.startsWith("-C") ? 2 : 0).split("=", 2)));
      else {
        // Any other argument aborts before anything is translated or compiled.
        jm.printError(jm.badOption(arg));
        return false;
      }
    }
    // Generated .java files join the sources only under -compile=true or notranslate; other
    // generated files are never compiled.
    for (int i = 0; (opts.doCompile() || opts.noTranslate()) && i < generated.length; i++)
      if (generated[i].endsWith(".java"))
        sources.addElement(generated[i]);
    // Each .sqlj file is translated into dir and the path of the produced file is compiled. Under
    // notranslate, .sqlj files are neither translated nor compiled.
    for (int i = 0; !opts.noTranslate() && i < sqlj.size(); i++) {
      try {
        sources.addElement(Translator.translate(new File((String) sqlj.elementAt(i)), dir)
                           .getPath());
      }
      catch (IOException e) {
        jm.printError(e.getMessage());
        return false;
      }
    }
    // Translation alone counts as success when compiling is off or nothing is left to compile.
    if (opts.noCompile() || sources.isEmpty())
      return true;

    Vector command = new Vector();
    // The output directory is created first, so the compiler can write into it.
    if (d != null) {
      new File(d).mkdirs();
      command.addAll(Arrays.asList(new String[] {"-d", d}));
    }
    // The class path defaults to this JVM's own unless -C-classpath= was given.
    command.addAll(Arrays.asList(new String[] {"-classpath", classpath}));
    command.addAll(javacArgs);
    command.addAll(sources);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int status;
    // "javac" means the in-process system compiler, which is null when the JVM has no compiler.
    if (executable.equals("javac")) {
      JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      if (javac == null) {
        jm.printError("no Java compiler: run the program with a JDK, or name one with -compiler-executable");
        return false;
      }
      status = javac.run(null, output, output, (String[]) command.toArray(new String[0]));
    }
    else {
      // Any other value is run as an external process with stderr merged into stdout. Its output
      // is read fully before waitFor so the child cannot block on a full pipe.
      command.insertElementAt(executable, 0);
      Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
      p.getInputStream().transferTo(output);
      status = p.waitFor();
    }
    // Each non-empty output line is reported, but the result depends on the exit status alone.
    String[] lines = output.toString().split("\\R");
    for (int i = 0; i < lines.length; i++)
      if (lines[i].length() > 0)
        jm.printError(lines[i]);
    return status == 0;
  }

  /**
   * -filtertypes=.CURSOR,+.CLOB rejects the methods that use a type named (see MethodTypeFilter),
   * or accepts them after "+"; the later name wins. -filtermodes=in,out,inout,return,any gives
   * each name the parameter mode it applies to (default any).
   */
  private static MethodTypeFilter methodTypeFilter(String types, String modes)
  {
    // Example: -filtertypes=.CURSOR,+.CLOB with -filtermodes=out gives names .CURSOR and .CLOB,
    // accept false and true, and modes PARAM_OUT and PARAM_ANY. Modes pair with names by position;
    // a missing or unknown word means any.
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
    // A null or all-whitespace declaration list counts as empty.
    return declarations == null || declarations.trim().equals("");
  }
}

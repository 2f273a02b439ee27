package oracle.j2ee.ws.db.genproxy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.util.Util;

/**
 * This class is to write output files that contain java proxy classes and
 * wrapper PL/SQL procedures
 */
public class WriteFile
{

  // Input Options
  private String m_dir;           // where to write Java class files
  /**
   * Only used to create the directory in getFiles; the SQL file names below are opened exactly as
   * configured and are not placed under this directory.
   */
  private String m_sqlDir;        // where to write SQL or PL/SQL script files

  private String m_plsqlFile;     // the name of the output file to include
                                  // the generated PL/SQL procedures that
                                  // invoke Web Services

  private String m_plsqlPackage;  // the name of the PL/SQL package that will
                                  // hold the procedures

  private String m_plsqlDropperFile; // the name of the output file to include
                                     // the PL/SQL statements that will
                                     // drop the wrapper procedures

  private String m_plsqlGrantFile; // the name of the output SQL file to
                                   // include statements that grant the
                                   // required Java permissions, as a DBA

  private String m_plsqlRevokeFile; // the name of the output SQL file to
                                    // include statements that revoke the
                                    // Java permissions, assuming they were
                                    // previously granted

  private String m_user = "<user>"; // the user name

  // Use user-configured options if specified
  private String m_sysuser = "";
  private String m_syspassword = "";

  private String m_endpointHost;
  private String m_endpointPort;

  // Message
  private AbstractMessages m_mesg;

  private GenProxy m_genProxy;
  private Options m_options;

  private Vector m_filesWritten;

  // These vars hold the generated output during processing, for writing
  // after all files have been processed.
  private String[] m_theFiles;

  private StringBuffer m_sqlDecl;
  private StringBuffer m_sqlDrop;
  private StringBuffer m_plsqlDecl;
  private StringBuffer m_plsqlBody;

  /**
   * constructor
   */
  public WriteFile(GenProxy genProxy, Options options,
    AbstractMessages mesg)
  {
    // The two directories come from static Options accessors; every other setting comes from the
    // options instance passed in.
    m_dir = Options.getDir();
    m_sqlDir = Options.getSqlDir();

    m_plsqlFile     = options.getPlsqlWrapperFile();
    m_plsqlPackage  = options.getPlsqlWrapperPackage();
    m_plsqlDropperFile = options.getPlsqlDropperFile();

    // These settings replace the defaults only when non-empty. An empty or null grant, revoke or
    // endpoint option leaves the field null, and an empty user leaves the "<user>" placeholder.
    if (options.getPlsqlGrantFile() != null &&
        options.getPlsqlGrantFile().length() > 0) {
      m_plsqlGrantFile = options.getPlsqlGrantFile();
    }
 
   if (options.getPlsqlRevokeFile() != null &&
        options.getPlsqlRevokeFile().length() > 0) {
      m_plsqlRevokeFile = options.getPlsqlRevokeFile();
    }
 
    if (options.getUser() != null &&
        options.getUser().length() > 0) {
      m_user = options.getUser();
    }

    if (options.getEndpointHost() != null &&
        options.getEndpointHost().length() > 0) {
      m_endpointHost = options.getEndpointHost();
    }

    if (options.getEndpointPort() != null &&
        options.getEndpointPort().length() > 0) {
      m_endpointPort = options.getEndpointPort();
    }

    m_mesg = mesg;
    m_filesWritten = new Vector();

    // Fragments are collected here across calls to writeSql and writePlsql and written once, as
    // whole scripts, by getFiles.
    m_sqlDecl = new StringBuffer();
    m_sqlDrop = new StringBuffer();
    m_plsqlDecl = new StringBuffer();
    m_plsqlBody = new StringBuffer();

    // Use user-configured options if specified
    m_sysuser = options.getSysUser();
    m_syspassword = options.getSysPassword();

    m_genProxy = genProxy;
    m_options = options;
  }

  /**
   * Write a given Java class
   */
  public void writeJavaFile(String javaClass, StringBuffer content,
    String outputDir, 
    String pakkage, // command line parameter for package generation or empty
    boolean overwrite)
  {

    String javaDir = ".";
    String javaFile = "";

    // The file takes the simple class name, and the package becomes subdirectories. With package
    // "a.srv", class MyWebService and dir "out", the file is "out/a/srv/MyWebService.java" when
    // '/' is the separator.
    String baseJavaClass = Util.getClassName(javaClass);
    // We should NOT do: javaClass.replace('.', File.separatorChar);
    // javaClass here is a fully qualified class name, e.g.
    // "a.srv.MyWebService" and not a system path name, so we should only
    // replace for the classes in the package.
    String classPackage = Util.getPackage(pakkage, javaClass).replace(
      '.', File.separatorChar);
 
    if (classPackage != null && !classPackage.equals("")) {
      classPackage += File.separator;
    }

    // An explicit outputDir takes precedence over the -dir option; with neither, files go under
    // the current directory ".".
    if (outputDir != null && !outputDir.equals("")) {
      javaDir = outputDir;

    } else if (m_dir != null) {
      javaDir = m_dir;
    }

    // Ensure a trailing separator so the package path and the class name can simply be appended.
    if (!javaDir.endsWith(File.separator)) {
      javaDir += File.separator;
    }

    // Append any classPackage to the pre-built javaDir if there was one
    if (classPackage != null && !classPackage.equals("")) {
      javaDir += classPackage;
    }

    javaFile = javaDir + baseJavaClass + ".java";

    try {
      if (javaDir != null && !javaDir.equals("")) {
        File outDir = new File(javaDir);
        // Creates any missing package subdirectories too; a failure is reported by the catch below
        // and the file is skipped.
        if (!outDir.exists() && !outDir.mkdirs()) {
          throw new IOException("Unable to create directory " + javaDir);
        }
      }

      File f = new File(javaFile);
      // An existing file is refused only when overwrite is false and no -dir was given; with -dir
      // set, existing files are replaced.
      if (f.exists() && !overwrite && m_dir == null) {
        throw new IOException(
          "File " + javaFile + " not generated. Please specify -dir or "
          + "-proxyopts=overwrite, or remove that file");
      }
      // The FileOutputStream below truncates an existing file, so the result of this call does not
      // matter.
      f.createNewFile();
      PrintStream ps = new PrintStream(
        new BufferedOutputStream(new FileOutputStream(f)));
      // PrintStream does not throw on write errors; only failures to open the file reach the
      // catch.
      ps.println(content);
      ps.close();
      // A file is listed only after it was opened and written; on error a message is printed and
      // generation continues.
      m_filesWritten.addElement(javaFile);

    } catch (IOException exn) {
      m_mesg.printError("ERROR: error writing "+javaFile+": "+exn.getMessage());
    }
  }

  /**
   * We will collect the SQL statements and write them later
   */
  public void writeSql(StringBuffer decl, StringBuffer drop)
  {
    // Null fragments are ignored; non-null ones are appended in call order, which becomes their
    // order in the script.
    if (decl != null) {
      m_sqlDecl.append(decl);
    }
    if (drop != null) {
      m_sqlDrop.append(drop);
    }
  }

  /**
   * We will collect the PL/SQL statements and write them later
   */
  public void writePlsql(StringBuffer decl, StringBuffer body)
  {
    if (decl != null) {
      m_plsqlDecl.append(decl);
    }
    if (body != null) {
      m_plsqlBody.append(body);
    }
  }

  /**
   * This returns a String[] of the generated files.
   * Note that because it is possible that Java classes are generated
   * as and when required during the bean reflection, and that the PL/SQL
   * wrapper procedure generation only occurs for Web Service methods,
   * and that the PL/SQL bodies need to be bundled up and written
   * out in a particular order as a complete package, then we write those
   * SQL files here. (We store all the generated declarations and bodies
   * in private string buffers.)
   */
  public String[] getFiles()
  {
    // The list is built once and cached. Call this only after all Java files and SQL fragments are
    // produced: later files are not listed, and the PL/SQL buffers are released below.
    if (m_theFiles == null) {

      // The SQL scripts are written only when at least one PL/SQL declaration was collected; SQL
      // type fragments alone produce no file.
      if (m_plsqlDecl != null && m_plsqlDecl.length() > 0) {
    
        String plsqlDir = null;

        if (m_sqlDir != null) {
          plsqlDir = m_sqlDir;
          if (!plsqlDir.endsWith(File.separator)) {
            plsqlDir += File.separator;
          }
        }

        // We have procedures to write

        String plsqlFile = m_plsqlFile;
        String plsqlDropperFile = m_plsqlDropperFile;

        try {

          if (plsqlDir != null) {
            File outDir = new File(plsqlDir);
            // isDirectory rather than exists, so a plain file with this name also leads to mkdirs
            // and then to the error.
            if (!outDir.isDirectory() && !outDir.mkdirs()) {
              throw new IOException("Unable to create directory " + plsqlDir);
            }
          }

          File f = new File(plsqlFile);
          PrintStream ps = new PrintStream(
            new BufferedOutputStream(new FileOutputStream(f)));
    
          // Order matters: the SQL types come first because the package may use them, and the
          // package specification must precede its body.
          ps.println("-- SQL types assisting the procedures that invoke webserviecs");
          ps.println(m_sqlDecl);

          ps.println("-- PL/SQL procedures that invoke webserviecs");
          ps.println("CREATE OR REPLACE PACKAGE " + m_plsqlPackage + " AS");
          ps.println(m_plsqlDecl);
          ps.println("END " + m_plsqlPackage + ";");
          // In SQL*Plus "/" runs the preceding CREATE statement and SHOW ERRORS lists its
          // compilation errors.
          ps.println("/");
          ps.println("SHOW ERRORS\n");
          ps.println("CREATE OR REPLACE PACKAGE BODY " + m_plsqlPackage + " IS");
          ps.println(m_plsqlBody);
          ps.println("END " + m_plsqlPackage + ";");
          ps.println("/");
          ps.println("SHOW ERRORS\n");
          ps.println("EXIT;\n");
          ps.close();

          m_filesWritten.addElement(plsqlFile);

          // The dropper script removes the helper objects first, then the package. If writing the
          // first script failed, this one is not attempted.
          f = new File(plsqlDropperFile);
          ps = new PrintStream(
            new BufferedOutputStream(new FileOutputStream(f)));
          ps.println("-- Drop the PL/SQL procedures that invoke webserviecs");
          ps.println(m_sqlDrop);
          ps.println("DROP PACKAGE " + m_plsqlPackage + ";");
          ps.println("EXIT;\n");
          ps.close();
    
          m_filesWritten.addElement(plsqlDropperFile);

        } catch (IOException exn) {
          m_mesg.printError("ERROR: error writing "+plsqlFile
            + " or " + plsqlDropperFile + ": "+exn);
        }
        // The declaration and body buffers are released whether or not writing succeeded, so later
        // writePlsql calls must not occur.
        m_sqlDecl = null;
        m_plsqlDecl = null;
        m_plsqlBody = null;

        // Grant and revoke scripts are written only in JAX-RPC or SOAP mode; with a null GenProxy
        // they are never written.
        if (m_genProxy != null && 
            (m_genProxy.modeJaxrpc() || m_genProxy.modeSoap()) ) {

          String plsqlGrantFile = m_plsqlGrantFile;
          String plsqlRevokeFile = m_plsqlRevokeFile;

          try {

            // File containing the user grants
            File f = new File(plsqlGrantFile);
            PrintStream ps = new PrintStream(
              new BufferedOutputStream(new FileOutputStream(f)));

            ps.println("-- Run this script as SYSDBA to grant permissions for "+
              m_user.toUpperCase() + " to run the PL/SQL wrapper procedures");
            // The CONN line uses the configured sys user and password exactly as given.
            ps.println("CONN "+m_sysuser+"/"+m_syspassword+" AS SYSDBA");
            ps.println(grantScript("\n"));
            ps.println("/");
            ps.println("EXIT;\n");
            ps.close();

            m_filesWritten.addElement(plsqlGrantFile);

            // File containing the user revocations
            String revoke =
              "dbms_java.revoke_permission('" + m_user.toUpperCase() + "', ";
            f = new File(plsqlRevokeFile);
            ps = new PrintStream(
              new BufferedOutputStream(new FileOutputStream(f)));
            ps.println("-- Run this script as SYSDBA to revoke the permissions granted to "+
              m_user.toUpperCase());
            ps.println("BEGIN");
            ps.println(
              revoke +
              "'SYS:java.lang.RuntimePermission', 'accessClassInPackage.sun.util.calendar', '' );");
            ps.println(
              revoke +
              "'SYS:java.lang.RuntimePermission', 'getClassLoader', '' );");
            ps.println(
              revoke +
              "'SYS:java.lang.RuntimePermission', 'shutdownHooks', '' );");
            ps.println(
              revoke +
              "'SYS:java.lang.RuntimePermission', 'setFactory', '' );");
            ps.println(
              revoke +
              "'SYS:java.lang.RuntimePermission', 'createClassLoader', '' );");
            ps.println(
              revoke +
              "'SYS:java.net.SocketPermission', '*', 'connect,resolve' );");
            ps.println(
              revoke +
              "'SYS:java.util.PropertyPermission', '*', 'read,write' );");
            ps.println(
              revoke +
              "'SYS:java.util.logging.LoggingPermission', 'control', '' );");
            ps.println("END;");
            ps.println("/");
            ps.println("EXIT;\n");
            ps.close();

            m_filesWritten.addElement(plsqlRevokeFile);

          } catch (IOException exn) {
            m_mesg.printError("ERROR: error writing "+plsqlGrantFile
              + " or " + plsqlRevokeFile + ": "+exn);
          }
        }
      }

      // At this point we are done gathering the files
      m_theFiles = new String[m_filesWritten.size()];
      m_filesWritten.copyInto(m_theFiles);
    }

    return m_theFiles;
  }

  /**
   * Print a string representation of all the files that were
   * generated, separated by a newline.
   */
  public String printFileList()
  {
    String[] fl = getFiles();

    if (fl.length > 0) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < fl.length; i++) {
        sb.append(fl[i]);
        if (i < (fl.length - 1)) {
          sb.append("\n");
        }
      }
      return sb.toString();

    } else {
      // An empty list yields this message, never an empty string.
      return "No files written";
    }
  }

  /**
   * For DBAs to grant all the Permissions to a schema to run
   * Java code within an Oracle server database.
   * This is only for the typical runtime permissions that a
   * schema needs when using the generated proxy -
   * other runtime permissions, such as for file read/write would
   * need additional permission grants.
   */
  String grantScript(String separator)
  {
    // The separator goes before BEGIN and after each statement. The result ends with "END;" and no
    // "/"; the caller adds it.
    String grant =
      "dbms_java.grant_permission('" + m_user.toUpperCase() + "', ";
    return separator +
           "BEGIN" + separator +
           grant + "'SYS:java.lang.RuntimePermission', 'accessClassInPackage.sun.util.calendar', '' );"+
            separator +
           grant + "'SYS:java.lang.RuntimePermission', 'getClassLoader', '' );" +
            separator +
           grant + "'SYS:java.lang.RuntimePermission', 'shutdownHooks', '' );" +
            separator +
           grant + "'SYS:java.lang.RuntimePermission', 'setFactory', '' );" +
            separator +
           grant + "'SYS:java.lang.RuntimePermission', 'createClassLoader', '' );" +
            separator +
           grant + "'SYS:java.net.SocketPermission', '*', 'connect,resolve' );" +
            separator +
           grant + "'SYS:java.util.PropertyPermission', '*', 'read,write' );" +
            separator +
           grant + "'SYS:java.util.logging.LoggingPermission', 'control', '' );" +
            separator +
           "END;";
  }

  Options getOptions() {
    return m_options;
  }
}

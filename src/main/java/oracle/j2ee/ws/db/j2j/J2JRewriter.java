package oracle.j2ee.ws.db.j2j;

import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.genproxy.WriteFile;
import oracle.j2ee.ws.db.javarefl.JavaArrayClass;
import oracle.j2ee.ws.db.javarefl.JavaClass;
import oracle.j2ee.ws.db.javarefl.JavaClassFactory;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.publish.ConnectionWriterFactory;
import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Util;

/**
 * The main class for J2J generation. Create a J2JRewriter to do the Class gen
 * and method writing.
 */
public class J2JRewriter
{
  private Options m_options;

  private Messages m_mesg;

  /** Output Java and SQL code to files. */
  private WriteFile m_writer;

  private J2JParamMethodRewriter m_methodRewriter;

  private JavaMethodWriter m_methodWriter;

  private ConnectionWriter m_connectionWriter;

  /** Hashtable of target types actually generated (so far) */
  private Hashtable m_generated;

  /** JavaClassFactory for reflecting on Java classes */
  private JavaClassFactory m_javaClassFactory;


  /**
   * Name of the generated instance field that holds the wrapped object.
   */
  public static final String VALUE = "m_instance";

  /**
   * Constructor.
   */
  public J2JRewriter(Options options, SqlReflector reflector, Messages amessages)
  {
    m_options = options;
    m_mesg = amessages;
    // With a null GenProxy, this writer never produces grant or revoke scripts.
    m_writer = new WriteFile(null, m_options, m_mesg);

    // Initialize Hashtable of classes generated so far
    m_generated = new Hashtable();

    // Initialize for reflecting on Java classes
    m_javaClassFactory = new JavaClassFactory(m_mesg);

    m_methodRewriter = new J2JParamMethodRewriter(m_options, reflector, m_mesg);

    m_connectionWriter = ConnectionWriterFactory.getJdbcConnectionWriter(options);
    m_methodWriter = new JavaMethodWriter(m_connectionWriter, m_options, m_mesg);
  }

  /**
  *
  * Generate the requested J2J classes, if any, and print the list of
  * written files.
  *
  * @return the names of the written files
  * @throws JPubException if anything goes wrong
  */
  public String[] generate()
  throws JPubException
  {
    // Generate source for the named classes.
    String[] classNames = m_options.getJ2JClasses();
    // Every requested class is reflected before any class is generated.
    JavaClass[] javaClasses = new JavaClass[classNames.length];
    for (int i = 0; i < classNames.length; i++) {
      javaClasses[i] = m_javaClassFactory.newInstance(classNames[i]);
    }

    for (int i = 0; i < javaClasses.length; i++) {
      generate(javaClasses[i], true, true);
    }

    // getFiles caches its list, so it must come after all generation.
    String[] files = m_writer.getFiles();
    String fileList = "";
    for (int i=0; i<files.length; i++) {
      fileList =  fileList + files[i] + "\n";
    }

    // Each file name is followed by a newline, and the list goes through the error message
    // channel.
    m_mesg.printError(fileList);

    return files;
  }

  /**
   * Generate one output Java class file.
   *
   * @param javaClass The Java class to generate.
   * @param generateMe Force source file generation.
   * @param generateIntf Also generate the target interface, if any.
   * @return true if a style was applied to any of its methods.
   */
  boolean generate(JavaClass javaClass,
                   boolean generateMe,
                   boolean generateIntf)
  {

    // m_generated maps each class name to whether a style was applied. It is set to FALSE before
    // generating, so a recursive request for a class still in progress returns false instead of
    // looping.
    if (javaClass == null)
      return false;

    // Load the base class (the component of [][][] if this is an array)
    if (javaClass instanceof JavaArrayClass)
      javaClass = ((JavaArrayClass)javaClass).getBase();

    // Check whether this class has already been generated. If yes,
    // it is already known what happened before.
    if (m_generated.get(javaClass.getName()) != null)
      return ((Boolean)m_generated.get(javaClass.getName())).booleanValue();

    // Mark this class as beginning to be generated
    m_generated.put(javaClass.getName(), Boolean.FALSE);

    // Record whether any component was changed
    boolean changed = false;

    // Buffer containing the text of the generated class
    StringBuffer cb = new StringBuffer();

    // Buffer containing the definition of the interface
    StringBuffer ib = new StringBuffer();

    // Is the connection object used in this class?
    boolean needConn = false;

    // Emit package
    emitPackage(cb,javaClass.getTargetName(m_options.getPackage()));

    // Emit class
    cb.append(
      "public class "
      + Util.getClassName(javaClass.getTargetName(m_options.getPackage())));

    // Emit name of interface implemented by this class
    if (javaClass.getTargetInterface() != null && generateIntf) {
      // The target interface is built in ib, but only when generateIntf is set.
      cb.append(" implements " + javaClass.getTargetInterface());
      emitPackage(ib, javaClass.getTargetInterface());
      ib.append("public interface "
	      + Util.getClassName(javaClass.getTargetInterface()) + "\n");
    }

    // Emit name of interface implemented by all J2J classes, if this is
    // applicable. Written in the implements class.
    String subclassInterface =
      StyleMapFactory.getSubclassStyleMap().getSubclassInterface();

    // A comma is used when a target interface already started the implements clause.
    if (subclassInterface != null) {
      cb.append(
        javaClass.getTargetInterface() != null && generateIntf
        ? ", "
        : " implements ");

      cb.append(subclassInterface);
    }
    cb.append("\n");


    // Get all methods that we want to write out.
    JavaMethod[] sc = javaClass.getDeclaredConstructors();
    JavaMethod[] sm = javaClass.getDeclaredMethods();

    // Open class body
    cb.append("{\n");

    // Write the constructor
    String lastTerm = javaClass.getTargetName(m_options.getPackage());
    // Reduce the target name to its last segment for the constructor: "a.b.C" gives "C".
    if (lastTerm.indexOf(".") > -1)
      lastTerm = lastTerm.substring(lastTerm.lastIndexOf(".")+1);

    cb.append(
      "   public " + lastTerm +
      "(" +  javaClass.getName() + " _instance) \n");
    // The assigned field must match VALUE, which is declared at the end of the class.
    cb.append("   { m_instance = _instance; } \n");

    if (generateIntf)
      ib.append("{\n");


    // Write out all the constructor methods.
    if (sc.length > 0) {
      for (int i = 0; i < sc.length; i++) {

        JavaMethod newSC = m_methodRewriter.rewrite(sc[i], this, generateMe);

        // Once any constructor or method had a style applied, changed stays true.
        if (!changed)
          changed = newSC.styleApplied();

        m_methodWriter.userMethodDeclaration(
                                           newSC,
                                           cb,
                                           ib,
                                           javaClass.getTargetName(m_options.getPackage()),
	                                   generateIntf,
                                           false);
      }
    }

    // Write out all the methods
    if (sm.length > 0) {

      // Static methods, and all methods of a static class, are invoked through the class name
      // instead of the wrapped instance.
      String caller = "m_instance";
      if (Modifier.isStatic(javaClass.getModifiers()))
        caller = javaClass.getName();

      for (int i = 0; i < sm.length; i++) {

        JavaMethod newSM = m_methodRewriter.rewrite(sm[i], this, generateMe);

        m_methodWriter.userMethodDeclaration(
                               newSM,
                               cb,
                               ib,
                               sm[i].isStatic() ? javaClass.getName() : caller,
	                       generateIntf,
                               false);

        if (!changed)
          changed = newSM.styleApplied();
      }
    }

    if (sm.length == 0 && sc.length == 0) {
      cb.append("   // No publishable methods in class\n");
    }

    // A style entry used so far that needs a connection asks for the connection members.
    Vector used = StyleMapFactory.getSubclassStyleMap().usedEntries();
    for (int i = 0; used != null && i < used.size(); i++)
      needConn |= ((StyleMapEntry) used.elementAt(i)).needConnection();

    // CONNECTION AND MISCELLANEOUS FIELD AND METHOD DECLARATION
    if ((m_options.getGenConn() == Options.ALWAYS)
          || (m_options.getGenConn()==Options.ENABLED && needConn)) {

      // Constructor taking a connection
      cb.append(
        " public " + lastTerm
        + "(java.sql.Connection conn)\n");
      cb.append("   { m_conn = conn; }\n\n");

      // Default constructor, unless the class has one without parameters
      boolean noArgs = false;
      for (int i = 0; i < sc.length; i++)
        noArgs |= sc[i].getParamTypeNames().length == 0;
      if (!noArgs) {
        cb.append(
          " public " + lastTerm
          + "() throws java.sql.SQLException\n");
        cb.append("   {} \n\n");
      }

      // Default accessors:
      cb.append("   public void _setConnection(java.sql.Connection conn)\n");
      cb.append("   { m_conn = conn; }\n\n");

      cb.append("   protected java.sql.Connection _connection()\n");
      cb.append("   { return m_conn; }\n\n");

      cb.append(
        "   public void _close(boolean closeJdbcConnection)"+
	" throws java.sql.SQLException\n");
      // The JDBC connection is closed only when the caller asks for it.
      cb.append("   { if (closeJdbcConnection) m_conn.close(); }\n");

      cb.append("   private java.sql.Connection m_conn;\n\n");
    }

    // Instance Field to hold the delegating java class
    cb.append("   public " +
              javaClass.getName() +
	      " " + VALUE + "; \n");

    cb.append("}\n");

    if (generateIntf)
      ib.append("}\n");

    // Write generated class if anything changed or generation is forced
    if (changed || generateMe)
      {

        // Always overwritten; with a null outputDir the -dir option or "." decides the location.
        m_writer.writeJavaFile(
                       javaClass.getTargetName(m_options.getPackage()),
                       cb,
                       null,
                       m_options.getPackage(), true);

        if (javaClass.getTargetInterface() != null && generateIntf)
          m_writer.writeJavaFile(
                       javaClass.getTargetInterface(),
                       ib,
                       null,
                       m_options.getPackage(), true);
      }

    // Replaces the FALSE placeholder with the final result for later lookups.
    m_generated.put(javaClass.getName(), new Boolean(changed));
      return changed;
  }

  /**
   * Emits the package declaration, taken from the -package option if set,
   * otherwise derived from the given class name.
   */
  private void emitPackage(StringBuffer cb, String className) {

    // A non-null -package wins even when empty, and then no package line is written. Only a null
    // option derives the package from the class name.
    if (m_options.getPackage() != null)  {

      // Command line package name has precedence
      if (!(m_options.getPackage()).equals(""))
        cb.append("package "+m_options.getPackage()+";\n");
    }
    else {
      // Derive package name from fully-qualified class name
      String pak = Util.getPackage(className);

      // There is a non-empty package, so use it
      if (pak != null && !pak.equals(""))
        cb.append("package "+pak+";\n");
    }
    cb.append("\n");

  }

}

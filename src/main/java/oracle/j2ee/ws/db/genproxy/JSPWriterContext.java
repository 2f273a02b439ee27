/*
 * Accumulates the generated text for one proxy in separate buffers: SQL type declarations and
 * drops, PL/SQL spec and body, Java code, and table-function and table-graph SQL. It also keeps
 * shared registries, such as declared and forward-declared SQL types keyed by SQL type name, Java
 * names mapped to JSPClass, method signatures and parameter mappings. The main constructor seeds
 * the PL/SQL spec and body with helper procedures chosen by the SOAP or JAX-RPC mode. Their call
 * specs use %package% and %generatedName% placeholders that setPackage and setGeneratedName later
 * resolve in the body. The copy constructor keeps the settings but starts with fresh buffers and
 * registries.
 */
package oracle.j2ee.ws.db.genproxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

public class JSPWriterContext
{

  /**
   * Longest identifier getPlsqlIdentifier lets through; longer names are cut to MAX_PLSQL_ID minus
   * PLSQL_ID_SUFFIX_WIDTH characters before the numeric suffix.
   */
  public static final int MAX_PLSQL_ID = 30;
  private static final int PLSQL_ID_SUFFIX_WIDTH= 4;

  //--------------------------------
  // JSPWriterContext
  //--------------------------------
  /**
   * JSPWriterContext encapsulates information about, and passed between,
   * the various writer classes during the generation of a proxy. 
   */
  public JSPWriterContext(
    SqlReflector reflector,
    Resolver resolver, 
    GenProxy genProxy,
    String suffix,
    boolean genJavaClient, 
    AbstractMessages mesg)
  {
    // Keeps one buffer per generated artifact; getSqlCode and getPlsqlCode later copy them out.
    m_sqlDecl = new StringBuffer();
    m_sqlDrop = new StringBuffer();
    m_plsqlDecl = new StringBuffer();
    m_plsqlBody = new StringBuffer();
    m_javaCode = new StringBuffer();

    m_tabfunDecl = new StringBuffer();
    m_tabfunBody = new StringBuffer();
    m_tabfunDrop = new StringBuffer();

    m_tabGraphDecl = new StringBuffer();
    m_tabGraphBody = new StringBuffer();
    m_tabGraphDrop = new StringBuffer();

    m_resolver = resolver;
    m_genProxy = genProxy;
    m_suffix = suffix;
    m_reflector = reflector;
    m_mesg = mesg;
    m_declared = new Hashtable();

    m_genJavaClient = genJavaClient;
    // These placeholders are written into the seeded PL/SQL body, and setGeneratedName and
    // setPackage replace them later.
    m_generatedName = "%generatedName%";
    m_package = "%package%";

    // SOAP mode alone exposes setEndpoint, both SOAP and JAX-RPC get setHttpProxy and
    // setSystemProperty, and JAX-RPC alone adds setProperty.
    if (m_genProxy.modeSoap())
    {
      // Open up an operation to override the endpoint.
      m_plsqlDecl.append("   PROCEDURE setEndpoint(endpoint VARCHAR2);\n");
      m_plsqlBody.append("   PROCEDURE setEndpoint(endpoint VARCHAR2)\n");
      m_plsqlBody.append("   as language java\n");
      // m_package still holds the placeholder here, so the call spec reads
      // %package%.%generatedName% plus the suffix until the setters resolve it.
      m_plsqlBody.append(" name '" + (m_package==null||m_package.equals("") ? "":m_package+".") + 
        m_generatedName + m_suffix + ".setEndpoint(java.lang.String)';\n"); 
    }
    if (m_genProxy.modeSoap() || m_genProxy.modeJaxrpc())
    {
      m_plsqlDecl.append("   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER);\n");
      m_plsqlBody.append("   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER)\n");
      m_plsqlBody.append("   as language java\n");
      m_plsqlBody.append(" name '" + (m_package==null||m_package.equals("") ? "":m_package+".") + 
        m_generatedName + m_suffix + ".setHttpProxy(java.lang.String, java.lang.Integer)';\n"); 

      m_plsqlDecl.append("   PROCEDURE setSystemProperty(key VARCHAR2, value VARCHAR2);\n");
      m_plsqlBody.append("   PROCEDURE setSystemProperty(key VARCHAR2, value VARCHAR2)\n");
      m_plsqlBody.append("   as language java\n");
      m_plsqlBody.append(" name '" + (m_package==null||m_package.equals("") ? "":m_package+".") + 
        m_generatedName + m_suffix + ".setSystemProperty(java.lang.String, java.lang.String)';\n"); 
    }
    if (m_genProxy.modeJaxrpc())
    {
      // Open up an operation to override jax:rpc session properties.
      m_plsqlDecl.append("   PROCEDURE setProperty (key VARCHAR2, value VARCHAR2);\n");
      m_plsqlBody.append("   PROCEDURE setProperty (key VARCHAR2, value VARCHAR2)\n");
      m_plsqlBody.append("   as language java\n");
      m_plsqlBody.append(" name '" + (m_package==null||m_package.equals("") ? "":m_package+".") + 
        m_generatedName + m_suffix + ".setProperty(java.lang.String, java.lang.String)';\n"); 
    }
  } // JSPWriterContext

  //-------------------------------------------------------------
  // JSPWriterContext (copy constructor)
  //-------------------------------------------------------------
  public JSPWriterContext(JSPWriterContext context)
  {
    // Shares settings and collaborators with the source but starts with empty output buffers and
    // registries, a zero identifier counter and genJavaClient not yet determined; the
    // mode-dependent procedures are not seeded again.
    m_resolver = context.m_resolver;
    m_genProxy = context.m_genProxy;
    m_generatedName = context.m_generatedName;
    m_suffix = context.m_suffix;
    m_package = context.m_package;
    m_implClass = context.m_implClass;
    m_mesg = context.m_mesg;
    m_genJavaClient = context.m_genJavaClient;
    m_reflector = context.m_reflector;

    m_sqlDecl = new StringBuffer();
    m_sqlDrop = new StringBuffer();
    m_plsqlDecl = new StringBuffer();
    m_plsqlBody = new StringBuffer();
    m_javaCode = new StringBuffer();

    m_declared = new Hashtable();

    m_tabfunDecl = new StringBuffer();
    m_tabfunBody = new StringBuffer();
    m_tabfunDrop = new StringBuffer();

    m_tabGraphDecl = new StringBuffer();
    m_tabGraphBody = new StringBuffer();
    m_tabGraphDrop = new StringBuffer();
  } // JSPWriterContext

  public void setPackage(String pack)
  {
    m_package = pack;
    // pack becomes the replacement text: com.acme gives com.acme., while null or empty removes the
    // prefix entirely.
    if (pack != null && pack.length() != 0)
      pack += ".";
    else
      pack = "";

    // Resolve forward  "%package%.bla" references to our actual package.
    int i = -1;
    // Only m_plsqlBody is rewritten, and only the placeholders present now; each pass searches
    // again from the start until none remain.
    while (m_plsqlBody != null && 
           (i = m_plsqlBody.toString().indexOf("%package%.")) > -1)
    {
      m_plsqlBody = m_plsqlBody.replace(i, 
        i + "%package%.".length(), pack);
    }
  } // setPackage()

  public void setImplClass(SClass implClass)
  {
    m_implClass = implClass;
  } // setImplClass()

  public void setGeneratedName(String generatedName)
  {
    m_generatedName = generatedName;

    // Resolve forward  "%generatedName%" references to our actual generated name.
    int i = -1;
    // Same forward resolution as setPackage; text appended after this call keeps any placeholder
    // it contains.
    while (m_plsqlBody != null && 
           (i = m_plsqlBody.toString().indexOf("%generatedName%")) > -1)
    {
      m_plsqlBody = m_plsqlBody.replace(i, 
        i + "%generatedName%".length(), m_generatedName);
    }
  } // setGeneratedName()

  public StringBuffer getJavaCode()
  {
    return m_javaCode;
  } // getJavaCode()

  public void getSqlCode(StringBuffer decl, StringBuffer drop)
  {
    // Table-graph SQL follows the ordinary type declarations and drops, and the table-function
    // buffers and the table-graph body are not included.
    decl.append(m_sqlDecl);
    decl.append(m_tabGraphDecl);

    drop.append(m_sqlDrop);
    drop.append(m_tabGraphDrop);
  } // getSqlCode()

  public void getPlsqlCode(StringBuffer decl, StringBuffer body)
  {
    // Appends the spec and body to the caller's buffers and leaves this context's buffers as they
    // are.
    decl.append(getPlsqlDecl());
    body.append(getPlsqlBody());
  } // getPlsqlCode()

  public StringBuffer getPlsqlBody()
  {
    return m_plsqlBody;
  } // getPlsqlBody()

  public StringBuffer getPlsqlDecl()
  {
    return m_plsqlDecl;
  } // getPlsqlDecl()

  public StringBuffer getSqlDecl()
  {
    return m_sqlDecl;
  }  // getSqlDecl()

  public StringBuffer getSqlDrop()
  {
    return m_sqlDrop;
  }  // getSqlDrop()

  public void appendSqlDecl(StringBuffer sqlDecl)
  {
    m_sqlDecl.append(sqlDecl);
  } // appendSqlDecl()

  public void appendSqlDrop(StringBuffer sqlDrop)
  {
    m_sqlDrop.append(sqlDrop);
  } // appendSqlDrop()

  public void appendPlsqlDecl(StringBuffer plsqlDecl)
  {
    m_plsqlDecl.append(plsqlDecl);
  } // appendPlsqlDecl()

  public void appendPlsqlBody(StringBuffer plsqlBody)
  {
    m_plsqlBody.append(plsqlBody);
  } // appendPlsqlBody()

  public void appendJavaCode(StringBuffer javaCode)
  {
    m_javaCode.append(javaCode);
  } // appendJavaCode()

  public void prependJavaCode(StringBuffer javaCode)
  {
    // Inserts at the start, ahead of all Java code collected so far.
    m_javaCode.insert(0, javaCode.toString());
  } // prependJavaCode()

  public void prependJavaCode(String javaCode)
  {
    m_javaCode.insert(0, javaCode);
  } // prependJavaCode()


  public void appendSqlDecl(String sqlDecl)
  {
    m_sqlDecl.append(sqlDecl);
  } // appendSqlDecl()

  public void appendSqlDrop(String sqlDrop)
  {
    m_sqlDrop.append(sqlDrop);
  } // appendSqlDrop()

  public void appendPlsqlDecl(String plsqlDecl)
  {
    m_plsqlDecl.append(plsqlDecl);
  } // appendPlsqlDecl()

  public void appendPlsqlBody(String plsqlBody)
  {
    m_plsqlBody.append(plsqlBody);
  } // appendPlsqlBody()

  public void appendJavaCode(String javaCode)
  {
    m_javaCode.append(javaCode);
  } // appendJavaCode()

  public void appendTabGraphDecl(String t)
  {
    m_tabGraphDecl.append(t);
  } // appendTabGraphDecl()

  public void appendTabGraphDecl(StringBuffer t)
  {
    m_tabGraphDecl.append(t);
  } // appendTabGraphDecl()

  public StringBuffer getTabGraphDecl()
  {
    return m_tabGraphDecl;
  } // getTabGraphDecl()

  public void appendTabGraphDrop(String t)
  {
    m_tabGraphDrop.append(t);
  } // appendTabGraphDrop()

  public void appendTabGraphDrop(StringBuffer t)
  {
    m_tabGraphDrop.append(t);
  } // appendTabGraphDrop()

  public StringBuffer getTabGraphDrop()
  {
    return m_tabGraphDrop;
  } // getTabGraphDrop()


  public void appendTabfunDecl(String t)
  {
    m_tabfunDecl.append(t);
  } // appendTabfunDecl()

  public void appendTabfunDecl(StringBuffer t)
  {
    m_tabfunDecl.append(t);
  } // appendTabfunDecl()

  public StringBuffer getTabfunDecl()
  {
    return m_tabfunDecl;
  } // getTabfunDecl()


  public void appendTabfunBody(String t)
  {
    m_tabfunBody.append(t);
  } // appendTabfunBody()

  public void appendTabfunBody(StringBuffer t)
  {
    m_tabfunBody.append(t);
  } // appendTabfunBody()

  public StringBuffer getTabfunBody()
  {
    return m_tabfunBody;
  } // getTabfunBody()

  public void appendTabfunDrop(String t)
  {
    m_tabfunDrop.append(t);
  } // appendTabfunDrop()

  public void appendTabfunDrop(StringBuffer t)
  {
    m_tabfunDrop.append(t);
  } // appendTabfunDrop()

  public StringBuffer getTabfunDrop()
  {
    return m_tabfunDrop;
  } // getTabfunDrop()


  public void markDeclared(JSPClass cls)
  {
    // Keyed by SQL type name, so two classes with the same SQL name count as one declaration.
    m_declared.put(cls.getSqlTypeName(), cls);
  } // markDeclared()

  public boolean isDeclared(JSPClass cls)
  {
    // Builtin classes count as declared without any lookup.
    return (cls.isBuiltin() || m_declared.get(cls.getSqlTypeName()) != null);
  } // isDeclared()

  public GenProxy getGenProxy()
  {
    return m_genProxy;
  } // getGenProxy()

  public String getGeneratedName()
  {
    return m_generatedName;
  } // getGeneratedName()

  public String getSuffix()
  {
    return m_suffix;
  } // getSuffix()

  public String getPackage()
  {
    return m_package;
  } // getPackage()

  public SClass getImplClass()
  {
    return m_implClass;
  } // getImplClass()

  public Resolver getResolver()
  {
    return m_resolver;
  } // getResolver()

  public SqlReflector getReflector()
  {
    return m_reflector;
  } // getReflector()

  public Options getOptions()
  {
    // Options are read through the reflector on every call rather than stored here.
    return m_reflector.getOptions();
  } // getOptions()

  public AbstractMessages getMessages()
  {
    return m_mesg;
  } // getMessages()

  public boolean genJavaClient()
  {
    // The first call fixes the answer: if the impl class has a declName the result becomes true;
    // otherwise a true flag gives the impl class its own name as declName. Calling before
    // setImplClass locks in the constructor flag.
    if (m_genJavaClientDetermined == false && m_implClass != null)
    {
      if (m_implClass.getDeclName() != null)
        m_genJavaClient = true;
      else if (m_genJavaClient)
        m_implClass.setDeclName(m_implClass.getName());
    }
    m_genJavaClientDetermined = true;
    return m_genJavaClient;
  } // genJavaClient()

  public void putJava2JSPClass(String javaName, JSPClass cls)
  {
    // A later put for the same Java name replaces the earlier class.
    m_java2JSPClass.put(javaName, cls);
  } // putJava2JSPClass()

  public JSPClass getJava2JSPClass(String javaName)
  {
    return (JSPClass)m_java2JSPClass.get(javaName);
  } // getJava2JSPClass()

  public void removeJava2JSPClass(String javaName)
  {
    m_java2JSPClass.remove(javaName);
  } // removeJava2JSPClass()

  public Hashtable getJava2JSPClass()
  {
    // Returns the live table, so callers' changes affect this context.
    return m_java2JSPClass;
  } // getJava2JSPClass()


  public boolean isDeclaredIncomplete(JSPClass cls)
  {
    // Kept apart from m_declared, so a forward-declared type still reads as undeclared in
    // isDeclared.
    return (m_isDeclaredIncomplete.get(cls.getSqlTypeName()) != null);
  } // isDeclaredIncomplete()

  public void setDeclaredIncomplete(JSPClass cls)
  {
    m_isDeclaredIncomplete.put(cls.getSqlTypeName(), Boolean.TRUE);
  } // setDeclaredIncomplete()

  public String getMethodSig(String sig)
  {
    return (String)m_methods.get(sig);
  } // getMethodSig()

  public void putMethodSig(String sig, String methodName)
  {
    // A later name for the same signature replaces the earlier one.
    m_methods.put(sig, methodName);
  } // putMethodSig()

  public void addOSParamInMapping(JSPClass javaType, String name)
  {
    // Only the first registration of a name stores its type; later ones with the same name, even
    // with another type, are ignored.
    if (m_osParamInMappingHash.get(name) == null)
      m_osParamInMapping.addElement(javaType);
    m_osParamInMappingHash.put(name, Boolean.TRUE);
  } // addOSParamInMapping()

  public void addOSParamOutMapping(JSPClass javaType, String name)
  {
    // Same first-wins rule as the IN mappings.
    if (m_osParamOutMappingHash.get(name) == null)
      m_osParamOutMapping.addElement(javaType);
    m_osParamOutMappingHash.put(name, Boolean.TRUE);
  } // addOSParamOutMapping()

  // The registered parameter mappings, in registration order.
  public Enumeration getOSParamInMappings()
  {
    return m_osParamInMapping.elements();
  } // getOSParamInMappings()
  public Enumeration getOSParamOutMappings()
  {
    return m_osParamOutMapping.elements();
  } // getOSParamOutMappings()

  // Suffix a number if necessary to get unique PLSQL identifier.
  String getPlsqlIdentifier(String name)
  {
    if (name == null)
      return null;

    // Trim leading underscores.
    while (name.startsWith("_"))
      {
      name = name.substring(1);
      }

    // A 35-character name, for example, keeps its first 26 characters and gets _0, giving 28
    // characters, and each truncation advances the counter. Names of 30 or fewer characters come
    // back unchanged apart from leading underscores, and an all-underscore name becomes empty.
    if (name.length() > MAX_PLSQL_ID)
    {
      name = name.substring(0, MAX_PLSQL_ID - PLSQL_ID_SUFFIX_WIDTH) + "_" + 
        m_plsqlIdentifierCount++;
    }
    return name;
  } // getPlsqlIdentifier()

  /**
   * Lookup from Java class name to JSPClass, exposed whole through getJava2JSPClass().
   */
  private Hashtable m_java2JSPClass = new Hashtable(); // Java2JSPClass mapping.
  private AbstractMessages m_mesg;
  private boolean m_genJavaClient;
  /**
   * Set by the first genJavaClient call, after which genJavaClient no longer changes
   * m_genJavaClient.
   */
  private boolean m_genJavaClientDetermined = false;
  private SClass m_implClass;
  private SqlReflector m_reflector;

  private Hashtable m_isDeclaredIncomplete = new Hashtable();

  /**
   * Maps SQL type names to the JSPClass of each fully declared type.
   */
  private Hashtable m_declared;
  /**
   * Maps method signatures to generated method names.
   */
  private Hashtable m_methods = new Hashtable();
  private StringBuffer m_sqlDecl;
  private StringBuffer m_plsqlDecl;
  private StringBuffer m_plsqlBody;

  // SQL printout for supporting m_tabGraph stored procedures.
  private StringBuffer m_tabGraphDecl;
  private StringBuffer m_tabGraphBody;
  private StringBuffer m_tabGraphDrop;

  // SQL printout for table functions.
  private StringBuffer m_tabfunDecl;
  private StringBuffer m_tabfunBody;
  private StringBuffer m_tabfunDrop;

  private StringBuffer m_sqlDrop;
  private StringBuffer m_javaCode;
  private Resolver m_resolver;
  private GenProxy m_genProxy;
  /**
   * Both start as placeholders in the main constructor and are replaced through setGeneratedName
   * and setPackage.
   */
  private String m_generatedName;
  private String m_suffix;
  private String m_package;

  // Registry of parameter mappings; each name is recorded once.
  private Hashtable m_osParamInMappingHash = new Hashtable();
  private Vector    m_osParamInMapping = new Vector();
  private Hashtable m_osParamOutMappingHash = new Hashtable();
  private Vector    m_osParamOutMapping = new Vector();

  // Counter suffixed to truncated PLSQL identifiers to keep them unique.
  private int m_plsqlIdentifierCount = 0;
  
} // JSPWriterContext

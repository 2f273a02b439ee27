/*
 * Generates the source of a Java class that wraps the methods of an implementation class or
 * web-service port so they can be called from PL/SQL, together with matching SQL types and PL/SQL
 * declarations. The constructor copies names and settings from a JSPWriterContext and then runs
 * generatePlsql, generateSql and generateJSPHelpers in that order. All three append text to
 * buffers held by that shared context, and callers read the finished text through getJavaCode,
 * getSqlCode and getPlsqlCode. generatePlsql picks the class layout from the WSDL location, the
 * JAX-RPC flag and the single, multiple or static mode. It then emits one or more wrappers per
 * eligible method, followed by connection handling and any instance-handle code.
 */
package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlPackageType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Util;

public class PlsqlProxy
{

  /**
   * All generation happens in this constructor, so the context buffers already hold the complete
   * output by the time the object exists. No later call is needed before the getters are used.
   */
  public PlsqlProxy(AbstractMessages mesg, String plsqlWrapperPackage, boolean overwrite,
                    SqlReflector reflector, Options options, JSPWriterContext context) throws ClassNotFoundException, SQLException
  {
    m_plsqlWrapperPackage = plsqlWrapperPackage;
    m_mesg = mesg;

    m_context = context;

    // The four client-side names are copied into fields so that generatePlsql can null out
    // individual ones when a same-named source file already exists. This leaves the implementation
    // class itself unchanged.
    m_javaClientDeclName = m_context.getImplClass().getDeclName();
    m_javaClientDeclInterface = m_context.getImplClass().getDeclInterface();
    m_javaClientUseName = m_context.getImplClass().getUseName();
    m_javaClientUseInterface =m_context.getImplClass().getUseInterface();
    m_genJavaClient = m_context.genJavaClient();
    m_overwrite = overwrite;
    // m_genProxy supplies every switch that generatePlsql branches on: the WSDL location, the
    // JAX-RPC, SOAP, single, multiple and static modes, the endpoint, the HTTP proxy and the array
    // mode.
    m_genProxy = m_context.getGenProxy();

    m_reflector = reflector;

    m_context.getImplClass().getDeclaredMethods();

    m_reflector = reflector;
    m_options = options;

    // The order matters. generatePlsql opens the class body with "{" and emits the wrappers. The
    // SQL types and the JSP helpers are appended inside that body, and only then is the closing
    // brace added. Anything appended after it would land outside the class. The returned
    // SqlPackageType is not kept here.
    generatePlsql();
    generateSql();
    generateJSPHelpers();

    m_context.appendJavaCode("}\n"); // finish

  }

  /**
   * Returns the context's accumulated Java source, including the closing brace appended by the
   * constructor.
   */
  public StringBuffer getJavaCode() throws SQLException
  {
    return m_context.getJavaCode();
  }

  /**
   * Fills the caller's buffers with the SQL type declarations and the matching drop statements
   * that generateSql produced through the context.
   */
  public void getSqlCode(StringBuffer sqlDecl, StringBuffer sqlDrop) throws SQLException
  {
    m_context.getSqlCode(sqlDecl, sqlDrop);
  }

  /**
   * Fills the caller's buffers with the PL/SQL package spec text and the body text. In multiple
   * mode these include the new/release call specs.
   */
  public void getPlsqlCode(StringBuffer decl, StringBuffer body) throws SQLException
  {
    m_context.getPlsqlCode(decl, body);
  }
  

  
  /**
   * Builds the class text and returns a SqlPackageType for the PL/SQL wrapper package only when a
   * Java client is requested. It returns null otherwise, and also returns null when an existing
   * file blocks the client wrapper. methodsV collects every non-null Method returned by
   * printMethod so the package type lists exactly the wrappers that were written.
   */
  private SqlPackageType generatePlsql() throws SQLException
  {
      Vector methodsV = new Vector();
      Method tmpMethod = null;
      // A package set on the context takes precedence, and an empty string there suppresses the
      // package statement entirely. Only when no package is set is one derived from the generated
      // name by Util.getPackage.
      if (m_context.getPackage() == null) {
          String pakkage = Util.getPackage(m_context.getGeneratedName());
          if (pakkage != null && !pakkage.equals("")) {
              m_context.appendJavaCode("package " + pakkage + ";\n");
          }
      }
      else {
          if (!m_context.getPackage().equals("")) {
              m_context.appendJavaCode("package " + m_context.getPackage() + ";\n");
          }
      }
      // The Stub import is needed only by the JAX-RPC layout, which requires both a WSDL location
      // and JAX-RPC mode.
      if (m_genProxy.getWsdlLocation()!=null && m_genProxy.modeJaxrpc()) 
      {
        m_context.appendJavaCode("import javax.xml.rpc.Stub;\n");
        m_context.appendJavaCode("\n");
      }
      // The class name is Util.getClassName applied to the generated name with the context suffix
      // appended. The multiple-mode call specs below must reference this same name.
      m_context.appendJavaCode("public class " + Util.getClassName(m_context.getGeneratedName() + m_context.getSuffix()) + "\n");
      m_context.appendJavaCode("{\n");
      // Both WSDL branches leave the init() header open. The branches below use the same two
      // conditions in the same order, so init() is closed by the branch that opened it. Without a
      // WSDL location, neither release() nor init() is emitted.
      if (m_genProxy.getWsdlLocation()!=null && m_genProxy.modeJaxrpc()) {
        m_context.appendJavaCode("   public static void release()\n");
        m_context.appendJavaCode("   {\n");
        m_context.appendJavaCode("      m_endpoint = null;\n");
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   private static void init() throws java.rmi.RemoteException\n");
        m_context.appendJavaCode("   {\n");
      }
      else if (m_genProxy.getWsdlLocation()!=null) {
        m_context.appendJavaCode("   public static void release()\n");
        m_context.appendJavaCode("   {\n");
        m_context.appendJavaCode("      m_service = null;\n");
        m_context.appendJavaCode("      m_port = null;\n");
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   private static void init()\n");
        m_context.appendJavaCode("   {\n");
      }
      
      if (m_genProxy.getWsdlLocation()!=null && m_genProxy.modeJaxrpc()) {
        m_context.appendJavaCode("      try\n");
        m_context.appendJavaCode("      {\n");
        // The generated init() wraps any construction failure in a RemoteException, which matches
        // its throws clause.
        m_context.appendJavaCode("        m_endpoint = new " +Util.printClass(m_context.getImplClass())+ "();\n");
        m_context.appendJavaCode("      } catch(Exception e) { throw new java.rmi.RemoteException(e.getMessage()); } \n");
        // An endpoint is written into init() only when it is non-null and non-empty; otherwise the
        // port keeps the endpoint it was constructed with.
        if (m_genProxy.getEndpoint()!=null && m_genProxy.getEndpoint().length()>0) 
          m_context.appendJavaCode("      m_endpoint.setEndpoint(\""+m_genProxy.getEndpoint()+ "\");\n");
        // The proxy setting is split at its first colon. For example, "host:8080" becomes host
        // "host" and port "8080". A value without a colon sets only http.proxyHost.
        if (m_genProxy.getHttpProxy()!=null && m_genProxy.getHttpProxy().length()>0) {
          String host = m_genProxy.getHttpProxy();
          String port = null;
          if (host.indexOf(":")>-1) {
            port = host.substring(host.indexOf(":")+1);
            host  = host.substring(0,host.indexOf(":"));
          }
          m_context.appendJavaCode("      System.setProperty(\"http.proxyHost\",\""+host+ "\");\n");
          if (port!=null) m_context.appendJavaCode(" System.setProperty(\"http.proxyPort\",\""+port+ "\");\n");
        }

        // Closes the init() opened in the JAX-RPC branch above.
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   public static void setHttpProxy(String proxy, Integer port) throws java.rmi.RemoteException\n");
        m_context.appendJavaCode("   {\n");
        m_context.appendJavaCode("     try\n");
        m_context.appendJavaCode("     {\n");
        // The generated setters call init() lazily, so m_endpoint exists before the properties are
        // applied even if no wrapper method has run yet.
        m_context.appendJavaCode("       if (m_endpoint==null) init();\n");
        m_context.appendJavaCode("       System.setProperty(\"http.proxyHost\",proxy);\n");
        m_context.appendJavaCode("       System.setProperty(\"http.proxyPort\",String.valueOf(port));\n");
        m_context.appendJavaCode("     } catch (Exception e) { throw new java.rmi.RemoteException(e.getMessage()); } \n");
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   public static void setProperty(String key, String value) throws java.rmi.RemoteException\n");
         m_context.appendJavaCode("   {\n");
         m_context.appendJavaCode("     if (m_endpoint==null) init();\n");
         // The generated setProperty casts the port to StubBase. The interceptor pipeline key has
         // its value parsed into an XML element; every other key is passed through as a string.
         m_context.appendJavaCode("     oracle.j2ee.ws.client.StubBase stub = (oracle.j2ee.ws.client.StubBase) m_endpoint.getPort();\n");
         m_context.appendJavaCode("     if (oracle.webservices.ClientConstants.WSM_INTERCEPTOR_PIPELINE_CONFIG.equals(key)) {\n");
         m_context.appendJavaCode("       stub._setProperty(key, oracle.fabric.util.XMLUtil.elementFromString(value));\n");
         m_context.appendJavaCode("     } else { \n");                     
         m_context.appendJavaCode("       stub._setProperty(key, value);\n");
         m_context.appendJavaCode("     } \n");
         m_context.appendJavaCode("   }\n");                     
         m_context.appendJavaCode("\n");                     
         m_context.appendJavaCode(" private static "+Util.printClass(m_context.getImplClass())+ " m_endpoint;\n");
        m_context.appendJavaCode("\n");
        // In the JAX-RPC layout, methods are filtered by name only: main, constructors, class$,
        // getClientTransport and getPort are skipped. There is no public-visibility check here,
        // unlike the other layouts.
        SMethod[] m = m_context.getImplClass().getDeclaredMethods();
        for (int j=0; j<m.length; j++) {
          if (m[j].getName().equals("main") ||
              m[j].getName().equals(RESERVED_INIT) || 
              m[j].getName().equals(RESERVED_CLASS) || 
              m[j].getName().equals("getClientTransport") || 
              m[j].getName().equals("getPort")) continue; // skip them
              
          JSPMethodWriter smw = new JSPMethodWriter(new JSPMethod(m[j]), m_context);
          // With arrayAll, each method gets three wrappers, one each for ARRAY_IN, ARRAY_OUT and
          // ARRAY_INOUT. Otherwise it gets a single wrapper in the configured array mode. A null
          // return adds nothing to methodsV.
          if (m_genProxy.arrayAll()) {
            tmpMethod = smw.printMethod( GenProxy.ARRAY_IN);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            tmpMethod = smw.printMethod( GenProxy.ARRAY_OUT);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            tmpMethod = smw.printMethod( GenProxy.ARRAY_INOUT);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
          }
          else {
            tmpMethod = smw.printMethod( m_genProxy.arrayMode());
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
          }
          m_context.appendJavaCode("\n");
        }
      }
      else if (m_genProxy.getWsdlLocation()!=null) 
      {
        // In the non-JAX-RPC WSDL layout, the port is created in init(). When no endpoint is
        // given, a commented-out _setSoapURL placeholder is emitted instead, so the generated code
        // still compiles and the user can fill in the URL.
        m_context.appendJavaCode("      m_port= new " +Util.printClass(m_context.getImplClass())+ "();\n");
        if (m_genProxy.getEndpoint()!=null && m_genProxy.getEndpoint().length()>0) 
          m_context.appendJavaCode("      m_port._setSoapURL(\""+m_genProxy.getEndpoint()+ "\");\n");
        else {
          m_context.appendJavaCode("      // Specify the endpoint and then uncomment the statement below\n");
          m_context.appendJavaCode("      // m_port._setSoapURL(\"<endpoint not provided>\");\n");
        }
        if (m_genProxy.getHttpProxy()!=null && m_genProxy.getHttpProxy().length()>0) {
          String host = m_genProxy.getHttpProxy();
          String port = null;
          if (host.indexOf(":")>-1) {
            port = host.substring(host.indexOf(":")+1);
            host  = host.substring(0,host.indexOf(":"));
          }
          m_context.appendJavaCode("      System.setProperty(\"http.proxyHost\",\""+host+ "\");\n");
          if (port!=null) m_context.appendJavaCode(" System.setProperty(\"http.proxyPort\",\""+port+ "\");\n");
        }

        // Closes the init() opened in the second WSDL branch above.
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   public static void setEndpoint(String url)\n");
        m_context.appendJavaCode("   {\n");
        m_context.appendJavaCode("     if (m_port==null) init();\n");
        m_context.appendJavaCode("     m_port._setSoapURL(url);\n");
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        m_context.appendJavaCode("   public static void setHttpProxy(String proxy, Integer port)\n");
        m_context.appendJavaCode("   {\n");
        m_context.appendJavaCode("     if (m_port==null) init();\n");
        m_context.appendJavaCode("     System.setProperty(\"http.proxyHost\",proxy);\n");
        m_context.appendJavaCode("     System.setProperty(\"http.proxyPort\",String.valueOf(port));\n");
        m_context.appendJavaCode("   }\n");
        m_context.appendJavaCode("\n");
        // Both statics are typed as the implementation class, and the generated release() sets
        // both back to null.
        m_context.appendJavaCode(" private static "+Util.printClass(m_context.getImplClass())+ " m_service;\n");
        m_context.appendJavaCode(" private static "+Util.printClass(m_context.getImplClass())+ " m_port = null;\n");
        SMethod[] portMethods = m_context.getImplClass().getDeclaredMethods();
        for (int i=0; i<portMethods.length; i++) {
          String mName = portMethods[i].getName();
          // Skips names starting with an underscore, non-public methods and constructors. The same
          // filter is used again in the no-WSDL modes below.
          if (!mName.startsWith("_") && portMethods[i].isPublic() && !mName.equals(RESERVED_INIT)) {
            JSPMethodWriter smw = new JSPMethodWriter(new JSPMethod(portMethods[i]), m_context);
            if (m_genProxy.arrayAll()) {
              tmpMethod = smw.printMethod( GenProxy.ARRAY_IN);
              if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
              tmpMethod = smw.printMethod( GenProxy.ARRAY_OUT);
              if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
              tmpMethod = smw.printMethod( GenProxy.ARRAY_INOUT);
              if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            }
            else {
              tmpMethod = smw.printMethod( m_genProxy.arrayMode());
              if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            }
          }
        }
      }
    else if (m_genProxy.modeSingle() || m_genProxy.modeMultiple() || m_genProxy.modeStatic()) {
      SMethod[] portMethods = m_context.getImplClass().getDeclaredMethods();
      for (int i=0; i<portMethods.length; i++) {
        String mName = portMethods[i].getName();
        if (!mName.startsWith("_") && portMethods[i].isPublic() && !mName.equals(RESERVED_INIT)) {
          JSPMethodWriter smw = new JSPMethodWriter(new JSPMethod(portMethods[i]), m_context);
          if (m_genProxy.arrayAll()) {
            tmpMethod = smw.printMethod( GenProxy.ARRAY_IN);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            tmpMethod = smw.printMethod( GenProxy.ARRAY_OUT);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
            tmpMethod = smw.printMethod( GenProxy.ARRAY_INOUT);
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
          }
          else {
            tmpMethod = smw.printMethod( m_genProxy.arrayMode());
            if (tmpMethod!=null) {methodsV.addElement(tmpMethod);}
          }
        }
      }
    }

    m_context.appendJavaCode("\n");

    // setSystemProperty is emitted in every layout and rethrows any failure as a RemoteException.
    m_context.appendJavaCode("   public static void setSystemProperty(String key, String value) throws java.rmi.RemoteException\n");
    m_context.appendJavaCode("   {\n");
    m_context.appendJavaCode("     try {\n");
    m_context.appendJavaCode("       System.setProperty(key,value);\n");
    m_context.appendJavaCode("     } catch (Exception e) { throw new java.rmi.RemoteException(e.getMessage()); } \n");
    m_context.appendJavaCode("   }\n");                     
    m_context.appendJavaCode("\n");                     
    
      
    // Define methods are generated only for the JDBC style-map entries recorded as used. The
    // Vector is copied into a typed array for getDefineMethods, and a null result emits nothing.
    Vector usedEntriesV  = StyleMapFactory.getJdbcStyleMap().usedEntries();
    if (usedEntriesV!=null) {
       StyleMapEntry[] usedEntries = new StyleMapEntry[usedEntriesV.size() ];
       for (int i=0; i <usedEntriesV.size(); i++) {
         usedEntries[i] = (StyleMapEntry)usedEntriesV.elementAt(i);
       }
      m_context.appendJavaCode( StyleMapFactory.getJdbcStyleMap().getDefineMethods(usedEntries, m_options));
    }


    m_context.appendJavaCode("   // Generic Code\n");
    m_context.appendJavaCode("   //\n");
    m_context.appendJavaCode("   // This code is generated similarly for all classes.\n");
    m_context.appendJavaCode("   //\n");
    m_context.appendJavaCode("   private static java.sql.Connection _defConnVar; \n");
    // The generated _defConn opens the default server connection on first use and caches it in the
    // static field. _setDefConn lets callers replace the cached connection, including with null,
    // which forces a reopen on the next _defConn call.
    m_context.appendJavaCode("   protected static java.sql.Connection _defConn() throws java.sql.SQLException \n");
    m_context.appendJavaCode("   { \n");

    m_context.appendJavaCode("     if (_defConnVar==null) _defConnVar=new oracle.jdbc.OracleDriver().defaultConnection(); \n");
    m_context.appendJavaCode("     return _defConnVar; \n");
    m_context.appendJavaCode("   } \n");
    m_context.appendJavaCode("   protected static void _setDefConn(java.sql.Connection conn) throws java.sql.SQLException \n");
    m_context.appendJavaCode("   { \n");
    m_context.appendJavaCode("     _defConnVar=conn;\n");
    m_context.appendJavaCode("   } \n");

    // Single mode holds exactly one instance, created when the generated class loads, and only
    // when neither JAX-RPC nor SOAP mode is on. x is the simple class name, so "a.b.Foo" yields
    // releaseFoo().
    if (m_genProxy.modeSingle() && !m_genProxy.modeJaxrpc() && !m_genProxy.modeSoap()) 
    {
        String x = m_context.getImplClass().getName();
        if (x!=null && x.indexOf(".")>-1) x = x.substring(x.lastIndexOf(".")+1);
        m_context.appendJavaCode( " private static " + m_context.getImplClass().getName() + " m_instance = new " +
                       m_context.getImplClass().getName() +"();  // The single instance\n");
        m_context.appendJavaCode( "   public static void release"+x+"()\n");
        m_context.appendJavaCode( "   { m_instance=null; }\n");
    }
    else if (m_genProxy.modeMultiple()) {
        // Multiple mode hands out long handles to PL/SQL. m_objs maps handle to object and m_tags
        // maps object to handle, so the same object always gets the same handle.
        String x = m_context.getImplClass().getName();
        if (x!=null && x.indexOf(".")>-1) x = x.substring(x.lastIndexOf(".")+1);
        String handleX = "handle"+x;
        m_context.appendJavaCode( "   private static long m_seq;  // instance count\n");
        m_context.appendJavaCode( "   private static long m_base; // base represents null instance\n");
        m_context.appendJavaCode( "   private static java.util.Hashtable m_objs = new java.util.Hashtable();\n");
        m_context.appendJavaCode( "   private static java.util.Hashtable m_tags = new java.util.Hashtable();\n");
        // m_base is the class hashCode forced to be non-positive. For example, a hashCode of 12345
        // gives m_base -12345, so the first handle is -12344. Valid handles lie in (m_base,
        // m_seq], and m_base itself stands for null.
        m_context.appendJavaCode( " static { m_base = " + Util.printClass(m_context.getImplClass())
     +                         ".class.hashCode();\n");
        m_context.appendJavaCode( "         m_base = (m_base>0l) ? -m_base : m_base;\n");
        m_context.appendJavaCode( "         /* m_base = m_base && 0xFFFFFFFF00000000l */ ;\n");
        m_context.appendJavaCode( "         m_seq = m_base;\n");
        m_context.appendJavaCode( "       }\n");
        m_context.appendJavaCode( " public static " + m_context.getImplClass().getName() + " _get"+x+"(long "+handleX+")\n");
        m_context.appendJavaCode( "   {\n");
        // Handles outside (m_base, m_seq] return null. A handle inside that range that was
        // released also returns null, because its map entry is gone.
        m_context.appendJavaCode( "     if ("+handleX+"<=m_base || "+handleX+">m_seq) return null;\n");
        m_context.appendJavaCode( " return ("+ m_context.getImplClass().getName() +")m_objs.get("+
                                               "new Long("+handleX+"));\n");
        m_context.appendJavaCode( "   }\n");
        m_context.appendJavaCode( " public static long _set"+x+"(" + m_context.getImplClass().getName() +
                            " x)\n");
        m_context.appendJavaCode( "   {\n");
        // A null object maps to m_base, so passing that handle to _getX returns null again.
        m_context.appendJavaCode( "     if (x==null)\n");
        m_context.appendJavaCode( "     {\n");
        m_context.appendJavaCode( "       return m_base;\n");
        m_context.appendJavaCode( "     }\n");
        m_context.appendJavaCode( "     Long l = (Long)m_tags.get(x);\n");
        m_context.appendJavaCode( "     if (l != null)\n");
        m_context.appendJavaCode( "     {\n");
        m_context.appendJavaCode( "       return l.longValue();\n");
        m_context.appendJavaCode( "     }\n");
        m_context.appendJavaCode( "     else\n");
        m_context.appendJavaCode( "     { m_seq++;\n");
        m_context.appendJavaCode( "       l = new Long(m_seq);\n");
        m_context.appendJavaCode( "       m_objs.put(l,x);\n");
        m_context.appendJavaCode( "       m_tags.put(x,l);\n");
        m_context.appendJavaCode( "       return m_seq;\n");
        m_context.appendJavaCode( "     }\n");
        m_context.appendJavaCode( "   }\n");
        m_context.appendJavaCode( "   public static long new"+x+"()\n");
        m_context.appendJavaCode( "   { m_seq++;\n");
        m_context.appendJavaCode( "     Long l = new Long(m_seq);\n");
        m_context.appendJavaCode( " " + m_context.getImplClass().getName() + " x = new " + Util.printClass(m_context.getImplClass()) + "();\n");
        m_context.appendJavaCode( "     m_objs.put(l,x);\n");
        m_context.appendJavaCode( "     m_tags.put(x,l);\n");
        m_context.appendJavaCode( "     return m_seq;\n");
        m_context.appendJavaCode( "   }\n");
        // The generated release ignores out-of-range handles. For a valid handle it removes both
        // map entries so that the object can be collected.
        m_context.appendJavaCode( "   public static void release"+x+"(long "+handleX+")\n");
        m_context.appendJavaCode( "   { if ("+handleX+"<=m_base || "+handleX+">m_seq)\n");
        m_context.appendJavaCode( "     { /* wrong type - should we issue an error? */\n");
        m_context.appendJavaCode( "       return;\n");
        m_context.appendJavaCode( "     }\n");
        m_context.appendJavaCode( "     Long l = new Long("+handleX+");\n");
        m_context.appendJavaCode( "     Object x = m_objs.get(l);\n");
        m_context.appendJavaCode( "     m_objs.remove(l);\n");
        m_context.appendJavaCode( "     if (x!=null) m_tags.remove(x);\n");
        m_context.appendJavaCode( "   }\n");
        m_context.appendJavaCode( "   public static void releaseAll"+x+"()\n");
        // releaseAll resets m_seq to m_base, so numbering restarts and handles issued before the
        // reset later point at new objects.
        m_context.appendJavaCode( "   { m_objs.clear(); m_tags.clear(); m_seq=m_base; }\n");
        // Publishes the generated newX() and releaseX(handle) through Java call specs. The class name
        // gets a package prefix only when the package is non-empty, and it must match the class
        // name emitted above.
        String javaClass = (((m_context.getPackage() != null && !m_context.getPackage().equals(""))) ? m_context.getPackage() + "." : "")+
             (m_context.getGeneratedName() + m_context.getSuffix());
        // The PL/SQL spec and body expose the handle as NUMBER, mapped to the Java long return
        // value and the long parameter.
        m_context.appendPlsqlDecl("   FUNCTION new"+x+" RETURN NUMBER;\n");
        m_context.appendPlsqlBody("   FUNCTION new"+x+" RETURN NUMBER \n");
        m_context.appendPlsqlBody("   as language java\n");
        m_context.appendPlsqlBody(" name '"+javaClass+".new"+x+"() return long';\n");
        m_context.appendPlsqlDecl("   PROCEDURE release"+x+"("+handleX+" NUMBER);\n");
        m_context.appendPlsqlBody("   PROCEDURE release"+x+"("+handleX+" NUMBER)\n   as language java\n name '"+javaClass+".release"+x+"(long)';\n");
    }
    
    // The Method list is copied into an array for the SqlPackageType, but only when a Java client
    // is requested.
    if( m_genJavaClient )
    {
      Method[] methods = new Method[methodsV.size() ];
      for (int i=0; i <methodsV.size(); i++) {
         methods[i] = (Method)methodsV.elementAt(i);
      }
      // The clash check runs only when overwriting is off and no output directory is set. It looks
      // for SimpleName.java, taken from the implementation class, resolved against the current
      // working directory.
      if (!m_overwrite && Options.getDir()==null) 
      {
          String serverJava = m_context.getImplClass().getName();
          int ssidx = -1;
          if ((ssidx = serverJava.lastIndexOf("."))>-1) {
              serverJava = serverJava.substring(ssidx+1);
          }
          if (new File(serverJava+".java").exists()) {
              String decl = m_javaClientDeclName;
              if (decl != null){
                  if ((ssidx = decl.lastIndexOf("."))>-1) {
                    decl = decl.substring(ssidx+1);
                  }
                  // A clash with the declared class name is fatal for the client wrapper: a
                  // warning is printed and null is returned, so no package type is built.
                  if (decl.equals(serverJava))  {
                      m_mesg.printError(
                      "WARNING: No client-side Java wrapper generated, due to existing " + serverJava +
".java. Please specify -dir or -proxyopts=overwrite, or remove that file." );
                    return null;
                  }
              }
              String itf = m_javaClientDeclInterface;
              if (itf != null) {
                  if ((ssidx = itf.lastIndexOf("."))>-1) {
                    itf = itf.substring(ssidx+1);
                  }
                  if (itf.equals(serverJava)) {
                    m_mesg.printError(
                    "WARNING: No client-side Java interface generated, due to existing " + serverJava +
".java. Please specify -dir or -proxyopts=overwrite, or remove that file." );
                    // A clash with any other name only clears that name, so just that artifact is
                    // skipped and generation continues.
                    m_javaClientDeclInterface = null;
                  }
              }
              String use = m_javaClientUseName;
              if (use != null){
                  if ((ssidx = use.lastIndexOf("."))>-1) {
                    use = use.substring(ssidx+1);
                  }
                  if (use.equals(serverJava)) 
                  {
                      m_mesg.printError(
                      "WARNING: No client-side Java user class generated, due to existing " + serverJava +
".java. Please specify -dir or -proxyopts=overwrite, or remove that file." );
                    m_javaClientUseName = null;
                    // Clearing the user class also clears its interface, since the interface is
                    // not generated without the class.
                    m_javaClientUseInterface = null;
                  }
              }
              String useItf = m_javaClientUseInterface;
              if (useItf != null) {
                  if ((ssidx = useItf.lastIndexOf("."))>-1) {
                    useItf = useItf.substring(ssidx+1);
                  }
                  if (useItf.equals(serverJava)) 
                  {
                      m_mesg.printError(
                      "WARNING: No client-side Java user interface will be generated, due to existing " + serverJava +
".java. Please specify -dir or -proxyopts=overwrite, or remove that file." );
                    m_javaClientUseInterface = null;
                  }
              }
          }
      }

      SqlName sqName =   new SqlName( null, m_plsqlWrapperPackage, false, m_reflector);
      // When no user class name remains, the declared name is used instead. The final true/false
      // argument records whether any client name is available.
      if (m_javaClientUseName==null) m_javaClientUseName =  m_javaClientDeclName;
      sqName.setLangName(
          null, m_javaClientUseName, m_javaClientUseInterface,
              m_javaClientDeclName, m_javaClientDeclInterface, null, null, null, m_javaClientUseName!=null
       );
    
      // The returned package type is built from the wrapper package name, the collected methods
      // and the reflector.
      return new SqlPackageType(sqName, methods, m_reflector);
    }

    return null;
  }
  
    /**
     * Writes SQL for each Java-to-JSP class mapping in the context after removing duplicate
     * arrays. Only the first array seen for a given element SqlName is kept, and later arrays with
     * the same element type are removed from the context.
     */
    void generateSql() throws SQLException
    {
      Enumeration javaNames = m_context.getJava2JSPClass().keys();
      // detect and remove arrays whose element SQL type is already covered
      Hashtable sqlHash = new Hashtable();
      while (javaNames.hasMoreElements()){
        String javaName = (String)javaNames.nextElement();
        JSPClass cls = m_context.getJava2JSPClass(javaName);
        if (cls instanceof JSPArray){
          SqlName elemSqlName = ((JSPArray)cls).getElem().getSqlType().getSqlName();
          if (sqlHash.get(elemSqlName)!=null){
            m_context.removeJava2JSPClass(javaName);
          }else {
            sqlHash.put(elemSqlName, cls);
          }
        }
      }

      // order from the jsp classes, so there's no forward reference
      JSPClass[] jspClasses = (JSPClass[])m_context.getJava2JSPClass().values().toArray(new JSPClass[0]);
      jspClasses = (JSPClass[])Util.order(jspClasses);
  
      for (int i=0; i <jspClasses.length; i++) {
        JSPClass jspClass = jspClasses[i];
        // Each class appends its own SQL and Java text to the context, in the dependency order
        // produced by Util.order.
        jspClass.generate(m_context);
      }
    }


    /**
     * Appends the input-mapping helpers and then the output-mapping helpers inside the class body,
     * which the constructor closes afterwards.
     */
    private void generateJSPHelpers() throws SQLException{
      JSPMethodHelperWriter helperWriter = new JSPMethodHelperWriter(m_context);
      helperWriter.generateInMappings();
      helperWriter.generateOutMappings();
   }

   /**
    * Replaces m_java2Sql with a fresh table. m_java2Type is not touched.
    */
   public static void initStaticVariables()
   {
      m_java2Sql = new Hashtable();
   }

  private static Hashtable m_java2Sql = new Hashtable();
  private static Hashtable m_java2Type = new Hashtable();
  /**
   * "<init>" is the JVM method name for constructors, so comparing against it excludes
   * constructors from wrapping. class$ is skipped only in the JAX-RPC layout.
   */
  private static final String RESERVED_INIT = "<init>";
  private static final String RESERVED_CLASS = "class$";

  private String m_implSuffix;
  private AbstractMessages m_mesg;
  private boolean m_genJavaClient;
  private boolean m_overwrite;
  /**
   * These client names start as the implementation class's values. generatePlsql may set them to
   * null when a same-named source file exists.
   */
  private String m_javaClientDeclName;
  private String m_javaClientDeclInterface;
  private String m_javaClientUseName;
  private String m_javaClientUseInterface;

  private String m_plsqlWrapperPackage;
  private SqlReflector m_reflector;
  private Options m_options;
  private GenProxy m_genProxy;
  private JSPWriterContext m_context;
}

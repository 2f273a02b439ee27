/*
 * Generates the Java source text of a class that wraps an Oracle AQ queue or topic through JMS
 * sessions, with subclasses supplying the initAQ and closeAQ bodies. The constructor records its
 * collaborators, decides whether methods are connection-scoped, then builds the method declaration
 * strings and the user method declaration strings. getProlog joins style-map static text,
 * connection members and constructors. toJmsMessage and fromJmsMessage emit code that converts the
 * payload to and from JMS messages, choosing the message kind from the SQL payload type and from
 * whatever class Class.forName can load for its name.
 */
package oracle.j2ee.ws.db.queue;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.j2j.ParamMethodRewriter;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.publish.SqlTypeWriter;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.util.Util;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

/**
 * Abstract helper class for {@link QueueWriter} and {@link TopicWriter}.
 */
public abstract class AQTypeWriter extends SqlTypeWriter {

  /**
   * Constructor
   *
   * @param  generateType MULTIPLE_FILES, SINGLE_FILE, STRUCTS_ONLY
   * @param  aq the queue or topic type
   * @param  methodWriter writer for the generated methods
   * @param  omitSchemaNames whether do not use java class names with schema prefixes
   * @param  oracleInterface such as "oracle.AQ.AQOracleQueue"
   * @param  connectionWriter writer for the connection management code
   * @param  options
   * @param  reflector {@link SqlReflector}
   * @param  mesg {@link AbstractMessages}
   * @exception SQLException
   * @exception JPubException
   */
  public AQTypeWriter(String            generateType,
                      AQType            aq,
                      JavaMethodWriter  methodWriter,
                      boolean           omitSchemaNames,
                      String            oracleInterface,
                      ConnectionWriter  connectionWriter,
                      Options           options,
                      SqlReflector      reflector,
                      AbstractMessages  mesg)
    throws SQLException, JPubException
  {
    // The fields m_type, m_options, m_connectionWriter and m_name read below are inherited, not
    // declared here; m_options is already read on the next statements.
    super(generateType, aq, null, omitSchemaNames, oracleInterface,
          connectionWriter, options);

    m_mesg = mesg;
    m_reflector = reflector;
    // When this is true the generated class gets no Connection constructor and no initAQ, closeAQ
    // or addTypeMap methods, as the tests in getConstructors, getUserConstructors and
    // methodDeclarations show.
    m_isConnScopeMethod =
      ConnectionWriter.isConnScopeMethod(((SqlType) m_type).getSqlName(),
                                         m_options.isConnScopeMethod());
    m_methodWriter = methodWriter;
    // m_isConnScopeMethod and m_methodWriter must be set before these two calls because both read
    // them. userMethodDeclarations also assigns m_userMethodDeclarations itself, so the assignment
    // here only stores the same string again.
    methodDeclarations(null);
    m_userMethodDeclarations = userMethodDeclarations();
  }

  public SqlType getPayloadType()
  {
    // The cast relies on m_type being the AQType handed to the constructor.
    return ((AQType) m_type).getPayloadType();
  }

  public String getPayloadTypeName()
  {
    return getPayloadType().getSqlName().getUseClass(true);
  }

  /**
   * The call that gets the payload class's factory: getFactory() of a CustomDatum class, else
   * getORADataFactory().
   */
  protected String getPayloadFactory()
  {
    // For a payload class named Foo this yields "Foo.getORADataFactory()", or "Foo.getFactory()"
    // when the CustomDatum-compatible option is on.
    return getPayloadTypeName() + "." +
      (m_options.isCustomDatumCompatible() ? "getFactory" : "getORADataFactory") + "()";
  }

  protected String getImports()
  {
    // The AQ, Oracle JMS, JMS and JDBC imports follow the superclass imports; the subclass style
    // map's import text is appended only when it is not null.
    return super.getImports()
             + "import oracle.AQ.*;\n"
             + "import oracle.jms.*;\n"
             + "import javax.jms.*;\n"
             + "import java.sql.*;\n"
             + (StyleMapFactory.getSubclassStyleMap().getImportText() == null ?
               "" : StyleMapFactory.getSubclassStyleMap().getImportText());
  }

  protected String getConstructors()
    throws SQLException, JPubException
  {
    String cons = "";
    
    // Without a data source location the no-arg constructor is empty. Otherwise its body is the
    // data source initializer passed through MessageFormat.format with no arguments, so any single
    // quotes in that text are treated as MessageFormat quoting.
    if (m_options.getDataSourceLocation() == null)
      cons +=
        m_pad + "public " + ((SqlType) m_type).getSqlName().getDeclClass() +
        "() {}\n"; 
    else
      cons +=
        m_pad + "public " + ((SqlType) m_type).getSqlName().getDeclClass() +
        "() throws java.sql.SQLException {\n" +
        MessageFormat.format(getDataSourceInitializer(), new Object[0]) +
        m_pad + "}\n"; 

    // The Connection constructor stores its argument in the field whose name the connection writer
    // supplies.
    if (!m_isConnScopeMethod)
      cons +=
        m_pad + "public " + ((SqlType) m_type).getSqlName().getDeclClass() +
        "(java.sql.Connection conn) {\n" +
        m_pad + " " + m_connectionWriter.connectionField() + " = conn;\n" +
        m_pad + "}\n";
    
    // A DataSource constructor is added only when the data source option is on.
    if (m_options.getDataSource())
      cons +=
        m_pad + "public " + ((SqlType) m_type).getSqlName().getDeclClass() +
        "(javax.sql.DataSource dataSource) {\n" +
        m_pad + " " + m_connectionWriter.dataSource() + " = dataSource;\n" +
        m_pad + "}\n";
    
    return cons;
  }

  protected String getUserConstructors()
    throws SQLException, JPubException
  {
    // User subclass constructors use the use-class name and only delegate to the matching
    // superclass constructor.
    String useName = ((SqlName) m_name).getUseClass();
    String userCons = "";

    if (!m_isConnScopeMethod)
      userCons +=
        m_pad + "public " + useName + "(java.sql.Connection conn) throws java.sql.SQLException { super(conn); }\n";

    // The no-arg constructor is always emitted; for a use name MyQueue with the data source option
    // off the text is "  public MyQueue() throws java.sql.SQLException { super(); } " followed by
    // a newline.
    userCons +=
        m_pad + "public " + useName + "() throws java.sql.SQLException { super(); } \n" +
        (!m_options.getDataSource() ? "" :
        m_pad + "public " + useName + "(javax.sql.DataSource ds) throws java.sql.SQLException { super(ds); }\n");
    
    return userCons;
  }

  protected String getCustomDatumConstructors()
    throws SQLException, JPubException
  {
    // The CustomDatum variants produce exactly the same constructors as the plain ones.
    return getConstructors();
  }

  protected String getCustomDatumUserConstructors()
    throws SQLException, JPubException
  {
    return getUserConstructors();
  }

  /**
   * Creates the connection management members.
   */
  protected String getMembers()
    throws SQLException, JPubException
  {
    // Passes the same three arguments that methodDeclarations and userMethodDeclarations pass to
    // getConnectionManagementSig, so members and signatures stay in step.
    String members = m_connectionWriter.getConnectionManagement(
      true,
      isConnScope(),
      m_options.isConnScopeStateful());
    return members;
  }
	
  protected String getLocalMembers() { return ""; }

  /**
   * Static and not final, so the two-space indent is shared by every writer instance.
   */
  protected static String m_pad = "  ";
	 
  protected String getAttributeDeclarations() { return ""; }

  protected SqlReflector m_reflector;
  protected JavaMethodWriter m_methodWriter;
  protected AbstractMessages m_mesg;
    
  protected boolean m_isConnScopeMethod;

  /**
   * Subclasses return body text; it is requested with true for the generated initAQ method and
   * with false inside the generated addTypeMap method.
   */
  protected abstract String initAQ(boolean addTypeMap);
  protected abstract String closeAQ(boolean addTypeMap);

  protected void methodDeclarations(Vector methodsV) throws SQLException
  {
    // The signature string starts from the connection management signatures and gets the
    // addTypeMap header appended below.
    m_methodDeclarationsSig = m_connectionWriter.getConnectionManagementSig(
      true,
      isConnScope(),
      m_options.isConnScopeStateful());

    m_methodDeclarations= "";
	
    // The generated initAQ and closeAQ may throw both SQLException and JMSException.
    if (!m_isConnScopeMethod)
    {
      m_methodDeclarations += m_pad +
        "protected void initAQ() throws java.sql.SQLException, javax.jms.JMSException {\n" +  
        initAQ(true) + m_pad + "}\n"  +
        m_pad + "protected void closeAQ() throws java.sql.SQLException, javax.jms.JMSException {\n" +  
        closeAQ(true) + m_pad + "}\n" ;
    }

    if (!m_isConnScopeMethod)
    {
      String[] paramTypes =
        { "String", "String" };
      String[] paramNames =
        { "sqlName", "javaName" };
      // The rename prefix is both prepended to the method name and passed on to the JavaMethod.
      String prefix = m_name.renameJavaMethodPrefix();

      String[] exs =
        { "java.sql.SQLException", "javax.jms.JMSException" };
      String declaringClass = m_name == null ? null : ((SqlName) m_name).getDeclClass();
      // Describes public void <prefix>addTypeMap(String sqlName, String javaName) throws
      // java.sql.SQLException, javax.jms.JMSException.
      JavaMethod javaMethod = new JavaMethod(
        Modifier.PUBLIC, "void",
        prefix + "addTypeMap",
        paramTypes, paramNames,
        exs,
        prefix,
        declaringClass);
      // Records the new method in the caller's vector.
      methodsV.addElement(javaMethod);
      String methodDecl =
        m_methodWriter.getHeader(javaMethod);
      // The signature list gets the header ending in a semicolon, while the declarations get the
      // same header followed by a body.
      m_methodDeclarationsSig += (m_pad + methodDecl + ";\n");
      // The generated body runs the initAQ(false) code, then maps sqlName to the loaded class in
      // the session's type map, using m_queueSess for a QueueWriter and m_topicSess otherwise. A
      // missing class is rethrown as SQLException; for javaName x.Y the message is
      // "java.lang.ClassNotFoundException x.Y".
      m_methodDeclarations += (m_pad + methodDecl + "\n"
            + m_pad + "{\n"
            + initAQ(false)
            + m_pad  + " try\n"
            + m_pad  + " {\n"
            + m_pad  + " ((AQjmsSession) " + (this instanceof QueueWriter ? "m_queueSess" : "m_topicSess") + ").getTypeMap().put(sqlName, Class.forName(javaName));\n"
            + m_pad  + " }\n"
            + m_pad  + " catch (ClassNotFoundException cnfe) { throw new java.sql.SQLException(cnfe.getClass().getName() + \" \" + javaName); }\n"
            + m_pad  + "}\n"
      );
    }
  }

  protected JavaMethod[] m_declMethods;

  protected String userMethodDeclarations()
  {
    m_userMethodDeclarationsSig =
      m_connectionWriter.getConnectionManagementSig(
        true,
        isConnScope(),
        m_options.isConnScopeStateful());

    m_userMethodDeclarations = "";

    // A fresh ParamMethodRewriter is built for each declared method.
    for (int i = 0; i < m_declMethods.length; i++)
    {
      // take each JavaMethod and rewrite into a JavaMethod using primitive
      // (non-attrs) types
      JavaMethod userJavaMethod = new ParamMethodRewriter(
        m_options, m_reflector, new JPubMessages(m_mesg)).rewrite(
        m_declMethods[i], m_isConnScopeMethod);
      String expectedParamNames[] =  userJavaMethod.getInboundParamNames();
      String paramNames[] =  userJavaMethod.getParamNames();
      String paramTypes[] =  userJavaMethod.getParamTypeNames();
      for (int j = 0; j < paramNames.length; j++)
      {
        // When a parameter's inbound name differs from its actual name, a local alias is prepended
        // before the call; an int parameter p1 expected as count gives " int count = p1;" on its
        // own line. The loop indexes expectedParamNames by the length of paramNames, so both
        // arrays must be at least that long.
        if (expectedParamNames[j] != null && !paramNames[j].equals(expectedParamNames[j]))
        {
          userJavaMethod.prependBodyBeforeCall(" " + paramTypes[j] + " " + expectedParamNames[j] +
                                               " = " + paramNames[j] +
                                               ";\n");
        }
      }
      StringBuffer cb = new StringBuffer();
      StringBuffer ib = new StringBuffer();
      // The first buffer's text is appended to the declarations and the second buffer's text to
      // their signatures.
      m_methodWriter.userMethodDeclaration(userJavaMethod, cb, ib, null, true, 
                                           m_isConnScopeMethod);
      m_userMethodDeclarations += cb.toString();
      m_userMethodDeclarationsSig += ib.toString();
    }
    return m_userMethodDeclarations;
  }

  /**
   * Emits statements that build a JMS message in the variable named by mesg from payload, using
   * the session expression sess; the message kind depends on the payload type.
   */
  protected String toJmsMessage(
    String mesg, String payload, String pad, String sess)
  {
    String toMesg = "";

    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try
    {
      // Class.forName runs in the generator and any Throwable is swallowed, so declClass stays
      // null for names it cannot load, such as the simple name "Object"; the string comparison on
      // the next test covers that case.
      declClass = Class.forName(declClassName);
    }
    catch (Throwable thrw)
    { }
        
    String accessor = null;
    
    // Predefined SQL types whose class is neither ORAData nor CustomDatum pick among the branches
    // below; every other payload becomes an ADT message.
    if (getPayloadType().getSqlName().isPredefined()
        && (declClass == null || !ORAData.class.isAssignableFrom(declClass))
        && (declClass == null || !CustomDatum.class.isAssignableFrom(declClass))
      )
    {
      // For an Object payload the generated code decides at run time, testing ORAData, then
      // CustomDatum, then Serializable, and falling back to a stream message.
      if (declClassName.equals("Object") || Object.class.equals(declClass))
      {
        toMesg +=
          pad + "if (payload instanceof oracle.sql.ORAData) {\n" +
          pad + " " + mesg + " = ((AQjmsSession)" + sess + ")" +
          ".createORAMessage" + "((oracle.sql.ORAData) payload);\n" +
          pad + "} else if (payload instanceof oracle.sql.CustomDatum) {\n" +
          pad + " " + mesg + " = ((AQjmsSession)" + sess + ")" +
          ".createAdtMessage" + "((oracle.sql.CustomDatum) payload);\n" +
          pad + "} else if (payload instanceof java.io.Serializable) {\n" +
          pad + " " + mesg + " = " + sess + ".createObjectMessage((java.io.Serializable) payload);\n" +
          pad + "} else {\n" +
          pad + " " + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").writeObject(" + payload + ");\n" +
          pad + "}\n"
          ;

      }
      else if (declClass != null && Serializable.class.isAssignableFrom(declClass))
      {
        // A loadable Serializable class is sent as an object message.
        toMesg +=
          pad + mesg + " = " + sess + ".createObjectMessage(payload);\n"
          ;
      }
      else if ((accessor = access(declClass, false)) != null)
      {
        // access maps String and the primitive classes to the suffix of the matching stream write
        // method.
        toMesg +=
          pad + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").write" + accessor + "(" + payload + ");\n"
          ;
      }
      else if (declClass != null && byte[].class.equals(declClass))
      {
        toMesg +=
          pad + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").writeBytes(" + payload + ").toBytes();\n"
          ;
      }
      else
      {
        // Anything else, including names that could not be loaded, is written as an object into a
        // stream message.
        toMesg +=
          pad + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").writeObject(" + payload + ");\n"
          ;
      }
    }
    else
    {
      toMesg +=
        pad + mesg + " = ((AQjmsSession) " + sess + ").createAdtMessage();\n" +
        pad + "((AQjmsAdtMessage) " + mesg + ").setAdtPayload(" + payload + ");\n"
        ;
    }
    return toMesg;
  }

  /**
   * Returns the read or write method suffix for String and the eight listed primitive classes, and
   * null for a null or any other class.
   */
  private String access(Class declClass, boolean isPrimitive)
  {
    if (declClass == null)
      return null;
    if (String.class.equals(declClass))
    {
      return "String";
    }
    else if (byte.class.equals(declClass))
    {
      return "Byte";
    }
    else if (char.class.equals(declClass))
    {
      return "Char";
    }
    else if (float.class.equals(declClass))
    {
      return "Float";
    }
    else if (int.class.equals(declClass))
    {
      return "Int";
    }
    else if (boolean.class.equals(declClass))
    {
      return "Boolean";
    }
    else if (long.class.equals(declClass))
    {
      return "Long";
    }
    else if (short.class.equals(declClass))
    {
      return "Short";
    }
    return null;
  }
    
  /**
   * The generated code runs only for a non-null message, first sets payload from Util.nullify on
   * the type name, then checks object, ADT, text, stream and bytes messages in that order. The
   * text branch appears only when the payload type name is String or java.lang.String.
   */
  protected String fromJmsMessage(String mesg, String payload, String pad)
  {
    String payloadType = getPayloadTypeName();
    return pad + "if (" + mesg + "!=null)\n" +
      pad + "{\n" +
      pad + " payload = "+ Util.nullify(payloadType) + ";\n" +
      pad + " if (" + mesg + " instanceof AQjmsObjectMessage)\n" +
      pad + " {\n" + 
      pad + " payload = (" + getPayloadTypeName() + ") " + "((AQjmsObjectMessage)" + mesg + ").getObject();\n" +
      pad + " }\n" +
      pad + " else if (" + mesg + " instanceof AQjmsAdtMessage)\n" +
      pad + " {\n" + 
      pad + " payload = (" + getPayloadTypeName() + ") " + "((AQjmsAdtMessage)" + mesg + ").getAdtPayload();\n" +
      pad + " }\n" +
      (payloadType.equals("java.lang.String") ||
       payloadType.equals("String") ?
         (pad + " else if (" + mesg + " instanceof AQjmsTextMessage)\n" +
          pad + " {\n" + 
          pad + " payload = ((AQjmsTextMessage)" + mesg + ").getText();\n" +
          pad + " }\n")
      :
         "")+
      pad + " else if (" + mesg + " instanceof AQjmsStreamMessage)\n" +
      pad + " {\n" +
      fromJmsMessageHelper("((AQjmsStreamMessage) " + mesg + ")", payload, pad + " ", false) +
      pad + " }\n" +
      pad + " else if (" + mesg + " instanceof AQjmsBytesMessage)\n" +
      pad + " {\n" +
      fromJmsMessageHelper("((AQjmsBytesMessage) " + mesg + ")", payload, pad + " ", true) +
      pad + " }\n" +
      pad + "}\n";
        
  }

  protected String fromJmsMessageHelper(String mesg, String payload, String pad, boolean isPrimitive)
  {
    String toMesg =
      pad + "/* not reachable */\n";

    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try
    {
      declClass = Class.forName(declClassName);
    }
    catch (Throwable thrw)
    { }
    String accessor = null;
        
    if ((accessor = access(declClass, isPrimitive)) != null)
    {
      toMesg =
        pad + payload + " = " + mesg + ".read" + accessor + "();\n";
    }
    else if (declClass != null && byte[].class.equals(declClass))
    {
      toMesg =
        pad + payload + " = " + mesg + ".readString().toBytes();\n";
    }
    else if (!isPrimitive)
    {
      // Reading an arbitrary object with a cast is only done for stream messages, not for bytes
      // messages.
      toMesg =
        pad + payload + " = (" + getPayloadTypeName() + ") " + mesg + ".readObject();\n";
    }
    return toMesg;
  }

  protected String getProlog()
    throws SQLException, JPubException
  {
    // The prolog order is style-map static text when present, then connection members, then
    // constructors.
    return
      (StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ?
         "" : StyleMapFactory.getSubclassStyleMap().getTransStaticText()) +
      getMembers() + getConstructors();
  }

  /**
   * Checks whether the payload type is a user-defined type or an
   * ORAData or CustomDatum class.
   */
  protected boolean isPayloadORAData()
  {
    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try
    {
      declClass = Class.forName(declClassName);
    }
    catch (Throwable thrw)
    { }

    // This is the exact negation of the first test in toJmsMessage, so true means toJmsMessage
    // emits an ADT message; an unloadable predefined type gives false.
    return !getPayloadType().getSqlName().isPredefined()
        || (declClass != null && ORAData.class.isAssignableFrom(declClass))
        || declClass != null && CustomDatum.class.isAssignableFrom(declClass);
  }
}

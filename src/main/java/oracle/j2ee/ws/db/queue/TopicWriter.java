/*
 * Generates the Java source text of a JMS wrapper class for an Oracle AQ topic, or for a queue
 * table in which topics are created by name. Every method builds strings: member or local handle
 * declarations, inline session setup (initAQ), teardown (closeAQ), and wrapper bodies for
 * createTopic, three publish overloads, subscribe, unsubscribe, and receive variants that all
 * delegate to one generated _receiveInternal. The flag m_isConnScopeMethod decides two things:
 * whether the handles live in class fields kept across calls or in method locals, and whether each
 * wrapper takes a trailing java.sql.Connection. Whether m_type is a Topic decides whether wrappers
 * use one fixed topic or take a topicName argument. methodDeclarations is the driver: it appends
 * each body to m_methodDeclarations and each header to m_methodDeclarationsSig, then fills
 * m_declMethods.
 */
package oracle.j2ee.ws.db.queue;

import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Util;

/**
 * Adds topic specifics on top of AQTypeWriter; all generated code refers to the handle names
 * declared by getMembersAlways, so those names must stay in sync across every method here.
 */
public class TopicWriter extends AQTypeWriter
{

  /**
   * Holds no state of its own; every argument goes straight to AQTypeWriter.
   */
  public TopicWriter (String generateType, AQType topic, JavaMethodWriter methodWriter, boolean omitSchemaNames, String oracleInterface,
                      ConnectionWriter connWriter, Options options, SqlReflector reflector, AbstractMessages mesg)
    throws SQLException, JPubException
  {
    super(generateType, topic, methodWriter, omitSchemaNames, oracleInterface,
          connWriter, options, reflector, mesg);
  }


  /**
   * Write member variables
   **/
  protected String getMembers() throws SQLException, JPubException
  {
    // Exactly one of getMembers and getLocalMembers emits the handle block for a given flag value,
    // so the handles are declared either once as class fields or once per generated method, never
    // both.
    String members = super.getMembers();
    // Without a connection-scoped method, the handles become class fields shared by every
    // generated method and survive between calls.
    if (!m_isConnScopeMethod)
      members += getMembersAlways();
    return members;
  }

  /**
   * Write member variables
   **/
  protected String getLocalMembers()
  {
    // Emitted at the top of every wrapper body; for connection-scoped methods the handles are
    // fresh locals on each call.
    String members = "";
    if (m_isConnScopeMethod)
      members += getMembersAlways();
    return members;
  }

  /**
   * All six handles start at null; the generated code relies on that, because initAQ tests
   * m_topicSess==null and the publish bodies test m_publisher==null to decide whether to create
   * them.
   */
  protected String getMembersAlways()
  {
    String members = m_pad+"TopicConnectionFactory m_topicConnFactory=null;\n" +
    m_pad+"TopicConnection m_topicConn=null;\n" +
    m_pad+"TopicSession m_topicSess=null;\n" +
    m_pad+"AQQueueTable m_queueTable=null;\n" +
    m_pad+"Topic m_topic=null;\n" +
    m_pad+"TopicPublisher m_publisher=null;\n";
    return members;
  }

  /**
   * Write the code that initializes the topic connection and session,
   * or just a call to initAQ() unless forced or the method is connection scoped.
   **/
  protected String initAQ(boolean always)
  {
    String methodDeclarations = "";
    // Every caller in this class passes false, so the session-opening code is inlined only for
    // connection-scoped methods; otherwise each wrapper just calls initAQ().
    if (!always && !m_isConnScopeMethod)
      methodDeclarations += m_pad+"initAQ();\n";
    else
    {
      boolean isTopic = (m_type instanceof Topic);
      // The whole setup is guarded by m_topicSess==null, so an already open session in a class
      // field is reused; m_queueTable is reset so it is fetched again from the new session.
      methodDeclarations += m_pad+" if (m_topicSess==null) {\n"+
      m_pad+"  m_queueTable=null;\n";

      // Connection sources are tried in order: a JNDI connection name, else a JNDI factory name,
      // and the location string is spliced into the generated code as a literal.
      if (((AQType) m_type).getConnectionLocation()!=null)
        methodDeclarations +=
        m_pad+" try {\n"+
        m_pad+" m_topicConn = (TopicConnection) new javax.naming.InitialContext ().lookup(\""+((AQType) m_type).getConnectionLocation()+"\");\n"+
        m_pad+" } catch (javax.naming.NamingException jne) {\n"+
        m_pad+" throw new javax.jms.JMSException(\"Error looking up queue connection: \" + jne.getMessage()); \n"+
        m_pad+"  }\n";
      else if (((AQType) m_type).getConnectionFactoryLocation()!=null)
        methodDeclarations +=
        m_pad+" try {\n"+
        m_pad+" m_topicConnFactory = (TopicConnectionFactory) new javax.naming.InitialContext().lookup(\""+((AQType) m_type).getConnectionFactoryLocation()+"\");\n"+
        m_pad+" } catch (javax.naming.NamingException jne) {\n"+
        m_pad+" throw new javax.jms.JMSException(\"Error looking up queue connection factory: \" + jne.getMessage()); \n"+
        m_pad+" }\n"+
        m_pad+"  m_topicConn = m_topicConnFactory.createTopicConnection();\n";

      // Checked at runtime, so it also covers a JNDI step that left m_topicConn null; the
      // connection then comes from the JDBC connection expression supplied by m_connectionWriter.
      methodDeclarations +=
      m_pad+" if (m_topicConn==null) {\n"+
      m_pad+" m_topicConn = AQjmsTopicConnectionFactory.createTopicConnection("+m_connectionWriter.connection(m_isConnScopeMethod)+");\n"+
      m_pad+"  }\n";

      // Picks the queue table. If m_type is not a Topic, m_name itself names the queue table. A
      // Topic with queue table "SCOTT.MSG_TAB" splits at the first dot into schema "SCOTT" and
      // table "MSG_TAB". Otherwise the schema comes from m_name's context name and the table is
      // used as given.
      String tblSchema = null;
      String tblName = null;
      if (!isTopic)
      {
        tblSchema = m_name.getContextName();
        tblName = m_name.getSimpleName();
      } else if ((((AQType) m_type).getQueueTable()!=null) && (((AQType) m_type).getQueueTable().indexOf('.')>-1))
      {
        tblSchema = ((AQType) m_type).getQueueTable();
        tblName = tblSchema.substring(tblSchema.indexOf('.')+1);
        tblSchema = tblSchema.substring(0, tblSchema.indexOf('.'));
      } else
      {
        tblSchema = m_name.getContextName();
        tblName = ((AQType) m_type).getQueueTable();
      }

      // The session is non-transacted with auto-acknowledge; the connection is started only after
      // the session and queue table exist, and JMS delivers no messages to receivers of a
      // connection that was not started.
      methodDeclarations +=
      m_pad+" if (m_topicConn!=null)\n"+
      m_pad+" {\n"+
      m_pad+" m_topicSess = m_topicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);\n"+
      m_pad+" m_queueTable = ((AQjmsSession)m_topicSess).getQueueTable(\""+tblSchema+"\", \""+tblName+"\");\n"+
      m_pad+" m_topicConn.start();\n"+
      m_pad+"  }\n";

      // Only a fixed topic resolves m_topic here; for a queue table, m_topic is set on each call
      // by getTopicHelper from the topicName argument.
      if (isTopic && (m_name.getSimpleName()!=null))
      {
        methodDeclarations +=
        m_pad+" m_topic = ((AQjmsSession)m_topicSess).getTopic(\""+m_name.getContextName()+"\", \""+m_name.getSimpleName()+"\");\n";
      }

      // Closes the m_topicSess==null guard opened above.
      methodDeclarations += m_pad+"  }\n";
    }

    return methodDeclarations;
  }

  /**
   * Write the code that closes the topic connection and session,
   * if forced or the method is connection scoped.
   **/
  protected String closeAQ(boolean always)
  {
    String methodDeclarations = "";
    // Nothing is closed when the session is kept in class members across calls. Closing happens
    // only when forced or when the fields are method locals. The closed handles are dropped, so
    // that initAQ opens new ones.
    if (always || m_isConnScopeMethod)
    {
      // m_publisher is dropped too, because it belongs to the session being closed and would
      // otherwise be reused by the lazy create in the publish bodies.
      methodDeclarations +=
      m_pad+"m_topicConn.close();\n"+
      m_pad+"m_topicSess.close();\n"+
      m_pad+"m_topicConn = null; m_topicSess = null; m_publisher = null;\n";
    }
    return methodDeclarations;
  }

  /**
   * Precompute the method declarations from the method descriptors.
   **/
  protected void methodDeclarations(Vector methodsV) throws SQLException
  {
    // Superclass and this method both append to methodsV, so a null argument is replaced by an
    // empty vector.
    if (methodsV==null) methodsV = new Vector();

    String methodDecl = null;
    // Every generated name gets this prefix, and the prefix is also handed to each JavaMethod.
    final String prefix = m_name.renameJavaMethodPrefix();

    String[] paramTypes = null;
    String[] paramNames = null;
    // Shared throws clause for every generated wrapper.
    String[] exs = new String[] {"java.sql.SQLException", "javax.jms.JMSException"};

    JavaMethod javaMethod = null;

    boolean isTopic = (m_type instanceof Topic);

    // The superclass adds its declarations first, so its methods precede these in methodsV and
    // m_declMethods.
    super.methodDeclarations(methodsV);

    // Declaring class recorded on every JavaMethod built below.
    String declaringClass = ((SqlName) m_name).getDeclClass();

    // Parameter shape used by every wrapper below: a queue-table writer puts topicName first, and
    // a connection-scoped method appends the java.sql.Connection last, named by
    // m_connectionWriter.
    if (!isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "topicName", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String" };
        paramNames = new String[] { "topicName" };
      }

      // void createTopic(java.lang.String topicName)
      // If this is not a topic, we assume we can create it
      // void createTopic(java.lang.String topicName, java.sql.Connection con)
      javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"createTopic", paramTypes, paramNames,
                                  exs, prefix, declaringClass);
      methodsV.addElement(javaMethod);
      // The header goes two ways: with a semicolon into the signature list, and with the full body
      // into m_methodDeclarations.
      methodDecl = m_methodWriter.getHeader(javaMethod);
      m_methodDeclarationsSig += m_pad+methodDecl+";\n";
      // Only the part after the first dot is used as the new topic's name: "SCOTT.NEWS" creates
      // "NEWS" in m_queueTable, and the schema part is ignored.
      m_methodDeclarations +=
      m_pad+methodDecl+"\n"+
      m_pad+"{\n"+
      getLocalMembers()+
      initAQ(false)+
      m_pad+" if (m_topicSess!=null) {\n;"+
      m_pad+" if (topicName.indexOf('.')>-1) {\n"+
      m_pad+" ((AQjmsSession)m_topicSess).createTopic(m_queueTable, topicName.substring(topicName.indexOf('.')+1), new AQjmsDestinationProperty());\n"+
      m_pad+" } else {\n"+
      m_pad+" ((AQjmsSession)m_topicSess).createTopic(m_queueTable, topicName, new AQjmsDestinationProperty());\n"+
      m_pad+" }\n"+
      m_pad+" }\n"+
      closeAQ(false)+
      m_pad+"}\n";
    }

    // First publish overload: payload only, plus topicName for a queue table.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { getPayloadTypeName(), "java.sql.Connection" };
        paramNames = new String[] { "payload", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { getPayloadTypeName() };
        paramNames = new String[] { "payload" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName(), "java.sql.Connection" };
        paramNames = new String[] { "topicName", "payload", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName() };
        paramNames = new String[] { "topicName", "payload" };
      }
    }

    // void publish(java.lang.String topicName, payloadType payload)
    // void publish(payloadType payload)
    javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"publish", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    // Body order: handles, session setup, topic lookup for a queue table, lazy publisher, payload
    // converted by toJmsMessage, publish. For a queue table the publisher and m_topic are dropped
    // after each call, since the next call may name another topic; a fixed topic keeps its
    // publisher while the session lives.
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    getLocalMembers()+
    initAQ(false)+
    (isTopic ? "" : getTopicHelper())+
    m_pad+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    m_pad+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", m_pad+" ", "m_topicSess")+
    m_pad+" m_publisher.publish(mesg);\n"+
    (isTopic ? "" : (m_pad+" m_publisher.close(); m_publisher = null;\n"))+
    (isTopic ? "" : (m_pad+" m_topic = null;\n"))+
    closeAQ(false)+
    m_pad+"}\n";

    // Second overload adds a recipients array for AQ's recipient-list publish.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { getPayloadTypeName(), "java.lang.String[]", "java.sql.Connection" };
        paramNames = new String[] { "payload", "recipients", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { getPayloadTypeName(), "java.lang.String[]" };
        paramNames = new String[] { "payload", "recipients" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName(), "java.lang.String[]", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "payload", "recipients", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName(), "java.lang.String[]"};
        paramNames = new String[] { "topicName", "payload", "recipients" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"publish", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    // Each recipient name becomes an AQjmsAgent with a null address, e.g. {"A","B"} gives two
    // agents, and the list goes to the AQ-specific publish on the cast publisher.
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    getLocalMembers()+
    initAQ(false)+
    (isTopic ? "" : getTopicHelper())+
    m_pad+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    m_pad+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", m_pad+" ", "m_topicSess")+
    m_pad+" AQjmsAgent[] rps = new AQjmsAgent[recipients.length];\n"+
    m_pad+" for (int i=0; i<recipients.length; i++) {\n"+
    m_pad+" rps[i] = new AQjmsAgent(recipients[i], null);\n"+
    m_pad+" }\n"+
    m_pad+" ((AQjmsTopicPublisher) m_publisher).publish(m_topic, mesg, rps);\n"+
    (isTopic ? "" : (m_pad+" m_publisher.close(); m_publisher = null;\n"))+
    (isTopic ? "" : (m_pad+" m_topic = null;\n"))+
    closeAQ(false)+
    m_pad+"}\n";


    // Third overload forwards deliveryMode, priority and timeToLive to the standard JMS publish.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { getPayloadTypeName(), "int", "int", "long", "java.sql.Connection" };
        paramNames = new String[] { "payload", "deliveryMode", "priority", "timeToLive", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { getPayloadTypeName(), "int", "int", "long" };
        paramNames = new String[] { "payload", "deliveryMode", "priority", "timeToLive" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName(), "int", "int", "long", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "payload", "deliveryMode", "priority", "timeToLive", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", getPayloadTypeName(), "int", "int", "long" };
        paramNames = new String[] { "topicName", "payload", "deliveryMode", "priority", "timeToLive" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"publish", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    getLocalMembers()+
    initAQ(false)+
    (isTopic ? "" : getTopicHelper())+
    m_pad+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    m_pad+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", m_pad+" ", "m_topicSess")+
    m_pad+" m_publisher.publish(mesg, deliveryMode, priority, timeToLive);\n"+
    (isTopic ? "" : (m_pad+" m_publisher.close(); m_publisher = null;\n"))+
    (isTopic ? "" : (m_pad+" m_topic = null;\n"))+
    closeAQ(false)+
    m_pad+"}\n";

    // Parameter lists built here are shared by subscribe and by unsubscribe below.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "subscriber", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String" };
        paramNames = new String[] { "subscriber" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "subscriber", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String" };
        paramNames = new String[] { "topicName", "subscriber" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"subscribe", paramTypes, paramNames,
                                new String[] {"java.sql.SQLException", "javax.jms.JMSException"}, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    // The durable subscriber is created with no message selector and noLocal false.
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    getLocalMembers()+
    initAQ(false)+
    (isTopic ? "" : getTopicHelper());
    // An ORAData or CustomDatum payload type passes its factory, so AQ can build typed payloads
    // for this durable subscriber.
    if (isPayloadORAData())
      m_methodDeclarations += m_pad+" ((AQjmsSession) m_topicSess).createDurableSubscriber(m_topic, subscriber, null, false, "+getPayloadFactory()+");\n";
    else
      m_methodDeclarations += m_pad+"  m_topicSess.createDurableSubscriber(m_topic, subscriber, null, false);\n";
    // For a queue table m_topic is cleared so the next call resolves its own topic.
    m_methodDeclarations +=
    (isTopic ? "" : (m_pad+" m_topic = null;\n"))+
    closeAQ(false)+
    m_pad+"}\n";

    // Reuses subscribe's paramTypes and paramNames, so unsubscribe takes the same arguments.
    javaMethod = new JavaMethod(Modifier.PUBLIC, "void", prefix+"unsubscribe", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    getLocalMembers()+
    initAQ(false)+
    (isTopic ? "" : getTopicHelper())+
    m_pad+" ((AQjmsSession) m_topicSess).unsubscribe(m_topic, subscriber);\n"+
    (isTopic ? "" : (m_pad+" m_topic = null;\n"))+
    closeAQ(false)+
    m_pad+"}\n";


    // receiveNoWait and the plain receive share this parameter list.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "receiver", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String" };
        paramNames = new String[] { "receiver" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "receiver", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String" };
        paramNames = new String[] { "topicName", "receiver" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), prefix+"receiveNoWait", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    // Passes timeout -1, which _receiveInternal maps to receiveNoWait(); the argument order must
    // match the helper's: optional topicName, receiver, selector, timeout, optional connection.
    m_methodDeclarations +=
    m_pad+methodDecl+"{\n"+
    m_pad+" return _receiveInternal("+ (isTopic ? "" : "topicName,")+ "receiver, null, -1"+(m_isConnScopeMethod ? (", "+m_connectionWriter.connection(m_isConnScopeMethod)) : "")+");\n"+
    m_pad+"}\n";


    javaMethod = new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), prefix+"receive", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    // Same arguments with a null selector and timeout 0, which takes the timed receive branch
    // rather than the no-wait one.
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    m_pad+" return _receiveInternal("+ (isTopic ? "" : "topicName,")+ "receiver, null, 0"+(m_isConnScopeMethod ? (", "+m_connectionWriter.connection(m_isConnScopeMethod)) : "")+");\n"+
    m_pad+"}\n";


    // Adds a message selector string to the receiver arguments.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "receiver", "selector", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String" };
        paramNames = new String[] { "receiver", "selector" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "receiver", "selector", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String" };
        paramNames = new String[] { "topicName", "receiver", "selector" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), prefix+"receive", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    m_pad+" return _receiveInternal("+ (isTopic ? "" : "topicName,")+ "receiver, selector, 0"+(m_isConnScopeMethod ? (", "+m_connectionWriter.connection(m_isConnScopeMethod)) : "")+");\n"+
    m_pad+"}\n";


    // Adds an explicit timeout; a caller passing -1 gets the no-wait branch of _receiveInternal.
    if (isTopic)
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "long", "java.sql.Connection" };
        paramNames = new String[] { "receiver", "selector", "timeout", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "long" };
        paramNames = new String[] { "receiver", "selector", "timeout" };
      }
    } else
    {
      if (m_isConnScopeMethod)
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "long", "java.sql.Connection" };
        paramNames = new String[] { "topicName", "receiver", "selector", "timeout", m_connectionWriter.connection(m_isConnScopeMethod) };
      } else
      {
        paramTypes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "long" };
        paramNames = new String[] { "topicName", "receiver", "selector", "timeout" };
      }
    }

    javaMethod = new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), prefix+"receive3", paramTypes, paramNames,
                                exs, prefix, declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl = m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig += m_pad+methodDecl+";\n";
    m_methodDeclarations +=
    m_pad+methodDecl+" {\n"+
    m_pad+" return _receiveInternal("+ (isTopic ? "" : "topicName,")+ "receiver, selector, timeout"+(m_isConnScopeMethod ? (", "+m_connectionWriter.connection(m_isConnScopeMethod)) : "")+");\n"+
    m_pad+"}\n";

    // Emitted once after all wrappers that call it; it is not added to methodsV, so it appears in
    // the generated source but not in m_declMethods or the signature list.
    m_methodDeclarations += topicReceiveInternal();

    // Copies every collected JavaMethod, superclass ones included, in insertion order.
    m_declMethods = new JavaMethod[methodsV.size()];
    for (int i=0; i < methodsV.size(); i++)
      m_declMethods[i] = (JavaMethod) methodsV.elementAt(i);
  }

  protected String topicReceiveInternal()
  {
    // Parameter list is built with the same rules the wrappers use in their calls, so both must
    // change together.
    String methodDecl = " public "+getPayloadTypeName()+" _receiveInternal("+(m_type instanceof Topic ? "" : "String topicName, ")+"String receiver, String selector, long timeout"+
    (m_isConnScopeMethod ? (", java.sql.Connection "+m_connectionWriter.connection(m_isConnScopeMethod)) : "")+") throws java.sql.SQLException, javax.jms.JMSException\n"+
    m_pad+"{\n"+
    getLocalMembers()+
    initAQ(false)+
    (m_type instanceof Topic ? "" : getTopicHelper());

    // ORAData or CustomDatum payloads pass their factory so the receiver can build typed payloads.
    if (isPayloadORAData())
    {
      methodDecl += m_pad+" AQjmsTopicReceiver aqReceiver = ((AQjmsSession) m_topicSess).createTopicReceiver(m_topic, receiver, selector, "+getPayloadFactory()+");\n";
    } else
    {
      methodDecl +=
      m_pad+"  AQjmsTopicReceiver aqReceiver = ((AQjmsSession) m_topicSess).createTopicReceiver(m_topic, receiver, selector);\n";
    }

    // The payload starts at Util.nullify's default for its type and is filled by fromJmsMessage.
    // The receiver is created and closed within each call, before conversion, and for a queue
    // table m_topic is cleared before the session may be closed.
    methodDecl +=
    m_pad+" "+getPayloadTypeName()+" payload = "+Util.nullify(getPayloadTypeName())+";\n"+
    m_pad+" AQjmsSignature signature = null;\n"+
    m_pad+" AQjmsMessage mesg = null;\n"+
    m_pad+" if (timeout==-1) {\n"+
    m_pad+" mesg = (AQjmsMessage) aqReceiver.receiveNoWait();\n"+
    m_pad+" } else {\n"+
    m_pad+" mesg = (AQjmsMessage) aqReceiver.receive(timeout, signature);\n"+
    m_pad+" }\n"+
    m_pad+" aqReceiver.close();\n"+
    (m_type instanceof Topic ? "" : (m_pad+" m_topic = null;\n"))+
    fromJmsMessage("mesg", "payload", m_pad+" ")+
    closeAQ(false)+
    m_pad+" return payload;\n"+
    m_pad+"}\n";

    return methodDecl;
  }

  protected String getTopicHelper()
  {
    // Resolves m_topic from the runtime topicName, splitting at the first dot: "SCOTT.NEWS" gives
    // getTopic("SCOTT","NEWS"), while plain "NEWS" uses the context name of m_name, fixed into the
    // generated code at generation time. A null topicName throws NullPointerException on indexOf.
    return
    m_pad+" if (topicName.indexOf('.')>-1)\n"+
    m_pad+" {\n"+
    m_pad+" m_topic = ((AQjmsSession) m_topicSess).getTopic(topicName.substring(0, topicName.indexOf('.')), topicName.substring(topicName.indexOf('.')+1));\n"+
    m_pad+" }\n"+
    m_pad+" else\n"+
    m_pad+" {\n"+
    m_pad+" m_topic = ((AQjmsSession) m_topicSess).getTopic(\""+m_name.getContextName()+"\", topicName);\n"+
    m_pad+"  }\n";
  }
}

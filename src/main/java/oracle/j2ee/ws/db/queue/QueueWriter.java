/*
 * Builds the Java source text for wrapper classes around Oracle AQ JMS queues and queue tables, as
 * strings. These strings are member declarations, connection setup (initAQ) and teardown
 * (closeAQ), and the send, receive, receiveNoWait and selected receive wrappers.
 * methodDeclarations runs the superclass step first on the same vector. It then appends each new
 * JavaMethod to that vector, its header to m_methodDeclarationsSig and its body to
 * m_methodDeclarations, and finally rebuilds m_declMethods from the vector. m_isConnScopeMethod
 * decides whether JMS handles become fields of the generated class or locals in each generated
 * method that takes an extra Connection parameter. Queue tables take a queueName argument and
 * resolve the queue on each call.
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
 * A queue or queue table wrapper writer. <code>Queue</code> and
 * <code>QueueTable</code> share the superclass <code>AQType</code>, so the
 * same code generates wrappers for both, with any differences handled by
 * local if-statements.
 */
public class QueueWriter extends AQTypeWriter
{

   /**
    * Passes every argument unchanged to the AQTypeWriter constructor; this class adds no state of
    * its own.
    */
   public QueueWriter (String generateType, AQType queue,
                       JavaMethodWriter methodWriter,
                       boolean omitSchemaNames, String oracleInterface,
                       ConnectionWriter connWriter, Options options,
                       SqlReflector reflector,
                       AbstractMessages mesg) throws SQLException, JPubException
   {
      super(generateType, queue, methodWriter, omitSchemaNames, oracleInterface,
            connWriter, options, reflector, mesg);
   }

   /**
    * When methods are not connection-scoped, the JMS handles become fields of the generated class
    * and are appended after the superclass members, so they persist across calls.
    */
   protected String getMembers () throws SQLException, JPubException
   {
      String members = super.getMembers();
      if (!m_isConnScopeMethod)
         members += getMembersAlways();
      return members;
   }

   /**
    * In connection-scoped mode the same declarations are emitted at the start of each generated
    * method body instead, so every call starts with null handles. In the other mode this returns
    * an empty string, which keeps the names from being declared twice.
    */
   protected String getLocalMembers ()
   {
      String members = "";
      if (m_isConnScopeMethod)
         members += getMembersAlways();
      return members;
   }

   /**
    * Every declaration is prefixed by m_pad and initialized to null, which the null checks in the
    * initAQ text rely on to decide what still has to be opened.
    */
   protected String getMembersAlways ()
   {
      String members = m_pad
            + "QueueConnectionFactory m_queueConnFactory=null;\n" +
            m_pad + "QueueConnection m_queueConn=null;\n" + m_pad
            + "QueueSession m_queueSess=null;\n" + m_pad
            + "AQQueueTable m_queueTable=null;\n";
      // For a queue table, the generated send and _receiveInternal bodies declare their own
      // m_queue, m_sender and m_receiver locals, because the queue is named per call.
      if (m_type instanceof Queue)
         members += m_pad + "Queue m_queue=null;\n" + m_pad
               + "QueueSender m_sender=null;\n" + m_pad
               + "QueueReceiver m_receiver=null;\n";
      return members;
   }

   /**
    * With always false in field mode, only a call to initAQ() in the generated class is emitted.
    * The inline setup code is produced when always is true or when methods are connection-scoped.
    */
   protected String initAQ (boolean always)
   {
      String methodDeclarations = "";
      if (!always && !m_isConnScopeMethod)
         methodDeclarations += m_pad + "initAQ();\n";
      else
      {
         boolean isQueue = m_type instanceof Queue;
         // The generated block is guarded on the queue (or queue table) and session being null, so
         // a second call in field mode reuses the handles already opened.
         methodDeclarations += m_pad + "  if (" +
               (isQueue ? "m_queue" : "m_queueTable") + "==null || m_queueSess==null) {\n";
         // See if we get a reference from JNDI.
         if (((AQType) m_type).getConnectionLocation() != null)
         {
            // A configured JNDI connection location is looked up directly as a QueueConnection. A
            // NamingException is rethrown as JMSException, which every wrapper declares in its
            // throws clause.
            methodDeclarations += m_pad + " try {\n" + m_pad +
                  " m_queueConn = (QueueConnection) " +
                  "new javax.naming.InitialContext().lookup(\"" +
                  ((AQType) m_type).getConnectionLocation() + "\");\n" +
                  m_pad + " } catch (javax.naming.NamingException jne) {\n" +
                  m_pad +
                  " throw new javax.jms.JMSException(\"Error looking up queue connection: \" + jne.getMessage()); \n" +
                  m_pad + "  }\n";
         }
         // Else see if we get a reference from JNDI to factory.
         else if (((AQType) m_type).getConnectionFactoryLocation() != null)
         {
            // With only a factory location, the generated code looks up the factory and then
            // creates the connection from it.
            methodDeclarations += m_pad + " try {\n" + m_pad +
                  " m_queueConnFactory = (QueueConnectionFactory) " +
                  "new javax.naming.InitialContext().lookup(\"" +
                  ((AQType) m_type).getConnectionFactoryLocation() + "\");\n" +
                  m_pad + " } catch (javax.naming.NamingException jne) {\n" +
                  m_pad +
                  " throw new javax.jms.JMSException(\"Error looking up queue connection factory: \" + jne.getMessage()); \n" +
                  m_pad + " }\n" + m_pad
                  + "  m_queueConn = m_queueConnFactory.createQueueConnection();\n";
         }
         // Without a connection yet, create one from the published connection.
         methodDeclarations += m_pad + " if (m_queueConn==null) {\n" + m_pad +
               " m_queueConn = AQjmsQueueConnectionFactory.createQueueConnection(" +
               m_connectionWriter.connection(m_isConnScopeMethod) + ");\n" +
               m_pad + "  }\n";

         // Prepare the queue table location.
         String tblSchema = null;
         // These values are written into the generated getQueueTable call as string literals.
         String tblName = null;
         // A queue table is named by the type itself; for a queue, use its
         // (optionally schema-qualified) queue table name.
         if (!isQueue)
         {
            // A queue table names itself, so its own context and simple names give the schema and
            // table.
            tblSchema = m_name.getContextName();
            tblName = m_name.getSimpleName();
         }
         else if (((AQType) m_type).getQueueTable() != null &&
               ((AQType) m_type).getQueueTable().indexOf('.') > -1)
         {
            // A qualified queue table name is split at its first dot, so "HR.MSG_TAB" gives
            // tblName "MSG_TAB" and tblSchema "HR".
            tblSchema = ((AQType) m_type).getQueueTable();
            tblName = tblSchema.substring(tblSchema.indexOf('.') + 1);
            tblSchema = tblSchema.substring(0, tblSchema.indexOf('.'));
         }
         else
         {
            // An unqualified queue table name is taken to live in the queue's own context
            // (schema).
            tblSchema = m_name.getContextName();
            tblName = ((AQType) m_type).getQueueTable();
         }

         // Finally, open the queue and table and start the connection.
         methodDeclarations += m_pad + " if (m_queueConn!=null) {\n" +
               m_pad +
               " m_queueSess = m_queueConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);\n" +
               m_pad + " m_queueTable = ((AQjmsSession)m_queueSess).getQueueTable(\"" +
               tblSchema + "\", \"" + tblName + "\");\n" + m_pad +
               " m_queueConn.start();\n" + m_pad + "  }\n";
         // Only a queue type binds m_queue once here; queue tables bind it per call through
         // getQueueHelper.
         if (isQueue && m_name.getSimpleName() != null)
            methodDeclarations += m_pad +
                  " m_queue = ((AQjmsSession)m_queueSess)." +
                  "getQueue(\"" + m_name.getContextName() + "\", \"" +
                  m_name.getSimpleName() + "\")\n;";
                  // Closes the null-check block opened at the start of the inline setup.
                  methodDeclarations += m_pad + "}\n";
              }
              return methodDeclarations;
          }

          protected String closeAQ (boolean always)
          {
              String methodDeclarations = "";
              // Close calls are emitted only where initAQ() opened the connection inline.
              // Otherwise the member connection stays open for later calls. The closed handles are
              // dropped, so that initAQ() opens new ones.
              if (always || m_isConnScopeMethod)
                  methodDeclarations += m_pad + "m_queueConn.close();\n" +
                  m_pad + "m_queueSess.close();\n" +
                  m_pad + "m_queueConn = null; m_queueSess = null;" +
                  (m_type instanceof Queue ? " m_sender = null; m_receiver = null;\n" : "\n");
                  return methodDeclarations;
          }

          /**
           * Declares the queue-specific wrapper methods (createQueue() for a
           * queue table, send(), receive(), receiveNoWait() and a selected
           * receive()) and the shared _receiveInternal(), using
           * <code>initAQ()</code> and <code>closeAQ()</code> to open and close
           * the queue connection as needed.
           */
          protected void methodDeclarations (Vector methodsV) throws SQLException
          {
              // A null argument is replaced so the appends below work; the collected methods still
              // reach m_declMethods at the end.
              if (methodsV == null)
                  methodsV = new Vector();

              String methodDecl = null;       
              // The prefix is prepended to every generated wrapper name and also passed to each
              // JavaMethod.
              String prefix = m_name.renameJavaMethodPrefix();
              String[] paramTypes = null;
              String[] paramNames = null;
              // Every wrapper declares both SQLException and JMSException, matching what the
              // inline setup and JMS calls in the bodies can throw.
              String[] exs = new String[]
    {
    "java.sql.SQLException", "javax.jms.JMSException"
};

boolean isQueue = m_type instanceof Queue;

// The superclass step runs first on the same vector, so anything it adds comes before these
// entries.
super.methodDeclarations(methodsV);
String declaringClass = ((SqlName)m_name).getDeclClass();

/*
  Declare createQueue().
 */
if (m_isConnScopeMethod)
{
   // Connection-scoped wrappers take a trailing java.sql.Connection whose parameter name comes
   // from m_connectionWriter. The fallback connection code in initAQ uses the same name, so the
   // two must agree.
   paramTypes = new String[] { "java.lang.String",
         "java.sql.Connection" };
   paramNames = new String[] { "queueName",
         m_connectionWriter.connection(m_isConnScopeMethod) };
}
else
{
   paramTypes = new String[] { "java.lang.String" };
   paramNames = new String[] { "queueName" };
}

// createQueue is generated only for queue tables; for a queue, the parameter arrays above are
// simply overwritten for send.
if (!isQueue)
{
   JavaMethod javaMethod = new JavaMethod(
         Modifier.PUBLIC,
         "void", prefix + "createQueue", paramTypes,
         paramNames, exs, prefix, declaringClass);
   methodsV.addElement(javaMethod);
   methodDecl = m_methodWriter.getHeader(javaMethod);
   m_methodDeclarationsSig += m_pad + methodDecl + ";\n";
   // The generated body creates the named queue in m_queueTable with a default
   // AQjmsDestinationProperty. A qualified name such as "HR.Q1" is passed as "Q1", because the
   // queue table already fixes the schema.
   m_methodDeclarations += m_pad
         + methodDecl
         + "{\n"
         +
         getLocalMembers()
         + initAQ(false)
         + m_pad
         + " if (m_queueSess!=null) {\n;"
         + m_pad
         + " if (queueName.indexOf('.')>-1) {\n"
         + m_pad
         +
         " ((AQjmsSession)m_queueSess).createQueue(m_queueTable, queueName.substring(queueName.indexOf('.')+1), new AQjmsDestinationProperty())\n;"
         + m_pad + " } else {\n" + m_pad
         + " ((AQjmsSession)m_queueSess).createQueue(m_queueTable, queueName, new AQjmsDestinationProperty())\n;"
         + m_pad + " }\n" + m_pad + " }\n;"
         +
         closeAQ(false) + m_pad + "}\n";
}

/*
  Declare send().
 */
if (isQueue)
{
   // A queue's send takes only the payload. A queue table's send puts queueName first, e.g.
   // (String queueName, payload, Connection) when connection-scoped.
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { getPayloadTypeName(),
            "java.sql.Connection" };
      paramNames = new String[] { "payload",
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] { getPayloadTypeName() };
      paramNames = new String[] { "payload" };
   }
}
else
{
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.lang.String",
            getPayloadTypeName(), "java.sql.Connection" };
      paramNames = new String[] { "queueName", "payload",
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] { "java.lang.String",
            getPayloadTypeName() };
      paramNames = new String[] { "queueName", "payload" };
   }
}
// javaMethod is reused for each later wrapper; each instance is added to the vector before it is
// replaced.
JavaMethod javaMethod = new JavaMethod(
      Modifier.PUBLIC,
      "void", prefix + "send", paramTypes, paramNames,
      exs, prefix, declaringClass);
methodsV.addElement(javaMethod);
methodDecl = m_methodWriter.getHeader(javaMethod);
m_methodDeclarationsSig += m_pad + methodDecl + ";\n";
// For a queue, the sender is created only while m_sender is null, so in field mode one sender
// serves repeated sends. For a queue table, a local sender is created, used and closed on every
// call, because the target queue can differ each time.
m_methodDeclarations +=
m_pad
      + methodDecl
      + " {\n"
      + getLocalMembers()
      +
      initAQ(false)
      + getQueueHelper()
      + (isQueue ? "" : ( m_pad + " QueueSender m_sender = null;\n"))
      +
      m_pad
      + " if (m_sender==null) m_sender = m_queueSess.createSender(m_queue);\n"
      + m_pad + " Message mesg = null;\n"
      +
      // Convert the payload into a JMS message.
      toJmsMessage("mesg", "payload", m_pad, "m_queueSess")
      +

      m_pad + " m_sender.send(mesg);\n"
      + (isQueue ? "" : ( m_pad + " m_sender.close();\n"))
      +
      closeAQ(false) + m_pad + "}\n";

/*
  Declare receive().
 */
if (isQueue)
{
   // The plain receive takes no arguments for a queue, apart from the Connection when
   // connection-scoped.
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] {
            "java.sql.Connection" };
      paramNames = new String[] {
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] {
      };
      paramNames = new String[] {
      };
   }
}
else
{
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.lang.String",
            "java.sql.Connection" };
      paramNames = new String[] { "queueName",
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] { "java.lang.String",
      };
      paramNames = new String[] { "queueName",
      };
   }
}
// This header has the same name as the selected receive below and differs only in its parameters,
// so the two overload each other in the generated class.
javaMethod = new JavaMethod(
      Modifier.PUBLIC,
      getPayloadTypeName(), prefix + "receive",
      paramTypes, paramNames, exs, prefix, declaringClass);
methodsV.addElement(javaMethod);
methodDecl = m_methodWriter.getHeader(javaMethod);
m_methodDeclarationsSig += m_pad + methodDecl + ";\n";
m_methodDeclarations +=
// Delegates to _receiveInternal() without a selector, waiting for a message.
m_pad
      + methodDecl
      + "\n"
      + m_pad
      + "{ return _receiveInternal("
      + (isQueue ? "" : "queueName, ")
      + "null,false"
      +
      (m_isConnScopeMethod ? ", "
            + m_connectionWriter.connection(m_isConnScopeMethod)
            : "") + "); }\n";
            
/*
  Declare receiveNoWait().
 */
if (isQueue)
{
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.sql.Connection" };
      paramNames = new String[] { m_connectionWriter
            .connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] {};
      paramNames = new String[] {};
   }
}
else
{
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.lang.String",
            "java.sql.Connection" };
            paramNames = new String[] {
                  "queueName",
                  m_connectionWriter.connection(m_isConnScopeMethod) };
   }
      else
         {
            paramTypes = new String[] { "java.lang.String" };
            paramNames = new String[] { "queueName" };
         }
      }
      // receiveNoWait takes the same parameters as the plain receive and differs only in passing
      // true for noWait to _receiveInternal.
      javaMethod = new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(),
           prefix + "receiveNoWait", paramTypes, paramNames, exs, prefix, declaringClass);
      methodsV.addElement(javaMethod);
      methodDecl = m_methodWriter.getHeader(javaMethod);
      m_methodDeclarationsSig += m_pad + methodDecl + ";\n";
      m_methodDeclarations += m_pad + methodDecl + "\n" + m_pad
            + "{ return _receiveInternal(" + (isQueue ? "" : "queueName, ") + "null,true" +
            (m_isConnScopeMethod ? ", " + m_connectionWriter
                  .connection(m_isConnScopeMethod) : "") + "); }\n";

/*
  Declare selected receive().
 */
if (isQueue)
{
   // The selected receive adds selector and noWait before the optional Connection, in the order
   // _receiveInternal expects.
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.lang.String",
            "boolean",
            "java.sql.Connection" };
      paramNames = new String[] { "selector", "noWait",
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] { "java.lang.String",
            "boolean"
      };
      paramNames = new String[] { "selector", "noWait"
      };
   }
}
else
{
   if (m_isConnScopeMethod)
   {
      paramTypes = new String[] { "java.lang.String",
            "java.lang.String",
            "boolean",
            "java.sql.Connection" };
      paramNames = new String[] { "queueName", "selector",
            "noWait",
            m_connectionWriter.connection(m_isConnScopeMethod) };
   }
   else
   {
      paramTypes = new String[] { "java.lang.String",
            "java.lang.String",
            "boolean"
      };
      paramNames = new String[] { "queueName", "selector",
            "noWait"
      };
   }
}
javaMethod = new JavaMethod(
      Modifier.PUBLIC,
      getPayloadTypeName(), prefix + "receive",
      paramTypes, paramNames, exs, prefix, declaringClass);
methodsV.addElement(javaMethod);
methodDecl = m_methodWriter.getHeader(javaMethod);
m_methodDeclarationsSig += m_pad + methodDecl + ";\n";
m_methodDeclarations +=
// Delegates to _receiveInternal() with the given selector and wait mode.
m_pad
      + methodDecl
      + "\n"
      + m_pad
      + "{ return _receiveInternal("
      + (isQueue ? "" : "queueName, ")
      + "selector,noWait"
      +
      (m_isConnScopeMethod ? ", "
            + m_connectionWriter.connection(m_isConnScopeMethod)
            : "") + "); }\n";
             
/*
  Receive
 */
m_methodDeclarations += receiveInternal();

// m_declMethods is rebuilt from every entry in methodsV, in insertion order.
m_declMethods = new JavaMethod[methodsV.size()];
for (int i = 0; i < methodsV.size(); i++)
   m_declMethods[i] = (JavaMethod) methodsV.elementAt(i);
}

/**
 * Generate wrapper code to retrieve a message from the queue type.
 */
protected String receiveInternal ()
{
// _receiveInternal is not added to methodsV or to m_methodDeclarationsSig, so it exists only in
// the body text. Its parameter list follows the same rules as the public receive variants, so
// their delegating calls line up.
String methodDecl = "protected " + getPayloadTypeName() + " "
      + "_receiveInternal("
      + (m_type instanceof Queue ? "" : "String queueName, ")
      + "String selector, boolean noWait"
      +
      (m_isConnScopeMethod ? ", java.sql.Connection "
            + m_connectionWriter.connection(m_isConnScopeMethod) : "")
      + ") throws java.sql.SQLException,javax.jms.JMSException\n" + m_pad + "{\n"
      + getLocalMembers()
      + initAQ(false) + getQueueHelper()
      + (m_type instanceof Queue ? ""
            : (m_pad + "  QueueReceiver m_receiver = null;\n"));
// For an ORAData payload, the receiver is built with the payload factory so messages are read as
// that type; otherwise the two-argument createReceiver is used.
if (isPayloadORAData())
   methodDecl += m_pad
         + " if (m_receiver==null) m_receiver = "
         + "((AQjmsSession) m_queueSess).createReceiver(m_queue, selector, "
         + getPayloadFactory() + ");\n";
else
methodDecl += m_pad
      + "  if (m_receiver==null) m_receiver = "
      + "((AQjmsSession) m_queueSess).createReceiver(m_queue, selector);\n";
// The payload starts at the null value Util.nullify gives for its type. The receiver is closed and
// dropped right after receiving, before the message is parsed, so that each call makes one with its
// own selector.
methodDecl += m_pad + " " + getPayloadTypeName() + " payload = "
      +
      Util.nullify(getPayloadTypeName())
      + ";\n"
      +
      m_pad
      + " AQjmsMessage mesg = (AQjmsMessage) "
      + "(noWait?m_receiver.receiveNoWait():m_receiver.receive());\n"
      + m_pad + " m_receiver.close(); m_receiver = null;\n"
      +
      // Parse the message into the payload based on the queue payload type.
      fromJmsMessage("mesg", "payload", m_pad + " ")
      +
      closeAQ(false) + m_pad + " return payload;\n" + m_pad + "}\n";
// The returned text is appended to m_methodDeclarations after the public wrappers.
return methodDecl;
}

/**
 * Queue tables resolve the target queue on every call: "HR.Q1" becomes getQueue("HR", "Q1"), while
 * "Q1" becomes getQueue(<table's context name>, "Q1").
 */
protected String getQueueHelper ()
{
// A queue needs no helper, since initAQ already bound m_queue.
if (m_type instanceof Queue)
   return "";
else
   return
   // Resolve the queue by name, optionally schema-qualified.
   m_pad + " Queue m_queue;\n" +
         m_pad + " if (queueName.indexOf('.')>-1) {\n" +
         m_pad +
         " m_queue = ((AQjmsSession) m_queueSess).getQueue(queueName.substring(0, " +
         "queueName.indexOf('.')), queueName.substring(queueName.indexOf('.')+1));\n" +
         m_pad + " } else {\n" + m_pad +
         " m_queue = ((AQjmsSession) m_queueSess).getQueue(\"" +
         m_name.getContextName() + "\", queueName);\n" + m_pad + "  }\n";
}
}

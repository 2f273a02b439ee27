/*
 * Stand-in for the implementation of Oracle AQ's JMS provider (oracle.jms): the connections,
 * sessions, queues, topics, senders, publishers, receivers and messages that the generated queue
 * and topic wrappers use. It works on the stand-in database: the queue tables and queues are
 * those of ALL_QUEUE_TABLES and ALL_QUEUES (a queue table of multiple recipients holds topics),
 * and creating a queue or topic adds its row there. The messages are kept in this JVM, which
 * also runs the stand-in database: a queue holds one list, a topic one per subscriber or
 * recipient. An object payload (ORAData or CustomDatum) is stored as its SQL value and made again
 * by the receiver's factory. A closed connection or session refuses further calls. Members the
 * wrappers do not call, and message selectors, throw a JMSException.
 */
package oracle.jms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSubscriber;

import oracle.AQ.AQQueueTable;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

final class AQjmsProvider {
  /**
   * The waiting messages, by list: database URL "/" OWNER.NAME of a queue, and for a topic then
   * "/" NAME of a recipient.
   */
  private static final Hashtable<String, Vector<MessageState>> m_lists = new Hashtable<>();

  static Object connection(Connection conn) {
    boolean[] closed = {false};
    return proxy(new Class<?>[] {QueueConnection.class, TopicConnection.class}, (p, m, a) -> {
      checkOpen(m, closed, closed);
      switch (m.getName()) {
      // The transacted flag and acknowledge mode are ignored: a sent message is queued at once and
      // a received one is removed at once. In JMS, a transacted session holds both until commit,
      // which this stub does not support.
      case "createQueueSession":
      case "createTopicSession":
        return session(conn, closed);
      // Start and stop change nothing, so receivers get messages even before start. In JMS,
      // delivery waits until the connection is started.
      case "start":
      case "stop":
        return null;
      case "close":
        closed[0] = true;
        return null;
      default:
        throw unsupported(m);
      }
    });
  }

  /** Refuses m but close once the connection or session is closed, as JMS does. */
  private static void checkOpen(Method m, boolean[] connClosed, boolean[] closed)
    throws JMSException {
    if ((connClosed[0] || closed[0]) && !m.getName().equals("close"))
      throw new IllegalStateException(m.getName() + ": the connection or session is closed");
  }

  private static Object session(Connection conn, boolean[] connClosed) {
    Hashtable<String, Class<?>> typeMap = new Hashtable<>();
    boolean[] closed = {false};
    return proxy(new Class<?>[] {AQjmsSession.class}, (p, m, a) -> {
      checkOpen(m, connClosed, closed);
      switch (m.getName()) {
      case "getTypeMap":
        return typeMap;
      case "getQueueTable":
        return queueTable(conn, (String) a[0], (String) a[1]);
      case "getQueue":
      case "getTopic":
        return destination(conn, (String) a[0], (String) a[1]);
      case "createQueue":
      case "createTopic":
        if (a.length < 3)
          throw unsupported(m);
        String owner = ((AQQueueTable) a[0]).getOwner(), name = (String) a[1];
        if (query(conn, "SELECT NAME FROM ALL_QUEUES WHERE OWNER = ? AND NAME = ?", owner, name)
            != null)
          throw new JMSException("ORA-24006: cannot create QUEUE, " + owner + "." + name
                                 + " already exists");
        update(conn, "INSERT INTO ALL_QUEUES (OWNER, NAME, QUEUE_TABLE, QUEUE_TYPE) "
               + "VALUES (?, ?, ?, 'NORMAL_QUEUE')", owner, name, ((AQQueueTable) a[0]).getName());
        return destination(conn, owner, name);
      case "createSender":
      case "createPublisher":
        return producer(conn, (Destination) a[0]);
      case "createReceiver":
        return consumer(list(conn, a[0], null), (String) a[1], a[a.length - 1]);
      case "createDurableSubscriber":
      case "createTopicReceiver":
        return consumer(list(conn, a[0], (String) a[1]), (String) a[2], a[a.length - 1]);
      case "unsubscribe":
        if (a.length < 2)
          throw unsupported(m);
        m_lists.remove(list(conn, a[0], (String) a[1]));
        return null;
      case "createObjectMessage":
        return new MessageState(AQjmsObjectMessage.class, a == null ? null : a[0]).m_message;
      case "createStreamMessage":
        return new MessageState(AQjmsStreamMessage.class, null).m_message;
      case "createORAMessage":
      case "createAdtMessage":
        return new MessageState(AQjmsAdtMessage.class, a == null ? null : a[0]).m_message;
      case "close":
        closed[0] = true;
        return null;
      default:
        throw unsupported(m);
      }
    });
  }

  private static AQQueueTable queueTable(Connection conn, String owner, String name)
    throws JMSException {
    if (query(conn, "SELECT RECIPIENTS FROM ALL_QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?",
              owner, name) == null)
      throw new JMSException("ORA-24001: queue table " + owner + "." + name + " does not exist");
    return new AQQueueTable() {
      public String getOwner() { return owner; }
      public String getName() { return name; }
    };
  }

  /** The queue, or the topic when its queue table has multiple recipients. */
  private static Object destination(Connection conn, String owner, String name)
    throws JMSException {
    String recipients = query(conn, "SELECT T.RECIPIENTS FROM ALL_QUEUES Q, ALL_QUEUE_TABLES T "
                              + "WHERE Q.OWNER = ? AND Q.NAME = ? AND T.OWNER = Q.OWNER "
                              + "AND T.QUEUE_TABLE = Q.QUEUE_TABLE", owner, name);
    if (recipients == null)
      throw new JMSException("ORA-24010: QUEUE " + owner + "." + name + " does not exist");
    String qualified = owner + "." + name;
    boolean topic = recipients.equals("MULTIPLE");
    return proxy(new Class<?>[] {topic ? Topic.class : Queue.class}, (p, m, a) -> {
      switch (m.getName()) {
      case "getQueueName":
      case "getTopicName":
        return qualified;
      default:
        throw unsupported(m);
      }
    });
  }

  /** The list of a queue, or that of a topic's recipient. */
  private static String list(Connection conn, Object destination, String recipient)
    throws JMSException {
    try {
      return conn.getMetaData().getURL() + "/" + (destination instanceof Topic
        ? ((Topic) destination).getTopicName() + "/" + recipient
        : ((Queue) destination).getQueueName());
    }
    catch (SQLException e) {
      throw jmsException(e);
    }
  }

  private static Object producer(Connection conn, Destination destination) {
    return proxy(new Class<?>[] {QueueSender.class, AQjmsTopicPublisher.class}, (p, m, a) -> {
      switch (m.getName()) {
      case "send":
      case "publish":
        if (a[0] instanceof Destination) {
          AQjmsAgent[] recipients = (AQjmsAgent[]) a[2];
          for (int i = 0; i < recipients.length; i++)
            deliver(list(conn, a[0], recipients[i].getName()), conn, (Message) a[1]);
        }
        else if (destination instanceof Queue)
          deliver(list(conn, destination, null), conn, (Message) a[0]);
        else {
          // every subscriber of the topic gets the message
          String prefix = list(conn, destination, "");
          for (String key : m_lists.keySet())
            if (key.startsWith(prefix))
              deliver(key, conn, (Message) a[0]);
        }
        return null;
      case "close":
        return null;
      default:
        throw unsupported(m);
      }
    });
  }

  private static void deliver(String list, Connection conn, Message message) throws JMSException {
    MessageState sent = MessageState.of(message);
    MessageState stored = new MessageState(sent.m_kind, sent.m_payload);
    stored.m_body.addAll(sent.m_body);
    try {
      if (stored.m_payload instanceof ORAData || stored.m_payload instanceof CustomDatum)
        stored.m_payload = MutableStruct.toDatum(stored.m_payload, conn);
    }
    catch (SQLException e) {
      throw jmsException(e);
    }
    synchronized (m_lists) {
      m_lists.computeIfAbsent(list, k -> new Vector<>()).addElement(stored);
      m_lists.notifyAll();
    }
  }

  /**
   * A receiver, subscriber or topic receiver of the list; factory, when an ORADataFactory or a
   * CustomDatumFactory, makes the object payloads.
   */
  private static Object consumer(String list, String selector, Object factory)
    throws JMSException {
    if (selector != null)
      throw new JMSException("message selectors are not supported by the AQ stand-in");
    synchronized (m_lists) {
      m_lists.computeIfAbsent(list, k -> new Vector<>());
    }
    return proxy(new Class<?>[] {QueueReceiver.class, TopicSubscriber.class,
                                 AQjmsTopicReceiver.class}, (p, m, a) -> {
      switch (m.getName()) {
      case "receiveNoWait":
        return receive(list, -1, factory);
      case "receive":
        return receive(list, a == null ? 0 : (Long) a[0], factory);
      // Closing changes nothing: the receiver still takes messages afterwards. In JMS, a closed
      // consumer refuses receive.
      case "close":
        return null;
      default:
        throw unsupported(m);
      }
    });
  }

  /** The next message of the list, waiting up to timeout ms for one (0: without end, -1: not). */
  private static Message receive(String list, long timeout, Object factory)
    throws JMSException, InterruptedException {
    long end = System.currentTimeMillis() + timeout;
    MessageState stored;
    synchronized (m_lists) {
      Vector<MessageState> messages = m_lists.computeIfAbsent(list, k -> new Vector<>());
      while (messages.isEmpty()) {
        long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
        if (timeout < 0 || (timeout > 0 && left <= 0))
          return null;
        m_lists.wait(left);
      }
      stored = messages.remove(0);
    }
    try {
      stored.m_payload = MutableStruct.toJava(stored.m_payload, Types.STRUCT, factory);
    }
    catch (SQLException e) {
      throw jmsException(e);
    }
    return stored.m_message;
  }

  /** A message: its payload, or the values written to its stream. */
  private static final class MessageState implements InvocationHandler {
    final Class<?> m_kind;
    final Message m_message;
    Object m_payload;
    final Vector<Object> m_body = new Vector<>();
    int m_read;

    MessageState(Class<?> kind, Object payload) {
      m_kind = kind;
      m_payload = payload;
      m_message = (Message) proxy(new Class<?>[] {kind}, this);
    }

    static MessageState of(Message message) {
      return (MessageState) ((Handler) Proxy.getInvocationHandler(message)).m_handler;
    }

    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
      String name = m.getName();
      if (name.equals("getObject") || name.equals("getAdtPayload") || name.equals("getText"))
        return m_payload;
      if (name.equals("setObject") || name.equals("setAdtPayload") || name.equals("setText")) {
        m_payload = a[0];
        return null;
      }
      if (name.startsWith("write") && a.length == 1) {
        m_body.addElement(a[0]);
        return null;
      }
      if (name.startsWith("read") && (a == null || a.length == 0)) {
        if (m_read >= m_body.size())
          throw new MessageEOFException("end of the message");
        return m_body.elementAt(m_read++);
      }
      throw unsupported(m);
    }
  }

  /** Answers Object's methods by identity and hands the others to m_handler. */
  private static final class Handler implements InvocationHandler {
    final InvocationHandler m_handler;

    Handler(InvocationHandler handler) {
      m_handler = handler;
    }

    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
      if (m.getDeclaringClass() != Object.class)
        return m_handler.invoke(p, m, a);
      switch (m.getName()) {
      case "equals":
        return p == a[0];
      case "hashCode":
        return System.identityHashCode(p);
      default:
        return "AQjms " + p.getClass().getInterfaces()[0].getSimpleName();
      }
    }
  }

  private static Object proxy(Class<?>[] types, InvocationHandler handler) {
    return Proxy.newProxyInstance(AQjmsProvider.class.getClassLoader(), types,
                                  new Handler(handler));
  }

  private static String query(Connection conn, String sql, String... params) throws JMSException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? String.valueOf(rs.getString(1)) : null;
    }
    catch (SQLException e) {
      throw jmsException(e);
    }
  }

  private static void update(Connection conn, String sql, String... params) throws JMSException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      ps.executeUpdate();
    }
    catch (SQLException e) {
      throw jmsException(e);
    }
  }

  private static JMSException jmsException(SQLException e) {
    JMSException jmse = new JMSException(e.getMessage());
    jmse.setLinkedException(e);
    return jmse;
  }

  private static JMSException unsupported(Method m) {
    return new JMSException(m.getName() + " is not supported by the AQ stand-in");
  }
}

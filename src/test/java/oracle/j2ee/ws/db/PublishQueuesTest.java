/*
 * Checks publishing of AQ queues, topics and their queue tables. The program writes JMS wrapper
 * classes and the payload class; these are compiled and then used to send, publish and receive on
 * the database that connect() opens. database() describes the MSG_T object type and three queue
 * tables: MSG_QTAB for MSG_QUEUE (object payload, single recipient), NEWS_TTAB for NEWS_TOPIC
 * (RAW, multiple recipients) and MSG_TTAB for MSG_TOPIC (object, multiple recipients). The class
 * opens one connection, m_conn, passes it to each wrapper made through create, and closes it after
 * all tests.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Connection;

import oracle.sql.ORAData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishes AQ queues, topics and their tables described in a fresh stand-in's dictionary, and
 * compiles the JMS wrappers it writes and sends and receives through them.
 */
class PublishQueuesTest extends StandIn
{
  /**
   * Names one class for each queue, topic and table. MsgT, for the payload type, is not listed
   * here, yet the first test expects it to be written too.
   */
  static final String ALL = "-sql=MSG_QUEUE:MsgQueue,MSG_QTAB:MsgQTab,NEWS_TOPIC:NewsTopic,"
    + "NEWS_TTAB:NewsTTab";

  /**
   * Opened in database() and closed in closeConnection(). Messages a test leaves on a queue stay
   * visible to later calls that use this connection.
   */
  static Connection m_conn;

  @BeforeAll
  static void database() throws Exception
  {
    // MSG_T's ID NUMBER and TEXT VARCHAR2 become MsgT's BigDecimal and String constructor
    // arguments and are read back through getId and getText.
    insert(
      type("MSG_T", "OBJECT"), attr("MSG_T", 1, "ID", "NUMBER"), attr("MSG_T", 2, "TEXT", "VARCHAR2"),
      "ALL_QUEUE_TABLES (OWNER, QUEUE_TABLE, TYPE, OBJECT_TYPE, RECIPIENTS) "
        + "VALUES ('SCOTT', 'MSG_QTAB', 'OBJECT', 'SCOTT.MSG_T', 'SINGLE')",
      "ALL_QUEUE_TABLES (OWNER, QUEUE_TABLE, TYPE, OBJECT_TYPE, RECIPIENTS) "
        + "VALUES ('SCOTT', 'NEWS_TTAB', 'RAW', NULL, 'MULTIPLE')",
      "ALL_QUEUES (OWNER, NAME, QUEUE_TABLE) VALUES ('SCOTT', 'MSG_QUEUE', 'MSG_QTAB')",
      "ALL_QUEUE_TABLES (OWNER, QUEUE_TABLE, TYPE, OBJECT_TYPE, RECIPIENTS) "
        + "VALUES ('SCOTT', 'MSG_TTAB', 'OBJECT', 'SCOTT.MSG_T', 'MULTIPLE')",
      "ALL_QUEUES (OWNER, NAME, QUEUE_TABLE) VALUES ('SCOTT', 'NEWS_TOPIC', 'NEWS_TTAB')",
      "ALL_QUEUES (OWNER, NAME, QUEUE_TABLE) VALUES ('SCOTT', 'MSG_TOPIC', 'MSG_TTAB')");
    m_conn = connect();
  }

  @AfterAll
  static void closeConnection() throws Exception { m_conn.close(); }

  static Object create(ClassLoader loader, String cls) throws Exception
  {
    // Every wrapper built here uses its constructor that takes a Connection, always with the
    // shared m_conn.
    return loader.loadClass(cls).getConstructor(Connection.class).newInstance(m_conn);
  }

  @Test
  void publishesQueuesTopicsTheirTablesAndThePayloadType() throws Exception
  {
    // The output names the path of each file written, which the loop below looks for.
    String out = publish(ALL);
    assertEquals(0, m_status[0], out);
    for (String f : new String[] {"MsgQueue", "MsgQTab", "NewsTopic", "NewsTTab", "MsgT"})
      assertTrue(out.contains(File.separator + f + ".java"), out);
    // NEWS_TTAB holds RAW payloads, so the topic publishes byte[].
    assertTrue(read("NewsTopic.java").contains("public void publish(byte[] payload)"));

    ClassLoader loader = compile(ORAData.class, javax.jms.Queue.class);
    Object msg = loader.loadClass("MsgT").getConstructor(BigDecimal.class, String.class)
      .newInstance(new BigDecimal(7), "hello");
    Object queue = create(loader, "MsgQueue");
    call(queue, "send", msg);
    // The first receiveNoWait returns the MsgT just sent. The second returns null because the
    // queue is then empty.
    assertEquals("hello", call(call(queue, "receiveNoWait"), "getText"));
    assertNull(call(queue, "receiveNoWait"));
    // after closeAQ the next call opens the queue again
    java.lang.reflect.Method closeAQ = queue.getClass().getDeclaredMethod("closeAQ");
    closeAQ.setAccessible(true);
    closeAQ.invoke(queue);
    call(queue, "send", msg);
    assertEquals("hello", call(call(queue, "receive"), "getText"));
    // a selector given later is not dropped for the receiver of the receive before: it reaches
    // the stand-in, which refuses selectors, and the message stays on the queue
    call(queue, "send", msg);
    Throwable e = assertThrows(InvocationTargetException.class,
                               () -> call(queue, "receive", "JMSPriority > 5", true)).getCause();
    assertTrue(e.getMessage().contains("selectors"), e.toString());
    // The message sent before the refused receive is still there, so receiveNoWait returns it.
    assertEquals("hello", call(call(queue, "receiveNoWait"), "getText"));

    // a queue table sends to the queue named, which may be new
    Object qtab = create(loader, "MsgQTab");
    // createQueue adds MORE_Q to MSG_QTAB. send takes the owner-qualified name and receiveNoWait
    // the bare one, and getId returns the 7 given to the constructor.
    call(qtab, "createQueue", "MORE_Q");
    call(qtab, "send", "SCOTT.MORE_Q", msg);
    assertEquals(new BigDecimal(7), call(call(qtab, "receiveNoWait", "MORE_Q"), "getId"));

    // subscribers get what is published, recipients what is addressed to them
    Object topic = create(loader, "NewsTopic");
    call(topic, "subscribe", "ANN");
    call(topic, "subscribe", "BOB");
    // The first publish has no recipient list and reaches both subscribers. The second names BOB
    // only, so ANN's second receive returns null while BOB gets [3].
    call(topic, "publish", new byte[] {1, 2});
    call(topic, "publish", new byte[] {3}, new String[] {"BOB"});
    assertArrayEquals(new byte[] {1, 2}, (byte[]) call(topic, "receiveNoWait", "ANN"));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) call(topic, "receiveNoWait", "BOB"));
    assertArrayEquals(new byte[] {3}, (byte[]) call(topic, "receiveNoWait", "BOB"));
    assertNull(call(topic, "receiveNoWait", "ANN"));

    // a topic table publishes each time to the topic named
    Object ttab = create(loader, "NewsTTab");
    // SPORTS is created here and NEWS_TOPIC comes from database(), both in NEWS_TTAB. Each
    // subscriber receives only what was published to its own topic.
    call(ttab, "createTopic", "SPORTS");
    call(ttab, "subscribe", "SPORTS", "CAL");
    call(ttab, "subscribe", "NEWS_TOPIC", "DAN");
    call(ttab, "publish", "NEWS_TOPIC", new byte[] {4});
    call(ttab, "publish", "SPORTS", new byte[] {5});
    assertArrayEquals(new byte[] {5}, (byte[]) call(ttab, "receiveNoWait", "SPORTS", "CAL"));
    assertArrayEquals(new byte[] {4}, (byte[]) call(ttab, "receiveNoWait", "NEWS_TOPIC", "DAN"));
  }

  @Test
  void userSubclassesConnectionScopeAndDataSources() throws Exception
  {
    // with -connscope=method each method takes the connection; the user subclass passes it on
    publish("-sql=MSG_QUEUE:MsgQueueBase:MsgQueue", "-connscope=method");
    // -connscope=method removes the constructor connection: the base class has no constructor
    // taking java.sql.Connection, the user class is built without arguments, and each call
    // receives m_conn as its last argument.
    String user = read("MsgQueue.java");
    assertTrue(user.contains("public class MsgQueue extends MsgQueueBase"), user);
    assertFalse(read("MsgQueueBase.java").contains("MsgQueueBase(java.sql.Connection"));
    ClassLoader loader = compile(ORAData.class, javax.jms.Queue.class);
    Object queue = loader.loadClass("MsgQueue").getConstructor().newInstance();
    Object msg = loader.loadClass("MsgT").getConstructor().newInstance();
    call(msg, "setText", "scoped");
    call(queue, "send", msg, m_conn);
    assertEquals("scoped", call(call(queue, "receiveNoWait", m_conn), "getText"));

    // without data sources neither class takes one
    publish("-sql=NEWS_TOPIC:NewsTopicBase:NewsTopic", "-datasource=no");
    // With -datasource=no the user class never mentions DataSource and forwards to the base class
    // through super.
    user = read("NewsTopic.java");
    assertFalse(user.contains("DataSource"), user);
    assertTrue(user.contains("super.subscribe("), user);
    compile(ORAData.class, javax.jms.Queue.class);

    // the JNDI names of -aqconnlocation and -aqconnfactorylocation are looked up
    publish("-sql=MSG_QUEUE:MsgQueue", "-aqconnfactorylocation=jms/qcf");
    // The -aqconnfactorylocation name is looked up under the java:comp/env/ prefix, cast to
    // QueueConnectionFactory and kept in m_queueConnFactory.
    assertTrue(read("MsgQueue.java").contains(
      "m_queueConnFactory = (QueueConnectionFactory) new javax.naming.InitialContext()"
      + ".lookup(\"java:comp/env/jms/qcf\");"));
    publish("-sql=NEWS_TTAB:NewsTTab", "-aqconnlocation=jms/tc");
    // The topic table's -aqconnlocation is looked up under the same prefix.
    assertTrue(read("NewsTTab.java").contains(".lookup(\"java:comp/env/jms/tc\");"));
  }

  @Test
  void customDatumPayloadsGoThroughQueuesAndTopics() throws Exception
  {
    // With -compatible=CustomDatum the payload class is written in that form. The TEXT value must
    // still pass through both the queue and a subscription to the topic.
    publish("-sql=MSG_QUEUE:MsgQueue,MSG_TOPIC:MsgTopic", "-compatible=CustomDatum");
    ClassLoader loader = compile(ORAData.class, javax.jms.Queue.class);
    Object msg = loader.loadClass("MsgT").getConstructor().newInstance();
    call(msg, "setText", "dated");
    Object queue = create(loader, "MsgQueue");
    call(queue, "send", msg);
    assertEquals("dated", call(call(queue, "receiveNoWait"), "getText"));
    Object topic = create(loader, "MsgTopic");
    call(topic, "subscribe", "EVE");
    call(topic, "publish", msg);
    assertEquals("dated", call(call(topic, "receiveNoWait", "EVE"), "getText"));
  }
}

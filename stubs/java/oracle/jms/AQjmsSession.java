/*
 * Stand-in for Oracle AQ's JMS session oracle.jms.AQjmsSession: a queue and topic session on
 * the database's AQ queues, with the AQ members that the generated queue and topic wrappers call.
 * The sessions are made by AQjmsProvider.
 */
package oracle.jms;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import oracle.AQ.AQQueueTable;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface AQjmsSession extends QueueSession, TopicSession {
  /** The SQL type names mapped to the Java classes of their payloads. */
  Map getTypeMap() throws JMSException;

  AQQueueTable getQueueTable(String owner, String name) throws JMSException;

  Queue getQueue(String owner, String name) throws JMSException;

  Queue createQueue(AQQueueTable table, String name, AQjmsDestinationProperty property)
    throws JMSException;

  QueueReceiver createReceiver(Queue queue, String selector, ORADataFactory factory)
    throws JMSException;

  QueueReceiver createReceiver(Queue queue, String selector, CustomDatumFactory factory)
    throws JMSException;

  AQjmsAdtMessage createORAMessage(ORAData payload) throws JMSException;

  AQjmsAdtMessage createAdtMessage() throws JMSException;

  Topic getTopic(String owner, String name) throws JMSException;

  Topic createTopic(AQQueueTable table, String name, AQjmsDestinationProperty property)
    throws JMSException;

  TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector,
                                          boolean noLocal, ORADataFactory factory)
    throws JMSException;

  TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector,
                                          boolean noLocal, CustomDatumFactory factory)
    throws JMSException;

  void unsubscribe(Topic topic, String name) throws JMSException;

  AQjmsTopicReceiver createTopicReceiver(Topic topic, String name, String selector)
    throws JMSException;

  AQjmsTopicReceiver createTopicReceiver(Topic topic, String name, String selector,
                                         ORADataFactory factory)
    throws JMSException;

  AQjmsTopicReceiver createTopicReceiver(Topic topic, String name, String selector,
                                         CustomDatumFactory factory)
    throws JMSException;
}

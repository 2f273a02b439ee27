/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsTopicPublisher: publishes to a topic, also to a list
 * of recipients.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public interface AQjmsTopicPublisher extends TopicPublisher {
  void publish(Topic topic, Message message, AQjmsAgent[] recipients) throws JMSException;
}

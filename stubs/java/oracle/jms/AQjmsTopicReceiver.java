/*
 * Stand-in for Oracle AQ's topic receiver oracle.jms.AQjmsTopicReceiver: receives the messages
 * of a topic addressed to one recipient.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;

public interface AQjmsTopicReceiver extends MessageConsumer {
  Message receive(long timeout, AQjmsSignature signature) throws JMSException;
}

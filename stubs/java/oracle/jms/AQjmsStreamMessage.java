/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsStreamMessage: a message holding a stream of Java
 * values.
 */
package oracle.jms;

import javax.jms.StreamMessage;

public interface AQjmsStreamMessage extends StreamMessage, AQjmsMessage {
}

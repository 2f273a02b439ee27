/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsMessage: an AQ message.
 */
package oracle.jms;

import javax.jms.Message;

public interface AQjmsMessage extends Message {
}

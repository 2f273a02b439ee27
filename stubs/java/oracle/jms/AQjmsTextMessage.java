/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsTextMessage: a message holding a text.
 */
package oracle.jms;

import javax.jms.TextMessage;

public interface AQjmsTextMessage extends TextMessage, AQjmsMessage {
}

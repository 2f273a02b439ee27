/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsObjectMessage: a message holding a serializable Java
 * object.
 */
package oracle.jms;

import javax.jms.ObjectMessage;

public interface AQjmsObjectMessage extends ObjectMessage, AQjmsMessage {
}

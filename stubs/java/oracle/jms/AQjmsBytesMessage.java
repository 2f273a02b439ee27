/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsBytesMessage: a message holding bytes.
 */
package oracle.jms;

import javax.jms.BytesMessage;

public interface AQjmsBytesMessage extends BytesMessage, AQjmsMessage {
}

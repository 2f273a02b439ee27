/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsAdtMessage: a message whose payload is an object of
 * a SQL object type.
 */
package oracle.jms;

import javax.jms.JMSException;

import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public interface AQjmsAdtMessage extends AQjmsMessage {
  void setAdtPayload(ORAData payload) throws JMSException;

  void setAdtPayload(CustomDatum payload) throws JMSException;

  /** The payload: an object of the receiver's ORAData or CustomDatum class, or the SQL value (STRUCT). */
  Object getAdtPayload() throws JMSException;
}

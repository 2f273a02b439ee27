/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsQueueConnectionFactory: opens a JMS connection to
 * the AQ queues of the database on a JDBC connection.
 */
package oracle.jms;

import java.sql.Connection;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

public class AQjmsQueueConnectionFactory {
  public static QueueConnection createQueueConnection(Connection jdbcConnection)
    throws JMSException {
    return (QueueConnection) AQjmsProvider.connection(jdbcConnection);
  }
}

/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsTopicConnectionFactory: opens a JMS connection to
 * the AQ topics of the database on a JDBC connection.
 */
package oracle.jms;

import java.sql.Connection;

import javax.jms.JMSException;
import javax.jms.TopicConnection;

public class AQjmsTopicConnectionFactory {
  public static TopicConnection createTopicConnection(Connection jdbcConnection)
    throws JMSException {
    return (TopicConnection) AQjmsProvider.connection(jdbcConnection);
  }
}

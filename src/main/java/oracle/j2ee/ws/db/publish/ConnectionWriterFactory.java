package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;

/**
 * Gives the connection writer of the generated classes, and that of the JMS wrappers of queues
 * and topics.
 */
public class ConnectionWriterFactory
{
  public static ConnectionWriter getConnectionWriter(Options options)
  {
    return new ConnectionWriter();
  }

  /**
   * Both methods return a new, identical writer; options change nothing.
   */
  public static ConnectionWriter getJdbcConnectionWriter(Options options)
  {
    return new ConnectionWriter();
  }
}

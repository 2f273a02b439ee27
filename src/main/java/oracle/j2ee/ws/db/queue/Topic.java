/*
 * Stands for a topic. Its constructor forwards every argument unchanged to AQType, so a topic
 * keeps the same payload type, queue table and JNDI locations as a queue.
 */
package oracle.j2ee.ws.db.queue;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * An AQ topic (a multi-consumer queue).
 */
public class Topic extends AQType
{
  public Topic(SqlName name, SqlType payloadType, String queueTable,
               String connectionLocation, String connectionFactoryLocation,
               SqlReflector reflector)
  {
    super(name, payloadType, queueTable, connectionLocation, connectionFactoryLocation,
          reflector);
  }
}

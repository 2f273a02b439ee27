package oracle.j2ee.ws.db.queue;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * An AQ queue table: the wrapper takes the queue name with each call.
 */
public class QueueTable extends AQType
{
  public QueueTable(SqlName name, SqlType payloadType, String queueTable,
                    String connectionLocation, String connectionFactoryLocation,
                    SqlReflector reflector)
  {
    // This adds nothing to AQType; the class alone marks a queue table, whose calls take the queue
    // name.
    super(name, payloadType, queueTable, connectionLocation, connectionFactoryLocation,
          reflector);
  }
}

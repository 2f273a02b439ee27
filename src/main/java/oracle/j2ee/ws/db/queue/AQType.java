package oracle.j2ee.ws.db.queue;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * An AQ queue, queue table, topic or topic table, published as a JMS wrapper class. It is not a
 * SQL value type: its typecode is PACKAGE, as for the other schema objects published as a class
 * of methods.
 */
public abstract class AQType extends SqlType
{
  /**
   * @param queueTable the queue table as TABLE or SCHEMA.TABLE; null when not known
   * @param connectionLocation JNDI name of the connection; null when none
   * @param connectionFactoryLocation JNDI name of the connection factory; null when none
   */
  protected AQType(SqlName name, SqlType payloadType, String queueTable,
                   String connectionLocation, String connectionFactoryLocation,
                   SqlReflector reflector)
  {
    // Every AQ kind gets the PACKAGE typecode; only the subclass tells a queue, a topic and their
    // tables apart. Any of the strings may be null.
    super(name, PACKAGE, reflector);
    m_payloadType = payloadType;
    m_queueTable = queueTable;
    m_connectionLocation = connectionLocation;
    m_connectionFactoryLocation = connectionFactoryLocation;
  }

  public SqlType getPayloadType() { return m_payloadType; }

  public String getQueueTable() { return m_queueTable; }

  public String getConnectionLocation() { return m_connectionLocation; }

  public String getConnectionFactoryLocation() { return m_connectionFactoryLocation; }

  private SqlType m_payloadType;
  private String m_queueTable;
  private String m_connectionLocation;
  private String m_connectionFactoryLocation;
}

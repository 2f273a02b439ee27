package oracle.j2ee.ws.db;

import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;

/**
 * Holds the message sink used where no other is given: standard error.
 */
public class JpubErrorLog {
  private static AbstractMessages m_default = null;

  /**
   * Created on first use and shared afterwards; synchronized so that two first calls cannot make
   * two sinks.
   */
  public static synchronized AbstractMessages getDefaultAbstractMessages() {
    if (m_default == null)
      m_default = new OutputStreamMessages(System.err);
    return m_default;
  }
}

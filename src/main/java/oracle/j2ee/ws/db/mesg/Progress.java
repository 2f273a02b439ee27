package oracle.j2ee.ws.db.mesg;

/**
 * Counts the types the publisher has begun (event 2) and finished (event 4), and remembers the
 * last event and the type it named.
 */
public class Progress {
  public static final int STARTED  = 2;
  public static final int FINISHED = 4;

  private int m_processed = 0;
  private int m_total = 0;
  /**
   * Zero until the first update, which is neither event constant.
   */
  private int m_state = 0;
  private String m_subject = null;

  /**
   * Any other event changes neither count but still replaces the state and subject.
   */
  public void update(int event, String subject) {
    if (event == STARTED)
      m_total++;
    else if (event == FINISHED)
      m_processed++;
    m_state = event;
    m_subject = subject;
  }

  public int getProcessedTypes() { return m_processed; }
  public int getTotalTypes() { return m_total; }
  public int getState() { return m_state; }
  public String getSubject() { return m_subject; }
}

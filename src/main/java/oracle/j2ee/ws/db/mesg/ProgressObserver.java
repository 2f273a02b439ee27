package oracle.j2ee.ws.db.mesg;

/**
 * Told of the publisher's progress.
 */
public interface ProgressObserver {
  /**
   * The four arguments match Progress's getProcessedTypes, getTotalTypes, getState and getSubject.
   */
  void observe(int processed, int total, int state, String subject);
}

package oracle.j2ee.ws.db.mesg;

/**
 * Reports progress events to its observers.
 */
public interface ProgressMaker {
  void addProgressObserver(ProgressObserver observer);

  /**
   * Progress.update takes the same event and subject pair.
   */
  void updateProgress(int event, String subject);
}

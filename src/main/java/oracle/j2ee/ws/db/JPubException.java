package oracle.j2ee.ws.db;

/**
 * A checked error of the publisher: its message is reported to the user.
 */
public class JPubException extends Exception {
  /**
   * Only the message is kept; no cause is attached.
   */
  public JPubException(String message) {
    super(message);
  }
}

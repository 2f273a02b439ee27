package oracle.j2ee.ws.db.mesg;

/**
 * A sink for error texts and exceptions.
 */
public abstract class AbstractMessages {
  public abstract void printError(String err);

  /**
   * OutputStreamMessages prints the message, or toString when the message is null.
   */
  public abstract void handleException(Exception ex);
}

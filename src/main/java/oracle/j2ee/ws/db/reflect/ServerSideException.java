package oracle.j2ee.ws.db.reflect;

/**
 * Carries the exception thrown by a method invoked on the server, or by looking it up, back to
 * the client, which rethrows its cause.
 */
public class ServerSideException extends Exception
{
  public ServerSideException(Throwable cause)
  {
    // The cause is kept so that the client can rethrow it.
    super(cause);
  }
}

package oracle.j2ee.ws.db.reflect;

/**
 * A method of a Java class in the database.
 */
public class RMethod
{
  /**
   * receiver is null for a static method. The call is made when the result is evaluated.
   */
  public RObject invoke(Object receiver, Object[] args)
  {
    throw new UnsupportedOperationException(
      "server-side Java reflection (-java): not built yet");
  }
}

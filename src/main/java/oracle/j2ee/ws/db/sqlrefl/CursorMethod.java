package oracle.j2ee.ws.db.sqlrefl;

/**
 * A method that returns rows: as a ResultSet, as beans, or both.
 */
public interface CursorMethod
{
  /**
   * A PL/SQL cursor method may return beans and a ResultSet at once.
   */
  boolean returnBeans();
  boolean returnResultSet();
  Type getReturnEleType();
  boolean isSingleCol();
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * A DML statement published as a method, possibly batched.
 */
public class DMLMethod extends SqlStmtMethod
{
  public DMLMethod(String name, String sqlStmt, Type[] paramTypes, String[] paramNames,
                   Type returnType, boolean batched)
  {
    super(name, sqlStmt, returnType, paramTypes, paramNames);
    m_batched = batched;
  }

  public boolean isBatched() { return m_batched; }

  private boolean m_batched;
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * A DML statement published as a method that returns the number of rows it changed. The
 * batched form takes an array for each host variable and runs the statement once for each
 * index, in one batch.
 */
public class DMLMethod extends SqlStmtMethod
{
  /**
   * The sqlStmtParam arrays describe the statement's host variables, kept apart from the Java
   * method's own parameters.
   */
  public DMLMethod(String name, String sqlStmt, Type returnType, Type[] paramTypes,
                   String[] paramNames, Type[] sqlStmtParamTypes, String[] sqlStmtParamNames,
                   boolean batched)
  {
    super(name, sqlStmt, returnType, paramTypes, paramNames, sqlStmtParamTypes, sqlStmtParamNames);
    m_batched = batched;
  }

  public boolean isBatched() { return m_batched; }

  private boolean m_batched;
}

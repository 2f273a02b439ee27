package oracle.j2ee.ws.db.sqlrefl;

/**
 * A SQL query published as a method; the element type describes one row.
 */
public class QueryMethod extends SqlStmtMethod implements CursorMethod
{
  public QueryMethod(String name, String sqlStmt, Type[] paramTypes, String[] paramNames,
                     Type returnEleType, boolean singleCol, boolean beans, boolean resultSet)
  {
    super(name, sqlStmt, returnEleType, paramTypes, paramNames);
    m_returnEleType = returnEleType;
    m_singleCol = singleCol;
    m_beans = beans;
    m_resultSet = resultSet;
  }

  public boolean returnBeans() { return m_beans; }
  public boolean returnResultSet() { return m_resultSet; }
  public Type getReturnEleType() { return m_returnEleType; }
  public boolean isSingleCol() { return m_singleCol; }

  private Type m_returnEleType;
  private boolean m_singleCol;
  private boolean m_beans;
  private boolean m_resultSet;
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * A SQL query published as a method that returns its rows as a ResultSet, or as an array of
 * beans; the element type describes one row, a column's type when there is only one.
 */
public class QueryMethod extends SqlStmtMethod implements CursorMethod
{
  public QueryMethod(String name, String sqlStmt, Type returnType, Type[] paramTypes,
                     String[] paramNames, Type[] sqlStmtParamTypes, String[] sqlStmtParamNames,
                     Type returnEleType, boolean singleCol, boolean beans)
  {
    super(name, sqlStmt, returnType, paramTypes, paramNames, sqlStmtParamTypes, sqlStmtParamNames);
    m_returnEleType = returnEleType;
    m_singleCol = singleCol;
    m_beans = beans;
  }

  public boolean returnBeans() { return m_beans; }
  /**
   * Exactly one of beans and a ResultSet is returned, unlike in PlsqlCursorMethod.
   */
  public boolean returnResultSet() { return !m_beans; }
  public Type getReturnEleType() { return m_returnEleType; }
  /**
   * When true, the element type is that column's type rather than a row type.
   */
  public boolean isSingleCol() { return m_singleCol; }

  private Type m_returnEleType;
  private boolean m_singleCol;
  private boolean m_beans;
}

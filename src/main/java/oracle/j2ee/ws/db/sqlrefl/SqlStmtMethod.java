package oracle.j2ee.ws.db.sqlrefl;

/**
 * A method that runs a SQL statement given on the command line. Its host variables (:name)
 * become the parameters.
 */
public class SqlStmtMethod extends Method
{
  public SqlStmtMethod(String name, String sqlStmt, Type returnType, Type[] paramTypes,
                       String[] paramNames)
  {
    super(name, 1, returnType, paramTypes, paramNames, new int[paramNames.length],
          new boolean[paramNames.length]);
    m_sqlStmt = sqlStmt;
    for (int i = 0; i < m_paramModes.length; i++)
      m_paramModes[i] = MODE_IN;
  }

  public String getSqlStmt() { return m_sqlStmt; }

  /**
   * The statement as a Java string literal's content.
   */
  public String getSqlStmtQuoted()
  {
    return m_sqlStmt.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
  }

  public String[] getSqlStmtParamNames() { return m_paramNames; }
  public Type[] getSqlStmtParamTypes() { return m_paramTypes; }

  private String m_sqlStmt;
}

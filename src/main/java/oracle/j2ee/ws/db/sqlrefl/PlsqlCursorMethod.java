/*
 * Describes a PL/SQL function whose REF CURSOR result is published as rows, with the flags that
 * choose beans, a ResultSet or both, and the type of one row.
 */
package oracle.j2ee.ws.db.sqlrefl;

/**
 * A PL/SQL function returning a REF CURSOR.
 */
public class PlsqlCursorMethod extends PlsqlMethod implements CursorMethod
{
  public PlsqlCursorMethod(String name, String overloadNo, int modifiers, Type returnType,
                           Type[] paramTypes, String[] paramNames, int[] paramModes,
                           boolean[] paramDefaults, Type returnEleType, boolean singleCol,
                           boolean beans, boolean resultSet)
  {
    // The parameter count passed up is paramNames.length, so paramNames must not be null.
    super(name, overloadNo, modifiers, returnType, paramTypes, paramNames, paramModes,
          paramDefaults, paramNames.length);
    m_returnEleType = returnEleType;
    m_singleCol = singleCol;
    m_beans = beans;
    m_resultSet = resultSet;
  }

  /**
   * Unlike QueryMethod, the two flags are set independently, so both may be true.
   */
  public boolean returnBeans() { return m_beans; }
  public boolean returnResultSet() { return m_resultSet; }
  public Type getReturnEleType() { return m_returnEleType; }
  public boolean isSingleCol() { return m_singleCol; }

  private Type m_returnEleType;
  private boolean m_singleCol;
  private boolean m_beans;
  private boolean m_resultSet;
}

package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The class that holds the published SQL statements, one method each.
 */
public class SqlStmtType extends SqlTypeWithMethods
{
  public SqlStmtType(SqlName name, SqlReflector reflector) throws SQLException
  {
    // This starts with an empty array rather than null, so getDeclaredMethods never asks the
    // reflector; statements come only through addMethod.
    super(name, SQL_STATEMENTS, new Method[0], reflector);
  }

  public void addMethod(Method m)
  {
    // The array grows by one on each call, which keeps the methods in the order they were added.
    Method[] methods = new Method[m_methods.length + 1];
    System.arraycopy(m_methods, 0, methods, 0, m_methods.length);
    methods[m_methods.length] = m;
    m_methods = methods;
  }

  /**
   * The row classes of the queries that return beans of several columns.
   */
  public JavaBaseType[] getRowTypes()
  {
    Vector rows = new Vector();
    for (int i = 0; i < m_methods.length; i++)
      if (m_methods[i] instanceof QueryMethod && ((QueryMethod) m_methods[i]).returnBeans() &&
          !((QueryMethod) m_methods[i]).isSingleCol())
        rows.addElement(((QueryMethod) m_methods[i]).getReturnEleType());
    JavaBaseType[] result = new JavaBaseType[rows.size()];
    rows.copyInto(result);
    return result;
  }
}

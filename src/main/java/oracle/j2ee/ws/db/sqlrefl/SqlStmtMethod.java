package oracle.j2ee.ws.db.sqlrefl;

import oracle.j2ee.ws.db.util.Util;

/**
 * A method that runs a SQL statement given on the command line. Its host variables (:name)
 * become the parameters, each once; the statement is kept in JDBC form, a ? for each host
 * variable, which is bound by its position.
 */
public class SqlStmtMethod extends Method
{
  public SqlStmtMethod(String name, String sqlStmt, Type returnType, Type[] paramTypes,
                       String[] paramNames, Type[] sqlStmtParamTypes, String[] sqlStmtParamNames)
  {
    // The modes and flags come zeroed, one per parameter; the loop below sets every mode to
    // MODE_IN.
    super(name, Modifier.PUBLIC, returnType, paramTypes, paramNames, new int[paramNames.length],
          new boolean[paramNames.length]);
    m_sqlStmt = sqlStmt;
    m_sqlStmtParamTypes = sqlStmtParamTypes;
    m_sqlStmtParamNames = sqlStmtParamNames;
    for (int i = 0; i < m_paramModes.length; i++)
      m_paramModes[i] = MODE_IN;
    // the method takes the name the user gave it
    setKeepMethodName(true);
  }

  public String getSqlStmt() { return m_sqlStmt; }

  /**
   * The statement as a Java string literal.
   */
  public String getSqlStmtQuoted()
  {
    // Newlines and carriage returns are escaped so that a statement written over several lines
    // still gives a literal on one line of the generated code.
    return Util.stringize(m_sqlStmt).replace("\n", "\\n").replace("\r", "\\r");
  }

  /**
   * The host variable and its type at each ? of the statement.
   */
  public String[] getSqlStmtParamNames() { return m_sqlStmtParamNames; }
  /**
   * Both arrays are indexed by ? position, so a host variable used twice appears twice here but
   * only once among the method's parameters.
   */
  public Type[] getSqlStmtParamTypes() { return m_sqlStmtParamTypes; }

  /**
   * A Java type of the generated code, named in full, such as java.sql.ResultSet, int[] or the
   * nested row class EmpStmts.GetEmpRow with its fields.
   */
  public static JavaBaseType javaType(final String javaName, Field[] fields)
  {
    // getName returns javaName whole, so a nested or array name such as EmpStmts.GetEmpRow or
    // int[] is printed as given.
    return new JavaBaseType(javaName, fields, null, null) {
      @Override
      public String getName() { return javaName; }
    };
  }

  private String m_sqlStmt;
  private Type[] m_sqlStmtParamTypes;
  private String[] m_sqlStmtParamNames;
}

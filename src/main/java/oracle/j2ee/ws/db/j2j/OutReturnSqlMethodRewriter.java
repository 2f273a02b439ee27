package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/**
 * -outarguments=return: OUT arguments leave the signature and are returned together in one
 * value.
 */
public class OutReturnSqlMethodRewriter extends AbstractSqlMethodRewriter
{
  /**
   * The type or package whose methods are rewritten.
   */
  protected SqlName m_sqlName;

  public OutReturnSqlMethodRewriter(SqlName sqlName, SqlReflector reflector,
                                    SqlMethodRewriter prevUmr, Options options,
                                    Messages mesg)
  {
    super(prevUmr, options, reflector, mesg);
    m_sqlName = sqlName;
  }

  public SqlJavaMethod rewrite(SqlJavaMethod javaMethod,
                               boolean isConnScopeMethod)
  {
    throw new UnsupportedOperationException(
      "-outarguments=return: the PL/SQL package job is not built yet");
  }
}

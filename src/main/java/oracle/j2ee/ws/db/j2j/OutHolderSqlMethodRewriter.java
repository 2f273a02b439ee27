package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/**
 * -outarguments=holder: OUT and INOUT arguments are passed in holder classes instead of
 * one-element arrays.
 */
public class OutHolderSqlMethodRewriter extends AbstractSqlMethodRewriter
{
  public OutHolderSqlMethodRewriter(SqlMethodRewriter prevUmr, Options options,
                                    SqlReflector reflector, Messages mesg)
  {
    super(prevUmr, options, reflector, mesg);
  }

  public SqlJavaMethod rewrite(SqlJavaMethod javaMethod,
                               boolean isConnScopeMethod)
  {
    throw new UnsupportedOperationException(
      "-outarguments=holder: the PL/SQL package job is not built yet");
  }
}

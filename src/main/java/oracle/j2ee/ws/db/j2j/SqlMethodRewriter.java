package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;

/**
 * Rewrites the Java wrapper of a SQL method. Implementations extend
 * AbstractSqlMethodRewriter, which chains them.
 */
public interface SqlMethodRewriter
{
  /**
   * @return the rewritten method, or null if no method is to be generated.
   */
  SqlJavaMethod rewrite(SqlJavaMethod javaMethod, boolean isConnScopeMethod);
}

package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.javarefl.JavaMethod;

/**
 * Rewrites a Java method.
 */
public interface JavaMethodRewriter
{
  /**
   * @return the rewritten method, or null if no method is to be generated.
   */
  JavaMethod rewrite(JavaMethod javaMethod, boolean isConnScopeMethod);
}

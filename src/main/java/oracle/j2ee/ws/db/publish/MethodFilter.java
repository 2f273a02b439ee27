/*
 * Holds the hooks that decide which methods, and which parameter types by mode, get published;
 * both return true, so any filtering has to come from a subclass overriding them.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Decides which methods are published. This filter accepts every method.
 */
public abstract class MethodFilter
{
  public static final int PARAM_ANY = 0;
  public static final int PARAM_IN = 1;
  public static final int PARAM_OUT = 2;
  public static final int PARAM_INOUT = 3;
  public static final int PARAM_RETURN = 4;

  public boolean acceptMethod(Method method, boolean preApprove) { return true; }

  public boolean acceptType(Type type, int paramMode) { return true; }
}

/*
 * Runs after the earlier rewriters in the chain, then removes each OUT argument of array type from
 * the signature. For each removed argument it declares a one-element array before the call and
 * copies its element into a field of a generated result class afterwards. A function's own result
 * is stored in that class's _return field. The method then returns the result object instead;
 * INOUT and non-array arguments keep their place and order.
 */
package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

/**
 * -outarguments=return: OUT arguments leave the signature and are returned together in one
 * value, of the class ClassMethodResult of the package holders under the -package, whose
 * fields are named after them; a function's own result is its field _return.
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
    // prevUmr is chained through the superclass, whose rewrite runs first.
    super(prevUmr, options, reflector, mesg);
    m_sqlName = sqlName;
  }

  public SqlJavaMethod rewrite(SqlJavaMethod javaMethod,
                               boolean isConnScopeMethod)
  {
    // A null from the earlier rewriters means the method is not generated, so nothing is added.
    javaMethod = super.rewrite(javaMethod, isConnScopeMethod);
    if (javaMethod == null)
      return null;
    String[] names = javaMethod.getParamNames();
    String[] types = javaMethod.getParamTypeNames();
    String[] inbound = javaMethod.getInboundParamNames();
    int[] modes = javaMethod.getParamModes();
    int outs = 0;
    // Only OUT arguments already rewritten to arrays are counted; without any, the method is
    // returned unchanged.
    for (int i = 0; i < modes.length; i++)
      if (modes[i] == MODE_OUT && types[i].endsWith("[]"))
        outs++;
    if (outs == 0)
      return javaMethod;

    String result = getTempName();
    String resultName = javaMethod.getReturnName();
    String cls = javaMethod.getDeclaringClass(), name = javaMethod.getName();
    // Example: method getInfo of class Emp gives EmpGetInfoResult, with the first letter of the
    // method name upper-cased.
    String resultClass = Util.getClassName(cls) +
      Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Result";
    String fields = "";
    // resultName is the local that receives the call's result; after the call it is stored in
    // _return.
    if (resultName != null) {
      fields += "  public " + OutHolderSqlMethodRewriter.qualify(javaMethod.getReturnTypeName(),
                  javaMethod.getReturnType()) + " _return;\n";
      javaMethod.appendBodyAfterCall(" " + result + "._return = " + resultName + ";\n");
    }
    // Example: three parameters with one OUT array leave two; j indexes the kept ones in order.
    int n = modes.length - outs;
    String[] newNames = new String[n], newTypes = new String[n], newInbound = new String[n];
    String[] newBaseTypes = new String[n];
    int[] newModes = new int[n];
    Type[] newSqlTypes = new Type[n];
    for (int i = 0, j = 0; i < modes.length; i++) {
      // Each removed argument contributes one field, a one-element array declared before the call,
      // and a copy of element 0 into the result object after it.
      if (modes[i] == MODE_OUT && types[i].endsWith("[]")) {
        String array = inbound[i] != null ? inbound[i] : getTempName();
        String elem = types[i].substring(0, types[i].length() - 2);
        fields += "  public " + OutHolderSqlMethodRewriter.qualify(elem,
                    javaMethod.getParamTypes()[i]) + " " + names[i] + ";\n";
        javaMethod.prependBodyBeforeCall(" " + types[i] + " " + array + " = new " + elem + "[1];\n");
        javaMethod.appendBodyAfterCall(" " + result + "." + names[i] + " = " + array + "[0];\n");
        continue;
      }
      newNames[j] = names[i];
      newTypes[j] = types[i];
      newInbound[j] = inbound[i];
      newBaseTypes[j] = javaMethod.getParamBaseTypes()[i];
      newModes[j] = modes[i];
      newSqlTypes[j++] = javaMethod.getParamTypes()[i];
    }
    // The name addHolder returns is used from here on, for the declaration and the return type
    // alike.
    resultClass = StyleMapFactory.getSubclassStyleMap().addHolder(resultClass,
                                                                  "\n{\n" + fields + "}\n");
    // The result object is declared in the declaration part of the body, so it exists before the
    // after-call assignments run.
    javaMethod.appendBodyDeclReturn(" " + resultClass + " " + result + " = new " + resultClass +
                                    "();\n");
    // All six parallel parameter arrays are replaced together, so they keep the same length.
    javaMethod.setParamNames(newNames);
    javaMethod.setParamTypeNames(newTypes);
    javaMethod.setInboundParamNames(newInbound);
    javaMethod.setParamBaseTypes(newBaseTypes);
    javaMethod.setParamModes(newModes);
    javaMethod.setParamTypes(newSqlTypes);
    javaMethod.setReturnTypeName(resultClass);
    javaMethod.setReturnName(result);
    return javaMethod;
  }
}

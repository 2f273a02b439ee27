package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.JavaName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

/**
 * -outarguments=holder: OUT and INOUT arguments are passed in holder classes instead of
 * one-element arrays. TypeHolder, of the package holders under the -package, has the public
 * field value.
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
    // Earlier rewriters run first; a method they refuse stays refused.
    javaMethod = super.rewrite(javaMethod, isConnScopeMethod);
    if (javaMethod == null)
      return null;
    String[] names = javaMethod.getParamNames();
    String[] types = javaMethod.getParamTypeNames();
    String[] inbound = javaMethod.getInboundParamNames();
    int[] modes = javaMethod.getParamModes();
    for (int i = 0; i < types.length; i++) {
      // Only array-typed OUT and INOUT parameters are changed; the rest are left as they are.
      if ((modes[i] != MODE_OUT && modes[i] != MODE_INOUT) || !types[i].endsWith("[]"))
        continue;
      // the call still takes the array, which the holder fills and is filled from
      String array = inbound[i] != null ? inbound[i] : getTempName();
      String elem = types[i].substring(0, types[i].length() - 2);
      String holder = holderClass(elem, javaMethod.getParamTypes()[i]);
      javaMethod.prependBodyBeforeCall(" " + types[i] + " " + array + " = new " + elem + "[] { " +
                                       (modes[i] == MODE_OUT ? Util.nullify(elem)
                                        : names[i] + ".value") + " };\n");
      javaMethod.appendBodyAfterCall(" " + names[i] + ".value = " + array + "[0];\n");
      types[i] = holder;
      // The array local, not the holder, is what the call receives.
      inbound[i] = null;
    }
    return javaMethod;
  }

  /**
   * The holder class of values of the Java type javaType (of SQL type t), written to holders/.
   */
  static String holderClass(String javaType, Type t)
  {
    String qualified = qualify(javaType, t);
    String simple = Util.getClassName(qualified);
    // "int" gives IntHolder, and each "[]" becomes "Array".
    String name = Character.toUpperCase(simple.charAt(0)) + simple.substring(1).replace("[]", "Array") +
      "Holder";
    // The name addHolder returns is used, which can differ from the one built here.
    return StyleMapFactory.getSubclassStyleMap().addHolder(name,
      "\n{\n  public " + qualified + " value;\n}\n");
  }

  /**
   * javaType as the code of package holders names it: the published classes with their package.
   * A null t is the type's own class, for the __jPt_out of SELF.
   */
  static String qualify(String javaType, Type t)
  {
    String pkg = JavaName.getDefaultPackage();
    // A user-defined SQL type without a package takes its published class name. Predefined types
    // and names that contain '.' stay as they are.
    if (t instanceof SqlType && !((SqlType) t).getSqlName().isPredefined() &&
        javaType.indexOf('.') < 0)
      return ((SqlType) t).getSqlName().getUseClass(true);
    // With no default package the bare name is kept.
    if (t == null && javaType.indexOf('.') < 0 && pkg != null && !pkg.equals(""))
      return pkg + "." + javaType;
    return javaType;
  }
}

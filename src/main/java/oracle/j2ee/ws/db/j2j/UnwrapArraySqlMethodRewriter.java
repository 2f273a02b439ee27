/*
 * Rewrites a generated method's signature so that SQL collection wrapper parameters and return
 * values become plain Java arrays of the collection's element type, and emits the conversion code
 * the method body runs before and after the real call. The SqlJavaMethod entry point first lets
 * the inherited rewrite step run and stops if it returns null; the JavaMethod entry point goes
 * straight to _rewrite. _rewrite works on a copy of the incoming method. It walks the parameters
 * once, building new base types, full types and inbound names, and appending body text. Then it
 * rewrites the return value.
 */
package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaClassFactory;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

public class UnwrapArraySqlMethodRewriter extends AbstractSqlMethodRewriter
    implements JavaMethodRewriter, SqlMethodRewriter
{

  /**
   * Passes null as the previous rewriter. With m_prevUmr null, _rewrite declares the call's return
   * variable itself and sets the call result name.
   */
  public UnwrapArraySqlMethodRewriter(Options options, SqlReflector reflector,
                                      Map map, Messages mesg)
  {
    super(null, options, reflector, mesg);
    m_map = map;
  }

  public UnwrapArraySqlMethodRewriter(SqlMethodRewriter umr,
                                      Options options, SqlReflector reflector,
                                      Map map, Messages mesg)
  {
    super(umr, options, reflector, mesg);
    m_map = map;
  }

  /**
   * A null from the inherited step means the method was rejected. Otherwise this rewriter's
   * conversion is applied to that step's result.
   */
  @Override
  public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod,
                               boolean isConnScopeMethod)
  {
    SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);
    if (javaMethod == null)  // if the super was rejected
      return null;

    // do my own work
    javaMethod = (SqlJavaMethod) _rewrite(javaMethod, isConnScopeMethod);
    return javaMethod;
  }

  /**
   * Plain Java methods carry no SQL types, so _rewrite only renames parameters and fills the
   * body-call names for them; no collection conversion code is generated.
   */
  public JavaMethod rewrite(JavaMethod origJavaMethod,
                            boolean isConnScopeMethod)
  {
    return _rewrite(origJavaMethod, isConnScopeMethod);
  }

  /**
   * Returns null for a null input or when errorCheck rejects any parameter. Otherwise it returns a
   * new method whose parameter i has a fresh inbound name and, for SQL collections, an element
   * array type. The call inside the body still uses the wrapper through a generated local.
   */
  private JavaMethod _rewrite(JavaMethod origJavaMethod,
                              boolean isConnScopeMethod)
  {
    if (origJavaMethod == null)
      return null;

    JavaMethod javaMethod = null;
    Type[] paramTypes = null;
    Type returnType = null;
    Type[] paramBaseTypes = null;

    // SQL types are read only from a SqlJavaMethod. For a plain JavaMethod paramBaseTypes and
    // returnType stay null, so every collection branch below is skipped.
    if (origJavaMethod instanceof SqlJavaMethod)
    {
      javaMethod = new SqlJavaMethod((SqlJavaMethod) origJavaMethod);

      paramTypes = ((SqlJavaMethod) javaMethod).getParamTypes();
      returnType = ((SqlJavaMethod) javaMethod).getReturnType();
      paramBaseTypes = ((SqlJavaMethod) javaMethod).getParamTypes();
    }
    else  // JavaMethod
      javaMethod = new JavaMethod(origJavaMethod);

    String returnTypeName = javaMethod.getReturnTypeName();
    String[] paramTypeNames = javaMethod.getParamTypeNames();
    String[] paramNames = javaMethod.getParamNames();
    String[] paramBaseTypeNames = javaMethod.getParamBaseTypes();
    int[]    paramModes = javaMethod.getParamModes();

    /*
     * Here we need to figure out how the actual call is made
     * in the method body.
     */
    boolean bodyCallParamNamesUpdate = false;
    // Body-call names are filled here only when no earlier step set them. If an earlier rewriter
    // already chose the names the body call uses, they are kept untouched.
    if (javaMethod.getBodyCallParamNames() == null)
    {
      bodyCallParamNamesUpdate = true;
      javaMethod.setBodyCallParamNames(new String[paramTypeNames.length]);
    }

    String[] newParamBaseTypeNames = new String[paramTypeNames.length];
    String[] newParamTypes = new String[paramTypeNames.length];
    String[] inboundParamNames = new String[paramTypeNames.length];


    for (int i = 0; i < paramTypeNames.length; i++)
    {
      String paramBaseTypeName = Util.printClass(paramBaseTypeNames[i]);
      // plain Java methods carry no SQL types
      Type paramBaseType = paramBaseTypes == null ? null : paramBaseTypes[i];
      String paramName = paramNames[i];
      String paramTypeName = paramTypeNames[i];

      // A true result rejects the whole method, so nothing built so far is kept. For a plain
      // JavaMethod errorCheck always returns false.
      if (errorCheck(javaMethod, paramBaseTypeName, paramModes[i], false,
                     isConnScopeMethod))
      {
        return null;
      }

      newParamBaseTypeNames[i] = paramBaseTypeName;

      // Every parameter gets a fresh temporary name for the new signature. The collection branches
      // below may replace it with another fresh name.
      inboundParamNames[i] = getTempName();

      // If the java parameter is a nested array, then
      // unwrap the template element
      //
      if (paramModes[i] == MODE_IN &&
          paramBaseType != null &&
          paramBaseTypeName.endsWith("[]") &&
          paramTypeName.equals(paramBaseTypeName))
      {
        String wrapperTypeName =
          paramBaseTypeName.substring(0, paramBaseTypeName.length() -
                                      "[]".length());


          // For an array of collections, the caller passes an array of component arrays, and the
          // generated code builds the array of wrappers: one per inbound element, each loaded with
          // setArray. For inbound t of wrapper W this gives "new W[t.length]", followed by a loop
          // over t.
          if (paramBaseType instanceof SqlCollectionType)
          {
            // If reflecting the component type fails, an error is printed and tmpNewParamType
            // stays null.
            String tmpNewParamType = null;
            Type elem = null;
            try
            {
              elem = ((SqlCollectionType) paramBaseType).getComponentType();
              tmpNewParamType = m_map.writeTypeName(elem)+ "[]";
            } catch (Exception e)
            {
              m_mesg.printError("Error reflecting component type of " + paramBaseType);
            }

            // New Java name
            paramName = getTempName();

            // New parameter type
            newParamBaseTypeNames[i] = tmpNewParamType + "[]" ;
            javaMethod.appendBodyBeforeCall(
              " " + paramBaseTypeName + " " + paramName + " = new " +
              wrapperTypeName +
              "[" + inboundParamNames[i] + ".length];\n");

            // Appending "__i" to the fresh local name gives each parameter's loop its own counter.
            // With local tmp2 and inbound tmp1, the generated loop is "for (int tmp2__i=0;
            // tmp2__i<tmp1.length;tmp2__i++)".
            String idx = paramName + "__i";
            javaMethod.appendBodyBeforeCall(
              " for (int " + idx + "=0; " + idx + "<" +
              inboundParamNames[i] + ".length;" + idx + "++)\n");

            javaMethod.appendBodyBeforeCall("    {\n");
            javaMethod.appendBodyBeforeCall(
              " " + paramName + "[" + idx + "] = new " + wrapperTypeName + "();\n");
            javaMethod.appendBodyBeforeCall(
              " " + paramName + "[" + idx + "].setArray(" +
              inboundParamNames[i] + "[" + idx + "]);\n");

            javaMethod.appendBodyBeforeCall("    }\n");


          }

      }
      else if (paramBaseType != null)
      {
        // For a single IN collection the new parameter is an element array. The body builds one
        // wrapper from it, e.g. "W tmp2 = new W(); tmp2.setArray(tmp3);", and the call is then
        // passed tmp2.
        if (paramModes[i] == MODE_IN &&
            paramBaseType instanceof SqlCollectionType)
        {
          Type elem = null;

          // New Java type name

          try
          {
            elem = ((SqlCollectionType) paramBaseType).getComponentType();
          } catch (Exception e)
          {
            m_mesg.printError("Error reflecting component type of " + paramBaseType);
          }

          // New Java name
          paramName = getTempName();

          inboundParamNames[i] = getTempName();

          // New parameter type
          newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";

          // New code to initialize array
          javaMethod.appendBodyBeforeCall(
            " " + paramBaseTypeName + " " + paramName + " = new " +
            Util.printClass(paramBaseTypeName) + "();\n");
          javaMethod.appendBodyBeforeCall("    " + paramName + ".setArray(" +
                                          inboundParamNames[i] + ");\n");
        }
      }

      // For Java wrappers, do write back
      if (paramBaseType instanceof SqlCollectionType)
      {
        if (paramModes[i] == MODE_INOUT ||
            paramModes[i] == MODE_OUT)
        {
          Type elem = null;

          // New Java type name
          try
          {
            elem = ((SqlCollectionType) paramBaseType).getComponentType();
            newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";
          } catch (Exception e)
          {
            m_mesg.printError("Error reflecting component type of " + paramBaseType);
          }


          // New Java name
          paramName = getTempName();
          inboundParamNames[i] = getTempName();

          // New parameter type
          newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";

          javaMethod.appendBodyBeforeCall(
            " " + paramTypeName + " " + paramName + " = new " +
            paramBaseTypeName + "[1];\n");

          javaMethod.appendBodyBeforeCall(
            "       " + paramName + "[0] = new " +
            paramBaseTypeName + "();\n");



          // only mode 3 passes the inbound value in
          if (paramModes[i] == MODE_INOUT)
            javaMethod.appendBodyBeforeCall(
              " " + paramName + "[0].setArray(" + inboundParamNames[i] + "[0]);\n");

          javaMethod.appendBodyAfterCall(
            " " + inboundParamNames[i] + "[0] = " + paramName + "[0].getArray();\n");

        }

        // For collection parameters the call uses the wrapper local named paramName. Every other
        // parameter is passed under its inbound name unchanged.
        if (bodyCallParamNamesUpdate)
          javaMethod.setBodyCallParamNames(paramName, i);
      }
      else if (bodyCallParamNamesUpdate)
        javaMethod.setBodyCallParamNames(inboundParamNames[i], i);

      // The full parameter type is the new base type plus the suffix MODE_STRING_1 holds for that
      // mode, so every mode value must be a valid index into that array.
      newParamTypes[i] = newParamBaseTypeNames[i] + MODE_STRING_1[paramModes[i]];
    }

    javaMethod.setParamBaseTypes(newParamBaseTypeNames);
    javaMethod.setParamTypes(newParamTypes);

    javaMethod.setInboundParamNames(inboundParamNames);

    // rewrite return type
    String returnTargetTypeName = returnTypeName;
    Type returnTargetType = returnType;
    String returnName = origJavaMethod.getReturnName();
    String returnTargetName = returnName;

    // With no return name the method keeps its return type name. It is still passed through
    // setReturnType below.
    if (returnName != null)
    {
      // Only the first rewriter in a chain declares the variable that receives the real call's
      // result, initialised to Util.nullify of its type.
      if (m_prevUmr == null)
      {
          javaMethod.appendBodyDeclReturn("\n " + returnTypeName +
                                          " " + returnName + " = " +
                                          Util.nullify(returnTypeName) +
                                          ";\n");
      }

      // A collection return gets a second local of element array type. After the call it is filled
      // by getArray() on the wrapper, and that local becomes the returned name. With return name
      // r, the generated lines are "Elem[] rX = ...;" and "rX = r.getArray();".
      if (returnType instanceof SqlCollectionType)
      {
        Type returnElemType = null;
        try
        {
          returnElemType = ((SqlCollectionType) returnType).getComponentType();
        } catch (Exception e)
        {
          m_mesg.printError("Error reflecting component type of " + returnType);
        }
        returnTargetTypeName = m_map.writeTypeName(returnElemType) + "[]";
        returnTargetName = getTempName(returnName);

          javaMethod.appendBodyDeclReturn
          ("\n " + returnTargetTypeName + " " +
           returnTargetName + "" + " = " +
           Util.nullify(returnTargetTypeName) + ";\n");

          // convert the returned collection after the call
          javaMethod.appendBodyAfterCall("\n    " + returnTargetName +
                                         " = " +
                                         returnName + ".getArray();\n");
      }

      javaMethod.setReturnName(returnTargetName);
      if (m_prevUmr == null)
        javaMethod.setCallResultName(returnName);
    }

    javaMethod.setReturnTypeName(returnTargetTypeName);
    setReturnType(javaMethod, returnTypeName, returnTargetTypeName,
                  returnType);

    return javaMethod;
  }

  private Map m_map;
  private JavaClassFactory m_javaClassFactory = new JavaClassFactory(m_mesg);



  /**
   * Checks a parameter by the SQL method's name through the inherited errorCheck. A plain
   * JavaMethod always passes.
   */
  protected static boolean errorCheck(JavaMethod javaMethod,
                                      String paramType,
                                      int paramMode, boolean report,
                                      boolean isConnScopeMethod)
  {
    if (javaMethod instanceof SqlJavaMethod)
    {
      String method = ((SqlJavaMethod) javaMethod).getSqlMethodName();
      return errorCheck(method, paramType, paramMode, report, isConnScopeMethod);
    }
    return false;
  }

  /**
   * The return-type form follows the same rule: the check is done by SQL method name for a
   * SqlJavaMethod, and false is returned for anything else.
   */
  protected static boolean errorCheck(JavaMethod javaMethod,
                                      String returnType,
                                      boolean report,
                                      boolean isConnScopeMethod)
  {
    if (javaMethod instanceof SqlJavaMethod)
    {
      String method = ((SqlJavaMethod) javaMethod).getSqlMethodName();
      return errorCheck(method, returnType, report, isConnScopeMethod);
    }
    return false;
  }

}

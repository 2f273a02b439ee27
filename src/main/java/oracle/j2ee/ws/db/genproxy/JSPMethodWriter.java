/*
 * Generates, for one Java method, the source of a static Java wrapper method, the PL/SQL call spec
 * that publishes it, and optionally a pipelined table function with its object and table types.
 * printMethod writes everything into a working JSPWriterContext and appends those buffers to
 * m_context near the end, so a method rejected before its signature is complete adds no code
 * there. The wrapper turns its OS-side JDBC formals into target Java values (mapOSParamIn),
 * applies style-map IN conversions, calls the endpoint, port, handle-bound instance, impl class or
 * m_instance, then applies OUT conversions and maps results and holder values back
 * (mapOSParamOut). getUniqueMethodName records every chosen name and argument-type key in
 * m_context, so later calls with the same key receive a different name.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;

import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Modifier;
import oracle.j2ee.ws.db.sqlrefl.PlsqlMethod;
import oracle.j2ee.ws.db.sqlrefl.SerializableType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

public class JSPMethodWriter
extends	JSPMethodHelperWriter {

  /**
   * Method being wrapped; supplies the name, modifiers, parameter names and types, return type and
   * declared exceptions that printMethod reads.
   */
  protected	SMethod		m_smethod;
  /**
   * Used to look up the value type of holder parameters when choosing OS types and writing holder
   * values back.
   */
  protected	Resolver	m_resolver;

  /**
   * Appended to a method name rejected by the SQL-reserved, offending-object or main checks, so a
   * rejected name foo becomes foo0 before uniqueness numbering starts.
   */
  public static final String	OFFENDING_FIX = "0";

  /** Create a writer for a method which is associated with / owned by a class
   * @param jspMethod JSPM to be printed as wrapper
   * @param context Context for loading class information
   */
  JSPMethodWriter(JSPMethod jspMethod, JSPWriterContext context) {
    super(context);
    // Only the SMethod is kept from the JSPMethod; the resolver is taken from the same context
    // handed to the superclass.
    m_smethod = jspMethod.getSMethod();
    m_resolver = context.getResolver();
  }

  /**
   * This function will do all the actual printing into the
   * buffers including PLSQL.
   * arrayMode indicates how arrays will be treated in the PLSQL wrapper.
   * @param arrayMode mode applied to the array args
   * @return PL/SQL method representation in the java client case, null otherwise
   */
  Method printMethod(int arrayMode)
  throws SQLException {
  
    JSPClass returnType = null;			/* Java type info */
    String returnTypeName = null, sqlReturnTypeName = null;
    JSPClass[] paramTypes  = null;
    // Cloned so the "_" suffix does not alter the SMethod's own array; a parameter named amount
    // becomes amount_.
    String[] paramNames = m_smethod.getParameterNames().clone();

    // The suffixed names become the PL/SQL formal parameters and the tabfun variables.
    for (int pi=0; pi<paramNames.length; pi++) {
      paramNames[pi] += "_";
    }
    // In static mode instance methods get no wrapper at all, and null tells the caller nothing was
    // published.
    if (m_context.getGenProxy().modeStatic() && !Modifier.isStatic(m_smethod.getModifiers())) {
      return null;
    }
    // Set when the return type or any parameter resolves to JSPArray; if it stays false and
    // arrayIn does not hold for this mode, the method returns null before the header is written.
    boolean hasArray = false;			/* only publish methods with arrays */

    // Working context for this one method; its buffers are appended to m_context only after the
    // Java and PL/SQL text is complete, so every early null return adds no code to m_context.
    JSPWriterContext	context = new JSPWriterContext(m_context);

    // Call-spec signature: parameter types are appended first, the qualified class and method name
    // are inserted at the front once the unique name is known, and " return T" is added for
    // functions.
    StringBuffer javaSig = new StringBuffer();

    /* return javaSrcType as initial value but may be redefines if value wrapper like String is involved */
    boolean isFunction = !m_smethod.getReturnType().equals("void");
    // The arrayMode postfix keeps the wrappers written for different array modes of the same Java
    // method apart.
    String methodName = m_smethod.getName() + m_context.getGenProxy().arrayPostfix(arrayMode);
    String plsqlMethodName = methodName;
    // __srcRt_0 receives the value the target method returns, in the target method's own type.
    String javaSrcRetType = m_smethod.getReturnType(), javaSrcRetName = "__srcRt_0";

    returnTypeName = javaSrcRetType;
    String jspRetType = javaSrcRetType;
    // javaName holds the result in the type the wrapper works with and osName the variable finally
    // returned; both start as __srcRt_0 and diverge only through the style map or the type checks
    // below.
    String javaName = javaSrcRetName, osName = javaName, sqlRetEleType = null;

    // An OUT style-map entry for the return type switches to its target type and to __tgRt_0,
    // which is filled by the entry's conversion after the call.
    StyleMapEntry retSMEntry = StyleMapFactory.getJdbcStyleMap().getEntry(javaSrcRetType, "OUT");
    if (retSMEntry != null) {
      returnTypeName = retSMEntry.getTargetType(javaSrcRetType);
      javaName = "__tgRt_0";
      osName = javaName;
      jspRetType = returnTypeName;
    }

    /* determine return type, array element type etc */
    if (isFunction) {
      // The return type is resolved from the style-mapped name, not the raw Java name; an
      // unresolvable or unsupported return type drops the whole method.
      returnType = JSPClass.addClass(returnTypeName, m_context);
      if (returnType == null || returnType.unsupported())
        return null;
      sqlReturnTypeName = returnType.getSqlType().getName();
      // Serializable, array and struct returns are handed back in JDBC form (the serializable's
      // JDBC type, oracle.sql.ARRAY or oracle.sql.STRUCT) through a dedicated variable filled by
      // mapOSParamOut.
      if (returnType instanceof JSPSerializable) {
        jspRetType = ((SerializableType)returnType.getSqlType()).getJdbcType();
        osName = "o_serializable";
      } else if (returnType instanceof JSPArray) {
        hasArray = true;
        jspRetType = "oracle.sql.ARRAY";
        osName = "o_array";
      } else if (returnType instanceof JSPStruct) {
        jspRetType = "oracle.sql.STRUCT";
        osName = "o_struct";
      }
    }

    // Multiple mode adds a leading long handle to both the Java parameters and the call-spec
    // signature of instance methods, with a comma only if real parameters follow.
    if (m_context.getGenProxy().modeMultiple() && !m_smethod.isStatic()) { // add handle param
      // The handle name is built from the impl class's simple name, e.g. pkg.Calc gives
      // handleCalc; the same derivation is repeated for the call and for the PL/SQL signature, so
      // all three must stay in step.
      String x = m_context.getImplClass().getName();
      if (x != null && x.indexOf(".") > -1) {
        x = x.substring(x.lastIndexOf(".") + 1);
      }
      String handleX = "handle" + x;
      context.appendJavaCode("long " + handleX);
      javaSig.append("long");
      if (m_smethod.getParameterTypes().length > 0) {
        context.appendJavaCode(", ");
        javaSig.append(", ");
      }
    }

    /* process method args */
    String[] javaSrcTypes = m_smethod.getParameterTypes(), javaTgTypes = new String[javaSrcTypes.length];
    // Each parameter has three names: _srcPt_i for the value passed to the target method, __tgPt_i
    // when an IN style-map entry converts it, and __jPt_i for the wrapper formal when its OS form
    // differs.
    String[] osArgTypes = new String[javaSrcTypes.length];
    StyleMapEntry[] argSMEntries = new StyleMapEntry[javaSrcTypes.length];
    String[] javaSrcNames = new String[javaSrcTypes.length], javaTgNames = new String[javaSrcTypes.length];
    String[] osArgNames = new String[javaSrcTypes.length];
    paramTypes  = new JSPClass[javaSrcTypes.length];

    /* init */
    for (int i=0; i < javaSrcTypes.length; i++) {
      javaTgTypes[i] = javaSrcTypes[i];
      osArgTypes[i] = javaSrcTypes[i];
      // Defaults mean no conversion: the same type and name at every stage, so an unmapped plain
      // parameter is passed straight to the target call.
      javaSrcNames[i] = "_srcPt_" + i; javaTgNames[i] = "_srcPt_" + i; osArgNames[i] = "_srcPt_" + i;
    }
    // Declared exceptions drive both the throws clause and the type rethrown from the generated
    // catch block.
    String[] exceptions = m_smethod.getExceptionTypes();

    for (int i=0; i < javaSrcTypes.length; i++) {

      // An IN style-map entry moves the parameter to its target type and __tgPt_i, and the OS
      // formal takes that type unless a branch below replaces it.
      argSMEntries[i] = StyleMapFactory.getJdbcStyleMap().getEntry(javaSrcTypes[i], "IN");
      if (argSMEntries[i] != null) {
        javaTgTypes[i] = argSMEntries[i].getTargetType(javaSrcTypes[i]);
        javaTgNames[i] = "__tgPt_" + i; osArgNames[i] = javaTgNames[i]; osArgTypes[i] = javaTgTypes[i];
      }
      
      paramTypes[i] = JSPClass.addClass(javaTgTypes[i], m_context);
      // In the Java client case the skip is reported as a warning; otherwise an unsupported
      // parameter drops the method without a message.
      if (m_context.genJavaClient() && paramTypes[i].unsupported()) {
        m_context.getMessages().printError(
          "WARNING: Method " + methodName + " is skipped due to unsupported parameter type " + javaTgTypes[i]);
        return null;
      }
      if (paramTypes[i].unsupported())
        return null;
      if (paramTypes[i] instanceof JSPArray)
        hasArray = true;

      if (paramTypes[i] instanceof JSPSerializable) {
        osArgTypes[i] = ((SerializableType)paramTypes[i].getSqlType()).getJdbcType();
        osArgNames[i] = "__jPt_" + i;
      }
      else if  (paramTypes[i] instanceof JSPArray && m_context.getGenProxy().arrayIn(arrayMode)) {
        osArgTypes[i] = "oracle.sql.ARRAY";
        osArgNames[i] = "__jPt_" + i;
      }
      else if (paramTypes[i] instanceof JSPStruct) {
        osArgTypes[i] = "oracle.sql.STRUCT";
        osArgNames[i] = "__jPt_" + i;
      }
      else if (paramTypes[i] instanceof JSPHolder) {
        JSPHolder paramType = (JSPHolder)paramTypes[i];
        if (paramType.getValue() instanceof JSPStruct) {
          osArgTypes[i] = "oracle.sql.STRUCT";
        } else if (paramType.getValue() instanceof JSPArray) {
          osArgTypes[i] = "oracle.sql.ARRAY";
        } else {
          osArgTypes[i] = JSPClass.getHolderValueType(osArgTypes[i], m_resolver);
          osArgTypes[i] = StyleMapFactory.getJdbcStyleMap().getTargetType(osArgTypes[i], "IN");
        }
        osArgTypes[i] += "[]";  /* is array */
        osArgNames[i] = "__jPt_" + i;
      }
      
      // Each formal is written as type and name with commas between, in step with javaSig, which
      // receives only the type.
      context.appendJavaCode(Util.printClass(osArgTypes[i]) + " " + osArgNames[i]);
      javaSig.append(Util.printClass(osArgTypes[i]));
      if (i < javaSrcTypes.length - 1) {
        context.appendJavaCode(", ");
        javaSig.append(", ");
      }
    }
    /* return or short-cut */
    if (!hasArray && !m_context.getGenProxy().arrayIn(arrayMode))
      return null;

    context.appendJavaCode(")\n");
    javaSig.append(")");
    if (isFunction)
      javaSig.append(" return " + Util.printClass(jspRetType));
    
    /* print throws clause */
    if (exceptions.length > 0) {
      context.appendJavaCode("   throws ");
      for (int i=0; i < exceptions.length; i++) {
        context.appendJavaCode(Util.printClass(exceptions[i]));
        if (i < exceptions.length - 1)
          context.appendJavaCode(", ");
      }
      context.appendJavaCode("\n");
    } else {
      // With no declared exceptions the wrapper still declares throws Exception, because its catch
      // block rethrows a new Exception.
      context.appendJavaCode("   throws Exception ");
    }

    /* OS mapping I (actual java method body) */
    methodName = getUniqueMethodName(methodName, osArgTypes);
    // The header is prepended only now because the name could not be settled until the formal
    // types were known.
    context.prependJavaCode("   public static " + Util.printClass(jspRetType) + " " + methodName + "(");
    // The call spec names the generated class, qualified by the package only when one is set and
    // non-empty, e.g. p.GenX.sum( followed by the types.
    javaSig.insert(0, 
      ((m_context.getPackage() == null || m_context.getPackage().equals("")? "" : m_context.getPackage() + ".") + 
      m_context.getGeneratedName() + m_context.getSuffix() + "." + methodName + "(").toString());

    context.appendJavaCode("   {\n");
    context.appendJavaCode("     try {\n");
    /* do a port init if wsdl location is specified */
    if (m_context.getGenProxy().getWsdlLocation() != null && m_context.getGenProxy().modeJaxrpc()) {
      context.appendJavaCode("   if (m_endpoint==null) init();\n");
    } else if (m_context.getGenProxy().getWsdlLocation() != null) {
      context.appendJavaCode("   if (m_port==null) init();\n");
    }

    if(isFunction) {
      // The result variable starts at its type's null value, in the style-mapped type when the
      // return has an OUT entry.
      context.appendJavaCode(" " + Util.printClass(returnTypeName) + " " + javaName + " = " + Util.nullify(Util.printClass(returnTypeName)) + ";\n");
    }

    /* map in-parameters from OS to PL/SQL */
    for (int i=0; i < osArgTypes.length; i++) {
      // First link of the call chain: OS argument to target variable. The style-map step below reads
      // javaTgNames, so this must come first. An array not passed in arrives as the Java array.
      if (!(paramTypes[i] instanceof JSPArray) || m_context.getGenProxy().arrayIn(arrayMode))
      mapOSParamIn(paramTypes[i], javaTgNames[i], osArgNames[i], context.getJavaCode(), arrayMode, 0);
    }

    /* prepare java source parameter */
    for (int i=0; i < javaSrcTypes.length; i++) {
      if (argSMEntries[i] != null) {
        // Next link: target variable to source variable for parameters that have an IN style-map
        // entry. Others pass _srcPt_i straight through, because all three names are the same.
        context.appendJavaCode(" " + Util.printClass(javaSrcTypes[i]) + " " + javaSrcNames[i] + " = " + Util.nullify(Util.printClass(javaSrcTypes[i])) + ";\n");
        context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(javaSrcTypes[i], "IN", javaSrcNames[i], javaTgNames[i], null, null, null, false));
      }
    }

    /* call the target method */
    if(isFunction) {
      // With an OUT entry the call result lands in __srcRt_0 and is converted into __tgRt_0
      // afterwards; otherwise it goes straight into javaName.
      if(retSMEntry != null) {
        context.appendJavaCode(" " + Util.printClass(javaSrcRetType) + " " + javaSrcRetName + " = " + Util.nullify(Util.printClass(javaSrcRetType)) + ";\n");
        context.appendJavaCode("      ");
        context.appendJavaCode(javaSrcRetName + " = ");
      } else {
        context.appendJavaCode("      ");
        context.appendJavaCode(javaName + " = ");
      }
    } else
      context.appendJavaCode("      ");

    // add custom handle id if multiple port mode is specified
    if (m_context.getGenProxy().modeMultiple() && !m_smethod.isStatic()) {
      // Dispatch order: the handle-bound instance in multiple mode, then the JAX-RPC endpoint, the
      // SOAP port, the impl class for static methods, and finally the m_instance field.
      String x = m_context.getImplClass().getName();
      if (x != null && x.indexOf(".") > -1) {
        x = x.substring(x.lastIndexOf(".") + 1);
      }
      String handleX = "handle" + x;
      if (m_context.getGenProxy().modeJaxrpc()) {
        // JAX-RPC handles expose the port through get<Class>Port(), producing e.g.
        // _getCalc(handleCalc).getCalcPort().sum(.
        context.appendJavaCode("_get" + x + "("+handleX+").get" + x + "Port()." + m_smethod.getName() + "(");
      } else {
        context.appendJavaCode("_get" + x + "("+handleX+")." + m_smethod.getName() + "(");
      }
    } else if (m_context.getGenProxy().modeJaxrpc()) {
      context.appendJavaCode("m_endpoint." + m_smethod.getName() + "(");
    } else if (m_context.getGenProxy().modeSoap()) {
      context.appendJavaCode("m_port." + m_smethod.getName() + "(");
    } else if (Modifier.isStatic(m_smethod.getModifiers())) {
      context.appendJavaCode(m_context.getImplClass().getName() + "." + m_smethod.getName() + "(");
    }
    else {
      context.appendJavaCode("m_instance." + m_smethod.getName() + "(");
    }
    // Arguments are always the _srcPt_i names, whether they hold the formal itself or the result
    // of an IN conversion.
    for (int i=0; i < javaSrcTypes.length; i++) {
      context.appendJavaCode(javaSrcNames[i]);
      if (i < javaSrcTypes.length - 1)
        context.appendJavaCode(", ");
    }

    context.appendJavaCode(");\n");

    /* prepare back out parameters */
    for (int i=0; i < javaSrcTypes.length; i++) {
      // After the call the style map's OUT code is emitted for each mapped parameter, again
      // pairing _srcPt_i with __tgPt_i.
      if (argSMEntries[i] != null) {
        context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(javaSrcTypes[i], "OUT", javaSrcNames[i], javaTgNames[i], null, null, null, false));
      }
    }

    if(isFunction) {
      if (retSMEntry != null) {
        // Converts __srcRt_0 into __tgRt_0 so javaName holds the result in the style-mapped type
        // before it is returned or mapped.
        context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(javaSrcRetType, "OUT", javaSrcRetName, javaName, null, null, null, false));
      }
    }

    /* map out-parameters from PL/SQL to OS */
    for (int i=0; i < osArgTypes.length; i++) {
      /* here if we have a holder type then we have to set the value of the holder on the calling side of HTTP */
      if (paramTypes[i] instanceof JSPHolder) {
          // Four cases, by whether the holder value type has an OUT style-map entry and whether
          // the value is builtin: direct copy of .value, a mapping method, findProp into element
          // 0, or findProp into an intermediate followed by a mapping method.
          String javaTgValType = JSPClass.getHolderValueType(javaTgTypes[i], m_resolver);
          JSPHolder holderType = (JSPHolder)paramTypes[i];
          
          if (StyleMapFactory.getJdbcStyleMap().getEntry(javaTgValType, "OUT") == null) {
            if (holderType.getValue().isBuiltin())
              context.appendJavaCode("      " + osArgNames[i] + "[0] = " + javaTgNames[i] + ".value;\n");
            else {
              String mappingMethodName = getOSParamOutMappingName(holderType.getValue());
              context.appendJavaCode(" " + osArgNames[i] + "[0] = " + mappingMethodName + "("+javaTgNames[i]+".value);\n");
            }
          } else {
            if (holderType.getValue().isBuiltin())
              context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(javaTgValType, "OUT", javaTgNames[i] + ".value", osArgNames[i] + "[0]", null, null, null, false));
            else {
              /* non-builtin holder value: map through an intermediate variable */
              String javaTgNameValue = javaTgNames[i] + "_value";
              // The intermediate __tgPt_i_value is declared in the entry's target type, and that
              // type is then resolved to pick the OS mapping method applied to it.
              StyleMapEntry entry = StyleMapFactory.getJdbcStyleMap().getEntry(javaTgValType, "OUT");
              String javaTgNameValueType = entry.getTargetType(javaTgValType);
              context.appendJavaCode(" " + javaTgNameValueType + " " + javaTgNameValue + " = " + Util.nullify(javaTgNameValueType) + ";\n");
              context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(javaTgValType, "OUT", javaTgNames[i] + ".value", javaTgNameValue, null, null, null, false));
              context.appendJavaCode(" " + osArgNames[i] + "[0] = " + getOSParamOutMappingName(JSPClass.addClass(javaTgNameValueType, m_context)) + "(" + javaTgNameValue + ");\n");
            }
          }
      }
    }
    if (isFunction) {
      // For a builtin, non-serializable result nothing is converted and osName is returned as
      // assigned above; otherwise osName is declared with the OS type and filled by mapOSParamOut.
      if (!returnType.isBuiltin() || returnType instanceof JSPSerializable) {
        if (!osName.endsWith(".value"))
          context.appendJavaCode("      " + returnType.getOSType() + " " + osName + ";\n");
        mapOSParamOut(returnType, javaName, osName, context.getJavaCode(), 0);
      }
      context.appendJavaCode("      return " + osName + ";\n");
    }

    context.appendJavaCode("     } catch (Exception e) {\n");
    String finalThrow = "Exception";
    if (exceptions != null && exceptions.length>0)
      finalThrow = Util.printClass(exceptions[0]);
    
    // Every failure inside the wrapper is rethrown as the first declared exception type, or
    // Exception, with message "ExceptionClass:message" and the original stack trace; the generated
    // code compiles only if that type has a String constructor.
    context.appendJavaCode(" " + finalThrow + " _e = new " + finalThrow + "(e.getClass().getName() + \":\" + e.getMessage());\n");
    context.appendJavaCode("         _e.setStackTrace(e.getStackTrace());\n");
    context.appendJavaCode("         throw _e;\n");
    context.appendJavaCode("     }\n");
    context.appendJavaCode("   }\n");

    /* PL/SQL spec */
    String currType = null;
    // Any exception while building the PL/SQL side becomes an SQL comment naming currType, the
    // type last being processed; the local PL/SQL and tabfun buffers are then not merged, but the
    // Java wrapper still is.
    try {
      /* Additional flags needed for PL/SQL specs */
      boolean tabfunDefined = (m_context.getGenProxy().genTabfun() && isFunction && paramTypes.length>0);
      if (!tabfunDefined && !m_context.getGenProxy().arrayIn(arrayMode) && m_context.getGenProxy().genTabfun()) {
        for (int i = 0; i < paramTypes.length; i++) {
          if (paramTypes[i] instanceof JSPArray)
            tabfunDefined = true;
        }
      }

      StringBuffer plsqlSig = new StringBuffer(); // plsql signature
      plsqlSig.append(isFunction ? "FUNCTION " : "PROCEDURE ");
      String thePlsqlSig = ""; // plsql signature

      /* Do PL/SQL method name, used as internal key, therefore different types
       * posing offending SQL names will be reachable as well
       *
       * When there is no type involved the original method name must be
       * taken to generated the signature name
       */
      for (int i = 0; i < paramTypes.length; i++) {
        currType = javaTgTypes[i];
        // Builds the type key for getPlsqlMethodName, e.g. NUMBER and VARCHAR2 parameters give
        // NUMBER:VARCHAR2:.
        thePlsqlSig += (paramTypes[i]).getSqlTypeName() + ":";
      }
      plsqlMethodName = getPlsqlMethodName(methodName , thePlsqlSig);
      plsqlSig.append(plsqlMethodName);
      // The opening parenthesis is written only when a parameter or handle follows, so a
      // parameterless procedure has no list at all.
      if ((paramTypes.length > 0) || ((m_context.getGenProxy().modeMultiple()) && (!m_smethod.isStatic())))
        plsqlSig.append("(");

      /* add handle param */
      if (m_context.getGenProxy().modeMultiple()) {
        if (!m_smethod.isStatic()) {
          String x = m_context.getImplClass().getName();
          if (x != null && x.indexOf(".") > -1) {
            x = x.substring(x.lastIndexOf(".") + 1);
          }
          String handleX = "handle" + x;
          thePlsqlSig += "NUMBER" + ":";
          plsqlSig.append(handleX + " NUMBER");
          if (paramTypes.length > 0)
            plsqlSig.append(", ");
          else
            plsqlSig.append(")");
        }
      }

      /* formal parameters */
      for (int i = 0; i < paramTypes.length; i++) {
        currType = javaTgTypes[i];
        // The mode keyword comes from arrayPLSQL according to the array mode, array-ness and
        // holder-ness; arrays not passed in are typed by their element SQL type.
        String tmpInout = m_context.getGenProxy().arrayPLSQL(arrayMode, paramTypes[i] instanceof JSPArray, paramTypes[i] instanceof JSPHolder ), tmpType = paramTypes[i].getSqlTypeName();
        if(paramTypes[i] instanceof JSPArray && !m_context.getGenProxy().arrayIn(arrayMode))
          tmpType = ((JSPArray)paramTypes[i]).getElem().getSqlTypeName();
        // Formal names are the suffixed paramNames, matching the tabfun locals; the last formal
        // closes the list.
        plsqlSig.append(paramNames[i] + " " + tmpInout + " " + tmpType + (i < paramTypes.length - 1 ? ", " : ")"));
      }

      if (isFunction) {
        plsqlSig.append(" RETURN ");
        currType = returnTypeName;
        plsqlSig.append(sqlReturnTypeName);
      }

      /* tabfun statements */
      if (tabfunDefined && !m_context.getGenProxy().modeMultiple()) {
        // The tabfun name is made unique with an empty type list; the object and table type names
        // embed each parameter's SQL type and are then passed through determineSqlName.
        String tabfunName = getUniqueMethodName("TO_TABLE_" + plsqlMethodName, new String[0]);
        String graphName = "GRAPH_" + plsqlMethodName;
        String graphtabName = "GRAPH_TAB_" + plsqlMethodName;
    
        // add param types to name
        for (int i = 0; i < paramTypes.length; i++) {
          graphName += "_" + paramTypes[i].getSqlTypeName();
          graphtabName += "_" + paramTypes[i].getSqlTypeName();
        }
        graphName = m_context.getReflector().determineSqlName("", new String[]{graphName}, null, new boolean[]{false}, null, null, null, 0, 0, 0);
        graphtabName = m_context.getReflector().determineSqlName("", new String[]{graphtabName}, null, new boolean[]{false}, null, null, null, 0, 0, 0);

        // create the type
        context.appendTabGraphDecl("CREATE OR REPLACE TYPE " + graphName + " AS OBJECT(");

        // create tabfun declaration
        String tabfunSig = "FUNCTION " + tabfunName + "(cur SYS_REFCURSOR) RETURN " + graphtabName + " PIPELINED";
        // The tabfun reads argument rows from a cursor and pipes one GRAPH row per fetched row, so
        // callers can run the method over a query result.
        context.appendTabfunDecl("   " + tabfunSig + ";\n");
    
        // tabfun definition
        context.appendTabfunBody(tabfunSig + " IS\n");
        // declare variables
        for (int i = 0; i < paramTypes.length; i++) {
          currType = javaTgTypes[i];
          // Object type attributes and tabfun locals mirror the formals, using element types for
          // arrays not passed in.
          if(paramTypes[i] instanceof JSPArray && !m_context.getGenProxy().arrayIn(arrayMode)) {
            context.appendTabGraphDecl(paramNames[i] + " " 
              + m_context.getOptions().printTypeWithLength(((JSPArray)paramTypes[i]).getElemSqlTypeName())
              + (i < paramTypes.length - 1 ? ", " : ""));
            context.appendTabfunBody(" "
              + paramNames[i] + " " 
              + (m_context.getOptions().printTypeWithLength(((JSPArray)paramTypes[i]).getElemSqlTypeName())) + ";\n");
          }
          else {
            context.appendTabGraphDecl(paramNames[i] + " " 
              + m_context.getOptions().printTypeWithLength( paramTypes[i].getSqlTypeName())
              + (i < paramTypes.length - 1 ? ", " : ""));
            context.appendTabfunBody(" "
              + paramNames[i] + " " 
              + (m_context.getOptions().printTypeWithLength(paramTypes[i].getSqlTypeName())) + ";\n");
          }
        }

        boolean firstArrayArg = true;
        // In inout array mode each array also gets an _out attribute and local; this loop runs
        // only when parameters exist, so a comma always precedes each _out entry.
        for (int i = 0; i < paramTypes.length && m_context.getGenProxy().arrayInout(arrayMode); i++) {
          currType = javaTgTypes[i];
          if(paramTypes[i] instanceof JSPArray) {
            if(!firstArrayArg || paramTypes.length>0)
              context.appendTabGraphDecl(", ");
            if(firstArrayArg)
              firstArrayArg = false;
            context.appendTabGraphDecl(
              paramNames[i] + "_out " 
              + (m_context.getOptions().printTypeWithLength(((JSPArray)paramTypes[i]).getElemSqlTypeName())));
            context.appendTabfunBody(" "
              + paramNames[i] + "_out " 
              + (m_context.getOptions().printTypeWithLength(((JSPArray)paramTypes[i]).getElemSqlTypeName())) + ";\n");
          }
        }

        // Functions add a res attribute and local for the result, and this line also closes the
        // attribute list.
        if (isFunction) {
          if (paramTypes.length>0)
            context.appendTabGraphDecl(", ");
          // we always have a function here 
          context.appendTabGraphDecl("res " + m_context.getOptions().printTypeWithLength(sqlReturnTypeName) + ");\n"); 
          context.appendTabfunBody(" res " + m_context.getOptions().printTypeWithLength(sqlReturnTypeName) + ";\n"); 
        } else {
          context.appendTabGraphDecl(");\n");
        }
        context.appendTabGraphDecl("/\n");
        context.appendTabGraphDecl("SHOW ERRORS\n");
        // Each created type gets a matching DROP ... FORCE line in the drop script.
        context.appendSqlDrop("DROP TYPE " + graphName + " FORCE;\n");

        // table of type
        context.appendTabGraphDecl(
          "CREATE OR REPLACE TYPE " + graphtabName 
          + " AS TABLE OF " + graphName + ";\n"); 
        context.appendTabGraphDecl("/\n");
        context.appendTabGraphDecl("SHOW ERRORS\n");
        context.appendSqlDrop("DROP TYPE " + graphtabName + " FORCE;\n");
        // return statement
        context.appendTabfunBody("BEGIN\n");
        // cycle
        context.appendTabfunBody("  LOOP\n");
        // fetch
        context.appendTabfunBody("    FETCH cur INTO "); 
        // FETCH fills the locals in parameter order, so cursor columns must match the parameters
        // in order and type.
        for (int i = 0; i < javaSrcTypes.length; i++) {
          context.appendTabfunBody(paramNames[i] + ((i == javaSrcTypes.length - 1) ? ";\n" : ", "));
        }
        context.appendTabfunBody("    EXIT WHEN cur%NOTFOUND;\n"); 
        // map array
        for (int i = 0; i < paramTypes.length; i++) {
          // Arrays are copied into their _out locals, which the call receives, while the original
          // values still go into the piped row.
          if(m_context.getGenProxy().arrayInout(arrayMode) && paramTypes[i] instanceof JSPArray) {
            context.appendTabfunBody(
              "    " + paramNames[i] + "_out := " 
              + paramNames[i] + ";\n");
          }
        }
        // call method
        context.appendTabfunBody("    " + (isFunction ? "res:=" : "") + plsqlMethodName + "(");
        for (int i = 0; i < javaSrcTypes.length; i++) {
          if(m_context.getGenProxy().arrayInout(arrayMode) && paramTypes[i] instanceof JSPArray)
            context.appendTabfunBody(paramNames[i] + "_out" + ((i == javaSrcTypes.length - 1) ? ");\n" : ", "));
          else
            context.appendTabfunBody(paramNames[i] + ((i == javaSrcTypes.length - 1) ? ");\n" : ", "));
        }
        // pipe row
        context.appendTabfunBody("    PIPE ROW(" + graphName + "("); 
        for (int i = 0; i < javaSrcTypes.length; i++) {
          context.appendTabfunBody(paramNames[i] + ((i == javaSrcTypes.length - 1) ? "" : ", "));
        }
        firstArrayArg = true;
        for (int i = 0; i < javaSrcTypes.length && m_context.getGenProxy().arrayInout(arrayMode); i++) {
          currType = javaTgTypes[i];
          if(paramTypes[i] instanceof JSPArray) {
            if(!firstArrayArg || javaSrcTypes.length>0)
              context.appendTabfunBody(", ");
            if(firstArrayArg)
              firstArrayArg = false;
            context.appendTabfunBody(paramNames[i] + "_out");
          }
        }
        context.appendTabfunBody(isFunction? ",res" : "");
        context.appendTabfunBody("));\n"); 
        context.appendTabfunBody("  END LOOP;\n"); 
        context.appendTabfunBody("  CLOSE cur;\n"); 
        context.appendTabfunBody("  RETURN;\n"); 
        context.appendTabfunBody("END " + tabfunName + ";\n"); 
      }

      // The declaration goes to the package spec; the body repeats the signature and binds it to
      // the Java method named in javaSig.
      context.appendPlsqlDecl("   ");
      context.appendPlsqlDecl(plsqlSig);
      context.appendPlsqlDecl(";\n");

      context.appendPlsqlBody("   ");
      context.appendPlsqlBody(plsqlSig);
      context.appendPlsqlBody("\n");
      context.appendPlsqlBody("   as language java\n");
      context.appendPlsqlBody("   name '");
      context.appendPlsqlBody(javaSig);
      context.appendPlsqlBody("';\n");
      
      // Appending to the shared context here places each tabfun after the call spec it invokes.
      m_context.appendPlsqlDecl(context.getPlsqlDecl());
      m_context.appendPlsqlDecl(context.getTabfunDecl());
      m_context.appendPlsqlBody(context.getPlsqlBody());
      m_context.appendPlsqlBody(context.getTabfunBody());
      m_context.appendSqlDecl(context.getSqlDecl());
      m_context.appendTabGraphDecl(context.getTabGraphDecl());
      m_context.appendSqlDrop(context.getSqlDrop());
      m_context.appendTabGraphDrop(context.getTabGraphDrop());

    }
    catch(Exception e) {
      m_context.appendPlsqlDecl(" -- The method\n");
      m_context.appendPlsqlDecl(" --     " + javaSig + "\n");
      m_context.appendPlsqlDecl(" -- was not published to PL/SQL because ");
      m_context.appendPlsqlDecl("the underlying Java ");
      m_context.appendPlsqlDecl("type <" + currType + "> is");
      m_context.appendPlsqlDecl(" not supported:\n");
      m_context.appendPlsqlDecl(" --     ");
      m_context.appendPlsqlDecl("\n");
    }

    /* add java code */
    m_context.appendJavaCode(context.getJavaCode());
    
    // simulate a PL/SQL method
    Method plsqlMethod = null;
    // In the Java client case the published procedure is described as a PlsqlMethod using the
    // suffixed names, each parameter's SQL type, arrayMode for every parameter and no defaults.
    if(m_context.genJavaClient()) {
      String[] plsqlMethodParamNames = new String[javaSrcTypes.length];
      Type[] plsqlMethodParamTypes = new Type[javaSrcTypes.length];
      int[] plsqlMethodParamModes = new int[javaSrcTypes.length];
      boolean[] plsqlMethodDefaults = new boolean[javaSrcTypes.length];

      for(int i=0; i < javaSrcTypes.length; i++) {
        plsqlMethodParamNames[i] = paramNames[i];
        plsqlMethodParamModes[i] = arrayMode;
        plsqlMethodParamTypes[i] = paramTypes[i].getSqlType();
        plsqlMethodDefaults[i] = false;
      }

      plsqlMethod = new PlsqlMethod(
        plsqlMethodName,
        null,
        1,
        (returnType == null) ? null : returnType.getSqlType(),
        plsqlMethodParamTypes,
        plsqlMethodParamNames,
        plsqlMethodParamModes,
        plsqlMethodDefaults,
        plsqlMethodParamModes.length);
      plsqlMethod.setKeepMethodName(true);
    }

    // null unless the Java client case applies, even when a wrapper was written.
    return plsqlMethod;
  }

  /** inverse mapping with flat SQL/JDBC param */
  private void mapOSParamIn(
    JSPClass javaType, 
    String javaName, 
    String osName, StringBuffer javaCode, int arrayMode, int level)
  throws SQLException {

    // In the client, a serializable is first rebuilt from its OS form into javaName before any
    // other mapping.
    if(m_context.genJavaClient() && javaType instanceof JSPSerializable) {
      SerializableType serType = (SerializableType)javaType.getSqlType();
      javaCode.append(pre(level) + serType.getFullDeclClass() + " " + javaName + " = null;\n");
      javaCode.append(Util.deserialize(pre(level), osName, javaName, serType));
    }

    // Builtins need no mapping code here; nothing further is emitted for them.
    if (javaType.isBuiltin())
      return;

    String osParamMapping = getOSParamInMappingName(javaType);
    String javaTypeName = Util.printClass(javaType.getTargetJavaName());

    // Names ending in .value are holder fields, so they are assigned rather than declared.
    if (javaName.endsWith(".value")) {
      javaCode.append(pre(level) + javaName + " = null;\n");
    } else {
      javaCode.append(pre(level) + javaTypeName + " " + javaName + " = null;\n");
    }

    // A struct parameter, for example, yields __tgPt_0 = <mapping method>(__jPt_0).
    javaCode.append(
      pre(level) + javaName + " = " + osParamMapping + "(" + osName + ");\n");
  }


  /** get fun name from a descriptor whose name needs to be unique
   * @param methodName base name of the method
   * @param argTypeNames argument type names forming the signature
   * @return unique method name
   */
  protected String getUniqueMethodName(String methodName, String[] argTypeNames) {
    /* generate name */
    if (Util.isReservedBySql(methodName) 
        || Util.offendingObject(methodName, argTypeNames, true)
        || ("main".equals(methodName) && (m_context.getGenProxy().getOptions()!=null && m_context.getGenProxy().getOptions().noMain()))) {
      // A rejected name foo becomes foo0 before the uniqueness loop runs.
      methodName += OFFENDING_FIX;
    }

    String uniqueMethodName = methodName;
    int tail = 0;

    /* loop until we find a unique fun name */
    while (true) {
      // The key is the name plus argument types, e.g. "sum, int, int"; registering it claims the
      // name for later calls.
      String sig = uniqueMethodName;
      for (int i = 0; i < argTypeNames.length; i++)
        sig += ", " + argTypeNames[i];

      /* fun name not found in current fun defn cache */
      if (m_context.getMethodSig(sig) == null) {
        m_context.putMethodSig(sig, uniqueMethodName);
        break;
      }

      // Numbers are appended to the base name, so candidates run sum, sum0, sum1 and so on until a
      // key is free.
      uniqueMethodName = methodName + (tail++);
    }

    return uniqueMethodName;
  }

  /* --------------------------------------------------------------------------
  ** Parameter mapping helpers
  ** ----------------------------------------------------------------------- */
  /** map java/SQL method parameter to OS type */
  private void mapOSParamOut(
    /* I/O */ JSPClass javaType, 
    /* I */   String javaName, 
    /* O */   String osName, StringBuffer javaCode, int level
  ) throws SQLException {

    /* check compatibility */
    getOSParamOutMappingName(javaType);
    javaType.getCast();
    Util.printClass(javaType.getTargetJavaName());

    if (javaType == null)
      return;


    // In the client, serializables are serialized into osName using the connection expression
    // _defConn().
    if (m_context.genJavaClient() && javaType instanceof JSPSerializable) {
      SerializableType serType = (SerializableType)javaType.getSqlType();
      javaCode.append(pre(level) + osName + " = null;\n");
      javaCode.append(Util.serialize(pre(level), javaName, osName, serType, "_defConn()"));
    }
    else if (javaType instanceof JSPArray) {
      // Arrays and structs are converted through their generated OS mapping method.
      String methodName = getOSParamOutMappingName(javaType);
      javaCode.append(pre(level) + osName + " = " + methodName + "(" + javaName + ");\n");
 
    }
    else if (javaType instanceof JSPStruct) {
      String methodName = getOSParamOutMappingName(javaType);
      javaCode.append(pre(level) + osName + " = " + methodName + "(" + javaName + ");\n");
    }
    else if(javaType instanceof JSPHolder) {
      // Holders write into element 0 of the one-element OS array formal.
      JSPHolder holderType = (JSPHolder)javaType;
      if (holderType.getValue().isBuiltin()) {
        javaCode.append(pre(level) + osName + "[0] = " + javaName + ".value;\n");
      }
      else {
        String methodName = getOSParamOutMappingName(holderType.getValue());
        javaCode.append(pre(level) + osName + "[0] = " + methodName + "("+javaName+".value);\n");
      }
    }
    else if (javaType.unsupported() || javaType.isBuiltin()) {
      // Unsupported and builtin types emit nothing; any other type gets a plain cast to its OS
      // type.
      return;
    }
    else
      javaCode.append(pre(level) + osName + " = (" + javaType.getOSType() + ")" + javaName + ";\n");
  }

}

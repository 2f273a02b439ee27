/*
 * Rewrites a generated Java wrapper method so that each parameter and the return value pass
 * through the subclass style map's conversions. The public rewrite methods copy the method, then,
 * for each parameter, choose an IN, array-IN, OUT or INOUT case from its mode and type. That case
 * adds conversion text before or after the wrapped call, renames parameters and swaps in the
 * mapped target types. After the loop the return value gets the same treatment, and the new name
 * list, type list and return type are stored on the copy. Error checks run only for SQL-backed
 * methods, silently per parameter and with reporting for the return type.
 */
package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaClassFactory;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.StyleMap;
import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

/**
 *
 * <b>INTERNAL USE ONLY! THIS CLASS MAY, WITHOUT NOTICE, CHANGE, OR </b>
 * <b>BE REPLACED BY, NEW FUNCTIONALITY THAT IS INCOMPATIBLE WITH </b><br>
 * <b>THE FOLLOWING RELEASES.</b>
 *
 * Rewrite and rename Java methods for a parameters.
 */
public class ParamMethodRewriter
    extends AbstractSqlMethodRewriter
    implements JavaMethodRewriter, SqlMethodRewriter
{
    private JavaClassFactory m_javaClassFactory = new JavaClassFactory(m_mesg);

    /**
     * Passes null as the previous rewriter, so this instance is the first in any chain; that
     * drives the m_prevUmr checks in _rewrite.
     */
    public ParamMethodRewriter(Options opts, SqlReflector sqlReflector,
      Messages mesg)
    {
        super(null, opts, sqlReflector, mesg);
    }

    /**
     * Create a new method rewriter.
     *
     * @param prevUmr Previous user method rewriter object (possibly null).
     * @param opts Options for this session.
     * @param sqlReflector Type reflector to be used.
     * @param mesg Reusable error generator.
     */
    public ParamMethodRewriter(SqlMethodRewriter prevUmr, Options opts,
      SqlReflector sqlReflector, Messages mesg)
    {
        super(prevUmr, opts, sqlReflector, mesg);
    }


    /**
     * Return the result of applying RETURN style mappings and parameters to
     * the given method.
     */
    public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod,
                                 boolean isConnScopeMethod)
    {
        // The superclass rewrite runs first, and a null from it drops the method before any
        // parameter mapping is applied.
        SqlJavaMethod javaMethod = super.rewrite(origJavaMethod,
                                                 isConnScopeMethod);
        if (javaMethod == null) return null;

        // The cast holds because _rewrite builds its copy with the same class as its input, or
        // returns null.
        javaMethod = (SqlJavaMethod )_rewrite(javaMethod, isConnScopeMethod);

        return javaMethod;
    }

    /**
     * Return the result of applying RETURN style mappings and parameters to
     * the given method.
     *
     * @param origJavaMethod Java method to convert.
     */
    public JavaMethod rewrite(JavaMethod origJavaMethod,
                              boolean isConnScopeMethod)
    {
        // A plain JavaMethod skips the superclass rewrite and gets only the parameter and return
        // mapping below.
        return _rewrite(origJavaMethod, isConnScopeMethod);
    }

    /**
     * Returns a rewritten copy, or null when an error check fails. The input also changes: it may
     * get body call parameter names, outbound names and a return declaration.
     */
    private JavaMethod _rewrite(JavaMethod origJavaMethod,
                                boolean isConnScopeMethod)
    {

        if (origJavaMethod == null) return null;

        StyleMap subclassStyleMap = StyleMapFactory.getSubclassStyleMap();
        JavaMethod javaMethod = null;

        // Parameters are also rewritten here even when no style mappings
        // are available for the parameter.
        Type[] paramTypes = null;
        Type returnType = null;

        // Only a SqlJavaMethod supplies SQL parameter and return types; for a plain JavaMethod
        // returnType stays null when passed to setReturnType.
        if (origJavaMethod instanceof SqlJavaMethod)
        {
            javaMethod = new SqlJavaMethod((SqlJavaMethod )origJavaMethod);
            paramTypes = ((SqlJavaMethod )javaMethod).getParamTypes();
            returnType = ((SqlJavaMethod )javaMethod).getReturnType();
        }
        else
        {
            javaMethod = new JavaMethod(origJavaMethod);
        }

        String returnTypeName = javaMethod.getReturnTypeName();
        String[] paramTypeNames = javaMethod.getParamTypeNames();
        String[] paramBaseTypes = javaMethod.getParamBaseTypes();
        int[] paramModes = javaMethod.getParamModes();
        boolean bodyCallParamNamesUpdate = false;
        // When no body call names exist yet, both the copy and the original get empty arrays,
        // filled slot by slot from the outbound names at the end of each loop pass.
        if (javaMethod.getBodyCallParamNames() == null)
        {
            bodyCallParamNamesUpdate=true;
            javaMethod.setBodyCallParamNames(new String[paramTypeNames.length]);
            origJavaMethod.
              setBodyCallParamNames(new String[paramTypeNames.length]);
        }

        String[] newParamBaseTypes = new String[paramTypeNames.length];
        String[] newParamTypes = new String[paramTypeNames.length];
        String[] inboundParamNames = new String[paramTypeNames.length];
        // The names the method received so far become the outbound names, which the generated code
        // assigns and passes to the call. Each parameter also gets a fresh inbound name, which
        // becomes the rewritten method's own parameter name.
        String[] outboundParamNames = origJavaMethod.getInboundParamNames();

        boolean styleApplied = false;

        for (int i = 0; i < paramTypeNames.length; i++)
        {
            boolean changed = false;
            String paramBaseType = Util.printClass(paramBaseTypes[i]);

            if (outboundParamNames[i] == null)
                outboundParamNames[i] = getTempName();
            inboundParamNames[i] = getTempName();
            String paramType = paramTypeNames[i];

            // Errors are not reported here (false), but any failing parameter makes the whole
            // method unusable, so null is returned at once.
            if (errorCheck(javaMethod, paramBaseType, paramModes[i], false,
                           isConnScopeMethod))
            {
                return null;
            }

            newParamBaseTypes[i] = paramBaseType;

            // The array case needs an IN parameter whose type ends in "[]" and equals its base
            // type. The element type, with one "[]" removed, is what the style map is asked about.
            if (paramModes[i] == MODE_IN
                && paramBaseType.endsWith("[]")
                && paramType.equals(paramBaseType))
            {
                // Array IN parameter: generate a loop that maps each element
                // of the inbound array into the outbound array.

                // Inbound mapping for the array elements
                String tmpParamType = paramBaseType.substring(0,
                  paramBaseType.length() - "[]".length());
                StyleMapEntry smEntry = subclassStyleMap.getEntry(tmpParamType,
                                                                  "IN");
                if (smEntry != null)
                {
                    changed = true;

                    //Generate the inbound new mapping type for the array parameter
                    newParamBaseTypes[i] = smEntry.getTargetType(tmpParamType) +"[]";
                    // The loop index is the outbound name plus "i"; for outbound "o" and inbound
                    // "p" the loop header is "for (int oi=0; p!=null && oi<p.length;oi++) {".
                    String idx = outboundParamNames[i] + "i";

                    // Declares the outbound array with the original element type, sized to the
                    // inbound array, and opens the loop that the closing brace below ends. An
                    // element type that is an array keeps its brackets after the size, as in
                    // "new E[n][]"; a null inbound array gives null.
                    String tmpParamBase = tmpParamType.replace("[]", "");
                    String beforeCallText =
                    " " + paramBaseType + " " + outboundParamNames[i]
                        +" = " + inboundParamNames[i] + " == null ? null : new " + tmpParamBase
                        + "[" + inboundParamNames[i] + ".length]"
                        + tmpParamType.substring(tmpParamBase.length()) + ";"
                        +"\n for (int " + idx + "=0; " + inboundParamNames[i] + "!=null && "
                        + idx + "<" + inboundParamNames[i] + ".length;" + idx+ "++) {\n";
                    // The conversion is generated per element, mapping p[oi] into o[oi]. Text is
                    // appended only when the map returns some, and the loop is then closed.
                    String beforeCallTmp = subclassStyleMap.findProp(tmpParamType,
                        "IN",
                        outboundParamNames[i] + "[" + idx + "]",
                        inboundParamNames[i] + "[" + idx + "]",
                        null,tmpParamType,
                        smEntry.getTargetType(tmpParamType),
                        isConnScopeMethod);
                    if (beforeCallTmp != null) beforeCallText += beforeCallTmp;
                    beforeCallText += "    }\n";
                    javaMethod.prependBodyBeforeCall(beforeCallText);
                }

                // The IN_AFTER_CALL lookup does not depend on an IN entry existing; it emits its
                // own loop over the inbound array after the call, with the same index name.
                smEntry = subclassStyleMap.getEntry(tmpParamType,
                                                    "IN_AFTER_CALL");
                if (smEntry != null)
                {
                    changed = true;
                    String idx = outboundParamNames[i] + "i";

                    javaMethod.appendBodyAfterCall(
                      " for (int " + idx + "=0; " + inboundParamNames[i] + "!=null && "
                      + idx + "<" + inboundParamNames[i] + ".length;"+ idx+ "++) {\n");
                    String inAfterStr = subclassStyleMap.findProp(tmpParamType,
                        "IN_AFTER_CALL",
                        outboundParamNames[i] + "[" + idx + "]",
                        inboundParamNames[i] + "[" + idx + "]",
                        null,tmpParamType,
                        smEntry.getTargetType(tmpParamType),
                        isConnScopeMethod);
                    if (inAfterStr != null) javaMethod.appendBodyAfterCall(inAfterStr);
                    javaMethod.appendBodyAfterCall("    }\n");
                }
            }

            else if (paramModes[i] == MODE_IN)
            {
                StyleMapEntry smEntry = subclassStyleMap
                                        .getEntry(paramBaseType, "IN");
                if (smEntry != null)
                {
                    changed = true;
                    newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);

                    String inText = " " + paramBaseType + " "
                    + outboundParamNames[i] + "=" + Util.nullify(paramBaseType)
                    + ";\n";
                    String inTextTmp = subclassStyleMap.findProp(paramBaseType,
                        "IN",
                        outboundParamNames[i],
                        inboundParamNames[i], null,
                        paramBaseType,
                        newParamBaseTypes[i],
                        isConnScopeMethod);
                    if (inTextTmp != null) inText += inTextTmp;
                    javaMethod.prependBodyBeforeCall(inText);
                }

                // As with arrays, after-call text for IN parameters is looked up independently and
                // appended after the call.
                smEntry = subclassStyleMap.getEntry(paramBaseType,
                                                    "IN_AFTER_CALL");
                if (smEntry != null)
                {
                    changed = true;
                    String inAfterStr = subclassStyleMap.findProp(paramBaseType,
                        "IN_AFTER_CALL", outboundParamNames[i],
                        inboundParamNames[i], null,paramBaseType,
                        newParamBaseTypes[i],
                        isConnScopeMethod);
                    if (inAfterStr != null) javaMethod.appendBodyAfterCall(inAfterStr);
                }
            }

            // OUT (2) and INOUT (3) parameters
            if (paramModes[i] == MODE_INOUT
              || paramModes[i] == MODE_OUT)
            {
                // OUT and INOUT values are held in a one-element array, so conversions address
                // index [0] on both names.
                String key = (paramModes[i] == MODE_INOUT)
                  ? "INOUT_BEFORE_CALL" : "OUT_BEFORE_CALL";
                StyleMapEntry smEntry = subclassStyleMap
                                        .getEntry(paramBaseType, key);
                // An INOUT parameter without its own before-call entry falls back to the plain IN
                // mapping.
                if (smEntry == null
                    && paramModes[i] == MODE_INOUT)
                {
                    key = "IN";
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                }

                if (smEntry != null)
                {
                    changed = true;
                    newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);
                    // The outbound variable is declared with the full parameter type. Only on the
                    // IN fallback does this code allocate the one-element array itself; with a
                    // *_BEFORE_CALL entry, any allocation is left to the mapped text.
                    String inText = "       " + paramType
                              + " " + outboundParamNames[i] + ";" + "\n";
                    if (key.equals("IN"))
                    {
                        inText += "       " + outboundParamNames[i]
                          + " = " + "new " + paramBaseType + "[1];" +"\n";
                    }

                    inText += subclassStyleMap.findProp(paramBaseType,
                        key, outboundParamNames[i] + "[0]",
                        inboundParamNames[i]+ "[0]",
                        null, paramBaseType,
                        newParamBaseTypes[i],
                        isConnScopeMethod);

                    javaMethod.prependBodyBeforeCall(inText);
                }

                else
                {
                    // With no before-call entry, an OUT entry still changes the type and needs the
                    // holder declared and allocated, but nothing is converted before the call.
                    key = "OUT";
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);

                    if (smEntry != null)
                    {
                        changed = true;
                        newParamBaseTypes[i] = smEntry.getTargetType(
                          paramBaseType);
                        String inText = "       " + paramType + " "
                                  + outboundParamNames[i] + ";" + "\n"
                          + "       " + outboundParamNames[i] + " = "
                          + "new " + paramBaseType + "[1];" + "\n";
                        javaMethod.prependBodyBeforeCall(inText);
                    }
                }


                // After the call, INOUT tries INOUT_AFTER_CALL and then OUT; OUT mode uses OUT for
                // both lookups. The chosen text copies the holder's [0] value back out.
                key = (paramModes[i] == MODE_INOUT)
                  ? "INOUT_AFTER_CALL" : "OUT";
                smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                if (smEntry == null)
                {
                    key = "OUT";
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                }

                if (smEntry != null)
                {
                    changed = true;
                    javaMethod.appendBodyAfterCall(subclassStyleMap.findProp(
                                                     paramBaseType,
                        key,
                        outboundParamNames[i] + "[0]", inboundParamNames[i]
                        + "[0]",
                        null,paramBaseType,
                        newParamBaseTypes[i],
                        isConnScopeMethod));
                }
            }

            // Each slot is filled with the outbound name, which for a null input name is the temp
            // name made above.
            if (bodyCallParamNamesUpdate)
            {
                javaMethod.setBodyCallParamNames(outboundParamNames[i], i);
                origJavaMethod.setBodyCallParamNames(outboundParamNames[i], i);
            }

            // The parameter type is the chosen base type plus the suffix MODE_STRING_1 holds for
            // this mode.
            newParamTypes[i] = newParamBaseTypes[i] + MODE_STRING_1[paramModes[i]];
            // An unchanged parameter keeps its previous inbound expression, so the temp name made
            // for it goes unused.
            if (!changed)
            {
                //Note: internal previous inbound param names may hold more
                //text than the plain parameter name (e.g. "nullify(xx)").
                //Since the param has not changed, we can safely pass the orig
                //inbound parameter names
                inboundParamNames[i] = origJavaMethod.getInboundParamNames()[i];
            }

            else styleApplied = true;

        }

        //newParamTypeNames and newParamNames should be same as origJavaMethod's.
        javaMethod.setParamBaseTypes(newParamBaseTypes);
        // Base types, full types and inbound names are replaced together, so their indexes stay
        // aligned with the parameter list.
        javaMethod.setParamTypes(newParamTypes);
        javaMethod.setInboundParamNames(inboundParamNames);

        //Update the return type in any case
        String returnTargetTypeName = returnTypeName;
        String returnName = origJavaMethod.getReturnName();
        String returnTargetName = returnName;

        // A void method has no return value, so it skips mapping but still goes through the return
        // type update and check below.
        if (!returnTypeName.equals("void"))
        {
            String key = "RETURN";
            // A style map already on the method is kept, and then the conversion key stays
            // "RETURN". Otherwise RETURN is tried first, then OUT.
            if (javaMethod.getReturnStyleMap() == null)
            {
                javaMethod.setReturnStyleMap(subclassStyleMap.getEntry(
                                               returnTypeName, key));
                if (javaMethod.getReturnStyleMap() == null)
                {
                    key = "OUT";
                    javaMethod.setReturnStyleMap(subclassStyleMap.getEntry(
                                                   returnTypeName, key));
                }
            }

            // Only the first rewriter in a chain declares the raw return variable, initialised to
            // the nullify default, on both copy and original. Later rewriters reuse the name that
            // was already declared.
            if (m_prevUmr == null)
            {
                javaMethod.appendBodyDeclReturn("\n " + returnTypeName + " "
                  + returnName + " = " + Util.nullify(returnTypeName) + ";\n");
                origJavaMethod.appendBodyDeclReturn("\n " + returnTypeName + " "
                  + returnName + " = " + Util.nullify(returnTypeName) + ";\n");
            }


            if (javaMethod.getReturnStyleMap() != null)
            {
                styleApplied = true;
                //Update the new internal return name and add the before
                //return mapping snip.
                returnTargetTypeName = javaMethod.getReturnStyleMap()
                  .getTargetType(returnTypeName);

                // A new variable of the target type is declared, and the before-return text
                // converts the raw result (returnName) into it.
                returnTargetName = getTempName(returnName);
                javaMethod.appendBodyDeclReturn("\n " + returnTargetTypeName
                  + " " + returnTargetName + " = "
                  + Util.nullify(returnTargetTypeName) + ";\n");
                javaMethod.appendBodyBeforeReturn("\n" +
                                                  javaMethod.getReturnStyleMap()
                  .getProp(returnTypeName, key,
                           returnName, returnTargetName,
                           null, returnTypeName,
                           returnTargetTypeName,
                           isConnScopeMethod));
                // The method now returns the converted variable. The first rewriter records the
                // raw name as the call result, so the wrapped call still assigns to it.
                javaMethod.setReturnName(returnTargetName);
                if (m_prevUmr == null)
                {
                    javaMethod.setCallResultName(returnName);//Leave the orig name we got this rolling with
                }
                // The map's target suffix is appended to the method name, so a mapped return type
                // gives a distinct method name.
                javaMethod
                  .setName(javaMethod.getName() +
                           javaMethod.getReturnStyleMap().getTargetSuffix());
            }
        }

        // The return type is set even without a mapping, in which case returnTargetTypeName still
        // equals the original name.
        javaMethod.setReturnTypeName(returnTargetTypeName);
        setReturnType(javaMethod, returnTypeName, returnTargetTypeName,
                      returnType);

        // Unlike the per-parameter checks, this one reports errors. A failure still discards the
        // method.
        if (errorCheck(javaMethod, returnTargetTypeName, true, isConnScopeMethod))
        {
            return null;
        }

        javaMethod.setStyleApplied(styleApplied);

        return javaMethod;
    }

    /**
     * Add any required style mappings, conversions or validations for the
     * given parameter possibly based on an indication of whether the parameter
     * will be registered using one of the OUT family of methods.  If no such
     * support is required then the target Java type should be the same as the
     * source.
     *
     * @param paramType Source parameter type.
     * @param paramMode Source parameter mode.
     *
     * @return Java/Target parameter type.
     */
    String getTargetType(String paramType, int paramMode)
    {
        // The previous rewriter in the chain maps the type first, and its result is then looked up
        // under the IN key here. Without an IN entry the type passes through unchanged.
        if (m_prevUmr != null)
        {
            paramType = m_prevUmr.getTargetType(paramType, paramMode);
        }

        StyleMap subclassStyleMap = StyleMapFactory.getSubclassStyleMap();
        StyleMapEntry smEntry = subclassStyleMap
                                .getEntry(paramType, "IN");
        if (smEntry != null)
        {
            return smEntry.getTargetType(paramType);
        }
        else
        {
            return paramType;
        }
    }

    /**
     * Only a SqlJavaMethod is checked, by its SQL method name; any other JavaMethod passes as
     * error-free.
     */
    protected static boolean errorCheck(JavaMethod jm, String type, int mode,
                                        boolean reportErrors,
                                        boolean isConnScopeMethod)
    {
        if (jm instanceof SqlJavaMethod)
        {
            String method = ((SqlJavaMethod )jm).getSqlMethodName();
            return errorCheck(method, type, mode, reportErrors, 
                isConnScopeMethod);
        }
        else
        {
            return false;
        }
    }

    /**
     * Same as the mode-taking overload but without a parameter mode. The return type check uses
     * this form.
     */
    protected static boolean errorCheck(JavaMethod javaMethod, String type,
                                        boolean reportErrors,
                                        boolean isConnScopeMethod)
    {
        if (javaMethod instanceof SqlJavaMethod)
        {
            String method = ((SqlJavaMethod )javaMethod).getSqlMethodName();
            return errorCheck(method, type, reportErrors, isConnScopeMethod);
        }
        else
        {
            return false;
        }
    }

}

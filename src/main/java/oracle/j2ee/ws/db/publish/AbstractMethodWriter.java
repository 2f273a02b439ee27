/*
 * Turns reflected SQL methods into Java source text for wrapper methods, returned as strings. The
 * public declaration methods walk an array of methods. The base path hands each method to the
 * subclass's methodDeclaration. The user path builds an SqlJavaMethod, runs it through a cached
 * chain of rewriters, and emits a signature plus a body that calls super under the registered base
 * name. Static vectors shared by every instance record the Java names already given per SqlName,
 * so newBaseJavaMethodName must register a method before getBaseJavaMethodName or
 * userMethodDeclaration can find it. initStaticVariables clears that registry.
 */
package oracle.j2ee.ws.db.publish;

import java.util.Vector;

import oracle.j2ee.ws.db.JpubErrorLog;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.OutHolderSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.OutReturnSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.ParamMethodRewriter;
import oracle.j2ee.ws.db.j2j.SqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.UnwrapArraySqlMethodRewriter;
import oracle.j2ee.ws.db.javarefl.SimpleJavaMethod;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.CursorMethod;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Modifier;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.JavaUtil;
import oracle.j2ee.ws.db.util.Util;

abstract public class AbstractMethodWriter
    implements MethodWriter {

    /**
     * The options are read from the reflector, so a null reflector fails here with
     * NullPointerException. The other arguments are only stored.
     */
    public AbstractMethodWriter(boolean namedMethodsOnly,
                                SqlReflector reflector,
                                ConnectionWriter connWriter) {
        m_namedMethodsOnly = namedMethodsOnly;
        m_reflector = reflector;
        m_options = reflector.getOptions();
        m_connectionWriter = connWriter;
        
        // This message catalog is the one handed to every rewriter that getUserMethodRewriter
        // builds.
        m_mesg = new JPubMessages(JpubErrorLog.getDefaultAbstractMessages());
    }


    public String methodDeclarations (Name name, Method[] methods, 
                                      boolean instanceMethodsPossible,
                                      Map map, String[] signature) {
        // Passing false sends every method through the subclass's abstract methodDeclaration, and
        // no style-map define methods are appended.
        return methodDeclarations (name, methods, instanceMethodsPossible,
                                   map, false, signature);
    }    
    
    /* Generate Declaration of User JPub Methods */
     public String userMethodDeclarations (Name name, Method[] methods, 
                                           boolean instanceMethodsPossible,
                                           Map map, String[] signature) {
        // Passing true sends each method through userMethodDeclaration and appends the define
        // methods for the subclass style map's used entries, if there are any.
        return methodDeclarations (name, methods, instanceMethodsPossible,
                                   map, true, signature);
    }

    /**
     * signature is a one-element array that acts as an in/out accumulator: every generated user
     * method whose types are all supported appends its prototype to signature[0]. An empty or null
     * method array produces no declarations, though the subclass path may still return define
     * methods.
     */
    protected String methodDeclarations (Name name, Method[] methods, 
                                      boolean instanceMethodsPossible,
                                      Map map, boolean subclassDecl,
                                      String[] signature) {
        if (methods == null || methods.length == 0)
        {   // still need to define new StyleMap methods?
            if (subclassDecl && 
                StyleMapFactory.getSubclassStyleMap().usedEntries() != null)
                return getDefineMethods
                    (StyleMapFactory.getSubclassStyleMap().usedEntries());
            return "";
        }

        SqlName sqlName = (SqlName) name;
        int length = methods.length;

        String[] methodDecls = new String[length];
        for (int i=0; i < length; i++)
            methodDecls[i] = "";

        // Without this, the first appended prototype would start with the text "null", because
        // Java string concatenation renders a null reference that way.
        if (signature[0] == null)   // initialize the signature vector
            signature[0] = "";

        {
            for (int i=0; i < length; i++)
                if (!subclassDecl)
                    methodDecls[i] = methodDeclaration
                        (sqlName, methods[i], 
                         instanceMethodsPossible, map, signature);
                else
                    methodDecls[i] = userMethodDeclaration
                        (sqlName, methods[i], instanceMethodsPossible, map, signature);
        }

        // The define methods come after all the method declarations and are added only on the
        // subclass path.
        return Util.concat(methodDecls) + 
            ((subclassDecl && 
              StyleMapFactory.getSubclassStyleMap().usedEntries() != null) ?
             getDefineMethods
             (StyleMapFactory.getSubclassStyleMap().usedEntries()) :
             "");        
    }
    
    protected abstract String methodDeclaration(SqlName sqlName, Method method, 
                                                boolean instanceMethodsPossible, Map map,
                                                String[] signature);


    /**
     * Every element of v must be a StyleMapEntry, or the cast throws ClassCastException. The array
     * keeps the vector's order.
     */
    protected String getDefineMethods(Vector v) {
        StyleMapEntry[] arg = new StyleMapEntry[v.size()];
        for (int i = 0; i < v.size(); i++)
            arg[i] = (StyleMapEntry) v.elementAt(i);
        return StyleMapFactory.getSubclassStyleMap().
            getDefineMethods(arg, m_options);        

    }
    
    /* Generates one subclass method per style-map entry defined for the
       return type, or a single method if no entry is defined. */
    String userMethodDeclaration(SqlName sqlName, Method method,
                                 boolean instanceMethodsPossible, Map map,
                                 String[] signature)
    {
        // The return type name, as the map writes it, is paired with the key "RETURN" to find the
        // style-map entries for this method.
        Type returnType = method.getReturnType();
        String returnTypeName = null;
        // will not work when true declaration-class name is returnType.getName
        returnTypeName = map.writeTypeName(returnType);
        StyleMapEntry[] smEntries =
            StyleMapFactory.getSubclassStyleMap().
            getEntries(returnTypeName, "RETURN");

        if (smEntries == null) // no explicit rule defined for this return type
            return userMethodDeclaration
                (sqlName, method, instanceMethodsPossible, map, signature, null);

        // Each entry produces a full method. Every call registers its own user name, so entries
        // that end up with the same name and parameter types get distinct suffixes from
        // createJavaMethodName.
        String umd = "";
        for (int i = 0; i < smEntries.length; i++)
            umd = umd + userMethodDeclaration
                (sqlName, method, instanceMethodsPossible, map, signature, 
                 smEntries[i]);
        return umd;
    }

    /**
     * Builds one user wrapper method. It derives Java parameter names, types and modes, lets the
     * rewriter chain reshape them, then puts together a signature and a body that calls
     * super.<base name> inside try/catch. Unsupported types turn the whole method into a comment.
     */
    protected String userMethodDeclaration
        (SqlName sqlName, Method method,
         boolean instanceMethodsPossible, Map map, 
         String[] signature, StyleMapEntry returnSMEntry) {

        // When true, the generated method takes its own connection from the connection writer's
        // data source and passes it to the super call as the last argument.
        boolean isConnScopeMethod = 
            ConnectionWriter.isConnScopeMethod(sqlName, method, m_options.isConnScopeMethod()); 
        
        String sqlMethodName = method.getName();
        String sqlFullName = sqlName.getQuotedSimpleName();
        
        Type[] paramType = method.getParamTypes();
        
        String[] paramName = method.getParamNames();
        String[] jParamName = new String[paramName.length]; // for case modified
        int[] paramMode = method.getParamModes();
        
        int numParams = paramType.length;
        // A first parameter named exactly "SELF" is treated as the receiver when instance methods
        // are possible. It is then left out of the Java signature, and every index below is
        // shifted by firstParam.
        int firstParam = 
            instanceMethodsPossible && method.getParamNames().length > 0 && 
            method.getParamNames()[0].equals("SELF") ? 1 : 0;
        
        String unsupportedType = null;

        String unsupportedMode = null;
        String generateName = "";
        String useName = "";
        String tempThisName = "";

        int extraArg = 0;               // 1 if INSTANCEMETHOD and isINOUT
        // SELF is passed as OUT (2) or INOUT (3)
        boolean thisInOut = firstParam == 1 && 
            (paramMode[0]     == Method.MODE_OUT || paramMode[0]     == Method.MODE_INOUT);
        SqlType thisType = null;
                
        // useName, the mapped type name of SELF, becomes the return type or extra parameter type
        // when SELF is passed back out.
        if (firstParam == 1) {
            thisType = (SqlType) paramType[0];
            generateName = thisType.getSqlName().getDeclClass();
            useName = map.writeTypeName(thisType);
            tempThisName = thisInOut ? useName : generateName;
        }

        String returnTypeName;
        Type returnType = method.getReturnType();
        // A method with no return value whose SELF is OUT or INOUT returns the updated object,
        // typed as useName, in place of void.
        if (returnType == null) 
            returnTypeName = thisInOut ? useName : "void";
        else {
            // With pre102Compatible or useParamClass the one-argument writeTypeName is used;
            // otherwise the two-argument form with true. The same choice is repeated for
            // parameters and for the signature below.
            returnTypeName = (m_options.pre102Compatible() ||
                              m_options.useParamClass()) ?
                map.writeTypeName(returnType) : map.writeTypeName(returnType,
                                                                  true);
            // Once unsupportedType is non-null, the finished method is wrapped in a block comment
            // and left out of signature[0]. Parameters append their own entries to it below.
            unsupportedType = returnType.getJdbcTypecode() == Type.UNSUPPORTED
                ? "return " + returnType.getName() 
                : null;
            // extraArg is set only when the method has a return value and SELF is OUT or INOUT.
            // The return slot is then already taken, so the object comes back through an extra
            // trailing OUT parameter.
            if (thisInOut)
            {
                extraArg = 1;
            }
        }



        // Size example: SELF as INOUT, two more parameters and a return value give numParams 3,
        // firstParam 1 and extraArg 1. That is 3 slots, two for the real parameters and the last
        // for the extra OUT parameter.
        String[] sigParamBaseTypes = new String[numParams - firstParam+extraArg];
        Type[] sigParamTypes = new Type[numParams-firstParam+extraArg];
        String[] sigParamTypeNames = new String[numParams - firstParam + extraArg];
        String[] sigParamNames = new String[numParams - firstParam + extraArg];
        int[] sigParamModes = new int[numParams-firstParam+extraArg];

        for (int i=firstParam; i < numParams; i++) {
                
            // The mode indexes the four-entry tables, so modes must lie in 0 to 3. The two upper
            // modes add "_out" or "_inout" to the name, and modeString1 below turns their types
            // into array types.
            jParamName[i] =
                SqlName.sqlIdToJavaId(paramName[i], false) +
                modeString1bis[paramMode[i]]  ;

            String sigParamTypeName = null;
            Type sigParamType = paramType[i];
            sigParamTypeName = (m_options.pre102Compatible() ||
                                m_options.useParamClass()) ? 
                 map.writeTypeName(paramType[i]) : 
                 map.writeTypeName(paramType[i], true);
            
                String sigParamName = jParamName[i];
            
            // Each unsupported parameter adds "name type" to the running list, separated by ", ",
            // so one comment can list every offending type.
            if (paramType[i].getJdbcTypecode() == Type.UNSUPPORTED) { 
                String msg = paramName[i] + " " + paramType[i].toString();
                unsupportedType = unsupportedType == null ?
                    msg : unsupportedType + ", " + msg;
                
                String type =
                    "<unsupported type: " + paramType[i].toString() + ">";

            } else {
                String type = map.writeTypeName(paramType[i]);
            }

            sigParamBaseTypes[i-firstParam] = sigParamTypeName;
            sigParamTypes[i-firstParam] = sigParamType;
            // The base type is kept apart from the full type name, so rewriters can see the
            // element type of an OUT or INOUT array.
            sigParamTypeNames[i-firstParam] = 
                sigParamBaseTypes[i-firstParam] + modeString1[paramMode[i]];
            sigParamNames[i-firstParam] = sigParamName;

            sigParamModes[i-firstParam] = paramMode[i];
        }


        //special case for method return INOUT object
        if (extraArg == 1) {
            // numParams - extraArg names the last slot only because extraArg being 1 implies
            // firstParam is 1. With the example above, index 2 is the third of 3 slots.
            sigParamBaseTypes[numParams - extraArg] = useName;
            sigParamTypeNames[numParams - extraArg] = useName + modeString1[Method.MODE_OUT];
            sigParamNames[numParams - extraArg] = "__jPt_out";
            sigParamModes[numParams - extraArg] = Method.MODE_OUT;
        }
        
        String bodyDeclReturn = "";
        String bodyBeforeCall = "";
        String bodyAfterCall  = "";
        String bodyBeforeReturn  = "";
            
        String returnName = null;
        String[] bodyCallParamNames = null;
        String bodyCall = "";
        
        // A non-void method stores the super call's result in the local __jRt_0, which the body
        // later returns.
        if (!returnTypeName.equals("void"))
        {                    
            returnName = "__jRt_0";
            bodyCall = returnName + " = " + bodyCall;
        }

        // CREATE INTERMEDIATE ORACLE DEFINED METHOD
        String  javaMethodName = getBaseJavaMethodName(method);
        String  prefix;
            
        prefix = sqlName.renameJavaMethodPrefix();

        // The method must already be registered by newBaseJavaMethodName. A registered name of
        // "null" marks a method the user asked not to generate, and only a marker comment is
        // returned.
        if (javaMethodName.equals("null")) {
            return "\n/* " +sqlMethodName + ": no method generation per user's request */\n";
        }

        // The rewriter may rename the user method, but the body must still call the superclass
        // under this registered base name.
        String baseJavaMethodName = javaMethodName;

        SqlJavaMethod javaMethod = new SqlJavaMethod
            (Modifier.PUBLIC, returnType, returnTypeName, returnName, returnSMEntry,
             sqlMethodName, 
             javaMethodName, sigParamTypes, sigParamTypeNames, sigParamBaseTypes,
             sigParamNames, sigParamModes, new String[]{"java.sql.SQLException"}, 
             prefix, sqlName.getDeclClass());
        
        javaMethod.appendBodyDeclReturn(bodyDeclReturn);


        // Null from the rewriter means no method is generated for this SQL method.
        SqlMethodRewriter umr = getUserMethodRewriter(sqlName, map);
        SqlJavaMethod userJavaMethod = 
            umr.rewrite(javaMethod, isConnScopeMethod);
        
        // now refresh locals

        if (userJavaMethod == null) 
            return ""; // generate no method

        // A rewriter may give a signature parameter a different name from the one the call code
        // expects. For each such pair an alias local is prepended; for example, type "int",
        // signature name "a" and expected "a_out" yield " int a_out = a;". The inbound array must
        // be at least as long as the parameter array.
        String[] expectedParamNames = userJavaMethod.getInboundParamNames();
        String[] paramNames = userJavaMethod.getParamNames();
        String[] paramTypes = userJavaMethod.getParamTypeNames();

        for (int i=0; i < paramNames.length; i++) {
            if (expectedParamNames[i] != null &&
                !paramNames[i].equals(expectedParamNames[i])) {

                userJavaMethod.prependBodyBeforeCall
                    (" " + paramTypes[i] + " " + expectedParamNames[i] +
                     " = " + paramNames[i] + ";\n");
            }
        }

        // Everything below works from the rewritten method, not the values computed above.
        bodyDeclReturn = userJavaMethod.getBodyDeclReturn();
        bodyBeforeCall = userJavaMethod.getBodyBeforeCall();
        bodyAfterCall  = userJavaMethod.getBodyAfterCall();
        bodyBeforeReturn  = userJavaMethod.getBodyBeforeReturn();

        bodyCallParamNames = userJavaMethod.getBodyCallParamNames();
        
        javaMethodName = userJavaMethod.getName();
        returnType  = userJavaMethod.getReturnType();
        returnTypeName = userJavaMethod.getReturnTypeName();
        returnName  = userJavaMethod.getReturnName();
        sigParamTypes = userJavaMethod.getParamTypes();
        sigParamTypeNames = userJavaMethod.getParamTypeNames();
        sigParamNames = userJavaMethod.getParamNames();
        sigParamBaseTypes = userJavaMethod.getParamBaseTypes();

        // The connection is taken from the data source before any other pre-call code. It is
        // passed as the last call argument and closed before returning, or in the catch when the
        // call fails; so it is declared before the try.
        if (isConnScopeMethod) {
            bodyDeclReturn = bodyDeclReturn + " " + "java.sql.Connection" + " " +
                this.m_connectionWriter.connection(isConnScopeMethod) + " = null;\n";
            bodyBeforeCall =  " " +
                this.m_connectionWriter.connection(isConnScopeMethod)+
                " = " + this.m_connectionWriter.dataSource()+
                ".getConnection();\n" + bodyBeforeCall;
        }
        bodyCall = "    " + bodyCall;
        // Only the text before super changes with the return value, so a void method gets a bare
        // call statement.
        bodyCall = bodyCall + "super." + baseJavaMethodName + "(";

        for (int i=0; bodyCallParamNames != null && i < bodyCallParamNames.length;
             i++) {
            if (i != 0)
                bodyCall = bodyCall + ", ";
            bodyCall = bodyCall + bodyCallParamNames[i];
        }

        // The endsWith check avoids a leading comma: "super.foo(" becomes "super.foo(<conn>",
        // while "super.foo(a" becomes "super.foo(a, <conn>".
        if (isConnScopeMethod) 
            bodyCall = bodyCall + 
                (bodyCall.endsWith("(") ? "" : ", ")+ this.m_connectionWriter.connection(isConnScopeMethod);

        bodyCall = bodyCall + ");\n";
        
        //close statement if cursor executors returned
        if (method instanceof CursorMethod
            && (!((CursorMethod)method).returnBeans()))
            if (!"__jRt_0".equals(returnName))
               {bodyBeforeReturn = bodyBeforeReturn +
                " try { __jRt_0.getStatement().close(); } catch (Exception __ignore) { } \n";
               bodyBeforeReturn = bodyBeforeReturn +
                "    try { __jRt_0.close(); } catch (Exception __ignore) { } \n";
               }

        //close connection if need be

        if (isConnScopeMethod) {  //close connection 
            // This closes the connection on the normal path. closeConnection below covers the path
            // where the call throws.
            bodyBeforeReturn = bodyBeforeReturn +
                "    " + this.m_connectionWriter.connection(isConnScopeMethod) +           
                ".close();\n";      
        }
        
        // CREATE JAVA USER WRAPPER METHOD
        javaMethodName = newUserJavaMethodName
            (sqlName, method, sigParamTypeNames, returnTypeName, javaMethodName);
        // java.sql.SQLException is hard coded - should be replaced with
        // java.sql.SQLException[]
        // after exceptions become an attribute of conversions
        

        String sig = null;
        
        // If the rewriter kept the map's name for the return type, the signature derives it again
        // with the same pre102Compatible/useParamClass choice as above; otherwise the rewriter's
        // own return type name is used.
        if (returnTypeName.equals(map.writeTypeName(returnType)))
            sig = (m_options.pre102Compatible() || m_options.useParamClass()) ?
                "  " + m_options.getJavaUserAccess() + 
                map.writeTypeName(returnType) + " " + javaMethodName + "(" :
                " " + m_options.getJavaUserAccess() + 
                map.writeTypeName(returnType, true) + " " + javaMethodName + "(";
        else
            sig = "  " + m_options.getJavaUserAccess() + returnTypeName + " " +
                javaMethodName + "(" ;
        
        // Parameters are written as "type name" pairs separated by ", ", using the rewritten
        // types, so OUT and INOUT parameters show their array form.
        for (int i = 0; i < sigParamTypeNames.length; i++) {
            if (i > 0)
                sig = sig + ", ";
            sig = sig + sigParamTypeNames[i] + " " + sigParamNames[i];
        }

        // Only the first returned exception is declared. If the array is empty, the method has no
        // throws clause and its catch prints the SQLException without rethrowing it.
        String[] userExceptions = Util.renameUserExceptions
            (javaMethodName, sigParamTypeNames, new String[]{"java.sql.SQLException"});
        
        if (userExceptions.length > 0)
            sig = sig + ") throws " + userExceptions[0];
        else
            sig = sig + ")";
        
        // The body order is: declarations, try, pre-call code, call, post-call code, pre-return
        // code, catch, then return. Declarations sit before the try so the return local and the
        // connection are visible in the catch and in the final return.
        String reThrowTry   = "";
        String reThrowCatch = "";
        // The null check is needed because getConnection runs inside the try; if it fails, the
        // connection variable is still null when the catch runs.
        String closeConnection = isConnScopeMethod ?
            " if (" + this.m_connectionWriter.connection(isConnScopeMethod) + " != null) try { " +
            this.m_connectionWriter.connection(isConnScopeMethod) +
            ".close(); } catch (java.sql.SQLException __ignore) { }\n" : "";
        
        if (userExceptions.length ==0) {
            reThrowTry   = "    try {\n";
            reThrowCatch = "\n } \n catch (java.sql.SQLException except) {\n" + closeConnection +
                " except.printStackTrace();\n    }\n";
        }
        else {
            reThrowTry   = "    try {\n";
            reThrowCatch = 
                "\n } \n catch (java.sql.SQLException except) {\n" + closeConnection +
                " except.printStackTrace();\n "+
                "throw new " + userExceptions[0] + 
                "(except.getClass().getName() + \": \" + except.getMessage()); \n" +
                "    }\n";
        }
        
                // put together the different pieces
        String body = 
            "  { \n" + bodyDeclReturn +
            reThrowTry +
            bodyBeforeCall +
            bodyCall + bodyAfterCall +               
            bodyBeforeReturn +
            reThrowCatch +
            (returnName == null ? "" : "    return " + returnName + ";\n") +
            "  }";
        

        String result="";
        String resclose="";
      
        // A method with unsupported types is emitted inside a block comment that starts by listing
        // those types, so it does not compile into the class.
        if (unsupportedType != null) 
            {
                result = "/* unsupported types: " + unsupportedType + "\n";
                resclose = "\n */";
            }
        else
            {
                result = "";
                resclose = "";
            }
        
        // A method emitted inside an unsupported-types comment is left out of the interface.
        if (unsupportedType == null)
            signature[0] = signature[0] + sig + ";\n";
        
        // The text ends with a newline, so consecutive declarations concatenate cleanly.
        return result + sig + "\n" + body + resclose + "\n";
    }
    

    protected static String changeComments(String sql) {
        for (int pos = sql.indexOf ("/*"); pos >= 0; pos = sql.indexOf ("/*")) {
            String rest = sql.substring (pos + 2);
            int pos2 = rest.indexOf ("*/");
            if (pos2 < 0)
                return sql;
            String after = rest.substring(pos2+2);
            sql = sql.substring (0, pos) + "--" + rest.substring(0, pos2).replace("\n", "\n--") + "\n" + after;
        }
        return sql;
    }
    
    /**
     * Works on the buffer's text and returns a new buffer; the argument is left unchanged.
     */
    protected static StringBuffer substitute (StringBuffer intext, String oldStr, String newStr){
        return new StringBuffer(substitute(intext.toString(),oldStr, newStr));
    }

    /**
     * The search uses indexOf and then keeps only the text before the match. That prefix holds no
     * further match, so only the first occurrence is replaced: ("a.b.c", ".", "::") gives
     * "a::b.c". Text without oldStr comes back as the same object.
     */
    protected static String substitute (String text, String oldStr, String newStr){

        String newText = "";
        int idx = text.indexOf(oldStr);
        if (idx < 0)
            return text;
        while (idx >= 0){
            newText = text.substring(idx+oldStr.length(), text.length())+newText;
            newText = newStr +newText;
            text = text.substring(0, idx);
            idx = text.indexOf(oldStr);
        }
        return text + newText;
    }



    /**
     * The rewriter chain is cached per writer instance once getUserMethodRewriter first builds it.
     */
    protected SqlMethodRewriter m_umr = null;
    /**
     * Each rewriter wraps the previous one: the optional array unwrapper, which starts from a null
     * next rewriter, then the parameter rewriter, then the optional OUT-return and OUT-holder
     * rewriters. Because the chain is built once, the sqlName and map from the first call stay
     * inside it for all later calls.
     */
    protected SqlMethodRewriter getUserMethodRewriter(SqlName sqlName, Map map) {
        if (m_umr == null) {
            if (m_options.unwrapArray())  
                m_umr = new UnwrapArraySqlMethodRewriter(m_umr, m_options,
                                                         m_reflector,
                                                         map, m_mesg); 
            m_umr = new ParamMethodRewriter(m_umr, m_options, m_reflector, 
                                            m_mesg);

            if (m_options.isOutArgsReturn())  
                m_umr = new OutReturnSqlMethodRewriter(sqlName, m_reflector,
                                                       m_umr, m_options, m_mesg);

            if (m_options.isOutArgsHolder())  
                m_umr = new OutHolderSqlMethodRewriter(m_umr, m_options,
                                                       m_reflector, m_mesg);
        }
        return m_umr;
    }






    /**
     * Picks and registers a unique base Java name for a SQL method. Cursor methods that return
     * beans get "Beans" or "_beans" appended. Clashes with names already recorded for the same
     * SqlName are resolved through createJavaMethodName, and the method is then recorded in all
     * five base vectors.
     */
    protected String newBaseJavaMethodName
        (SqlName sqlName, Method method, String returnType, Map map, 
         boolean instanceMethodsPossible, boolean namedMethodsOnly,
         boolean isConnScopeStateful) {
        String sqlMethodName = method.getName();
        if (method instanceof CursorMethod && 
            ((CursorMethod) method).returnBeans()) {
            if (method.keepMethodName())
                sqlMethodName = sqlMethodName + "Beans";
            else
                sqlMethodName = sqlMethodName + "_beans";            
        }
        
        String javaMethodName = null;
        if (method.keepMethodName())
            javaMethodName = sqlMethodName;
        else {
            javaMethodName =
                map.getMemberName (sqlMethodName, false, namedMethodsOnly);
                
            // Connection-scoped stateful writers pass setAutoCommit, commit and rollback as extra
            // reserved names to JavaUtil.getIdentifier.
            String[] extraReserved = null;
            if (isConnScopeStateful)
                extraReserved = new String[] 
                    {"setAutoCommit", "commit", "rollback"};
            else
                extraReserved = new String[0];
      
            javaMethodName = JavaUtil.getIdentifier (javaMethodName, extraReserved);
        }

        // The rename prefix is added after the identifier check, so the stored and compared names
        // always carry it.
        javaMethodName = sqlName.renameJavaMethodPrefix() + javaMethodName;
                
        boolean[] isInstanceMethod = new boolean [] {false};
        
        // The parameter types compared for uniqueness leave out SELF, matching the Java signature.
        String[] paramTypes = getParamJavaTypeNames
            (method, instanceMethodsPossible, map, isInstanceMethod);
        
        Boolean javaMethodRenamed = Boolean.FALSE;


        // A method left out keeps the name "null" that its callers test for.
        boolean isUnique = javaMethodName.equals(sqlName.renameJavaMethodPrefix() + "null") ||
            validateMethodName (sqlName, /*package*/
                                               javaMethodName, paramTypes, returnType, m_sqlNames, m_javaMethods);

        String[] letterSuffix = new String[]{null};
        int[] numberSuffix = new int[]{-1};

        // Any retry marks the method as renamed, which javaMethodRenamed reports later.
        while (!isUnique) {
            javaMethodRenamed = Boolean.TRUE;
            javaMethodName =
                createJavaMethodName(javaMethodName, paramTypes, returnType,
                                     letterSuffix, numberSuffix);
            isUnique = validateMethodName (sqlName, 
                                           javaMethodName, paramTypes, returnType, m_sqlNames, m_javaMethods);
        }

        // The five vectors grow together, so one index names the same method in each.
        // getBaseJavaMethodName and javaMethodRenamed rely on that.
        m_sqlNames.addElement(sqlName);
        m_sqlMethods.addElement(method);
                
        m_javaMethods.
            addElement(new SimpleJavaMethod(javaMethodName, paramTypes,
                                            returnType));
        m_javaMethodRenamed.addElement(javaMethodRenamed);
        m_isAccessor.addElement(Boolean.FALSE);
        
        return javaMethodName;
    }

    /**
     * Finds the method by equals in the registry and returns its base name, prefix included. It
     * returns null if the method was never registered; if it was registered twice, the first entry
     * wins.
     */
    public static String getBaseJavaMethodName(Method method)
    {
        String javaMethodName = null;
        int index = m_sqlMethods.indexOf(method);
        if (index > -1 && m_sqlMethods.size() > index)
            javaMethodName =  ((SimpleJavaMethod) m_javaMethods.elementAt(index)).getName();
        return javaMethodName;
    }
        

    /**
     * Chooses the user-facing name, checked against the separate user registry, so base and user
     * names never block each other. With no base name given, the registered base name is used
     * minus its prefix. Otherwise, if the prefix occurs anywhere in the name, the first
     * prefix-length characters are dropped. It returns null for an unregistered method with no
     * base name.
     */
    public static String newUserJavaMethodName 
        (SqlName sqlName, Method method, String[] paramTypes, String returnType, 
         String baseJavaMethodName) {


        String javaMethodName = baseJavaMethodName;

        if (javaMethodName == null) {
            int index = m_sqlMethods.indexOf(method);
            if (index > -1 && m_sqlMethods.size() > index) {
                javaMethodName =  ((SimpleJavaMethod) m_javaMethods.
                                   elementAt(index)).getName();
                javaMethodName = javaMethodName.
                    substring(sqlName.renameJavaMethodPrefix().length());
            }
            else
                return null;
        }
        
        else if (sqlName.renameJavaMethodPrefix().length()!=0 &&
                 javaMethodName.indexOf(sqlName.renameJavaMethodPrefix()) > -1) {
            javaMethodName = 
                javaMethodName.
                substring(sqlName.renameJavaMethodPrefix().length());
        }       
                    
        boolean isUnique = validateMethodName (sqlName, /*package*/
                                               javaMethodName, paramTypes, returnType, m_userSqlNames,
                                               m_userJavaMethods); 

        String[] letterSuffix = new String[]{null};
        int[] numberSuffix = new int[]{-1};

        while (!isUnique) {
            javaMethodName =
                createJavaMethodName(javaMethodName, paramTypes, returnType,
                                     letterSuffix, numberSuffix);
            isUnique = validateMethodName (sqlName, 
                                           javaMethodName, paramTypes, returnType, m_userSqlNames,
                                           m_userJavaMethods); 
        }

        m_userSqlNames.addElement(sqlName);
        m_userJavaMethods.addElement(new SimpleJavaMethod(javaMethodName,
                                                          paramTypes, returnType));
        m_userIsAccessor.addElement(Boolean.FALSE);

        return javaMethodName;
    }


    /**
     * Reports whether newBaseJavaMethodName had to add a suffix to make the name unique.
     * Unregistered methods report false.
     */
    public static boolean javaMethodRenamed (Method method) {
        int index = m_sqlMethods.indexOf(method);
        if (index > -1 && m_sqlMethods.size() > index)
            return ((Boolean) m_javaMethodRenamed.elementAt(index)).booleanValue();

        return false;
    }

    /**
     * Returns the mapped Java type names of the parameters, without SELF, or null if the method
     * has no name. isInstanceMethod[0] is only ever set to true, never reset, so callers must
     * start it at false.
     */
    protected static String[] getParamJavaTypeNames
        (Method method, boolean instanceMethodsPossible, Map map,
         boolean[] isInstanceMethod)
        {
            String sqlMethodName = method.getName();
        if (sqlMethodName == null)
            return null;

        Type[] paramType = method.getParamTypes();
        String[] paramName = method.getParamNames();
        int firstParam = 
            instanceMethodsPossible && method.getParamNames().length > 0 &&
            method.getParamNames()[0].equals("SELF") ? 1 : 0;
        if (firstParam==1)
            isInstanceMethod[0] = true;
        int numParams = paramType.length;
        String[] paramTypes = new String[numParams - firstParam];
        
        for (int i=firstParam; i < numParams; i++) 
            paramTypes[i-firstParam] = map.writeTypeName(paramType[i]);

        return paramTypes;      
    }


    /**
     * The result has one mapped name per type, in the same order.
     */
    protected static String[] getJavaTypeNames (Type[] types, Map map) {
        String[] names = new String[types.length];
        for (int i=0; i < types.length; i++)
            names[i] = map.writeTypeName(types[i]);
        return names;
    }

        

    /**
     * Produces the next candidate while the caller's loop retries a clashing name. letterSuffix and
     * numberSuffix are one-element arrays that keep state between calls. The first call appends the
     * first letter of the simple name of the return type and of each parameter type. For "foo"
     * returning java.lang.String with (int, java.math.BigDecimal), that gives "fooSiB". The second
     * call appends 1 ("fooSiB1"). Later calls strip the old number's digits and append the next
     * one, so "fooSiB9" becomes "fooSiB10" and then "fooSiB11".
     */
    protected static String createJavaMethodName(String javaMethodName,
                                                 String[] paramTypes,
                                                 String returnType,
                                                 String[] letterSuffix,
                                                 int[] numberSuffix)
    {
        // The parameter letters are added only while returnType is non-empty. With a null or empty
        // return type the letter suffix is empty, so the first retry returns the name unchanged
        // and numbering starts one round later. A dot at index 0 or at the end falls back to the
        // first character.
        if (letterSuffix[0]  == null) {
            letterSuffix[0]  = "";
            if (returnType!=null &&
                returnType.length() > 0) {
                if (returnType.lastIndexOf(".") > 0 &&
                    returnType.lastIndexOf(".") < 
                    returnType.length()-1)
                    letterSuffix[0] += returnType.charAt(returnType.lastIndexOf(".")+1);
                else
                    letterSuffix[0] += returnType.charAt(0);
            }
            for (int i=0; i < paramTypes.length; i++) {
                if (paramTypes!=null &&
                    paramTypes[i].length() > 0 &&
                    returnType!=null &&
                    returnType.length() > 0) {
                    if (paramTypes[i].lastIndexOf(".") > 0 &&
                        paramTypes[i].lastIndexOf(".") < 
                        paramTypes[i].length()-1)
                        letterSuffix[0] += 
                            paramTypes[i].charAt(paramTypes[i].lastIndexOf(".")+1);
                    else
                        letterSuffix[0] += paramTypes[i].charAt(0);
                }
            }
            return javaMethodName+letterSuffix[0];
        }
        else if (numberSuffix[0]  == -1) {
            numberSuffix[0] = 1;
            return javaMethodName+numberSuffix[0];
        }
        else {
            // This strip is right only because the caller passes back the name returned by the
            // previous call, which ends in the current number.
            javaMethodName =
                javaMethodName.substring
                (0, javaMethodName.length()-
                 (""+numberSuffix[0]).length());
            numberSuffix[0]++;
            return javaMethodName+numberSuffix[0];
        }
    }
    
    /**
     * Returns false when the same SqlName object, compared by identity, already has a method of
     * this name. Under METHODS_UNIQUE any such method clashes; otherwise only one whose parameter
     * count and types match through _equal. Return types are never compared, so two methods
     * differing only in return type clash.
     */
    protected static boolean validateMethodName 
        (SqlName sqlName, String javaMethodName, String[] paramTypeNames, 
         String returnType, Vector  sqlNames, Vector javaMethods) {
        boolean signatureMatch = false;
        
        for (int i = 0 ; i< sqlNames.size(); i++) 
            if (sqlName == sqlNames.elementAt(i)) {
                
                SimpleJavaMethod tmpJavaMethod = 
                    (SimpleJavaMethod)javaMethods.elementAt(i);
                if (javaMethodName.equals(tmpJavaMethod.getName())) {

                    // method overloading is not allowed
                    if ((JavaPublisher.getMethods() & Publisher.METHODS_UNIQUE) > 0) {
                        return false;
                    }

                    if (paramTypeNames.length 
                        == tmpJavaMethod.getParamTypeNames().length) {
                        boolean paramMatch = true;
                        for (int ii = 0; ii < paramTypeNames.length; ii++)
                            if (!_equal(paramTypeNames[ii], 
                                        tmpJavaMethod.getParamTypeNames()[ii])) {
                                paramMatch =false;
                                break;
                            }
                        if (paramMatch) {
                            signatureMatch = true; 
                            break;
                        }
                    }
                }
            }
        
        if (signatureMatch)
            return false;
        else
            return true;
    }
    
    /**
     * Two type names match if they are identical, or if one has no dot and equals the simple name
     * after the other's last dot. "String" matches "java.lang.String", but "lang.String" does not,
     * because both contain a dot.
     */
    protected static boolean _equal(String type1, String type2) {
        if (type1.equals(type2))
            return true;
            
        int idx1 = type1.indexOf('.');
        int idx2 = type2.lastIndexOf('.');
            
        if (idx1 == -1 && idx2 >-1 && idx2 < type2.length()-1 
            && type1.equals(type2.substring(idx2+1))) {
            return true;
        }
    
        idx1 = type1.lastIndexOf('.');
        idx2 = type2.indexOf('.');
        if (idx2 == -1 && idx1 >-1 && idx1 < type1.length()-1) 
            return (type2.equals(type1.substring(idx1+1)));
        else
            return false;
    }
            

        
    /**
     * Records accessor signatures in both registries so generated methods avoid their names. In
     * each row, element 0 is the name and the rest are parameter types: {"setName",
     * "java.lang.String"} records setName with one parameter. Rows of length 0 are skipped. A null
     * method entry keeps the base vectors aligned.
     */
    static void addAccessorMethods(Name name, Accessor[] accs) {
        Vector paramTypeNames = new Vector ();
        for (int i = 0 ; i < accs.length; i++) {
            String[][] sigs1 = accs[i].getDeclarationSigArr();
            String[][] sigs2 = accs[i].getDeclarationSig2Arr();
            String[][] sigs = new String[sigs1.length +sigs2.length][];
            for (int j = 0 ; j < sigs1.length; j++)
                sigs[j] = sigs1[j];
            for (int j = 0 ; j < sigs2.length; j++)
                sigs[j+sigs1.length] = sigs2[j];
            for (int j = 0 ; sigs != null && j < sigs.length; j++) {
                if (sigs[j].length <  1)
                    continue;
                String[] paramTypes = new String[sigs[j].length - 1];
                for (int jj = 1 ; jj < sigs[j].length; jj++)
                    paramTypes[jj-1] = sigs[j][jj];
                //add to Vectors
                m_sqlNames.addElement(name);
                m_sqlMethods.addElement(null);
                m_isAccessor.addElement(Boolean.TRUE);
                m_javaMethods.addElement(new SimpleJavaMethod
                                         (sigs[j][0], paramTypes, null));
                m_javaMethodRenamed.addElement(Boolean.FALSE);
                m_userSqlNames.addElement(name);
                m_userJavaMethods.addElement(new SimpleJavaMethod
                                             (sigs[j][0], paramTypes, null));
                m_userIsAccessor.addElement(Boolean.TRUE);
            }
        }
    }
    // information to check method names

    protected static Vector m_sqlNames = new Vector();
    /**
     * These vectors are static, so every writer instance shares one registry until
     * initStaticVariables replaces them.
     */
    protected static Vector m_sqlMethods = new Vector();
    protected static Vector m_javaMethods = new Vector();
    protected static Vector m_javaMethodRenamed = new Vector();
    protected static Vector m_isAccessor = new Vector();

    /**
     * The user registry is checked separately from the base one; only its names, signatures and
     * accessor flags are filled here.
     */
    protected static Vector m_userSqlNames = new Vector();
    protected static Vector m_userSqlMethods = new Vector();
    protected static Vector m_userJavaMethods = new Vector();
    protected static Vector m_userIsAccessor = new Vector();

    /**
     * Replaces every registry vector with a new empty one, so a fresh generation run starts
     * without names left over from the previous run.
     */
    public static void initStaticVariables () {
        m_sqlNames = new Vector();
        m_sqlMethods = new Vector();
        m_javaMethods = new Vector();
        m_javaMethodRenamed = new Vector();
        m_isAccessor = new Vector();
        
        m_userSqlNames = new Vector();
        m_userSqlMethods = new Vector();
        m_userJavaMethods = new Vector();
        m_userIsAccessor = new Vector();
    }


    /**
     * Returns a prototype with two placeholders, {0} and {1}. Without a rename prefix the
     * configured Java access is used; with a prefix the method is protected.
     */
    protected String getBeginPrototype(SqlName sqlName) {
        String prefix = sqlName.renameJavaMethodPrefix();           
        if (prefix == null || prefix.equals(""))
            return "\n  " + m_options.getJavaAccess() + "{0} {1} (";
        else
            return "\n  protected {0} {1} ("; 
    }
    
    /**
     * The first parameter takes parameter0 and every later one parameterN, whose leading comma
     * separates it from the one before.
     */
    protected final String parameter0  = "\n    {0} {1}{2}";
    protected final String parameterN  = ",\n    {0} {1}{2}";
    

    protected SqlReflector    m_reflector; 
    protected Options         m_options;
    protected ConnectionWriter m_connectionWriter;
    protected boolean         m_namedMethodsOnly;



    /**
     * Shared with each rewriter created in getUserMethodRewriter.
     */
    JPubMessages m_mesg;

    /**
     * Each of these four-entry tables is indexed by parameter mode, and only the two upper modes
     * get text. modeString1 appends "[]" to the type of an OUT or INOUT parameter, modeString1bis
     * suffixes its name, and modeString3 and modeString6 hold "[0]" element-access text.
     */
    protected final String[] modeString1 =
    { "", "", "[]", "[]" };
    protected final String[] modeString1bis =
    { "", "", "_out", "_inout" };
    protected final String[] modeString2 = 
    { "", "", "OUT (", "INOUT (" };
    protected final String[] modeString3 =
    { "", "", "[0])", "[0])" };
    protected final String[] modeString4 = 
    { "", "", "OUT ", "INOUT " };
    protected final String[] modeString6 = 
    { "", "", "[0]", "[0]" };
 
    
}

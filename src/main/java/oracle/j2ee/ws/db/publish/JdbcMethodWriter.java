/*
 * Generates the source text of one Java method that calls a SQL or PL/SQL method over JDBC, and
 * appends that method's interface declaration to the caller's signature buffer. methodDeclaration
 * resolves parameter and return types through a Map and builds the text as a list of string
 * fragments. It records slot indexes into that list, so declarations can be added to an early slot
 * after later fragments exist and the body can be cut apart and wrapped in try/catch or retry
 * code. DML and query methods get their statement text from the two beginFunctionCall overloads;
 * other methods become an anonymous PL/SQL block run through an OracleCallableStatement. A method
 * with unsupported types or modes is emitted inside a comment and reported through the publisher.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.j2j.AbstractSqlMethodRewriter;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.CursorMethod;
import oracle.j2ee.ws.db.sqlrefl.DMLMethod;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.PlsqlCursorMethod;
import oracle.j2ee.ws.db.sqlrefl.QueryMethod;
import oracle.j2ee.ws.db.sqlrefl.SerializableType;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtMethod;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

public class JdbcMethodWriter extends AbstractMethodWriter {
  /**
   * Queried for the SQL method name, whether a PL/SQL wrapper is needed, and the wrapper name; its
   * own methodDeclaration is invoked first on each call.
   */
  PlsqlMethodWriter m_plsqlMethodWriter;

  /**
   * The flags, reflector and connection writer go to AbstractMethodWriter; the PL/SQL writer is
   * kept for the name and wrapper queries.
   */
  public JdbcMethodWriter(boolean namedMethodsOnly, SqlReflector reflector,
      ConnectionWriter connWriter, PlsqlMethodWriter plsqlMethodWriter) {
    super(namedMethodsOnly, reflector, connWriter);
    m_plsqlMethodWriter=plsqlMethodWriter;
  }

  /**
   *  Generate the JDBC-based Java method declaration for a SQL method.
   *
   *  @param sqlName The method name.
   *  @param method  The method to reflect.
   *  @param instanceMethodsPossible Instance methods are possible, meaning that a
   *                         leading SELF parameter is treated as the instance.
   */
  @Override
  protected String methodDeclaration(SqlName sqlName,
                                     Method method,
                                     boolean instanceMethodsPossible,
                                     Map map,
                                     String[] signature
                                     ) {  
    // The companion's methodDeclaration runs before any of its getters are read below; the text it
    // returns is discarded here.
    m_plsqlMethodWriter.methodDeclaration(sqlName,method,instanceMethodsPossible,map,signature);
    // isConnScopeMethod decides whether the generated method takes an explicit Connection
    // parameter, and which connection expression m_connectionWriter yields.
    boolean isConnScopeMethod=ConnectionWriter.isConnScopeMethod(sqlName,method,m_options.isConnScopeMethod());
    boolean isConnScopeStateful=m_options.isConnScopeStateful();
    boolean isSqlStmt=(method instanceof SqlStmtMethod);
    String sqlStmt=null;
    // For a SQL statement method, a failing or null getSqlStmt yields a placeholder comment
    // instead of a method; the exception itself is swallowed.
    if (isSqlStmt) {
      try {
        sqlStmt=((SqlStmtMethod) method).getSqlStmt();
      } catch(Exception e) {}
      if (sqlStmt==null)
        return "\n/* no method generated for null SQL statement */\n";    
    }
 // sqlMethodName is the name placed in the generated PL/SQL call; further down it is replaced by
 // the wrapper's qualified name when a wrapper is needed.
 String sqlMethodName=m_plsqlMethodWriter.getSqlMethodName(sqlName,method,instanceMethodsPossible);    String sqlMethodNameQuoted=sqlName.getQuotedSimpleName();
    Type[] paramType=method.getParamTypes();
    String[] paramName=method.getParamNames();
    // These arrays are indexed by SQL parameter position, so when SELF is the instance, slot 0
    // stays null and every loop over them starts at firstParam.
    String[] jParamName=new String[paramName.length];
    String[] jParamType=new String[paramName.length];
    String[] jCallParamName=new String[paramName.length];
    String[] jCallParamType=new String[paramName.length]; // the type of what is passed in sql stmt or callable stmt
    int[] paramMode=method.getParamModes();
    int numParams=paramType.length;
    // A leading parameter named exactly SELF is taken as the object instance only when instance
    // methods are possible; e.g. parameters (SELF, P1) give firstParam 1, so only P1 becomes a
    // Java parameter.
    int firstParam=(instanceMethodsPossible && paramName.length>0 && paramName[0].equals("SELF"))?1:0;

    // if there is any argument besides the instance, then hasArguments will be true
    boolean hasArguments=false;
    // Because the test is i!=0, the flag ends up true exactly when there are two or more
    // parameters: (SELF) or (P1) leave it false, while (SELF, P1) or (P1, P2) set it. It is read
    // only together with needsPLSQLCode, to decide whether a comma follows the call's opening text
    // in instance-method wrapper calls.
    for (int i=firstParam;i<numParams;i++) {
      if (i!=0) {hasArguments=true;break;}
    }
    boolean needsPLSQLCode=m_plsqlMethodWriter.needsPLSQLCode(method,instanceMethodsPossible);
    String unsupportedType=null;
    String unsupportedMode=null;
    String returnTypeName=null;
    // Local variable name that the generated function bodies fill and return; the cursor and
    // serialized-result cases derive their own names from it.
    String returnName="__jPt_result";
    String returnCallTypeName=null;
    String generateName="";
    String useName="";
    String tempThisName="";
    
    int extraArg=0;
    // SELF passed as OUT or IN OUT makes a procedure return the instance type, gives a function an
    // extra __jPt_out array parameter, and in member functions reads the instance back from bind
    // index 2.
    boolean thisInOut=(firstParam==1) && (paramMode[0]==Method.MODE_OUT || paramMode[0]==Method.MODE_INOUT);
    SqlType thisType=null;
    // generateName is the declared class of the SQL type and useName its mapped Java name; the
    // local copy of this, __jPt_temp, uses the mapped name only when SELF is written back,
    // otherwise the declared class.
    if (firstParam==1) {
      thisType=(SqlType)paramType[0];
      generateName=thisType.getSqlName().getDeclClass();
      useName = map.writeTypeName(thisType);
      tempThisName= thisInOut? useName : generateName;
    }

    Type returnType = method.getReturnType();
    // A procedure returns void, or the instance type when SELF is OUT or IN OUT, so the updated
    // object can be returned.
    if (returnType == null) {
      unsupportedType=null;
      returnTypeName= thisInOut? useName : "void";
    } else if (returnType instanceof SqlType) {
      // The declared return type may use the alternate form from writeTypeName(type, true), while
      // returnCallTypeName is always the plain form the JDBC getter casts to; either of the two
      // options selects the plain form for both.
      if ((m_options.pre102Compatible()) || (m_options.useParamClass()))
        returnTypeName=map.writeTypeName(returnType);
      else 
        returnTypeName=map.writeTypeName(returnType, true);
      returnCallTypeName=map.writeTypeName(returnType);
      // An UNSUPPORTED typecode does not stop generation; the reason is collected here, and the
      // finished method is later placed inside a comment.
      unsupportedType = (returnType.getJdbcTypecode()==Type.UNSUPPORTED) ?("return "+((SqlType)returnType).getSqlName().toString()):null;
      // The function's return value is already taken, so a trailing __jPt_out array parameter
      // carries the updated SELF out.
      if (thisInOut)
        extraArg = 1;
    } else if (returnType instanceof JavaType) {
      returnTypeName = map.writeTypeName(returnType);
      returnCallTypeName=returnTypeName;
    } else if (returnType instanceof SerializableType) {
      returnTypeName = ((SerializableType)returnType).getFullDeclClass();
      returnCallTypeName=returnTypeName;
    }

    // These start as the Java-facing result name and type and are switched below when the JDBC
    // call yields a different carrier, such as a serialized value or a result set.
    String callReturnName=returnName;
    String callReturnTypeName=returnCallTypeName;
    // now calc base java method name
    String javaMethodName = newBaseJavaMethodName(sqlName,method,returnTypeName,map,instanceMethodsPossible,m_namedMethodsOnly,isConnScopeStateful);

    // A null base name, or the literal string null, means the user asked for no method, so a
    // placeholder comment is returned.
    if (javaMethodName==null || javaMethodName.equals("null"))
      return   "\n/* "+sqlMethodName+": no method generation per user's request */\n";
		
    // concatMe holds the method text as fragments, and the x... variables below are indexes into
    // it. Fragments must therefore only be appended or replaced in place, never inserted, or the
    // saved indexes would point at the wrong text.
    ArrayList concatMe = new ArrayList();
	Object[] prototypeArgs = { returnTypeName, javaMethodName };
	// Fragment 0 is the prototype, built from getBeginPrototype with {0} as the return type and
	// {1} as the method name; the shared signature starts from these same fragments.
	concatMe.add(MessageFormat.format(getBeginPrototype(sqlName), prototypeArgs));
    int xBegin=-1;
    // xTry and xReturn bound the part of the body that is wrapped in try and repeated on retry.
    int xBeforeTry=-1,xTry=-1, xBeforeSqlCall=-1, xReturn=-1, xEnd=-1, xSigThrows=-1;
    int xBodyThrows=-1,xAfterSqlCall=-1;
    String textBeforeTry="";
    String textBeforeSqlCall="";
    String textAfterSqlCall="";
    String textReturn="";
    // The declared throws list starts as SQLException; Util.renameExceptions may replace or empty
    // it, and the result later decides how SQLException is caught.
    String[] baseExceptions = { "java.sql.SQLException" };

    // Bind indexes count from 1; the call builders below raise this to 2 or 3 when :1 holds the
    // function result and, for member calls, the instance.
    int nextJdbcParam= 1; // JDBC parameter indexes start at 1
    for (int i=firstParam; i<numParams; i++) {
      String convFun = null;
      jParamName[i]=paramName[i];
      jCallParamName[i] = jParamName[i];
      // jParamType is the type the Java caller sees; jCallParamType is the type handed to the JDBC
      // setters and getters.
      if ((m_options.pre102Compatible()) || (m_options.useParamClass()))
        jParamType[i]=map.writeTypeName(paramType[i]);
      else
        jParamType[i]=map.writeTypeName(paramType[i], true);
      jCallParamType[i] = map.writeTypeName(paramType[i]);

      // When the two types differ, a cast copy named x<name>x is made before the call (e.g. P1
      // becomes xP1x), and the call uses the copy. For a parameter whose mode suffix is [], a
      // one-element array is created, and its element is copied back into the caller's array after
      // the call.
      if (jParamType[i].equals(jCallParamType[i]))
        jCallParamName[i] = jParamName[i];
      else {
        jCallParamName[i] = "x" + jParamName[i] + "x";
        if (modeString1[paramMode[i]].equals("[]")) {
	  textBeforeSqlCall+=" "+jCallParamType[i]+"[] "+ jCallParamName[i]+" = new "+jCallParamType[i]+"[1];\n";
	  textBeforeSqlCall+=" "+jCallParamName[i]+"[0] = ("+jCallParamType[i]+") "+jParamName[i]+"[0];\n";

	  textAfterSqlCall+="    "+jParamName[i]+"[0] = "+jCallParamName[i]+"[0]; \n";
	} else
          textBeforeSqlCall+=" "+jCallParamType[i]+" "+jCallParamName[i]+" = ("+jCallParamType[i]+") "+jParamName[i]+";\n";
	
    }



      // If AbstractSqlMethodRewriter.errorCheck reports a problem for this parameter, no method
      // text is produced at all; the signature buffer stays untouched because it is appended only
      // after this loop.
      if (AbstractSqlMethodRewriter.errorCheck(sqlMethodName,jCallParamType[i],paramMode[i],true,isConnScopeMethod)) {
	return "";
      }


      // Unsupported parameters accumulate as a comma-separated list such as "A FOO, B BAR", used
      // in both the error message and the commented-out method.
      if (paramType[i].getJdbcTypecode()==Type.UNSUPPORTED) {
        String msg=paramName[i]+" "+paramType[i].toString();
        unsupportedType=(unsupportedType==null)? msg : (unsupportedType + ", "+msg);
      } else if (paramType[i].hasConversion()) {
        if (!needsPLSQLCode) {
          convFun = paramType[i].getIntoConversionQualified();
          if ((paramMode[i]!=1) && (paramMode[i]!=0)) {
            String msg=paramName[i]+" "+modeString4[paramMode[i]]+paramType[i].toString();
            unsupportedMode=(unsupportedMode==null)? msg : (unsupportedMode + ", "+msg);
          }
        }
      } else if (paramType[i].getJdbcTypecode()==Type.REF) {
        boolean supported=false;
        try {
          supported = (paramType[i].getComponentType().getJdbcTypecode() != Type.UNSUPPORTED);
        } catch (Exception e) {}
        if (!supported) {
          String msg=((paramName[i].equals("REF"))? "" :(paramName[i]+" "))+paramType[i].toString();
	  unsupportedType=(unsupportedType==null)? msg : (unsupportedType + ", "+msg);
        }
      }
      // Each Java parameter is rendered as type, name and mode suffix, and every one after the
      // first starts with a comma and a newline.
      Object[] paramArgs = { jParamType[i], jParamName[i], modeString1[paramMode[i]] };
      concatMe.add(MessageFormat.format(((i==firstParam)?"\n    {0} {1}{2}":",\n    {0} {1}{2}"),paramArgs));
    }
    // The extra __jPt_out[] parameter needs a leading comma only if at least one ordinary
    // parameter was written.
    if (extraArg==1) {
      Object[] paramArgs = { useName, "__jPt_out", "[]" };
      concatMe.add(MessageFormat.format(((firstParam>=numParams)?"\n    {0} {1}{2}":",\n    {0} {1}{2}"),paramArgs));
    }
    // Exceptions are renamed using the method name and the Java type names of all parameters, SELF
    // included.
    baseExceptions=Util.renameExceptions(javaMethodName,getJavaTypeNames(paramType,map),baseExceptions);
    // The interface signature is completed here, before the Connection parameter is appended. The
    // declaration therefore never carries that extra parameter. If renaming leaves no exceptions,
    // it has no throws clause. A method commented out below for unsupported types or modes is left
    // out.
    if (unsupportedType!=null || unsupportedMode!=null)
      ;
    else if (baseExceptions.length==0)
      signature[0]+=Util.concat(concatMe)+");\n";
    else
      signature[0]+=Util.concat(concatMe)+") throws "+baseExceptions[0]+";\n";
    // From here on, the call targets the package-qualified generated wrapper instead of the SQL
    // method itself.
    if (needsPLSQLCode) // wrapper created
      sqlMethodName=JavaPublisher.getWrapperPackage()+"."+m_plsqlMethodWriter.getWrapperName();
    // The Connection parameter follows any parameter and __jPt_out, so the comma is emitted only
    // when one of those exists.
    if (isConnScopeMethod) 
       concatMe.add(((numParams>firstParam || extraArg==1)?", ":"")+"Connection "+m_connectionWriter.connection(isConnScopeMethod));
    concatMe.add(")");

    // Closing the parameter list and adding the throws clause and opening brace completes the
    // header of the generated method.
    xSigThrows=concatMe.size();
    if (baseExceptions.length>0)
      concatMe.add("\n  throws "+baseExceptions[0]);
    xBegin=concatMe.size();
    concatMe.add("\n  {\n"); // open the begin block

    // Slot xBeforeTry starts empty and collects local declarations appended later; it sits before
    // xTry, so those locals stay outside any try block and remain visible to the catch and retry
    // code.
    xBeforeTry=concatMe.size();
    concatMe.add("");
    xTry=concatMe.size();
    // Slot xTry holds the cast copies prepared in the parameter loop; it is the first text inside
    // any try.
    concatMe.add(textBeforeSqlCall);
    xBeforeSqlCall=concatMe.size();
    
	String textBeforeExecute="";
	String textAfterExecute="";

	// The connection variable is declared in the before-try slot but assigned inside the body, so
	// a retry obtains the connection again.
	concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    java.sql.Connection __sJT_cc = null;\n");
	concatMe.add("    __sJT_cc = "+m_connectionWriter.connection(isConnScopeMethod)+";\n");
    // Procedures: a static call becomes BEGIN name(...); END;, while a member call binds the
    // instance at :1, either as the wrapper's first argument or as :1 .name(...), with the
    // arguments starting at :2.
    if (returnType==null) {
      concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    oracle.jdbc.OracleCallableStatement __sJT_st=null;\n");
      if (firstParam==0) {
        concatMe.add(" __sJT_st = (oracle.jdbc.OracleCallableStatement) __sJT_cc.prepareCall(\"BEGIN "+Util.escapeQuote(sqlMethodName)+"(");
      } else {
        // __jPt_temp copies this, with a cast only when the Java type name differs from the
        // declared class; the instance is bound as IN OUT at :1 and read back into __jPt_temp
        // after execution.
        concatMe.add(" "+tempThisName +" __jPt_temp = "+(generateName.equals(tempThisName)? "" : ("("+tempThisName+")")) +" this;\n"+
		     "    __sJT_st = (oracle.jdbc.OracleCallableStatement) __sJT_cc.prepareCall(\"BEGIN "); 
        if (needsPLSQLCode) concatMe.add(Util.escapeQuote(sqlMethodName)+"( :1 ");
        else concatMe.add(":1 ."+Util.escapeQuote(sqlMethodName)+"("); 
	concatMe.add(((needsPLSQLCode && hasArguments)?",":""));
	nextJdbcParam=2;
	
		textBeforeExecute+=" __sJT_st."+map.registerOutParameter(1,thisType, "")+";\n";
		textBeforeExecute+="    "+map.setterAccessorMethod(thisType,1,"__jPt_temp", "__sJT_st")+";\n";
        textAfterExecute+= map.getterAccessorMethod("    ","__jPt_temp","("+tempThisName+") ", " __sJT_st",thisType,1);

      }
    } else {
      // returnType != null
      if (returnType instanceof SerializableType) {
        // A serializable result is fetched as its JDBC type into __jPt_result_ser and deserialized
        // into __jPt_result after the call.
        callReturnName=returnName+"_ser";
        callReturnTypeName = ((SerializableType)returnType).getJdbcType();
    	concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    "+callReturnTypeName+" "+callReturnName+" = null;\n");
        textAfterSqlCall+=Util.deserialize("    ",callReturnName,returnName,(SerializableType)returnType);
      } else if  (method instanceof PlsqlCursorMethod && ((CursorMethod)method).returnBeans()) {
    	  PlsqlCursorMethod cursorMethod = (PlsqlCursorMethod) method;
    	  
		  callReturnName=returnName+"set";
		  callReturnTypeName = "oracle.jdbc.OracleResultSet";
		  
		  // now declare the resultset, counter and wrapper array
		  concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    "+callReturnTypeName+" "+callReturnName+" = null;\n");
		  String eleTypeName = map.writeTypeName(cursorMethod.getReturnEleType());

		  // collect the rows into a list, then copy them into the result array
		  textAfterSqlCall+=" java.util.ArrayList returnArray = new java.util.ArrayList(); \n    "+
	        "while ("+callReturnName+".next()) {\n";
		  
		  // A single-column cursor reads column 1 of each row and wraps the value before adding
		  // it.
		  if (cursorMethod.isSingleCol()) {
			  textAfterSqlCall+=" { "+eleTypeName+" __jPt_get="+Util.nullify(eleTypeName)+";\n";
			    textAfterSqlCall+= map.getterAccessorMethod(" "," __jPt_get", "("+eleTypeName+")", callReturnName, cursorMethod.getReturnEleType(), 1);
			    textAfterSqlCall+=" returnArray.add("+Util.wrapJdbcColumn(eleTypeName,  map.accessorMethod(cursorMethod.getReturnEleType()), "__jPt_get")+"); \n"  +
					" }\n }\n if ("+callReturnName+"!=null) "+callReturnName+".close();\n "+returnName+" = new "+eleTypeName+"[returnArray.size()];\n" +
					" for (int i = 0; i < returnArray.size(); i++) \n"+
					"       "+returnName+"[i] = ("+eleTypeName+") returnArray.get(i);\n";
		  }   else {
			//row wrapper allocation in-loop
		    textAfterSqlCall+="       "+eleTypeName+" r = new "+eleTypeName+"(__sJT_cc);\n";
		    
		    //now access of members one by one
		    Field[] fields = null;
			// Failures while reading the fields go to the publisher's handler and leave fields
			// null; rows are then added without any setter calls.
			try {
				fields = ((cursorMethod.getReturnEleType())).getDeclaredFields(true);
			} catch (SQLException sqle) {
				Publisher.getPublisher().handleException(sqle);
			} catch (JPubException sqle) {
				Publisher.getPublisher().handleException(sqle);
			}
		    
	          for (int i=0; fields!=null && i<fields.length;i++) { 
                  String javaColName = SqlName.sqlIdToJavaId(fields[i].getName(), false); 
                  //Char upper case at beginning    
                  if (javaColName.length() > 0) {
                    // The setter name is the prefix, then set, then the Java column name with its
                    // first letter upper-cased; e.g. a Java name empName gives setEmpName.
                    javaColName = (Character.toUpperCase(javaColName.charAt(0))) + (javaColName.length() > 1 ? javaColName.substring(1) : "");
                  }       

                  String prefix = cursorMethod.getReturnEleType().getNameObject().renameJavaMethodPrefix();
	    	  // User-defined types are read with getORAData and the type's ORAData factory; other
	    	  // types go through a temporary __jPt_get filled by the map's getter code.
	    	  if (m_reflector.isUserType(fields[i].getType())) {
	    	    textAfterSqlCall+=" r."+prefix+"set"+javaColName+"("+
		    	  Util.wrapJdbcColumn(map.writeTypeName(fields[i].getType()), map.accessorMethod(fields[i].getType()), "("+map.writeTypeName(fields[i].getType())+")((oracle.jdbc.OracleResultSet) "+callReturnName+").getORAData("+(i+1)+", "+map.writeTypeName(fields[i].getType())+".getORADataFactory())")+");\n";
              }       
	          else {
                  String fieldTyp = map.writeTypeName(fields[i].getType());                    
                  textAfterSqlCall+=" { "+fieldTyp+" __jPt_get="+Util.nullify(fieldTyp)+";\n"; 
                  textAfterSqlCall+= map.getterAccessorMethod(" ", "__jPt_get", "("+fieldTyp+")", callReturnName, fields[i].getType(), i+1);
                  textAfterSqlCall+=" r."+prefix+"set"+javaColName+"(__jPt_get);\n"  +
                  "       }\n";
              }
	    	    
	          }
	          textAfterSqlCall+=" returnArray.add(r); \n }\n if ("+callReturnName+"!=null) "+callReturnName+".close();\n "+returnName+" = new "+eleTypeName+"[returnArray.size()];\n" +
		    " for (int i = 0; i < returnArray.size(); i++) \n"+
		    "       "+returnName+"[i] = ("+eleTypeName+") returnArray.get(i);\n";
		} //end of singlecol.else
      }

      // Without a wrapper, an out-of conversion function wraps the whole call, so the tail must
      // emit one extra closing parenthesis; both places compute convFunc the same way.
      String convFunc=(needsPLSQLCode)? null : returnType.getOutOfConversionQualified();
    	  // DML and query methods get their statement text from the beginFunctionCall overload
    	  // chosen by the cast; the DML test is checked first.
    	  if (method instanceof DMLMethod) {
            concatMe.add(beginFunctionCall(isConnScopeMethod,(DMLMethod) method,javaMethodName,callReturnName,concatMe,xBeforeTry,map));
            
    	  } else if (method instanceof QueryMethod) {
            concatMe.add(beginFunctionCall(isConnScopeMethod,(QueryMethod) method,javaMethodName,callReturnName,concatMe,xBeforeTry,map));
      } else
      if (firstParam==0) {
        // Static function: the block is BEGIN :1 := [hint][conversion(]name(, with the result
        // registered as out parameter 1 using the hint and the arguments bound from :2.
        String ann=returnType.getHint();
        if (ann==null) ann="";
    	concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+" "+returnCallTypeName+" __jPt_result="+Util.nullify(returnCallTypeName)+";\n" + 
		       "    oracle.jdbc.OracleCallableStatement __sJT_st=null;\n");

	concatMe.add(" __sJT_st = (oracle.jdbc.OracleCallableStatement) __sJT_cc.prepareCall(\"BEGIN :1 := "+ann);
	if (convFunc != null) concatMe.add(convFunc + "(");
	concatMe.add(Util.escapeQuote(sqlMethodName)+"(");
	nextJdbcParam=2;
	
	textBeforeExecute+="    __sJT_st."+map.registerOutParameter(1,returnType,ann)+";\n";
    textAfterExecute+= map.getterAccessorMethod("    ",callReturnName,"("+callReturnTypeName+") ", "__sJT_st",returnType,1);
	
      } else
      {  // instancemethod
    String ann=returnType.getHint();
    if (ann==null) ann="";
    // An instance method whose SQL name matches the type name, ignoring case, is treated as a
    // constructor: its result is registered with the instance type, and SELF is never bound, so
    // the arguments still start at :2.
    boolean isMethodConstructor=(sqlName.getTypeName()!=null && sqlName.getTypeName().equalsIgnoreCase(sqlMethodName));
    
    // __jPt_temp copies this for the member call, and __jPt_result starts from Util.nullify of the
    // call type.
    concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+" " +tempThisName +" __jPt_temp = ("+tempThisName+") this;\n" +
		 "    "+returnCallTypeName+" __jPt_result="+Util.nullify(returnCallTypeName)+";\n" + 
		 "    oracle.jdbc.OracleCallableStatement __sJT_st=null;\n");
    if (isMethodConstructor) {
      concatMe.add(" __sJT_st = (oracle.jdbc.OracleCallableStatement) __sJT_cc.prepareCall(\"BEGIN :1 := "+ann);
    if (convFunc != null) concatMe.add(convFunc + "(");
	concatMe.add(Util.escapeQuote(sqlMethodName)+"("); 
	concatMe.add(((needsPLSQLCode && hasArguments)?",":""));
	nextJdbcParam=2;
	
	textBeforeExecute+=" __sJT_st."+map.registerOutParameter(1,thisType, "")+";\n";
    textAfterExecute+= map.getterAccessorMethod("    ","__jPt_result","("+tempThisName+") ", " __sJT_st",thisType,1);

    } else {
	// Ordinary member function: :1 is the result and :2 the instance, either as the wrapper's
	// first argument or as the object the method is called on; the arguments start at :3, so e.g.
	// the second Java argument lands at :4.
	concatMe.add(" __sJT_st = (oracle.jdbc.OracleCallableStatement) __sJT_cc.prepareCall(\"BEGIN :1 := "+ann);
    if (convFunc != null) concatMe.add(convFunc + "(");
    if (needsPLSQLCode) concatMe.add(Util.escapeQuote(sqlMethodName)+"(:2"); 
	else concatMe.add(":2 ."+Util.escapeQuote(sqlMethodName)+"("); 
	nextJdbcParam=3;
	concatMe.add(((needsPLSQLCode && hasArguments)?",":""));
	
	textBeforeExecute+=" __sJT_st."+map.registerOutParameter(1,returnType,ann)+";\n";
	textBeforeExecute+="    "+map.setterAccessorMethod(thisType,2,"__jPt_temp", "__sJT_st")+";\n";
    textAfterExecute+= map.getterAccessorMethod("    ",callReturnName,"("+callReturnTypeName+") ", "__sJT_st",returnType,1);
    if (thisInOut) { // SELF IN OUT is read back into __jPt_temp, which __jPt_out returns
	textBeforeExecute+=" __sJT_st."+map.registerOutParameter(2,thisType,"")+";\n";
	textAfterExecute+=map.getterAccessorMethod("    ","__jPt_temp","("+tempThisName+") ","__sJT_st",thisType,2);
    }
      }
    } // instance method
    }
    // parameters...

    for (int i=firstParam; i<numParams; i++) {
      // The bind index for parameter i is nextJdbcParam+i-firstParam; NCHAR and NCLOB values also
      // need FORM_NCHAR set at that index before execution.
      if (Type.NCHAR == paramType[i].getJdbcTypecode() || Type.NCLOB == paramType[i].getJdbcTypecode())
          textBeforeExecute+= " __sJT_st.setFormOfUse("+(nextJdbcParam+i-firstParam)+", oracle.jdbc.OraclePreparedStatement.FORM_NCHAR);\n";

      // A serializable argument is serialized before the try into a new variable <name>Ser,
      // declared with its JDBC type, and that variable is bound instead.
      if (paramType[i] instanceof SerializableType) {
        String jCallParamNameSer=jParamName[i]+"Ser";
    	concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+" "+((SerializableType)paramType[i]).getJdbcType()+" "+jCallParamNameSer+"=null;\n" +
			Util.serialize("    ",jCallParamName[i],jCallParamNameSer,(SerializableType)paramType[i],m_connectionWriter.connection(isConnScopeMethod)));
        jCallParamName[i] = jCallParamNameSer;
      }

      // Into-conversion functions wrap only binds of modes 0 and 1, and only without a wrapper,
      // mirroring the unsupported-mode check in the first loop.
      String convFunc=(needsPLSQLCode)? null : (((paramType[i]!=null) && ((paramMode[i]==1) || (paramMode[i]==0)))?paramType[i].getIntoConversionQualified():null);
      
	
     String ann=paramType[i].getHint();
     // For a SQL statement method, substitute replaces ? in the most recent fragment with :<call
     // name> instead of appending a bind.
     if (isSqlStmt) {
       concatMe.set(concatMe.size()-1,substitute(((String) concatMe.get(concatMe.size()-1)),"?",":"+jCallParamName[i]));
     } else if (!javaMethodRenamed(method)) {
    if (ann==null) ann="";
      if (i!=firstParam)
  	concatMe.add(",");
      if (convFunc==null)
  	concatMe.add( ":"+(nextJdbcParam+i-firstParam)+" "+ann);
      else
        concatMe.add( convFunc+"(:"+(nextJdbcParam+i-firstParam)+" "+ann+")");
    } else {
    if (ann==null) ann="";
       if (i!=firstParam)
	 concatMe.add(",");
       if (convFunc==null)
        concatMe.add(paramName[i]+" => :"+(nextJdbcParam+i-firstParam)+" "+ann);
       else 
        concatMe.add(convFunc+"("+paramName[i]+" => :"+(nextJdbcParam+i-firstParam)+" "+ann+")");
    }
      // OUT and IN OUT binds are registered before execution and read back after it; for wrapped
      // Java types, a SQL NULL detected through wasNull is stored as null.
      if (paramMode[i]==Method.MODE_INOUT || paramMode[i]==Method.MODE_OUT) {
	    textBeforeExecute+="    __sJT_st."+map.registerOutParameter(nextJdbcParam+i-firstParam,paramType[i],ann)+";\n";
          textAfterExecute+= map.getterAccessorMethod(" ",jCallParamName[i]+modeString6[paramMode[i]],"("+jCallParamType[i]+") ", "__sJT_st",paramType[i], nextJdbcParam+i-firstParam);
          /* treat null */
	    if (Util.isWrappedType(map.writeTypeName(paramType[i])))
	      textAfterExecute+="    if (__sJT_st.wasNull()) "+jCallParamName[i]+modeString6[paramMode[i]]+" = null;\n";
      }
      
      // IN and IN OUT binds set the input value, so an IN OUT parameter gets both a setter and a
      // registration.
      if (paramMode[i]==Method.MODE_INOUT || paramMode[i]==Method.MODE_IN) {
		  textBeforeExecute+=" "+map.setterAccessorMethod(paramType[i],nextJdbcParam+i-firstParam,jCallParamName[i]+modeString6[paramMode[i]], "__sJT_st")+";\n";
      }
    }
    
    // The statement is closed at the end, except when a cursor method returns the result set
    // (closing a JDBC statement also closes its result set) and except for SQL statement methods.
    String closeStmt="";
    if (	    !((method instanceof CursorMethod && ((CursorMethod)method).returnResultSet()))
    && !(method instanceof SqlStmtMethod)

    ) //query, returnResultSet
    	closeStmt="    try { __sJT_st.close(); } catch (Exception e) {}\n";

    // SQL statement methods end with the after-call text and a return of __jPt_result.
    if (method instanceof SqlStmtMethod) {
      xAfterSqlCall = concatMe.size();
      concatMe.add(textAfterSqlCall);
      xReturn = concatMe.size();
      concatMe.add("    return "+returnName+";\n");
      xEnd=concatMe.size();
      concatMe.add("  }\n"); // close the begin block	  
    } else if (returnType==null) {
      if (firstParam==0) {
	concatMe.add("); END;\");\n");
    concatMe.add(textBeforeExecute);
	concatMe.add( "    __sJT_st.executeUpdate();\n");
    concatMe.add(textAfterExecute);

      xAfterSqlCall = concatMe.size();
      concatMe.add(textAfterSqlCall);
      concatMe.add(closeStmt);
        } else if ((paramMode[0]!=1) && (paramMode[0]!=0)) {
      concatMe.add("); END;\");\n");
      concatMe.add(textBeforeExecute);
      concatMe.add( "    __sJT_st.executeUpdate();\n");
      concatMe.add(textAfterExecute);
      
      xAfterSqlCall = concatMe.size();
      concatMe.add(textAfterSqlCall);
      concatMe.add(closeStmt);
      concatMe.add("    return __jPt_temp;\n");
        } else {
	concatMe.add("); END;\");\n");
	concatMe.add(textBeforeExecute);
	concatMe.add( "    __sJT_st.executeUpdate();\n");
	concatMe.add(textAfterExecute);

    xAfterSqlCall = concatMe.size();
	concatMe.add(textAfterSqlCall);
	concatMe.add(closeStmt);
    }
      // xReturn equals xEnd here, so any try covers everything up to the closing brace.
      xReturn=concatMe.size();
      xEnd=concatMe.size();
      concatMe.add("  }\n"); // close the begin block
    } else {
      // Functions: one closing parenthesis ends the call, plus one more if a conversion wraps it;
      // a member function whose SELF mode is neither 0 nor 1 copies __jPt_temp into __jPt_out[0]
      // after the out values are read.
      String convFunc=(needsPLSQLCode)? null: returnType.getOutOfConversionQualified();

       if (firstParam==0) {
	concatMe.add(")");
	if (convFunc != null) concatMe.add(")");
	concatMe.add("; ");
	concatMe.add("END;\");\n");
    concatMe.add(textBeforeExecute);
	concatMe.add( "    __sJT_st.executeUpdate();\n");
	concatMe.add(textAfterExecute);
       } else if ((paramMode[0]!=1) && (paramMode[0]!=0)) {
	 concatMe.add(")");
	 if (convFunc != null) concatMe.add(")");
	 concatMe.add("; ");
	concatMe.add("END;\");\n");
	concatMe.add(textBeforeExecute);
	concatMe.add( "    __sJT_st.executeUpdate();\n");
	concatMe.add(textAfterExecute);
        concatMe.add("    __jPt_out[0] = __jPt_temp;\n");
       } else {
	concatMe.add(")");
	if (convFunc != null) concatMe.add(")");
	concatMe.add("; ");
	concatMe.add("END;\");\n");
	concatMe.add(textBeforeExecute);
	concatMe.add( "    __sJT_st.executeUpdate();\n");
	concatMe.add(textAfterExecute);
      }
      xAfterSqlCall=concatMe.size();
      concatMe.add(textAfterSqlCall);
      concatMe.add( closeStmt);
      xReturn = concatMe.size();
    concatMe.add( "    return "+returnName+";\n");
      xEnd=concatMe.size();
      concatMe.add("  }\n"); // close the begin block
    }
      if (xReturn!=-1 && !textReturn.equals("")) {
	concatMe.set(xReturn,textReturn+concatMe.get(xReturn));
      }

    // The default output is the fragments joined unchanged; it stays that way when SQLException
    // itself is declared, so that exception propagates.
    String result=Util.concat(concatMe);
    

  // In the connection-scoped data-source case, the body between xTry and xReturn is emitted twice.
  // On the first SQLException, the statement, any bean result set and the connection are closed;
  // the error is rethrown if no data source is set, and otherwise the body runs once more. A
  // second failure is printed, rethrown, or wrapped in the declared exception. In other cases,
  // with no declared exception the catch prints the stack trace, and with a declared exception
  // other than SQLException the catch throws it with the class name and message.
  if (m_options.isConnScopeClass() && m_options.getDataSource()) { // in data source case, close the connection on error and retry once
      result=Util.concat(concatMe,0,xTry)+
	       " try {\n"+Util.concat(concatMe,xTry,xReturn)+
	       " }"+" catch("+"java.sql.SQLException"+" _err)"+" {\n"+
	       "   try {\n"+
               ((method instanceof QueryMethod && ((QueryMethod)method).returnBeans())? 
                         ("     if (__jPt_resultset!=null) __jPt_resultset.close();\n"):"")
             +
	       " if (__sJT_st!=null) __sJT_st.close();\n"+
	       m_connectionWriter.closeConnection(isConnScopeMethod," ","__sJT_cc")+
	       " if ("+m_connectionWriter.dataSource()+"==null) throw _err;\n"+
	       Util.concat(concatMe,xTry,xReturn)+
	       "   } catch ("+"java.sql.SQLException"+" _err2) { \n"+
               ((method instanceof QueryMethod && ((QueryMethod)method).returnBeans())? 
                         ("     if (__jPt_resultset!=null) __jPt_resultset.close();\n"):"")
             +
	       "      if (__sJT_st!=null) __sJT_st.close();\n" +
	       ((baseExceptions.length==0) ?
		("     _err.printStackTrace(); \n")
		: ((baseExceptions[0].equals("java.sql.SQLException")?
		    ("     throw _err; \n")
		    : " throw new "+baseExceptions[0]+"(_err.getClass().getName() + \": \" + _err.getMessage()); \n"))
	        )
	       +" }\n"+
	       " }\n" +
     Util.concat(concatMe,xReturn);
     } 
  else if (baseExceptions.length==0)
	result=
	    Util.concat(concatMe,0,xTry)+
	    " try {\n"+Util.concat(concatMe,xTry,xReturn)+
	    " } catch("+"java.sql.SQLException"+" _err) {\n _err.printStackTrace(); \n }\n" +
        Util.concat(concatMe,xReturn);
      else if (!baseExceptions[0].equals("java.sql.SQLException"))
	result= Util.concat(concatMe,0,xTry)+
            " try {\n"+Util.concat(concatMe,xTry,xReturn)+
	    " } catch("+"java.sql.SQLException"+" _err) {\n throw new "+baseExceptions[0]+"(_err.getClass().getName() + \": \" + _err.getMessage()); \n }\n" +
	    Util.concat(concatMe,xReturn);

    // unsupported types or modes: comment out the generated method and report an error
    if ((unsupportedType!=null) || (unsupportedMode!=null)) {
      // The complete method, header included, is wrapped in a comment preceded by the reasons; the
      // messages (J2T-105 for types, J2T-129 for modes, joined by a newline) go to the publisher's
      // handler.
      String msg="";
      String res="\n/* Unable to generate method \""+javaMethodName+"\"\n";
      if (unsupportedType!=null) {
       msg=((JPubMessages) Messages.getMessages()).methodNotGenerated(javaMethodName);
  	  msg="J2T-105, ERROR: Method \""+javaMethodName+"\" uses unsupported types: "
   	    	  +unsupportedType+".";
  	  res+="   because it uses unsupported types: "+unsupportedType+"\n";
      }
      if (unsupportedMode!=null) {
     msg+=   (msg.equals("")?msg: ("\n")) +"J2T-129: Method \""+javaMethodName+"\" uses "+
         "unsupported modes: "
        +unsupportedMode+".";
     res+="   because it uses unsupported modes: "+unsupportedMode+"\n";
      }
      result=res+changeComments(result)+"*/\n";
      Publisher.getPublisher().handleException(new JPubException(msg));
    }
      return result;

  }


  
  /**
   * This builds the call text for a DML statement and declares the statement and result in the
   * before-try slot. Binds follow getSqlStmtParamNames order, starting at index 1. The result is
   * the update count, -1 until execution; the batched form starts at 0 and adds up the rows.
   */
  private String beginFunctionCall(boolean isConnScopeMethod, DMLMethod method,String javaMethodName, String returnName,ArrayList concatMe, int xBeforeTry,Map map) { 
    String funCall=null;
    concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    oracle.jdbc.OraclePreparedStatement __sJT_st=null;\n");
    if (!method.isBatched()){   
        concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    int __jPt_result = -1; \n");
        // Non-batched: __jPt_result is overwritten by the executeUpdate count, and the statement
        // is closed right after within the body.
        funCall=" __sJT_st = (oracle.jdbc.OraclePreparedStatement) __sJT_cc.prepareStatement("+method.getSqlStmtQuoted()+");\n";
         String[] sqlStmtParamNames= method.getSqlStmtParamNames();
         Type[] sqlStmtParamTypes = method.getSqlStmtParamTypes();
         for (int i=0; i < sqlStmtParamNames.length; i++) {
             funCall+= "    " + map.setterAccessorMethod(sqlStmtParamTypes[i],i+1, sqlStmtParamNames[i], "__sJT_st")+";\n";
         }  
         funCall+=" __jPt_result = __sJT_st.executeUpdate();\n    __sJT_st.close();\n";   
    }  else { // is batched
        String[] paramNames = method.getParamNames();
        String paramName0=(paramNames.length > 0)?paramNames[0]:"<need parameter>";
        String sqlStmt = method.getSqlStmt();
        for (int k=0;k<paramNames.length; k++){
            int index=sqlStmt.indexOf(":"+paramNames[k]);
            if (index >-1) {
                sqlStmt = sqlStmt.substring(0,index)+":("+paramNames[k]+"[i])"+sqlStmt.substring(index+(":"+paramNames[k]).length());                
            }  
        } 

        concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    int __jPt_result = 0; \n");
        // In batched form, every bound parameter is indexed with [i]. The batch size and loop
        // bound come from the first parameter's array length. The executeUpdate that fills the
        // batch sends it, sendBatch any rest; the result adds up the rows both report.
        funCall=" __sJT_st = (oracle.jdbc.OraclePreparedStatement) __sJT_cc.prepareStatement("+method.getSqlStmtQuoted()+");\n"+
        " __sJT_st.setQueryTimeout("+JavaPublisher.getQueryTimeout()+"); \n"+
        " __sJT_st.setExecuteBatch("+paramName0+".length); \n"+
        "    for (int i=0; i<"+paramName0+".length; i++) {\n";         
         String[] sqlStmtParamNames= method.getSqlStmtParamNames();
         Type[] sqlStmtParamTypes = method.getSqlStmtParamTypes();
         for (int i=0; i < sqlStmtParamNames.length; i++) {
             // Each bind uses element i of its array parameter, at the same 1-based index as in
             // the non-batched form.
             funCall+= " " + map.setterAccessorMethod(sqlStmtParamTypes[i],i+1,sqlStmtParamNames[i]+"[i]", "__sJT_st")+";\n";
         }
         funCall+=" __jPt_result += __sJT_st.executeUpdate();\n }\n __jPt_result += __sJT_st.sendBatch();\n    __sJT_st.close();\n"; 
    }
    
    return funCall;
}

    /**
     * Builds the call text for a query method and declares its statement and result in the
     * before-try slot. A result-set query returns the open ResultSet, and a bean query copies the
     * rows into an array of the element type; any other query yields empty call text.
     */
    private String beginFunctionCall(boolean isConnScopeMethod, QueryMethod method,String javaMethodName, String returnName, ArrayList concatMe, int xBeforeTry,Map map) { 
    String funCall="";
    concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    oracle.jdbc.OraclePreparedStatement __sJT_st=null;\n");
    // The statement is not closed here, because closing it would also close the returned result
    // set.
    if (method.returnResultSet()) {
        concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+"    java.sql.ResultSet "+returnName+"=null; \n"); 
        funCall=" __sJT_st = (oracle.jdbc.OraclePreparedStatement) __sJT_cc.prepareStatement("+method.getSqlStmtQuoted()+");\n"+
        "    __sJT_st.setQueryTimeout("+JavaPublisher.getQueryTimeout()+");\n";      
         String[] sqlStmtParamNames= method.getSqlStmtParamNames();
         Type[] sqlStmtParamTypes = method.getSqlStmtParamTypes();
         for (int i=0; i < sqlStmtParamNames.length; i++) {
             funCall+= "    " + map.setterAccessorMethod(sqlStmtParamTypes[i],i+1, sqlStmtParamNames[i], "__sJT_st")+";\n";
         }  
         funCall+="    "+returnName+" = __sJT_st.executeQuery();\n";   
    } else if (method.returnBeans()) {
      // __jPt_resultset is declared in the before-try slot so the retry's catch block can close
      // it.
      String eleTypeName=map.writeTypeName(method.getReturnEleType());
    concatMe.set(xBeforeTry, (String)concatMe.get(xBeforeTry)+" java.sql.ResultSet __jPt_resultset = null;\n"+ 
		 "    "+eleTypeName+"[] __jPt_result = null;\n");
        funCall=" __sJT_st = (oracle.jdbc.OraclePreparedStatement) __sJT_cc.prepareStatement("+method.getSqlStmtQuoted()+");\n";
         String[] sqlStmtParamNames= method.getSqlStmtParamNames();
         Type[] sqlStmtParamTypes = method.getSqlStmtParamTypes();
         for (int i=0; i < sqlStmtParamNames.length; i++) {
             funCall+= "    " + map.setterAccessorMethod(sqlStmtParamTypes[i],i+1,sqlStmtParamNames[i], "__sJT_st")+";\n";
         } 
         funCall+=
         " __sJT_st.setQueryTimeout("+JavaPublisher.getQueryTimeout()+");\n"+
         " __jPt_resultset = __sJT_st.executeQuery();\n" +
		 " java.util.ArrayList returnArray = new java.util.ArrayList(); \n"+
		 "    while (__jPt_resultset.next()) {\n";
		    // Single column: column 1 of each row goes into the list as read, whereas the cursor
		    // path wraps it.
		    if (method.isSingleCol()) {
		    funCall+=" { "+eleTypeName+" __jPt_get="+Util.nullify(eleTypeName)+";\n"; 
		    funCall+= map.getterAccessorMethod(" "," __jPt_get", "("+eleTypeName+")", "((oracle.jdbc.OracleResultSet) __jPt_resultset)", method.getReturnEleType(), 1);
			       funCall+=" returnArray.add(__jPt_get); \n"     +
				" }\n }\n __jPt_resultset.close();\n"+
				" __sJT_st.close();\n"+
				" __jPt_result = new "+eleTypeName+"[returnArray.size()];\n" +
				" for (int i = 0; i < returnArray.size(); i++) \n"+
			      "       __jPt_result[i] = ("+eleTypeName+") returnArray.get(i);\n";                            
	    	    
		    } else {
			// Several columns: a new row object is built from the connection; any failure reading
			// its fields is printed and leaves fields null, so rows get no setter calls.
			funCall+="       "+eleTypeName+" returnRow = new "+eleTypeName+"(__sJT_cc);\n";
		    Field[] fields = null;
			try {
				fields = (method.getReturnEleType()).getDeclaredFields(true);
			} catch (Exception e) {e.printStackTrace();}

            String prefix = method.getReturnEleType().getNameObject().renameJavaMethodPrefix();   		    
		    for (int i=0; fields!=null && i<fields.length;i++) {    
                  String javaColName = SqlName.sqlIdToJavaId(fields[i].getName(), false);      
	              //Char upper case at beginning    
	              if (javaColName.length() > 0) {
	                javaColName = (Character.toUpperCase(javaColName.charAt(0))) + (javaColName.length() > 1 ? javaColName.substring(1) : "");
	              }                    
	            // Field i is read from column i+1 into a temporary __jPt_get and passed to
	            // prefix+set+capitalized name.
	            funCall+=" { "+ map.writeTypeName(fields[i].getType())+" __jPt_get="+Util.nullify(map.writeTypeName(fields[i].getType()))+";\n " +    	            
				  map.getterAccessorMethod(" ", "__jPt_get", "("+map.writeTypeName(fields[i].getType())+") ", "((oracle.jdbc.OracleResultSet) __jPt_resultset)", fields[i].getType(), i+1)+
	          " returnRow."+prefix+"set"+javaColName+"(__jPt_get); \n"+
	          "      }\n";
		    }
	    
			// The result set and statement are both closed before the list is copied, and the
			// array is empty when no row matched.
			funCall+=" returnArray.add(returnRow); \n }\n __jPt_resultset.close();\n __sJT_st.close();\n __jPt_result = new "+eleTypeName+"[returnArray.size()];\n" +
			" for (int i = 0; i < returnArray.size(); i++) { \n"+
		      " __jPt_result[i] = ("+eleTypeName+") returnArray.get(i);\n"+
		      "    }\n";
		    } //end of singlecol else
    }

    return funCall;

  }

}

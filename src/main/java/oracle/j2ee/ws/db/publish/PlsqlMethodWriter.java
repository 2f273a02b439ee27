/*
 * Generates PL/SQL wrapper procedures and functions for database methods. Each wrapper's
 * declaration and body are written through a JavaPublisher, and its name, parameter types and
 * return type are registered with a SqlReflector. methodDeclaration picks one of three generators.
 * The first calls the method directly and converts arguments around the call. The other two serve
 * methods with default arguments: they build an anonymous block as a string at run time and run it
 * with EXECUTE IMMEDIATE, so a NULL argument is left out of the call. needsPLSQLCode decides
 * whether a wrapper is written at all. getWrapperName makes each name unique against a static set
 * that all writers share until initStaticVariables clears it.
 */
package oracle.j2ee.ws.db.publish;

import java.util.ArrayList;
import java.util.HashSet;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtMethod;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Per-instance state is the wrapper name of the last method handled and whether the
 * -useWrapperName name has been handed out. The set of generated names is static and shared by all
 * instances.
 */
public class PlsqlMethodWriter {

  public PlsqlMethodWriter(boolean namedMethodsOnly,
                           SqlReflector reflector,
                           JavaPublisher publisher){

    this.m_namedMethodsOnly   = namedMethodsOnly;
    m_reflector                = reflector;
    // m_options is taken from the reflector, so a null reflector leaves it null.
    // methodDeclaration, needsPLSQLCode and getWrapperName all read m_options without a check.
    m_options                  = m_reflector == null ? null :  m_reflector.getOptions();
    m_publisher                = publisher;
  }


  /**
   * Generate a PL/SQL wrapper procedure/function and the method declaration for
   * 1. the same method using STANDARD method publishing,
   * 2. default args null and
   * 3. default args holder
   *
   * No PL/SQL wrapper is generated for a SqlStmtMethod.
   */
  protected void methodDeclaration(SqlName sqlName,
 		  					Method method,
                           boolean instanceMethodsPossible,
                           Map map,
                           String signature[]){
  	  // A SqlStmtMethod returns before anything is written, and m_wrapperName keeps whatever value
  	  // the previous method left. When both default-argument options are set, the null variant
  	  // wins because it is tested first. A method without defaults always goes to the standard
  	  // generator, whatever the options say.
  	  if (method instanceof SqlStmtMethod) return;
	
	  //check if there is a default argument and whether
      //the user option dictates whether null or default holder must be generated. 
      //Otherwise standardMethodDeclaration() is called.
      if (method.hasDefault() && m_options.isDefaultArgsNull())
        defaultArgsNullMethodDeclaration(sqlName, method, instanceMethodsPossible,
        								 map, signature);
      else if (method.hasDefault() && m_options.isDefaultArgsHolder())
        defaultArgsHolderMethodDeclaration(sqlName, method, instanceMethodsPossible,
        								   map, signature);
      else
    	standardMethodDeclaration(sqlName, method, instanceMethodsPossible, map, signature);
  }


  /**
   * standardMethodDeclaration
   * Does the main work of writing the method to the wrapper package (converting
   * parameters as necessary) using the standard method
   * publishing without default args null or holder.
   **/
  private void standardMethodDeclaration(SqlName sqlName,
                               Method method,
                               boolean instanceMethodsPossible,
                               Map map,
                               String[] signature) {


    // get the method name and related info
    String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
    // The quoted simple name is passed to getWrapperName, which strips the double quotes before
    // building the wrapper name.
    String sqlObjectName = sqlName.getQuotedSimpleName();

    Type[] paramType  = method.getParamTypes();
    String[] paramName = method.getParamNames();
    int[]  paramMode  = method.getParamModes();
    int    numParams  = paramType.length;

    // the first param is "SELF" if instance methods are possible
    // and the first param is named "SELF"
    int firstParam = instanceMethodsPossible && paramName.length >  0 &&
                                                paramName[0].equals("SELF")  ? 1 : 0;
    Type returnType  = method.getReturnType();
    String useName = "";
    int extraArg = 0;
    // thisInOut is true only when SELF is present and its mode is OUT or IN OUT, meaning the
    // method may change the object.
    boolean thisInOut = (firstParam == 1 &&
                         (paramMode[0] == Method.MODE_OUT ||
                             paramMode[0] == Method.MODE_INOUT));
    SqlType thisType = null;
    if (firstParam == 1) {
      thisType = (SqlType)paramType[0];
      useName = map.writeTypeName(thisType);
    }
    // A function whose SELF may change gets one extra trailing wrapper parameter. It is named by
    // map.writeTypeName, typed as the object type, declared after all other parameters and passed
    // last in the call. extraArg also forces a comma after the last ordinary parameter.
    if ((returnType != null) && (returnType instanceof SqlType)) {
        if (thisInOut)
            extraArg = 1;
    }

    // The loop sets hasArguments at the first index that is not zero, so it ends true exactly when
    // numParams is at least 2, whatever firstParam is. For example, SELF plus one parameter
    // reaches i = 1 and gives true, while SELF alone never iterates and gives false. The flag is
    // read only when SELF is present, where it decides whether a comma follows SELF_.
    boolean hasArguments = false;
    for (int i = firstParam; i < numParams; i++)
    {
      if (i != 0)
      {
        hasArguments = true;
        break;
      }
    }

    // m_wrapperName starts as the method's own name and is replaced only when a wrapper is
    // generated. The accessor getWrapperName() therefore returns either the original name or the
    // wrapper name.
    this.m_wrapperName = method.getName();
    if (needsPLSQLCode(method, instanceMethodsPossible)) {
      StringBuffer plsqlDecl = null;
      StringBuffer plsqlInVarAssign = null;
      StringBuffer plsqlOutVarAssign = null;
      StringBuffer plsqlCall = null;
      ArrayList plsqlDeclParamTypes = new ArrayList();
      ArrayList plsqlDeclParamNames = new ArrayList();
      String plsqlDeclReturnType = null;

      // The wrapper name must be settled before addMethodMap runs, because addMethodMap reads
      // m_wrapperName to build the logged mapping.
      this.m_wrapperName = getWrapperName(this.m_wrapperName, method, sqlObjectName, firstParam, numParams, paramType);

      // The header opens a parenthesis whenever numParams is above zero, including when SELF is
      // the only parameter. In that case SELF_ is still emitted, so the list never stays empty.
      String name = "   " + (returnType == null? "PROCEDURE": "FUNCTION") + " " + this.m_wrapperName;
      if (numParams > 0){
        name += " (";
      }

      m_publisher.appendWrapperDecl(name);

      // The specification and the body receive the same parameter text piece by piece, so their
      // headers match. The body copy alone starts on a new line.
      m_publisher.appendWrapperBody("\n" + name);
      plsqlInVarAssign = new StringBuffer();
      plsqlOutVarAssign = new StringBuffer();

      String sqlCall = sqlMethodName;
      if (firstParam != 0) {
          // SELF is renamed SELF_ and keeps its mode keyword from modeString5. For example, an IN
          // OUT SELF of object type T yields "SELF_ IN OUT T" followed by a comma if more
          // parameters follow. The callee is then invoked as SELF_.method.
          String self = "SELF_ " + modeString5[paramMode[0]] +
              paramType[0].toString() + (hasArguments ? "," : "");
          m_publisher.appendWrapperDecl(self);
          m_publisher.appendWrapperBody(self);
          sqlCall = "SELF_." + sqlCall;
          plsqlDeclParamNames.add("SELF_");
          plsqlDeclParamTypes.add(paramType[0].toString());
      }
      // A procedure declares no locals here; plsqlDecl stays empty and the call is a plain
      // statement. The parenthesis is opened only when there are parameters after SELF.
      if (returnType == null) {
        plsqlDecl = new StringBuffer();
        if (numParams <= firstParam){
        plsqlCall = new StringBuffer("      " + sqlCall);
        } else {
        plsqlCall = new StringBuffer("      " + sqlCall + "(");
        }
      } else if (returnType.hasConversion()) {
      plsqlDeclReturnType =
              m_options.printTypeWithLength(((SqlType)returnType).getSqlName().getTargetTypeName());
        plsqlDecl = new StringBuffer(" RETURN_ " + plsqlDeclReturnType + ";\n");

        String tmpConv = returnType.getOutOfConversionQualified();
        if (tmpConv == null)
            tmpConv = "";

        if (numParams <= firstParam){
          plsqlCall = new StringBuffer("      RETURN_ := " + tmpConv + "(" + sqlCall);
        } else {
          plsqlCall = new StringBuffer("      RETURN_ := " + tmpConv + "(" + sqlCall + "(");
        }
      } else {
      plsqlDeclReturnType =
              m_options.printTypeWithLength(returnType.toString());
        plsqlDecl = new StringBuffer(" RETURN_ " + plsqlDeclReturnType + ";\n");

        if (numParams <= firstParam){
        plsqlCall = new StringBuffer("      RETURN_ := " + sqlCall);
        } else {
        plsqlCall = new StringBuffer("      RETURN_ := " + sqlCall + "(");
      }
      }

      // addMethodMap logs the original signature next to the wrapper signature. It uses the
      // wrapper name chosen just above.
      addMethodMap(sqlMethodName, firstParam, numParams, paramType);

	  for (int i = firstParam; i < numParams; i++) {
        // Every parameter except the last takes a comma. The last also takes one when the trailing
        // object parameter follows. For example, two parameters and no extra argument give a comma
        // after the first only.
        boolean needComma = extraArg == 1 || i < numParams - 1;
        int mode = paramMode[i];

        // The wrapper parameter keeps the original name and mode but is typed with the full target
        // type name, schema-qualified according to getSchemaNames. The metadata list below records
        // the unqualified target name instead.
        String decl = paramName[i] + " " + modeString5[mode] +
            ((SqlType)paramType[i]).getSqlName().getFullTargetTypeName(m_options.getSchemaNames())
            + (needComma ? "," : "");
        decl += "\n\t";

        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);


        plsqlDeclParamNames.add(paramName[i]);
        plsqlDeclParamTypes.add(((SqlType)paramType[i]).getSqlName().getTargetTypeName());

        // A converted parameter gets a local named after it with "_" appended, adjusted by
        // determineSqlName. The local is declared with the original SQL type and passed to the
        // callee in place of the wrapper parameter.
        if (paramType[i].hasConversion()) {
          String convParam = paramName[i] + "_";
          convParam = m_reflector.determineSqlName(convParam, false);

          SqlName convParamSqlName = ((SqlType)paramType[i]).getSqlName();
          plsqlDecl.append(" " + convParam + " " +
                           m_options.printTypeWithLength(convParamSqlName.getFullTypeName(m_options.getSchemaNames())) + ";\n");

          plsqlCall.append(convParam + (needComma ? "," : ""));
          plsqlCall.append("\n\t");

          // Modes 0, 1 and 3, which modeString5 renders as no keyword or IN OUT, copy the incoming
          // value into the local before the call. The into-conversion function is applied when one
          // exists.
          if (mode == 1 ||
              mode == 0 ||
              mode == 3) {
          String tmpConv = paramType[i].getIntoConversionQualified();
            plsqlInVarAssign.append(" "  + convParam + " := " +
              (tmpConv == null ? paramName[i] :
                tmpConv + "(" + paramName[i] + ")") + ";\n");
        }

          // OUT and IN OUT parameters copy the local back after the call. The out-of conversion is
          // applied when present, so the caller sees the target type again.
          if (mode == Method.MODE_OUT ||
              mode == Method.MODE_INOUT) {
          String tmpConv = paramType[i].getOutOfConversionQualified();

          plsqlOutVarAssign.append(" " + paramName[i] + " := " +
              (tmpConv == null ? convParam:
                 tmpConv + "(" + convParam + ")") + ";\n");
        }

        } else {
          // A parameter without conversion is passed to the callee by position under its own name.
          plsqlCall.append(paramName[i] + (needComma ? "," : ""));
          plsqlCall.append("\n\t");
        }
      }

      // The trailing object parameter has no mode keyword and is passed last with no comma after
      // it. The last loop parameter already wrote its comma because extraArg is 1.
      if (extraArg == 1) {
        String decl = useName + " " + thisType.toString();
        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);
        plsqlCall.append(useName);
        plsqlDeclParamNames.add(useName);
        plsqlDeclParamTypes.add(thisType .toString());
      }

      // The closing parenthesis uses the same numParams test as the opening one in the header, so
      // the two always pair.
      String decl = (numParams == 0 ? "": ")");

      // plsqlDeclReturnType is replaced by the full, schema-qualified target type name. The RETURN
      // clause and the metadata get that name, while the RETURN_ local declared earlier kept the
      // printTypeWithLength form.
      if (returnType != null)
        plsqlDeclReturnType = ((SqlType)returnType).getSqlName().getFullTargetTypeName(m_options.getSchemaNames());

      decl += (returnType == null? "": " RETURN " + plsqlDeclReturnType);

      // With a return conversion, one extra parenthesis closes the conversion call. For example,
      // "RETURN_ := CONV(F(A" plus "));" gives "RETURN_ := CONV(F(A));". With no parameters,
      // "RETURN_ := CONV(F" plus ");" gives "RETURN_ := CONV(F);".
      if (returnType != null && returnType.hasConversion()) {
        if (numParams <= firstParam){
          plsqlCall.append(");\n");
        } else {
          plsqlCall.append("));\n");
        }
      } else {
        if(numParams <= firstParam){
          plsqlCall.append(";\n");
        } else {
        plsqlCall.append(");\n");
      }
      }

      // The specification line ends with a semicolon, and the body line continues with IS. The
      // body then follows in this order: locals, BEGIN, in-assignments, the call, out-assignments,
      // the return of RETURN_ for functions, and END with the wrapper name.
      m_publisher.appendWrapperDecl(decl + ";\n");

      m_publisher.appendWrapperBody(decl + " IS\n");

      m_publisher.appendWrapperBody ( plsqlDecl.toString() );
      m_publisher.appendWrapperBody ( "   BEGIN\n");
      m_publisher.appendWrapperBody(plsqlInVarAssign.toString());
      m_publisher.appendWrapperBody(plsqlCall.toString());
      m_publisher.appendWrapperBody(plsqlOutVarAssign.toString());

      if (returnType != null){
          m_publisher.appendWrapperBody("      return RETURN_;\n");
      }

      m_publisher.appendWrapperBody("   END " + m_wrapperName + ";\n");

      // The metadata lists SELF_ first when present, then each ordinary parameter, then the
      // trailing object parameter. This is the same order as the wrapper's parameter list.
      m_reflector.addWrapperMethodMetadata(m_wrapperName,
                                         (String[])plsqlDeclParamTypes.toArray(new String[0]),
                                         (String[])plsqlDeclParamNames.toArray(new String[0]),
                                         plsqlDeclReturnType);
    }
  }


  /**
   * defaultArgsNullMethodDeclaration
   * Does the main work of writing the method to the wrapper package (converting
   * parameters as necessary) using
   * the STANDARD method publishing and passing in null for missing arguments.
   **/
  private void defaultArgsNullMethodDeclaration(SqlName sqlName,
                               Method method,
                               boolean instanceMethodsPossible,
                               Map map,
                               String[] signature) {


    // get the method name and related info
    String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
    String sqlObjectName = sqlName.getQuotedSimpleName();

    Type[] paramType  = method.getParamTypes();
    String[] paramName = method.getParamNames();
    // paramDefault is indexed like paramType and paramName and marks which parameters have a
    // default value in the callee.
    boolean[] paramDefault = method.getParamDefaults();
    int[]  paramMode  = method.getParamModes();
    int    numParams  = paramType.length;

    // the first param is "SELF" if instance methods are possible
    // and the first param is named "SELF"
    int firstParam = instanceMethodsPossible && paramName.length >  0 &&
                                                paramName[0].equals("SELF")  ? 1 : 0;
    Type returnType  = method.getReturnType();
    String useName = "";
    int extraArg = 0;
    boolean thisInOut = (firstParam == 1 &&
                         (paramMode[0] == Method.MODE_OUT ||
                             paramMode[0] == Method.MODE_INOUT));
    SqlType thisType = null;
    if (firstParam == 1) {
      thisType = (SqlType)paramType[0];
      useName = map.writeTypeName(thisType);
    }
    if ((returnType != null) && (returnType instanceof SqlType)) {
        if (thisInOut)
            extraArg = 1;
    }

    boolean hasArguments = false;
    for (int i = firstParam; i < numParams; i++)
    {
      if (i != 0)
      {
        hasArguments = true;
        break;
      }
    }

    this.m_wrapperName = method.getName();
    if (needsPLSQLCode(method, instanceMethodsPossible)) {

      // The generated wrapper builds an anonymous block in the local PLSQL_BLOCK and runs it.
      // plsqlBlockDecl, plsqlBlockBegin and plsqlBlockEnd each hold PL/SQL statements that append
      // text to PLSQL_BLOCK, and they are emitted in that order. plsqlVarAssign stays empty.
      String plsqlDecl = "";
      String plsqlVarDecl = "";
      String plsqlVarAssign = "";
      String plsqlExecute = "      EXECUTE IMMEDIATE PLSQL_BLOCK ";
      String plsqlUsing = " USING ";
      boolean hasUsing = false;
      String plsqlBlockDecl =
          "      PLSQL_BLOCK := PLSQL_BLOCK || 'DECLARE ';\n";
      String plsqlBlockBegin =
          "      PLSQL_BLOCK := PLSQL_BLOCK || 'BEGIN ';\n";
      String plsqlBlockEnd = "";
      // bindVar numbers the placeholders :1, :2 and so on in the order they are written into the
      // block. The USING list is built in the same order, so each placeholder binds to the
      // matching wrapper variable.
      int bindVar = 0;

      // returnName comes out as "RETURN_", the same name the emitted "return RETURN_" statement
      // relies on.
      String returnName = getNewName("RETURN");
      String[] defaultVarName = new String[paramName.length];
      String[] convVarName = new String[paramName.length];
      ArrayList plsqlDeclParamTypes = new ArrayList();
      ArrayList plsqlDeclParamNames = new ArrayList();
      String plsqlDeclReturnType = null;

      // PLSQL_BLOCK holds at most 4000 characters at run time. NEEDCOMMA starts empty and becomes
      // ", " after the first named argument, so commas appear only between arguments that are
      // actually passed.
      plsqlDecl += "      PLSQL_BLOCK VARCHAR2(4000):='';\n";
      plsqlDecl += "      NEEDCOMMA VARCHAR2(2) :='';\n";
	  // Every parameter after SELF becomes a block variable of its target type, initialised from
	  // the next bind placeholder. For example, A NUMBER and B VARCHAR2 give "A NUMBER := :1; B
	  // VARCHAR2 := :2;", with lengths added by printTypeWithLength.
	  for (int i = firstParam; i < numParams; i++) {
        String blockParam = null;

        blockParam = m_options.printTypeWithLength(((SqlType)paramType[i]).getSqlName().getTargetTypeName());

        plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " + paramName[i] + " " + blockParam + " := :" + ++bindVar + "; ';\n";
      }

      // The return value takes the placeholder after all parameters, such as :3 for two
      // parameters. The conversion parenthesis is opened even when tmpConv is empty and is closed
      // after the argument list.
      if (returnType != null) {
        plsqlDecl += "      " + returnName + " " +
                               m_options.printTypeWithLength(((SqlType)returnType).getSqlName().getTargetTypeName()) + ";\n";
        String tmpConv = null;
          if (returnType.hasConversion())
              tmpConv = returnType.getOutOfConversionQualified();
        if (tmpConv == null)
            tmpConv = "";
        plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||' :" + ++bindVar +
                           " := " + tmpConv + "(";
        plsqlBlockBegin += "';\n";
      }

      m_wrapperName = getWrapperName(m_wrapperName, method, sqlObjectName, firstParam, numParams, paramType);

      String name = "   " + (returnType == null? "PROCEDURE": "FUNCTION") + " " + this.m_wrapperName;
      if (numParams > 0){
        name += " (";
      }

      m_publisher.appendWrapperDecl(name);

      m_publisher.appendWrapperBody("\n" + name);

      // For an instance method the dynamic call is SELF_.method. For others it is the name from
      // getSqlMethodName, which is qualified with the object name and usually the schema.
      if (firstParam != 0) {
        String self = "SELF_ " + modeString5[paramMode[0]] +
            paramType[0].toString() + (hasArguments ? "," : "");
        m_publisher.appendWrapperDecl(self);
        m_publisher.appendWrapperBody(self);
        plsqlDeclParamTypes.add(paramType[0].toString());
        plsqlDeclParamNames.add("SELF_");
        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK ||'SELF_." + sqlMethodName;
      } else {
        plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'" + sqlMethodName;
      }
      // The argument list is opened only when parameters follow SELF.
      if (numParams > firstParam) {
        plsqlBlockBegin +=  "(";
      }
      plsqlBlockBegin += "';\n";
      addMethodMap(sqlMethodName, firstParam, numParams, paramType);

	    for (int i = firstParam; i < numParams; i++) {
        // A defaulted parameter gets a wrapper local of its target type named with "_" appended.
        // This local, not the parameter itself, is bound in USING, so it stays NULL unless the
        // argument is non-null.
        if (paramDefault[i]) {
          defaultVarName[i] = getNewName(paramName[i]);
          plsqlVarDecl += " " + defaultVarName[i] + " " +
                          m_options.printTypeWithLength(((SqlType)paramType[i]).getSqlName().getTargetTypeName()) + ";\n";
        } else {
          defaultVarName[i] = paramName[i];
        }
        // The comma rule matches the standard generator. Here the wrapper parameter is typed with
        // the target type name without schema qualification.
        boolean declNeedComma = extraArg == 1 || i < numParams - 1;
        int mode = paramMode[i];

        String decl = paramName[i] + " " + modeString5[mode] +
            ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
            + (declNeedComma ? "," : "");

        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);

        plsqlDeclParamTypes.add(((SqlType)paramType[i]).getSqlName().getTargetTypeName());
        plsqlDeclParamNames.add(paramName[i]);

        convVarName[i] = paramName[i];
        // A converted parameter gets a variable inside the dynamic block. In input modes it is
        // initialised by the wrapper procedure for the into-conversion, applied to the block
        // variable that carries the parameter's name.
        if (paramType[i].hasConversion()) {
          convVarName[i] = getNewName(paramName[i]);
          SqlName convVarSqlName = ((SqlType)paramType[i]).getSqlName();

          if (mode == 1 ||
              mode == 0 ||
              mode == 3) {
          String inConv = paramType[i].getIntoConversionQualified();
            plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " +
              convVarName[i] + " " +
              m_options.printTypeWithLength(convVarSqlName.getTypeName()) + " := " +
              (inConv == null ? paramName[i] :
              m_options.getPlsqlWrapperProcedure(inConv) + "(" + paramName[i] + ")") +
              "; ';\n";
          }
          else
            plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " + convVarName[i] + " " +
              m_options.printTypeWithLength(convVarSqlName.getTypeName()) + "; ';\n";
        }

        // Each parameter adds one USING entry with its mode keyword, binding the wrapper's value.
        // The order matches the placeholder numbering from the first loop.
        plsqlUsing += (hasUsing ? ", " : "") + modeString5[paramMode[i]] +
            defaultVarName[i];
        hasUsing = true;

        // For a defaulted parameter, the named argument is appended only inside IF parameter IS
        // NOT NULL. A NULL argument is therefore left out of the call and the callee applies its
        // own default. Parameters without defaults are always appended.
        if (paramDefault[i]) {
          plsqlBlockBegin += " IF " + paramName[i] + " IS NOT NULL THEN \n" +
          		" BEGIN \n" +
            "        " + defaultVarName[i] + " := " + paramName[i] + ";\n";
        }

        // Named notation "name=>variable" lets arguments be skipped without shifting the ones
        // after them. The variable is the converted one when a conversion exists.
        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK || NEEDCOMMA || '" + paramName[i] + "=>' || " +
                           "'" + convVarName[i] + "';\n" +
                           "        NEEDCOMMA := ', ';\n";

        if (paramDefault[i]) {
          plsqlBlockBegin += "      END;\n";

            // When a defaulted collection parameter is NULL, the wrapper local is set to an empty
            // collection from the type's constructor, so the bound value is an initialised empty
            // collection.
            if (paramType[i] instanceof SqlCollectionType) {
            plsqlBlockBegin += " ELSE\n " + defaultVarName[i] + " := " +
                               ((SqlType)paramType[i]).getSqlName().getTargetTypeName() + "();\n";
          }

          plsqlBlockBegin += "      END IF;\n";
      }
      }

      // The trailing object parameter is appended to the dynamic call by name only, after the
      // other arguments and with NEEDCOMMA before it.
      if (extraArg == 1) {
        String decl = useName + " " + thisType.toString();
        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);
        plsqlDeclParamTypes.add(thisType.toString());
        plsqlDeclParamNames.add(useName);
        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK|| NEEDCOMMA ||'" + useName + "';\n" +
                           "      NEEDCOMMA := ', ';\n";
      }


      String decl = (numParams == 0 ? "": ")");

      if (returnType != null)
        plsqlDeclReturnType = ((SqlType)returnType).getSqlName().getTargetTypeName();

      decl += (returnType == null? "": " RETURN " + plsqlDeclReturnType);

      // For a function, the extra parenthesis closes the conversion opened at the return
      // assignment. For example, one parameter A without conversion gives ":2 := (M(A=>A));". With
      // no parameters, M becomes ":2 := (M);".
      if (returnType != null) {
        plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||')';\n";
      }
      if (numParams <= firstParam) {
        plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||';';\n";
      } else {
        plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||');';\n";
      }

      // OUT of the return local is bound after all parameter entries, matching its placeholder
      // number right after the parameters.
      if (returnType != null) {
        plsqlUsing += (hasUsing ? ", " : "") + " OUT " + returnName;
        hasUsing = true;
      }

    // A second pass adds, for each converted OUT or IN OUT parameter, an assignment ":n :=
    // conversion(variable);" at the end of the block. Each assignment gets a new placeholder and a
    // USING entry in the same order. convVarName is rebuilt here from defaultVarName.
    for (int i = firstParam; i < numParams; i++) {
        if (paramType[i].hasConversion()) {
          convVarName[i] = getNewName(defaultVarName[i]);

          SqlName convVarSqlName = ((SqlType)paramType[i]).getSqlName();

          if (paramMode[i] == Method.MODE_OUT ||
              paramMode[i] == Method.MODE_INOUT) {
          String outConv = paramType[i].getOutOfConversionQualified();
            plsqlBlockEnd += " PLSQL_BLOCK := PLSQL_BLOCK || ':" + ++bindVar + " := " +
              (outConv == null ? convVarName[i] :
                 m_options.getPlsqlWrapperProcedure(outConv) + "(" + convVarName[i] + ")") + "; ';\n";

            plsqlUsing += (hasUsing ? ", " : "") + modeString5[paramMode[i]] +
                defaultVarName[i];
            hasUsing = true;
        }
        }
      }
      // The dynamic block is closed with END;. The USING text ends the EXECUTE IMMEDIATE statement
      // with a semicolon.
      plsqlBlockEnd += "      PLSQL_BLOCK:= PLSQL_BLOCK || ' END;';\n";
      plsqlUsing += ";\n";

      m_publisher.appendWrapperDecl(decl + ";\n");

      m_publisher.appendWrapperBody(decl + " IS\n");

      // The emitted body runs in this order: locals, default-variable declarations, BEGIN, block
      // declarations, the call text, trailing out assignments, EXECUTE IMMEDIATE with its USING
      // list, and return for functions.
      m_publisher.appendWrapperBody( plsqlDecl );
      m_publisher.appendWrapperBody( plsqlVarDecl );
      m_publisher.appendWrapperBody( "   BEGIN\n");
      m_publisher.appendWrapperBody( plsqlVarAssign );
      m_publisher.appendWrapperBody( plsqlBlockDecl );
      m_publisher.appendWrapperBody( plsqlBlockBegin );
      m_publisher.appendWrapperBody( plsqlBlockEnd );
      m_publisher.appendWrapperBody( plsqlExecute );
      // USING is left off only when no value was bound, meaning no parameters after SELF and no
      // return value.
      m_publisher.appendWrapperBody( (hasUsing ? plsqlUsing : ""));
      if (returnType != null){
          m_publisher.appendWrapperBody("      return RETURN_;\n");
      }

      m_publisher.appendWrapperBody("   END " + this.m_wrapperName + ";\n");

      // The metadata return type here is the unqualified target type name set above.
      m_reflector.addWrapperMethodMetadata(this.m_wrapperName,
                                         (String[])plsqlDeclParamTypes.toArray(new String[0]),
                                         (String[])plsqlDeclParamNames.toArray(new String[0]),
                                         plsqlDeclReturnType);
    }
  }


  /**
   * defaultArgsHolderMethodDeclaration
   * Does the main work of writing the method to the wrapper package (converting
   * parameters as necessary) using
   * the STANDARD method publishing and using object types as Holders for missing
   * arguments.
   **/
  private void defaultArgsHolderMethodDeclaration(SqlName sqlName, 
                                        Method method,
                                        boolean instanceMethodsPossible,
                                        Map map,
                                        String[] signature) {


    // get the method name and related info
    String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
    String sqlObjectName = sqlName.getQuotedSimpleName();

    Type[] paramType  = method.getParamTypes();
    String[] paramName = method.getParamNames();
    int[]  paramMode  = method.getParamModes();
    int    numParams  = paramType.length;

    // the first param is "SELF" if instance methods are possible
    // and the first param is named "SELF"
    int firstParam = instanceMethodsPossible && paramName.length >  0 &&
    												 paramName[0].equals("SELF")  ? 1 : 0;
    Type returnType  = method.getReturnType();
    String useName = "";
    int extraArg = 0;
    boolean thisInOut = (firstParam == 1 &&
                         (paramMode[0] == Method.MODE_OUT ||
                             paramMode[0] == Method.MODE_INOUT));
    SqlType thisType = null;
    if (firstParam == 1) {
      thisType = (SqlType)paramType[0];
      useName = map.writeTypeName(thisType);
    }
    if ((returnType != null) && (returnType instanceof SqlType)) {
        if (thisInOut)
            extraArg = 1;
    }

    boolean hasArguments = false;
    for (int i = firstParam; i < numParams; i++)
    {
      if (i != 0)
      {
        hasArguments = true;
        break;
      }
    }

    this.m_wrapperName = method.getName();
    if (needsPLSQLCode(method, instanceMethodsPossible)) {

      String plsqlDecl = "";
      String plsqlVarDecl = "";
      String plsqlVarAssign = "";
      String plsqlExecute = "      EXECUTE IMMEDIATE PLSQL_BLOCK ";
      String plsqlUsing = " USING ";
      boolean hasUsing = false;
      String plsqlBlockDecl =
          "      PLSQL_BLOCK := PLSQL_BLOCK || 'DECLARE ';\n";
      String plsqlBlockBegin =
    		  "      PLSQL_BLOCK := PLSQL_BLOCK || 'BEGIN ';\n";
      String plsqlBlockEnd = "";
      int bindVar = 0;

      String returnName = getNewName("RETURN");
      String[] defaultVarName = new String[paramName.length];
      // defaultVarType holds the holder's value type for DefaultArgsHolderType parameters and the
      // parameter type otherwise. The first loop uses it to decide conversions and to type the
      // generated variables.
      Type[] defaultVarType = new Type[paramName.length];
      String[] convVarName = new String[paramName.length];
      ArrayList plsqlDeclParamTypes = new ArrayList();
      ArrayList plsqlDeclParamNames = new ArrayList();
      String plsqlDeclReturnType = null;

      plsqlDecl += "      PLSQL_BLOCK VARCHAR2(4000):='';\n";
      plsqlDecl += "      NEEDCOMMA VARCHAR2(2) :='';\n";
	  for (int i = firstParam; i < numParams; i++) {
        String blockParam = null;

        // A holder parameter's block variable takes the value type held by the holder, not the
        // holder type, because the bound value is the unwrapped value.
        if (paramType[i] instanceof DefaultArgsHolderType) {
            blockParam =
                m_options.printTypeWithLength(((DefaultArgsHolderType)paramType[i]).getValueType().getSqlName().getTargetTypeName());
        } else
          blockParam =
              m_options.printTypeWithLength(((SqlType)paramType[i]).getSqlName().getTargetTypeName());

        plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " + paramName[i] + " " + blockParam + " := " + ":" + ++bindVar + "; ';\n";
      }

      // plsqlDeclReturnType keeps the printTypeWithLength form here and is not replaced later. The
      // metadata and the RETURN_ local therefore both use that form.
      if (returnType != null) {
        plsqlDeclReturnType = m_options.printTypeWithLength(((SqlType)returnType).getSqlName().getTargetTypeName());
        plsqlDecl += "      " + returnName + " " +
                               plsqlDeclReturnType + ";\n";
        String tmpConv = null;
          if (returnType.hasConversion())
              tmpConv = returnType.getOutOfConversionQualified();
        if (tmpConv == null)
            tmpConv = "";
        plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||' :" + ++bindVar +
                           " := " + tmpConv + "(";
        plsqlBlockBegin += "';\n";
      }

      this.m_wrapperName = getWrapperName(this.m_wrapperName, method, sqlObjectName, firstParam, numParams, paramType);

      String name = "   " + (returnType == null? "PROCEDURE": "FUNCTION") + " " + this.m_wrapperName;
      if (numParams > 0){
        name += " (";
      }

      m_publisher.appendWrapperDecl(name);

      m_publisher.appendWrapperBody("\n" + name);

      if (firstParam != 0) {
        String self = "SELF_ " + modeString5[paramMode[0]] +
            paramType[0].toString() + (hasArguments ? "," : "");
        m_publisher.appendWrapperDecl(self);
        m_publisher.appendWrapperBody(self);
        plsqlDeclParamTypes.add(paramType[0].toString());
        plsqlDeclParamNames.add("SELF_");
        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK ||'SELF_." + sqlMethodName;
      } else {
        plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'" + sqlMethodName ;
      }
      if (numParams > firstParam) {
        plsqlBlockBegin +=  "(";
      }
      plsqlBlockBegin += "';\n";

      addMethodMap(sqlMethodName, firstParam, numParams, paramType);
	  for (int i = firstParam; i < numParams; i++) {
        // Each holder parameter gets a wrapper local of the value type named with "_" appended.
        // That local is what USING binds.
        if (paramType[i] instanceof DefaultArgsHolderType) {
          defaultVarName[i] = getNewName(paramName[i]);
          plsqlVarDecl += " " + defaultVarName[i] + " " +
                          m_options.printTypeWithLength(((DefaultArgsHolderType)paramType[i]).getValueType().getSqlName().getTargetTypeName()) + ";\n";
          defaultVarType[i] = ((DefaultArgsHolderType)paramType[i]).getValueType();
        } else {
          defaultVarName[i] = paramName[i];
          defaultVarType[i] = paramType[i];
        }
        boolean declNeedComma = extraArg == 1 || i < numParams - 1;
        int mode = paramMode[i];


          // The wrapper parameter keeps the holder type itself, so callers pass a holder object or
          // NULL.
          String decl = paramName[i] + " " + modeString5[mode] +
              ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
              + (declNeedComma ? "," : "");

        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);

        plsqlDeclParamTypes.add(((SqlType)paramType[i]).getSqlName().getTargetTypeName());
        plsqlDeclParamNames.add(paramName[i]);

        convVarName[i] = paramName[i];
        // For holder parameters, conversion is decided by the value type, and the conversion
        // functions come from that type.
        if (defaultVarType[i].hasConversion()) {
          convVarName[i] = getNewName(paramName[i]);
          SqlName convVarSqlName = ((SqlType)defaultVarType[i]).getSqlName();

          if (mode == 1 ||
              mode == 0 ||
              mode == 3) {
          String inConv = defaultVarType[i].getIntoConversionQualified();
            plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " +
              convVarName[i] + " " +
              m_options.printTypeWithLength(convVarSqlName.getTypeName()) + " := " +
              (inConv == null ? paramName[i] :
              m_options.getPlsqlWrapperProcedure(inConv) + "(" + paramName[i] + ")") +
              "; ';\n";
          }
          else
            plsqlBlockDecl += " PLSQL_BLOCK := PLSQL_BLOCK ||' " + convVarName[i] + " " +
              m_options.printTypeWithLength(convVarSqlName.getTypeName()) + "; ';\n";
        }


        plsqlUsing += (hasUsing ? ", " : "") + modeString5[paramMode[i]] +
            defaultVarName[i];
        hasUsing = true;

        // A non-null holder has its value field copied into the local before the named argument is
        // appended. A NULL holder leaves the argument out, so the callee's default applies.
        if (paramType[i] instanceof DefaultArgsHolderType) {
          plsqlBlockBegin += " IF " + paramName[i] + " IS NOT NULL THEN \n" +
          					 " BEGIN \n"+
            "        " + defaultVarName[i] + " := " + paramName[i] + ".value" + ";\n";
        }

        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK || NEEDCOMMA || '" + paramName[i] + "=>' || " +
                           "'" + convVarName[i] + "';\n" +
                           "        NEEDCOMMA := ', ';\n";
        if (paramType[i] instanceof DefaultArgsHolderType) {
          plsqlBlockBegin += "      END;\n";
          SqlType valueType = ((DefaultArgsHolderType)paramType[i]).getValueType();
          // When the held value type is a collection and the holder is NULL, the local becomes an
          // empty collection from the type's constructor.
          if (valueType instanceof SqlCollectionType) {
            plsqlBlockBegin += " ELSE\n        " + defaultVarName[i] + " := " +
                               valueType.getSqlName().getTargetTypeName() + "();\n";
          }

          plsqlBlockBegin += "      END IF;\n";
      }
      }

      if (extraArg == 1) {
        String decl = useName + " " + thisType.toString();
        m_publisher.appendWrapperDecl(decl);
        m_publisher.appendWrapperBody(decl);
        plsqlDeclParamTypes.add(thisType.toString());
        plsqlDeclParamNames.add(useName);
        plsqlBlockBegin += " PLSQL_BLOCK := PLSQL_BLOCK|| NEEDCOMMA ||'" + useName + "';\n" +
                           "      NEEDCOMMA := ', ';\n";
      }

      String decl = (numParams == 0 ? "": ")");

      decl += (returnType == null? "": " RETURN " + ((SqlType)returnType).getSqlName().getTargetTypeName());

      if (returnType != null){
    	plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||')';\n";
      }

      if (numParams <= firstParam){
    	  plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||';';\n";
      } else{
    	  plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK||');';\n";
      }
      if (returnType != null){
        plsqlUsing += (hasUsing ? ", " : "") + " OUT " + returnName;
        hasUsing = true;
      }

    // This second pass tests the declared parameter type, not defaultVarType. Converted OUT and IN
    // OUT parameters get a trailing assignment with a new placeholder and a matching USING entry.
    for (int i = firstParam; i < numParams; i++) {
        if (paramType[i].hasConversion()) {
            convVarName[i] = getNewName(defaultVarName[i]);

          SqlName convVarSqlName = ((SqlType)paramType[i]).getSqlName();

          if (paramMode[i] == Method.MODE_OUT ||
              paramMode[i] == Method.MODE_INOUT) {
          String outConv = paramType[i].getOutOfConversionQualified();
            plsqlBlockEnd += " PLSQL_BLOCK := PLSQL_BLOCK || ':" + ++bindVar + " := " +
              (outConv == null ? convVarName[i] :
                 m_options.getPlsqlWrapperProcedure(outConv) + "(" + convVarName[i] + ")") + "; ';\n";

            plsqlUsing += (hasUsing ? ", " : "") + modeString5[paramMode[i]] +
                defaultVarName[i];
            hasUsing = true;
        }
        }
      }
      plsqlBlockEnd += "      PLSQL_BLOCK:= PLSQL_BLOCK || ' END;';\n";
      plsqlUsing += ";\n";

      m_publisher.appendWrapperDecl(decl + ";\n");

      m_publisher.appendWrapperBody(decl + " IS\n");

      m_publisher.appendWrapperBody( plsqlDecl );
      m_publisher.appendWrapperBody( plsqlVarDecl );
      m_publisher.appendWrapperBody("   BEGIN\n");
      m_publisher.appendWrapperBody(plsqlVarAssign);
      m_publisher.appendWrapperBody(plsqlBlockDecl);
      m_publisher.appendWrapperBody(plsqlBlockBegin);
      m_publisher.appendWrapperBody(plsqlBlockEnd);
      m_publisher.appendWrapperBody(plsqlExecute);
      m_publisher.appendWrapperBody((hasUsing ? plsqlUsing : ""));

      if (returnType != null){
          m_publisher.appendWrapperBody("      return RETURN_;\n");
      }

      m_publisher.appendWrapperBody("   END " + this.m_wrapperName + ";\n");

      m_reflector.addWrapperMethodMetadata(this.m_wrapperName,
                                         (String[])plsqlDeclParamTypes.toArray(new String[0]),
                                         (String[])plsqlDeclParamNames.toArray(new String[0]),
                                         plsqlDeclReturnType);
    }
  }

  /**
   * getWrapperName
   * Adjust the name based on whether the user has used the -useWrapperName
   * parameter and to ensure it won't clash with another method with the
   * same name
   */
  String getWrapperName(String wrapperName, Method method, String sqlObjectName, 
          int firstParam, int numParams, Type[] paramType){

    // The user supplied wrapper name is used for the first published method only;
    // later methods only trigger a warning
    if (m_options.useWrapperName() != null && !m_useWrapperNameDone) {
         // The first call on this instance returns the user-supplied name at once. It is not
         // recorded in m_wrapperMethodSet and is not checked for clashes.
         m_useWrapperNameDone = true;
        return m_options.useWrapperName();
      } else if (m_options.useWrapperName() != null && m_useWrapperNameDone) {
       // Later calls only report a warning and go on to build a generated name.
       m_reflector.getMessages().printError("WARNING: publishing more than one method with " +
          "-useWrapperName specified is not recommended");
      }

    // The object name is recorded in upper case, so no later wrapper can take exactly that name.
    m_wrapperMethodSet.add(sqlObjectName.toUpperCase());

    // wrapperSig lists the target type names of the parameters after SELF, each with a leading
    // space, for example " NUMBER VARCHAR2". It stops at the first parameter that is not a
    // SqlType.
    String wrapperSig = "";
    for (int i=firstParam; i < numParams && paramType[i] instanceof SqlType; i++) {
      wrapperSig += " " + ((SqlType)paramType[i]).getSqlName().getTargetTypeName();
    }

    // A quoted object name loses its quotes, so "EMP" and method GET give EMP$GET. The object name
    // plus the signature is also recorded.
    if (sqlObjectName != null && sqlObjectName.length() != 0) {
       sqlObjectName = sqlObjectName.replace("\"","");
       wrapperName = sqlObjectName + "$" + method.getName();
       m_wrapperMethodSet.add((sqlObjectName + wrapperSig).toUpperCase());
    } else {
      //methods without an object name get the TOPLEVEL$ prefix
      wrapperName = "TOPLEVEL$" + method.getName();
    }

    // truncate the name if it is too long
    if (wrapperName.length() > Publisher.MAX_IDENTIFIER_LENGTH)
      wrapperName = wrapperName.substring(0,Publisher.MAX_IDENTIFIER_LENGTH);

    //see if there is another object or method with the same name
    int clashCount = 1;
    // A name is taken when either the bare name or the name plus signature is in the set. For
    // example, GET(NUMBER) becomes EMP$GET, and a later GET(VARCHAR2) finds EMP$GET taken and
    // becomes EMP$GET$1. Suffixes build on the current name, so a further clash gives EMP$GET$1$2.
    while(m_wrapperMethodSet.contains((wrapperName + wrapperSig).toUpperCase()) ||
          m_wrapperMethodSet.contains(wrapperName.toUpperCase())) {
      //ah here is a clash, generate an unique name and re-evaluate the set
      String suffix = "$" + clashCount;
      // Before a suffix is added, the name is cut back so that name plus suffix still fits in
      // MAX_IDENTIFIER_LENGTH. This keeps the suffix whole.
      if (wrapperName.length() + suffix.length() > Publisher.MAX_IDENTIFIER_LENGTH){
        wrapperName = wrapperName.substring(0,
                                            Publisher.MAX_IDENTIFIER_LENGTH - suffix.length()) + suffix;
      } else {
        wrapperName = wrapperName + suffix;
      }
      clashCount++;
    }
    // Both keys are recorded so that later overloads clash on the bare name and later identical
    // signatures clash on the full key.
    m_wrapperMethodSet.add((wrapperName + wrapperSig).toUpperCase());
    m_wrapperMethodSet.add(wrapperName.toUpperCase());

    return wrapperName;
  }

  /**
   * addMethodMap
   * Logs the mapping from the original method to the wrapper method
   */
  private void addMethodMap(String sqlMethodName, int firstParam, int numParams,
                            Type[] paramType) {
    // The head and tail are built in parallel. For example, SCOTT.EMP.GET with one NUMBER
    // parameter maps to the wrapper package name, a dot, the wrapper name and (NUMBER). The head
    // uses the original type names and the tail uses the target type names.
    String methodMapHead = sqlMethodName + "(";
    String methodMapTail = JavaPublisher.getWrapperPackage() + "." + m_wrapperName + "(";

    for (int i = firstParam; i < numParams; i++) {
      methodMapHead += ((SqlType)paramType[i]).getSqlName().getTypeName() +
      (i < numParams - 1 ? "," : ")");
      methodMapTail += ((SqlType)paramType[i]).getSqlName().getTargetTypeName() +
      (i < numParams - 1 ? "," : ")");
    }
    // With no parameters after SELF, the loop never closes the lists, so "()" is produced here
    // instead.
    if (numParams <= firstParam) {
      methodMapHead += ")";
      methodMapTail += ")";
    }
    m_publisher.appendTypeMapLog(methodMapHead, methodMapTail);
  }

  /**
   * needsPLSQLCode
   * Check the parameter list and the return type to determine whether a PL/SQL
   * wrapper procedure is necessary.
   */
  boolean needsPLSQLCode(Method method,
               boolean instanceMethodsPossible) {

    // The result starts false and is decided by the type map mode, the default-argument option,
    // the parameter types and the return type.
    boolean needsPLSQLCode = false;

    // With the type map switched off, no wrapper is ever generated, not even for default
    // arguments.
    if (m_options.getTypeMapMode() != Options.PLSQL_MAP_OFF) {
    	// Methods with defaults under the null option always need the dynamic wrapper.
    	// Holder-option methods go through the scan below, where a holder parameter decides.
    	if (method.hasDefault() && m_options.isDefaultArgsNull()){
    		needsPLSQLCode = true;
    	}else {
    		//normal methods, default args holders
    		Type[] paramType = method.getParamTypes();
    		String[] paramName = method.getParamNames();
    		int[] paramMode = method.getParamModes();
    		int numParams = paramType.length;
    		// the first param is "SELF" if instance methods are possible
    		// and the first param is named "SELF"
    		int firstParam = instanceMethodsPossible && paramName.length > 0 &&
    		                      paramName[0].equals("SELF") ? 1 : 0;
    		Type returnType = method.getReturnType();

    		for (int i = firstParam; i < numParams; i++) {
    			// A parameter of unsupported JDBC type sets false and stops the scan, discarding
    			// any true set by an earlier parameter. The return-type test below can still set
    			// true afterwards.
    			if (paramType[i].getJdbcTypecode() == Type.UNSUPPORTED){
    				needsPLSQLCode = false;
    				break;                    
    			}

    			if (paramType[i] instanceof DefaultArgsHolderType){
    				needsPLSQLCode = true;
    				break;
    			}

    			// In PLSQL_MAP_ON mode, a converted parameter needs a wrapper only when its mode
    			// is neither 0 nor 1, that is, OUT or IN OUT. In any other mode that passed the
    			// off check, every converted parameter needs one.
    			if (paramType[i].hasConversion()) {
    				if (m_options.getTypeMapMode() == Options.PLSQL_MAP_ON) {
    					if (paramMode[i] != 1 &&
    							paramMode[i] != 0) {
    						needsPLSQLCode = true;
    					}
    				} else {
    					needsPLSQLCode = true;
    				}
    			}
    		}
    		// hasAnyOuts is computed only while no decision has been made. The loop condition
    		// skips it otherwise.
    		boolean hasAnyOuts = false;
    		for (int i = firstParam; !needsPLSQLCode && i < numParams; i++) {
    			if (paramMode[i] != 1 &&
    					paramMode[i] != 0) {
    				hasAnyOuts = true;
    				break;
    			}
    		}
    		// A converted return type needs a wrapper only together with an OUT or IN OUT
    		// parameter, or in PLSQL_MAP_ALWAYS mode. For example, in PLSQL_MAP_ON mode a function
    		// with only IN parameters and a converted return gives false.
    		if (!needsPLSQLCode && returnType != null && returnType.hasConversion() &&
    				(hasAnyOuts || m_options.getTypeMapMode() == Options.PLSQL_MAP_ALWAYS)) {
    			needsPLSQLCode = true;
    		}
    	}
    }

    return needsPLSQLCode;
  }


  /**
   * getSqlMethodName
   * Get the SQL name of the method
   */
  String getSqlMethodName(SqlName sqlName, Method method, boolean instanceMethodsPossible){
    // get the method name and related info
    String sqlMethodName = method.getName();
    String sqlObjectName = sqlName.getQuotedSimpleName();

    Type[] paramType  = method.getParamTypes();
    String[] paramName = method.getParamNames();
    int[]  paramMode  = method.getParamModes();
    int    numParams  = paramType.length;


    // the first param is "SELF" if instance methods are possible
    // and the first param is named "SELF"
    int firstParam = instanceMethodsPossible && paramName.length >  0 &&
                                                paramName[0].equals("SELF")  ? 1 : 0;

    // Qualify non-instance methods with the object name and, unless omitted, the schema
    if (firstParam == 0 && sqlObjectName != null && sqlObjectName.length() >  0) {
      // A method without SELF on a named object is qualified, for example SCOTT.EMP.GET, or
      // EMP.GET when schema names are omitted. An instance method keeps its bare name and is later
      // called through SELF_.
      sqlMethodName =
          (m_options.getOmitSchemaNames() ? "" : sqlName.getSchemaName() + ".") + sqlObjectName + "." + sqlMethodName;
    }
    return sqlMethodName;
  }

  /**
   * getWrapperName
   * Accessor for the wrapper name
   */
  String getWrapperName(){
    return m_wrapperName;
  }

  /**
   * getNewName
   * Create a safe name to avoid clashes with parameter variables
   */
  String getNewName(String name) {
    // The suffix "_" turns a parameter name P into P_ and RETURN into RETURN_. Generated locals
    // rely on this to differ from the wrapper parameters they shadow.
    return name + "_";
  }


  /**
   * Resets the set of wrapper method names already generated.
   **/
  static public void initStaticVariables() {
    // Clears the names recorded by all writers, so a new publishing run starts without clashes
    // carried over from earlier runs.
    m_wrapperMethodSet = new HashSet();
  }

  /**
   * Belongs to each instance, so every new writer hands out the -useWrapperName name once more.
   */
  private boolean m_useWrapperNameDone = false;

  private JavaPublisher m_publisher;
  private Options m_options;

  //static members shared among all writers
  protected static HashSet m_wrapperMethodSet = new HashSet();

  /**
   * Holds the name chosen for the most recent method handled by methodDeclaration. addMethodMap
   * and the accessor read it.
   */
  private String m_wrapperName;
  private boolean m_namedMethodsOnly;
  // PL/SQL mode keywords indexed by parameter mode
  protected final String[] modeString5 = { "", "", "OUT ", "IN OUT " };

  /**
   * Supplies the options, SQL name adjustment, messages and wrapper metadata registration.
   */
  private SqlReflector m_reflector;

}

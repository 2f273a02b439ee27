package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.JpubErrorLog;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.StyleMap;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.JavaBaseType;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Abstract implementation of {@link SqlMethodRewriter}, providing fields and
 * methods which concrete implementations can use easily. Rewriters are chained:
 * each one holds the previously constructed rewriter and delegates to it.
 */
public abstract class AbstractSqlMethodRewriter implements SqlMethodRewriter
{
  /**
   * These values index the MODE_STRING arrays; MODE_IN2 and MODE_IN map to identical, empty text.
   */
  public static final int MODE_IN2 = 0, MODE_IN = 1, MODE_OUT = 2, MODE_INOUT = 3;

  // Mode-dependent text, indexed by parameter mode
  static final String[] MODE_STRING_1 = { "", "", "[]", "[]" };

  /**
   * OUT and INOUT parameters are carried as one-element arrays: "[]" on the type, "[0])" to read
   * element 0, plus a name suffix per mode.
   */
  static final String[] MODE_STRING_1BIS = { "", "", "_out", "_inout" };

  static final String[] MODE_STRING_2 = { "", "", "OUT (", "INOUT (" };

  static final String[] MODE_STRING_3 = { "", "", "[0])", "[0])" };

  static final String[] MODE_STRING_4 = { "", "", "OUT ", "INOUT " };

  // PL/SQL parameter modes
  static final String[] MODE_STRING_5 = { "", "", "OUT ", "IN OUT " };

  /**
   * The command-line options
   */
  protected Options m_options;

  /**
   * The SQL reflection data, possibly null.
   */
  protected SqlReflector m_reflector;

  /**
   * Locale-specific warning/error logging messages.
   */
  protected Messages m_mesg;

  /**
   * The previously constructed rewriter in the chain, or null. Note that this
   * is an AbstractSqlMethodRewriter, in order to allow access to its protected
   * members.
   */
  protected AbstractSqlMethodRewriter m_prevUmr;

  /**
   * Constructor, to be invoked by every concrete class extending
   * AbstractSqlMethodRewriter.
   * 
   * @param umr
   *          The SqlMethodRewriter that was constructed before this one, or
   *          null. It must be an AbstractSqlMethodRewriter.
   * @param options
   *          The command-line options.
   * @param reflector
   *          The SqlReflector, possibly null.
   * @param mesg
   *          The Messages to use for all printing associated with this UMR.
   */
  public AbstractSqlMethodRewriter(SqlMethodRewriter umr, Options options,
      SqlReflector reflector, Messages mesg)
  {
    m_options = options;
    m_reflector = reflector;
    // Throws ClassCastException if the previous rewriter is not an AbstractSqlMethodRewriter.
    m_prevUmr = (AbstractSqlMethodRewriter) umr;
    m_mesg = mesg;

    // The suffix grows by one underscore per link in the chain: "x", then "_x", then "__x".
    // getTempName("t") therefore yields distinct names ("t__x" for the third), so rewriters in one
    // chain do not clash.
    if (m_prevUmr != null)
      m_tempFix = "_" + m_prevUmr.getTempFix();
  }

  /**
   * Passes the method to the previous rewriter in the chain, if any.
   * 
   * @param javaMethod
   *          The method to rewrite.
   * @param isConnScopeMethod
   *          TRUE iff the JavaMethod is a Connection Context Class method.
   * @return the rewritten method, or javaMethod if there is nothing to do.
   */
  public SqlJavaMethod rewrite(SqlJavaMethod javaMethod,
      boolean isConnScopeMethod)
  {
    // The previous rewriters run first, in construction order; a null method is returned
    // untouched.
    if (m_prevUmr != null)
      if (javaMethod != null)
        javaMethod = m_prevUmr.rewrite(javaMethod, isConnScopeMethod);

    return javaMethod;
  }

  /**
   * Get the current tempFix, which will be appended to any new temporary
   * variable names.
   * 
   * @return The current tempFix.
   */
  protected String getTempFix()
  {
    return m_tempFix;
  }

  /**
   * Create a temporary variable name using the specified prefix.
   * 
   * @param tempName
   *          The specified prefix in String form.
   * @return The specified tempName, with the tempFix of this rewriter
   *         appended.
   */
  public String getTempName(String tempName)
  {
    return tempName + m_tempFix;
  }

  /**
   * Creates a name for a temporary variable, using the prefix
   * <b>"__jRt_"</b> and a globally incremented integer.
   * 
   * @return A temporary name, in the form
   *         <code>__jRt_`counter`</code>.
   */
  protected String getTempName()
  {
    // The counter is static, shared by every rewriter, and post-incremented, so the first name is
    // "__jRt_2" until initStaticVariables resets it.
    return "__jRt_" + m_tempCount++;
  }

  /**
   * Return the target type for the given Java class, as determined by the
   * previous rewriters in the chain.
   * 
   * @param paramType
   *          The name of the java class.
   * @param mode
   *          The parameter mode
   * @return paramType, after the chain has processed it.
   */
  String getTargetType(String paramType, int mode)
  {
    // Walks back through the whole chain; without a previous rewriter the type is returned
    // unchanged.
    if (m_prevUmr != null)
      paramType = m_prevUmr.getTargetType(paramType, mode);
    return paramType;
  }

  /**
   * Check for errors in a procedure or function parameter type.
   * 
   * @param method
   *          Method name being checked
   * @param paramType
   *          Parameter type to check
   * @param paramMode
   *          Parameter mode (MODE_IN2 | MODE_IN | MODE_OUT | MODE_INOUT)
   * @param report
   *          To print a message to warn
   * @return true if a parameter mode error is found, false otherwise.
   */
  public static boolean errorCheck(String method, String paramType,
      int paramMode, boolean report, boolean isConnScopeMethod)
  {
    StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

    // An IN_ERROR value of "\"\"" (a quoted empty string) means no error. For OUT, any non-null
    // OUT_ERROR counts. INOUT is checked against both.
    if (paramMode == MODE_IN || paramMode == MODE_INOUT) {
      String inError = styleMap.findProp(paramType, "IN_ERROR", null,
          null, null, null, null, isConnScopeMethod);
      if (inError != null && !inError.equals("\"\"")) {
        if (report) {
          AbstractMessages messages = JpubErrorLog
              .getDefaultAbstractMessages();
          messages.printError(JPubMessages.inError(method, inError));
        }
        return true;
      }
    }
    if (paramMode == MODE_OUT || paramMode == MODE_INOUT) {
      final String outError = styleMap.findProp(paramType, "OUT_ERROR",
          null, null, null, null, null, isConnScopeMethod);
      if (outError != null) {
        if (report) {
          AbstractMessages messages = JpubErrorLog
              .getDefaultAbstractMessages();
          messages.printError(JPubMessages.outError(method, outError));
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Check for errors in a return type.
   * 
   * @param method
   *          Method name being checked
   * @param returnType
   *          Return type to check
   * @param report
   *          To print a message to warn
   * @return true if a return type error is found, false otherwise.
   */
  public static boolean errorCheck(String method, String returnType,
      boolean report, boolean isConnScopeMethod)
  {
    // Null and void return types are never errors.
    if ((returnType == null) || returnType.equals("void"))
      return false;
    StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

    final String returnError = styleMap.findProp(returnType,
        "RETURN_ERROR", null, null, null, null, null, isConnScopeMethod);
    if (returnError != null) {
      // A RETURN_ERROR of "\"\"" still counts as an error but is never reported.
      if (report && !returnError.equals("\"\"")) {
        AbstractMessages messages = JpubErrorLog
            .getDefaultAbstractMessages();
        messages.printError(JPubMessages.returnError(method, returnType,
            returnError));
      }
      return true;
    } else
      return false;
  }

  /**
   * Set the return type of the JavaMethod to a Type with the specified
   * returnTargetTypeName, if the old return type name differs from the new one.
   * 
   * @param javaMethod
   *          The JavaMethod whose return type might be replaced.
   * @param returnTypeName
   *          The String name of the old return Type.
   * @param returnTargetTypeName
   *          The String name of the new return Type.
   * @param returnType
   *          The Type passed to a new JavaBaseType, used only if no match was
   *          found in the reflector.
   */
  protected void setReturnType(JavaMethod javaMethod, String returnTypeName,
      String returnTargetTypeName, Type returnType)
  {
    // Only a SqlJavaMethod is changed, and only when the names differ. A type known to the
    // reflector is preferred; otherwise a new JavaBaseType with no fields or methods wraps
    // returnType. returnTypeName must not be null.
    if ((javaMethod instanceof SqlJavaMethod)
        && !returnTypeName.equals(returnTargetTypeName)) {
      Type returnTargetType = (m_reflector == null ? null : m_reflector
          .findType(returnTargetTypeName));
      if (returnTargetType == null)
        returnTargetType = new JavaBaseType(returnTargetTypeName, new Field[0],
            new Method[0], returnType);
      ((SqlJavaMethod) javaMethod).setReturnType(returnTargetType);
    }
  }

  // Instance variables

  /**
   * The suffix to use for naming temporary variables, recorded by this UMR.
   */
  protected String m_tempFix = "x";

  /**
   * Counter for the generated temporary names.
   */
  protected static int m_tempCount = 2;

  // Static methods

  /**
   * Reset the statics in AbstractSqlMethodRewriter to their initial values.
   */
  public static void initStaticVariables()
  {
    // Restarts temporary name numbering at 2 for a new run.
    m_tempCount = 2;
  }
} // End of public abstract class AbstractSqlMethodRewriter

package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.jdbc.OracleTypes;

/**
 * Filter by argument type.
 */
public class MethodTypeFilter extends MethodFilter {

  // typecodes of BINARY_FLOAT and BINARY_DOUBLE
  private static final int ORACLE_TYPES_BFLOAT = 100;
  private static final int ORACLE_TYPES_BDOUBLE = 101;

  /**
   * Filters methods using SQL type names and associated modes.
   * Each SQL type must be represented by a string beginning with the period '.'
   * character.  These include:<p>
   *   <b>.CHAR</b>         -- oracle.sql.CHAR<br>
   *   <b>.STRUCT</b>       -- oracle.sql.STRUCT<br>
   *   <b>.ARRAY</b>        -- oracle.sql.ARRAY<br>
   *   <b>.REF</b>          -- oracle.sql.REF<br>
   *   <b>.BLOB</b>         -- oracle.sql.BLOB<br>
   *   <b>.CLOB</b>         -- oracle.sql.CLOB<br>
   *   <b>.RAW</b>          -- oracle.sql.RAW<br>
   *   <b>.OPAQUE</b>       -- oracle.sql.OPAQUE<br>
   *   <b>.INDEXBY</b>      -- oracle.sql.ARRAY<br>
   *   <b>.CURSOR</b>       -- cursor<br>
   *   <b>.JAVA_STRUCT</b>  -- oracle.sql.JAVA_STRUCT<br>
   *   <b>.ORACLESQL</b>    -- covers all oracle.sql.* classes<br>
   *   <b>.BFLOAT</b>       -- oracle.sql.BINARY_FLOAT<br>
   *   <b>.BDOUBLE</b>      -- oracle.sql.BINARY_DOUBLE<br>
   *<br>
   * Accept or reject each method based on the type and a mode.  Note that
   * procedure and function parameters as well as function return values may
   * be filtered with the mode.
   *
   * @param typeNames SQL types that must be filtered in or out.  These
   * must begin with the '.'  character.  The '.' character is never allowed in
   * a Java class name.
   * @param turnedOns True means accept, False means reject.
   * @param modes Consists of:<p>
   *   <b>PARAM_IN</b> will apply only to IN method parameters.<br>
   *   <b>PARAM_OUT</b> will apply only to OUT method parameters.<br>
   *   <b>PARAM_INOUT</b> will apply only to INOUT method parameters.<br>
   *   <b>PARAM_RETURN</b> will apply only to return value.<br>
   *   <b>PARAM_ANY</b> will apply to all of the above four.<p>
   * @param theDefault Default setting when the class name does not match any of the
   * given names.  Null resolves to false.
   */
  public MethodTypeFilter (String[] typeNames, boolean[] turnedOns, int[] modes, Boolean theDefault)
  {
    // The three arrays are parallel: entry i of each describes one rule, so they must be the same
    // length. They are stored without copying, so later changes by the caller alter filtering.
    m_typeNames = typeNames;
    m_ons = turnedOns;
    m_modes = modes;
    m_default = theDefault == null ? false : theDefault.booleanValue();
  }

  /**
   * Checks the types of the parameters and of the return type.
   */
  public boolean acceptMethod (Method method, boolean preApprove)
  {
    // With no rules, every method gets the default, including methods without parameters.
    if ((m_typeNames == null) || (m_typeNames.length == 0))
      return m_default;
    Type[] params = method.getParamTypes ();
    int[] modes = method.getParamModes ();
    // A method without parameters is judged by its return type alone.
    if ((params != null) && (params.length > 0))
    {
      boolean accept = true;
      // This stops at the first rejected parameter. modes must be at least as long as params.
      for (int i = 0; (accept && (i < params.length)); ++i)
        accept = acceptType (params[i], modes[i]);
      if (accept)
        accept = acceptType (method.getReturnType(), PARAM_RETURN);
      return accept;
    }
    return acceptType (method.getReturnType(), PARAM_RETURN);
  }

  /**
   * Checks for conformance to an array of compatible types.
   */
  public boolean acceptType (Type paramType, int paramMode)
  {
    int i;
    // The scan runs from the last rule to the first, so when several rules match, the later one
    // wins.
    for (i = m_typeNames.length - 1; (i >= 0); --i)
      if (match (m_typeNames[i], paramType, m_modes[i], paramMode))
        break;
    // i ends at -1 when no rule matched, and then the default decides.
    boolean accept = ((i >= 0) ? m_ons[i] : m_default);
    return accept;
  }

  /**
   * Checks if types and modes match.
   * This function receives type name from jpub, and it is compared to
   * SQL type names
   */

  private static boolean match (String filterType, Type paramType,
                         int filterMode, int paramMode)
  {
    // mode should match: I/O/IO/R
    if (null == paramType)
        return false;
    // A rule applies only to its own mode. A rule mode of 0 matches any parameter.
    if (filterMode != PARAM_ANY && filterMode != paramMode)
        return false;

    boolean matched = false;

    // Most typecodes accept the dot form, the full oracle.sql class name, or the .ORACLESQL
    // catch-all. CURSOR, INDEXBY, BFLOAT and BDOUBLE accept only the dot form. Unlisted typecodes
    // never match, so they fall to the default.
    switch (paramType.getTypecode()) {
      case OracleTypes.CHAR:
          matched = (filterType.equals (".CHAR") ||
                  filterType.equals("oracle.sql.CHAR") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.STRUCT:
          matched = (filterType.equals (".STRUCT") ||
                  filterType.equals("oracle.sql.STRUCT") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case 2008: // JAVA_STRUCT
          matched = (filterType.equals (".JAVA_STRUCT") ||
                  filterType.equals("oracle.sql.JAVA_STRUCT") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.ARRAY:
          matched = (filterType.equals (".ARRAY") ||
                   filterType.equals("oracle.sql.ARRAY") ||
                   filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.REF:
          matched = (filterType.equals (".REF") ||
                  filterType.equals("oracle.sql.REF") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.BLOB:
          matched = (filterType.equals (".BLOB") ||
                  filterType.equals("oracle.sql.BLOB") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.CLOB:
          matched = (filterType.equals (".CLOB") ||
                  filterType.equals("oracle.sql.CLOB") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.CURSOR:
          matched = (filterType.equals (".CURSOR"));
          break;
      case OracleTypes.BFILE:
          matched = (filterType.equals (".BFILE") ||
                  filterType.equals("oracle.sql.BFILE") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.RAW:
          matched = (filterType.equals (".RAW") ||
                  filterType.equals("oracle.sql.RAW") ||
                  filterType.equals(".ORACLESQL"));
          break;
      case OracleTypes.PLSQL_INDEX_TABLE: // INDEXBY
          matched = (filterType.equals (".INDEXBY"));
          break;
      case OracleTypes.OPAQUE:
          // ANYTYPE and ANYDATA are checked by getName(), and XMLTYPE by toString(). A SYS.ANYTYPE
          // parameter under an .ANYDATA rule falls through and can still match .OPAQUE or
          // .ORACLESQL.
          if ("SYS.ANYTYPE".equals(paramType.getName()) &&
              filterType.equals(".ANYTYPE"))
              matched = true;
          else if ("SYS.ANYDATA".equals(paramType.getName()) &&
                  filterType.equals(".ANYDATA"))
              matched = true;
          else
              matched = (filterType.equals (".OPAQUE") ||
                filterType.equals("oracle.sql.OPAQUE") ||
                  filterType.equals(".ORACLESQL") ||
                  (filterType.equals (".XMLTYPE") && paramType.toString().equals("SYS.XMLTYPE")));
          break;
      case ORACLE_TYPES_BFLOAT:
          matched = (filterType.equals (".BFLOAT"));
          break;
      case ORACLE_TYPES_BDOUBLE:
          matched = (filterType.equals (".BDOUBLE"));
          break;
      default:
          break;
    }

    return matched;
  }

  //---------------------------- Data members ----------------------------

  private String[] m_typeNames = null;
  private int[]    m_modes     = null;
  private boolean[] m_ons      = null;
  /**
   * The constructor always overwrites this initial value.
   */
  private boolean  m_default   = true;
}

/*
 * Holds the command-line and style settings of a generator that maps database SQL and PL/SQL types
 * to Java, while subclasses supply argument parsing, usage text and error policy. The public
 * constructor passes the arguments through printHeading. It then either prints usage and flags the
 * options as bad, or hands them to processOptions, which fills the protected fields that the
 * getters read. getTypes, getSql, getSqlStatements, getTypeMap and getCompatibility derive their
 * value on the first call and cache it, so the raw fields must be set before that call. The
 * directory fields and the message sink are static and shared by every instance.
 */
package oracle.j2ee.ws.db;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Subclasses must implement isFatal, explain, processOptions, processStyle, printHeading and
 * isIntypeFatal. Most other members either read a field or derive a value from one.
 */
public abstract class Options {
  /**
   * Case modes numbered 1 to 5; m_case holds one of them and getCase returns it unchanged.
   */
  public static final int CASE_SAME     = 1;
  public static final int CASE_UPPER    = 2;
  public static final int CASE_LOWER    = 3;
  public static final int CASE_MIXED    = 4;
  public static final int CASE_OPPOSITE = 5;

  /**
   * Schema-name modes; m_schemaNames starts as SCHEMA_ALWAYS.
   */
  public static final int SCHEMA_ALWAYS      = 1;
  public static final int SCHEMA_IF_NEEDED   = 2;
  public static final int SCHEMA_FROM_INTYPE = 3;
  public static final int SCHEMA_OMIT        = 4;

  public static final int ACCESS_PRIVATE    = 1;
  public static final int ACCESS_PROTECTED  = 2;
  /**
   * Each non-empty access string ends in a space so it can be concatenated straight before a
   * declaration; package access is the empty string.
   */
  public static final String JAVA_ACCESS_PUBLIC      = "public ";
  public static final String JAVA_ACCESS_PROTECTED   = "protected ";
  /**
   * Differs from JAVA_ACCESS_PROTECTED only by a second trailing space, so equals() tells the two
   * apart; getJavaUserAccess turns this one into public.
   */
  public static final String JAVA_ACCESS_BASE_PROTECTED = "protected  "; //extra space
  public static final String JAVA_ACCESS_PACKAGE     = "";

  /**
   * m_typemapMode starts as PLSQL_MAP_ON and getTypeMapMode returns it.
   */
  public static final int PLSQL_MAP_ON      = 1;
  public static final int PLSQL_MAP_OFF     = 2;
  public static final int PLSQL_MAP_ALWAYS  = 3;

  /**
   * m_generateSubclass starts as GENERATE_SUBCLASS_ON.
   */
  public static final int GENERATE_SUBCLASS_ON   = 1;
  public static final int GENERATE_SUBCLASS_OFF  = 2;
  public static final int GENERATE_SUBCLASS_FORCE = 3;
  public static final int GENERATE_SUBCLASS_CALL_SUPER = 4;
  /**
   * The isOutArgs* getters compare m_outArgs for exact equality with these values.
   */
  public static final int OUT_ARGS_ARRAY        = 1;  // default
  public static final int OUT_ARGS_HOLDER       = 2;
  public static final int OUT_ARGS_RETURN       = 3;

  /**
   * Default for m_dataSourceClass.
   */
  public static final String ORACLE_DATA_SOURCE = "oracle.jdbc.pool.OracleDataSource";

  /**
   * Default file names are relative, so getPlsqlPath prefixes them with getSqlDir() when that is
   * set.
   */
  protected static final String DEFAULT_PLSQL_WRAPPER_PACKAGE = "JPUB_PLSQL_WRAPPER";
  protected static final String DEFAULT_PLSQL_WRAPPER         = "plsql_wrapper.sql";
  protected static final String DEFAULT_PLSQL_DROPPER         = "plsql_dropper.sql";
  protected static final String DEFAULT_PLSQL_GRANT           = "plsql_grant.sql";
  protected static final String DEFAULT_PLSQL_REVOKE          = "plsql_revoke.sql";
  protected static final String DEFAULT_PLSQL_LOAD_LOG        = "plsql_load.log";

  /**
   * Static, so each constructor call replaces the sink used by every instance; it is never null
   * after construction because a default is substituted.
   */
  protected static AbstractMessages m_amessages;

  public Options(String[] args, int def_case, int def_map,
                 AbstractMessages amessages
          )
    throws JPubException
  {
    // The delegate runs first so m_amessages and the default length table exist before
    // processOptions can use them.
    this(def_case, def_map, amessages);

    // list of style names
    m_styleNames = new ArrayList();

    // printHeading may rewrite the arguments, and only its result is checked and parsed.
    String[] newargs = printHeading(args);

    // Without arguments, usage is printed and processOptions is skipped, so m_case and m_mapping
    // keep their field defaults instead of def_case and def_map.
    if (newargs==null || newargs.length==0) {
      explain();
      m_badOption = true;
    }
    else if (newargs.length==1 && newargs[0].startsWith("-C-classpath")) {
      explain();
      m_badOption = true;
    }
    else {
      // Defaults are applied before parsing so that parsed options can override them.
      // m_compatChecked is cleared so that getCompatibility validates the value again.
      m_case         = def_case;
      m_mapping      = def_map;
      m_compatChecked= false;
      processOptions(newargs);
    }
  }


  /**
   * Used by subclasses that do not parse arguments; it sets only the message sink and the default
   * lengths.
   */
  protected Options(int def_case, int def_map,
                    AbstractMessages amessages)
  {
    // Initialize options to default values
    m_amessages = amessages!=null ? amessages :
      JpubErrorLog.getDefaultAbstractMessages();
    // Keys are upper case with underscores because getDefaultTypeLen(String) normalizes that way;
    // for example, "long raw" becomes "LONG_RAW" and yields "32767".
    m_defaultTypeLen = new Hashtable();
    m_defaultTypeLen.put("VARCHAR",DEFAULT_VARCHAR_LEN);
    m_defaultTypeLen.put("VARCHAR2",DEFAULT_VARCHAR_LEN);
    m_defaultTypeLen.put("NVARCHAR2",DEFAULT_VARCHAR_LEN);
    m_defaultTypeLen.put("RAW",DEFAULT_RAW_LEN);
    m_defaultTypeLen.put("LONG",DEFAULT_LONG_LEN);
    m_defaultTypeLen.put("LONG_CHAR",DEFAULT_LONG_LEN);
    m_defaultTypeLen.put("LONG_RAW",DEFAULT_LONG_LEN);
  }

  abstract public boolean isFatal();

  // prints the usage
  abstract public void explain();

  abstract public void processOptions(String[] args) throws JPubException;

  abstract public void processStyle(Map styleMap) throws JPubException;

  abstract public String[] printHeading(String[] args) throws JPubException;

  public int    getCase()   { return m_case; }
  public int    getMethods()  { return m_methods;  }
  /**
   * Bit 0x80 of m_methods chooses between the two; the default 0x14 has it clear, so useParamClass
   * is true and useParamInterface false.
   */
  public boolean useParamInterface() {return (m_methods&0x80)>0; }

  public boolean useParamClass() {return (m_methods&0x80)==0; }

  public String getDriver() { return driver; }
  public String getErrFname()  { return errfname; }
  public int   getMapping()   { return m_mapping; }
  /**
   * Masks bit 0x10, so the result is 0 or 16; isJdbcUsertypes tests for the set bit.
   */
  public int getMappingUserTypes() { return m_mapping&0x10; }
  public boolean isJdbcUsertypes() {return getMappingUserTypes()==16;}
  public boolean getOmitSchemaNames() { return omitSchemaNames; }
  public int getSchemaNames() { return m_schemaNames; }
  public String getPackage() { return pakkage; }
  public void setPackage(String pkg) { pakkage = pkg; }
  public String getPassword() { return password; }
  public String getDatabase() { return database; }
  public String getInputfile() { return m_inputfile; }
  /**
   * Computed on the first call and cached. Later changes to m_typesString are not seen, and
   * without a typeifyTypes override the result is "".
   */
  public String getTypes() {
    if (m_types == null) m_types = typeifyTypes(m_typesString, "TYPE");
    return m_types;
  }
  public String getGenPattern() { return m_genPattern; }
  /**
   * Runs the pattern expansion with SQL type names, then typeifies the result with kind "SQL"; the
   * result is cached like getTypes.
   */
  public String getSql() {
    if (m_sql == null) {
      m_sql = genPattern(m_sqlString, true, false);
      m_sql = typeifyTypes(m_sql, "SQL");
    }
    return m_sql;
  }
  /**
   * Builds the statement type name through genPattern (treated as having no SQL type name),
   * typeifies it, then appends each statement with a leading space. When there are no statements
   * the cached value is "", which is non-null, so statements added later are never picked up.
   */
  public String getSqlStatements() {
    if (m_sqlStatements == null) {
      m_sqlStatements = "";
      if (m_sqlStatementStrings != null) {
        String sqlStatementsType = null;
        if(m_sqlStatementsType != null) {
          sqlStatementsType = genPattern(m_sqlStatementsType,false,false);
        } else {
          sqlStatementsType = genPattern(m_sqlStatementsTypeDefault,false,false);
        }
        m_sqlStatements = typeifyTypes(sqlStatementsType, "SQLSTATEMENTS_TYPE");
        for (int i=0; i < m_sqlStatementStrings.size(); i++) {
          m_sqlStatements += (" " + typeifySqlStatement((String)
                                                        m_sqlStatementStrings.elementAt(i)));
        }
      }
    }
    return m_sqlStatements;
  }

  /**
   * The two lists stay parallel: entry i of the schema list belongs to entry i of the type-name
   * list, and both are created together on the first add.
   */
  public void addSqlDeclType (String schema, String type) {
    if (m_sqlDeclSchema == null) {
      m_sqlDeclSchema = new ArrayList();
      m_sqlDeclTypeNames = new ArrayList();
    }
    m_sqlDeclSchema.add(schema);
    m_sqlDeclTypeNames.add(type);
  }

  /**
   * Null until the first addSqlDeclType call.
   */
  public ArrayList getSqlDeclSchema() { return m_sqlDeclSchema; }

  public int getQueryTimeout() { return m_queryTimeout; }
  /**
   * Normalizes to upper case with spaces turned into underscores before the lookup, so "varchar2"
   * and "VARCHAR2" find the same entry; a null type would throw.
   */
  public String getDefaultTypeLen(String type) {
    return (String)m_defaultTypeLen.get(type.toUpperCase().replace(' ','_'));
  }
  /**
   * With isNumber true it tries CHAR, then VARCHAR, then VARCHAR2; with false it tries only
   * NUMBER. Under the constructor defaults, true yields 4000 from VARCHAR, and false yields 0
   * unless NUMBER was set. A value that does not parse prints an error and yields 0.
   */
  public int getDefaultTypeLen(boolean isNumber) {
    int len = 0;
    String txt = null;
    try {
      if (isNumber) {
        if ((txt = getDefaultTypeLen("CHAR")) != null) len = Integer.parseInt(txt);
        else if ((txt = getDefaultTypeLen("VARCHAR")) != null) len = Integer.parseInt(txt);
        else if ((txt = getDefaultTypeLen("VARCHAR2")) != null) len = Integer.parseInt(txt);
      } else {
        if ((txt = getDefaultTypeLen("NUMBER")) != null) len = Integer.parseInt(txt);
      }
    }
    catch (NumberFormatException e) {
      m_amessages.printError("ERROR: number format error. " + txt);
    }
    return len;
  }
  /**
   * Takes "name:len" pairs separated by commas and stores each under the name as given and
   * upper-cased. For example, "char:10" stores "char" and "CHAR" as "10". Pairs without a colon
   * are ignored, and the value is everything after the first colon.
   */
  public void setDefaultTypeLen(String mappings) {
    StringTokenizer stn = new StringTokenizer(mappings, ",");
    while (stn.hasMoreTokens()) {
      String mapping = stn.nextToken();
      int idx = -1;
      if ((idx = mapping.indexOf(":")) > -1) {
        m_defaultTypeLen.put(mapping.substring(0, idx), mapping.substring(idx+1));
        m_defaultTypeLen.put(mapping.substring(0, idx).toUpperCase(), mapping.substring(idx+1));
      }
    }
  }

  /**
   * Zero length, precision and scale send the type straight to the default-length lookup.
   */
  public String printTypeWithLength(String type) {
    return printTypeWithLength(type, 0, 0, 0);
  }

  /**
   * Formats a SQL type with its size. For example, ("NUMBER", 22, 10, 2) gives "NUMBER(10, 2)" and
   * ("VARCHAR2", 30, 0, 0) gives "VARCHAR2(30)". Returns a placeholder text for a null type.
   */
  public String printTypeWithLength(String type, int length, int precision, int scale) {
    if (type == null) return "<unsupported type>";
    // When Konnection.geqOracle9() is false, the national-character types are rewritten to their
    // plain counterparts before formatting.
    if (!Konnection.geqOracle9()) {
      if (type.equalsIgnoreCase("NCHAR")) type = "CHAR";
      if (type.equalsIgnoreCase("NVARCHAR2")) type = "VARCHAR2";
      if (type.equalsIgnoreCase("NCLOB")) type = "CLOB";
    }
    if (length != 0) {
      if (type.equals("NUMBER")) {
        // Scale is printed only when precision is also non-zero. A NUMBER with precision 0 falls
        // through to the default table, which normally leaves it bare.
        if (precision != 0 && scale != 0)
          return type + "(" + precision + ", " + scale + ")";
        if (precision != 0)
          return type + "(" + precision + ")";
      } else if (type.equals("FLOAT")) {
        if (precision != 0)
          return type + "(" + precision + ")";
      } else {
        // For NCHAR and NVARCHAR2 the length is halved with integer division, so length 20 gives
        // "NVARCHAR2(10)".
        if (Konnection.geqOracle9() &&
            (type.equals("NCHAR") || type.equals("NVARCHAR2")))
          return type + "(" + length / 2 + ")";
        else
          return type + "(" + length + ")";
      }

    }
    // Reached when length is 0 or when NUMBER or FLOAT had no precision. For example, "VARCHAR2"
    // gives "VARCHAR2(4000)" and "DATE", with no entry, stays "DATE".
    if (getDefaultTypeLen(type) == null) return type;
    else return type + "(" + getDefaultTypeLen(type) + ")";
  }

  /**
   * Rewrites each top-level comma term of sqlString by placing its colon- or hash-separated parts
   * into the %1..%9 placeholders of m_genPattern. Example with pattern "%1Base:%1" and term "A:B":
   * both %1 become "A", newTerm is "ABase:A", and the output is "A:ABase:A". Only a single digit
   * after % is read.
   */
  private String genPattern(String sqlString,
                            boolean hasSqlTypeName,
                            boolean javaOnly
          )
  {
    // Without a pattern or input, sqlString is returned unchanged.
    if (m_genPattern != null && sqlString != null) {
      // Input that already has at least two colons is returned as is when the pattern has a colon
      // and no %3 or %4. For example, "A:B:C" with pattern "%1:%2" stays unchanged. The colons are
      // counted over the whole string, not per term.
      if (m_genPattern.indexOf(":") > -1 &&
          hasSqlTypeName &&
          sqlString.indexOf(":") != sqlString.lastIndexOf(":") &&
          m_genPattern.indexOf("%3") == -1 &&
          m_genPattern.indexOf("%4") == -1 &&
          m_genPattern.indexOf(":") > -1
              )
        return sqlString;

      // Replace %2 with %1, %3 with %2, etc, if
      // the term does not have a SQL type name
      String genPatternTmp = m_genPattern;
      // Without a leading SQL type name every placeholder shifts down by one, so "%2" becomes "%1"
      // and "%3" becomes "%2". Because the digit is measured from '1', "%1" gives 0 and stays.
      // This happens only when the pattern contains a colon.
      if (!hasSqlTypeName) {
        int firstCol = genPatternTmp.indexOf(":");
        if (firstCol >= 0) {
          for (int i=genPatternTmp.length()-1; i>=0; i--) {
            if (genPatternTmp.charAt(i) == '%' &&
                i != genPatternTmp.length()-1
                    ) {
              int j = (int)genPatternTmp.charAt(i+1)-(int)'1';
              if (j >= 1)
                genPatternTmp = genPatternTmp.substring(0,i) + "%" + j +
                                genPatternTmp.substring(i+2);
            }
          }
        }
      }

      String result = "";
      String[] sqlStringTerms = separateTerms(sqlString);

      // for each term in sqlString
      for (int k=0; k<sqlStringTerms.length; k++) {
        String term = sqlStringTerms[k];
        boolean changed = false;

        // Split term into components separated by # or :
        StringTokenizer st = new StringTokenizer(
                term.replace('#',':'), ":");
        String[] termTokens = new String[st.countTokens()];
        int i = 0;
        while (st.countTokens() > 0) {
          termTokens[i] = st.nextToken();
          i++;
        }

        String newTerm = genPatternTmp;

        // replace %1, %2, etc in genPatternTmp
        for (int pos=genPatternTmp.length()-1; pos>=0; pos--) {
          if (genPatternTmp.charAt(pos) == '%' &&
              pos != genPatternTmp.length()-1
                  ) {
            int j = (int)genPatternTmp.charAt(pos+1)-(int)'0';
            // A placeholder whose number exceeds the token count stays literal. If no placeholder
            // matched, changed stays false and the original term is kept.
            if (j >= 1 && j <= termTokens.length) {
              newTerm = newTerm.substring(0,pos) + termTokens[j-1]
                        + newTerm.substring(pos+2);
              changed = true;
            }
          }
        }

        if (!result.equals("")) result += ",";
        if (changed) {
          // A typed term is emitted as "firstToken:newTerm". In javaOnly mode the expansion keeps
          // only its part from the first colon onward, prefixed by the first token.
          if (hasSqlTypeName)
            result += (termTokens[0] + ":" + newTerm);
          else
            if (javaOnly && newTerm.indexOf(":") > -1)
              result += (termTokens[0] + newTerm.substring(newTerm.indexOf(":")));
            else
              result += (newTerm);
        }
        else {
          result += (term);
        }
      }
      return result;
    }
    return sqlString;
  }

  // Splits text at commas that are not inside parentheses
  private static String[] separateTerms(String text) {

    // Example: "A(1,2),B" gives ["A(1,2)", "B"]. A trailing comma adds no empty term ("A," gives
    // ["A"]), a leading one does (",A" gives ["", "A"]), and an empty string gives an empty array.
    Vector terms = new Vector();
    int countParen = 0;
    int prev_i = 0;
    for(int i=0;i<text.length();i++) {
      if( text.charAt(i)=='(' ) countParen++;
      // An unmatched ')' drives the count below zero, after which no later comma splits.
      if( text.charAt(i)==')' ) countParen--;
      if( countParen==0 && text.charAt(i)==',') {
        terms.addElement(text.substring(prev_i,i));
        prev_i = i+1;
      }
      else if( i==text.length()-1 ) {
        terms.addElement(text.substring(prev_i));
      }
    }

    if( terms!=null ) {
      String[] r = new String[terms.size()];
      for(int i=0;i<terms.size();i++)
        r[i] = (String)terms.elementAt(i);
      return r;
    }
    else
      return new String[0];
  }

  // Default implementations return an empty string
  protected String typeifyTypes(String s, String kind) { return ""; }
  /**
   * getSqlStatements appends a space plus this result for each statement, so without an override
   * it adds only spaces after the typeified type.
   */
  protected String typeifySqlStatement(String sqlStatement) { return ""; }

  public String getFilterTypes() { return m_filtertypes; }
  public String getFilterModes() { return m_filtermodes; }
  public String getUrl() { return url; }
  public String getUser() { return user; }
  /**
   * Drops everything from the first '/', so "u/p" gives "u"; a value without '/' is returned
   * whole.
   */
  public String getUserOnly() {
    String userOnly = user;
    if (user != null && user.indexOf("/") > -1)
      userOnly = user.substring(0, user.indexOf("/"));
    return userOnly;
  }
  public String  getSysUser() { return sysuser; }
  public String  getSysPassword() { return syspassword; }
  public String  getEncoding() { return m_encoding; }
  public boolean getTransitive() { return m_transitive; }
  public String  getJavaAccess() { return m_access; }
  /**
   * Only the double-space protected marker is mapped, to public; every other access string is
   * returned unchanged.
   */
  public String  getJavaUserAccess()
  {
    if (m_access.equals(JAVA_ACCESS_BASE_PROTECTED))
      return JAVA_ACCESS_PUBLIC;
    return m_access;
  }

  public int getGenConn() { return m_genConn; }

  /**
   * Null when unset. Otherwise the value is expanded as Java-only terms without SQL type names,
   * then split on top-level commas.
   */
  public String[] getJ2JClasses() {
    if (m_j2j == null) {
      return null;
    }
    return separateTerms(genPattern(m_j2j, false, true));
  }

  /**
   * Only the exact texts "true" and "false" are accepted; anything else, including "TRUE", returns
   * false and leaves the flag unchanged.
   */
  protected boolean setJ2JTransitive(String transString) {
    if (transString.equals("true")) {
      m_j2jTransitive = true;
    } else if (transString.equals("false")) {
      m_j2jTransitive = false;
    } else {
      return false;
    }
    return true;
  }

  public boolean getJ2JTransitive() { return m_j2jTransitive; }
  public String getDBJava() { return m_javaClasses; }
  public String getJavaClasses() { return m_javaClasses; }
  public String getProxyClasses() { return m_proxyClasses; }
  public String getProxyClassesAtServer() { return m_proxyClassesAtServer; }
  public String getProxyOptions() { return m_proxyOptions; }
  public String getProxyWsdl() { return m_proxyWsdl; }
  public void setProxyWsdl(String wsdl) { m_proxyWsdl = wsdl; }
  public String getHttpProxy() { return m_httpproxy; }
  /**
   * The host is the text before the last colon, so "h:8080" gives "h" and a value without a colon
   * gives null; getHttpProxyPort returns the text after it, "8080".
   */
  public String getHttpProxyHost() {
    String host = null;
    if (m_httpproxy != null) {
      int proxyIdx = m_httpproxy.lastIndexOf(":");
      if (proxyIdx > -1) {
        host = m_httpproxy.substring(0, proxyIdx);
      }
    }
    return host;
  }
  public String getHttpProxyPort() {
    String port = null;
    if (m_httpproxy != null) {
      int proxyIdx = m_httpproxy.lastIndexOf(":");
      if (proxyIdx > -1) {
        port = m_httpproxy.substring(proxyIdx+1);
      }
    }
    return port;
  }
  public boolean getLoadFiles() { return m_loadFiles; }
  public String getEndpoint() {
    if (m_endpoint != null && !(m_endpoint.equals(""))) {
      m_endpointHost = m_endpoint;
      if (m_endpoint.startsWith("http://") || m_endpoint.startsWith("https://"))
        m_endpointHost = m_endpointHost.substring(m_endpoint.indexOf("//") + 2);
      else
        m_endpoint = "http://" + m_endpoint;

      if (m_endpointHost.indexOf("/") > -1)
        m_endpointHost = m_endpointHost.substring(0,m_endpointHost.indexOf("/"));
      if (m_endpointHost.indexOf(":") > -1) {
        m_endpointPort = m_endpointHost.substring(m_endpointHost.indexOf(":")+1);
        m_endpointHost = m_endpointHost.substring(0,m_endpointHost.indexOf(":"));
      }
    }
    return m_endpoint;
  }
  public String getEndpointHost() {
    // The host and port fields are filled only as a side effect of getEndpoint, so it is called
    // first.
    getEndpoint();
    return m_endpointHost;
  }
  public String getEndpointPort() {
    getEndpoint();
    return m_endpointPort;
  }
  public String getWsdl() { return m_wsdl; }
  public void setWsdl(String wsdl) { m_wsdl = wsdl; }

  public String getPlsqlWrapperPackage() {
    if (m_plsqlWrapperPackage == null)
      return DEFAULT_PLSQL_WRAPPER_PACKAGE;
    else
      return m_plsqlWrapperPackage;
  }

  /**
   * Unlike the no-argument form, this falls back to the caller's name instead of the default
   * package.
   */
  public String getPlsqlWrapperPackage(String name) {
    if (m_plsqlWrapperPackage == null)
      return name;
    else
      return m_plsqlWrapperPackage;
  }

  /**
   * A name that already contains a dot is returned unchanged; otherwise "P" becomes
   * "JPUB_PLSQL_WRAPPER.P" when no wrapper package is set.
   */
  public String getPlsqlWrapperProcedure(String name) {
    if (name.indexOf(".") > -1)
      return name;
    else
      return getPlsqlWrapperPackage()+"."+name;
  }

  public void setPlsqlWrapperPackage(String wp) { m_plsqlWrapperPackage = wp; }

  public String getPlsqlWrapperFile() {
    return getPlsqlPath(m_plsqlWrapperFile, DEFAULT_PLSQL_WRAPPER);
  }
  public String getPlsqlDropperFile() {
    return getPlsqlPath(m_plsqlDropperFile, DEFAULT_PLSQL_DROPPER);
  }
  public String getPlsqlGrantFile() {
    return getPlsqlPath(m_plsqlGrantFile, DEFAULT_PLSQL_GRANT);

  }
  public String getPlsqlRevokeFile() {
    return getPlsqlPath(m_plsqlRevokeFile, DEFAULT_PLSQL_REVOKE);

  }

  public boolean plsqlGrantSpecified() { return m_plsqlGrantSpecified; }

  public String getProxyLoadLog() {
    return getPlsqlPath(m_proxyLoadLog, DEFAULT_PLSQL_LOAD_LOG);
  }

  /**
   * Joins a relative path to getSqlDir(). Paths starting with the separator, '/' or '\\', or
   * containing a colon (as a drive letter does), are kept unchanged. With SQL dir "out", the
   * wrapper default becomes "out" + separator + "plsql_wrapper.sql".
   */
  private String getPlsqlPath(String path, String defaultPath) {
    if (path == null) path = defaultPath;
    if (getSqlDir() != null &&
        !(path.startsWith(File.separator)) &&
        !(path.startsWith("/")) &&
        !(path.startsWith("\\")) &&
        path.indexOf(":") <= -1) {
      return getSqlDir() + File.separator + path;
    }
    return path;
  }

  public boolean getPlsqlLoad() { return m_plsqlLoad; }
  public boolean getPlsqlLoadDropFirst() { return m_plsqlLoadDropFirst; }
  public boolean isPlsqlOnly() { return m_plsqlOnly; }

  /**
   * Parses the default map followed by the user map, inserting a comma only when both are
   * non-empty. The table is built once, so the reflector matters only on the first call. Because
   * later entries overwrite earlier keys, a user entry replaces a default entry for the same SQL
   * name.
   */
  public Hashtable getTypeMap(SqlReflector reflector) {
    if (m_parsedTypeMap == null) {
      String entries = m_defaulttypemap;
      if (!entries.equals("") && !m_typemap.equals(""))
        entries += ",";
      entries += m_typemap;

      m_parsedTypeMap = parseMap(entries, reflector);
    }

    return m_parsedTypeMap;
  }

  private Hashtable m_parsedTypeMap = null;

  public int getTypeMapMode() { return m_typemapMode; }
  protected int m_typemapMode = PLSQL_MAP_ON;
  protected boolean m_compatChecked;
  protected int m_case;


  public int getGenerateSubclass() { return m_generateSubclass; }
  public boolean getSerializable() { return m_serializable; }
  public boolean getToString() { return m_toString; }

  /**
   * Validates the compatibility setting once. "both" and the ORAData family need the runtime
   * classes. The ORAData family is normalized to "ORAData" and records any 9i or sqlj bit, while
   * any failure prints a message and falls back to "CustomDatum". Other values are returned
   * unchanged, and m_originalCompatibility is never touched.
   */
  public String getCompatibility() {
    if (!m_compatChecked) {
      if (m_compatibility.equalsIgnoreCase("both")) {
        try {
          // Reflection probe: any exception, including a missing (STRUCT, int[], ORADataFactory[])
          // constructor, takes the fallback path.
          Class.forName("oracle.sql.ORADataFactory");
          Class cMutableStruct =
            Class.forName("oracle.jpub.runtime.MutableStruct");
          cMutableStruct.getConstructor(STRUCT.class,
                                        int[].class,
                                        ORADataFactory[].class);
          m_compatibility = "both";
        }
        catch (Exception e) {
          m_amessages.printError(JPubMessages.notORADataCompatible());
          m_compatibility = "CustomDatum";
        }
      }
      if (m_compatibility.equalsIgnoreCase("ORAData") ||
          m_compatibility.equalsIgnoreCase("9i") ||
          m_compatibility.equalsIgnoreCase("10.1") ||
          m_compatibility.equalsIgnoreCase("sqlj")
              ) {
        try {
          Class.forName("oracle.sql.ORADataFactory");
          Class cMutableStruct =
            Class.forName("oracle.jpub.runtime.MutableStruct");
          cMutableStruct.getConstructor(STRUCT.class,
                                        int[].class,
                                        ORADataFactory[].class);

          // Bits are OR'd in, so earlier bits stay set; "ORAData" and "10.1" add none.
          if (m_compatibility.equalsIgnoreCase("9i"))
            m_compatVersion |= COMPATIBLE_9I;
          else if (m_compatibility.equalsIgnoreCase("sqlj"))
            m_compatVersion |= COMPATIBLE_SQLJ;

          m_compatibility =  "ORAData";
        }
        catch (Exception e) {
          m_amessages.printError(JPubMessages.notORADataCompatible());
          m_compatibility = "CustomDatum";
        }
      }
      // Set after both checks so later calls skip the reflection; the argument-parsing constructor
      // clears it.
      m_compatChecked = true;
    }
    return m_compatibility;
  }

  /**
   * Reads the value as originally given, so normalization in getCompatibility does not change the
   * answer.
   */
  public boolean pre102Compatible() {
    return
            m_originalCompatibility.equalsIgnoreCase("8i")  ||
            m_originalCompatibility.equalsIgnoreCase("both8i")  ||
            m_originalCompatibility.equalsIgnoreCase("9i")  ||
            m_originalCompatibility.equalsIgnoreCase("CustomDatum") ||
            m_originalCompatibility.equalsIgnoreCase("10.1");
  }

  public boolean is9iCompatible()
  {
    return m_originalCompatibility.equalsIgnoreCase("9i");
  }

  public boolean isSqljCompatible()
  {
    return m_originalCompatibility.equalsIgnoreCase("sqlj");
  }

  public boolean isCustomDatumCompatible()
  {
    // Called first so that a fallback to "CustomDatum" is applied before the comparison; "both8i"
    // passes through getCompatibility unchanged.
    getCompatibility();
    return "CustomDatum".equals(m_compatibility) ||
           "both8i".equals(m_compatibility);
  }

  /**
   * Same rule as setJ2JTransitive: only "true" or "false" are accepted.
   */
  protected boolean setTransitive(String transString) {
    if (transString.equals("true")) {
      m_transitive = true;
    } else if (transString.equals("false")) {
      m_transitive = false;
    } else {
      return false;
    }
    return true;
  }

  public boolean getDMLBatch() { return m_dmlBatch; }
  public String[] getDMLBatchOff() { return m_dmlBatchOff; }

  abstract public boolean isIntypeFatal();

  protected void processUser(String id_pass, boolean isSys)
    throws JPubException
  {
    int idx = id_pass.indexOf("/");
    int dbidx = id_pass.indexOf("@");

    // There is no '/' specified
    if (idx < 0) {
      // Nothing more to be parsed for username !
      if (isSys) {
        sysuser = id_pass;
        syspassword = Util.getPassword(sysuser);
      }
      else {
        user = id_pass;
        password = Util.getPassword(user);
      }
    }
    else {
      if (isSys)
        sysuser = id_pass.substring(0, idx);
      else
        user = id_pass.substring(0, idx);

      // There is something more to be parsed after the '/'
      if (idx+1 < id_pass.length()) {
        if (dbidx < 0) {
          if (isSys)
            syspassword = id_pass.substring(idx+1);
          else
            password = id_pass.substring(idx+1);

        } else {
          if (isSys)
            syspassword = id_pass.substring(idx+1, dbidx);
          else
            password = id_pass.substring(idx+1, dbidx);
          if (dbidx+1 < id_pass.length()) {
            if (isSys)
              sysdatabase = id_pass.substring(dbidx+1);
            else
              database = id_pass.substring(dbidx+1);
          }
        }
      }
    }
  }

  /**
   * Entries are "SQLNAME:JavaClass" or "SQLNAME:JavaClass:target:into:outof", separated by commas.
   * BOOLEAN_JL_BOOLEAN, for example, gives Java "java.lang.Boolean", target "INTEGER", into
   * "SYS.SQLJUTL.INT2BOOL" and outof "SYS.SQLJUTL.BOOL2INT" under key "BOOLEAN". Each valid entry
   * is also registered with the reflector.
   */
  private Hashtable parseMap(String s, SqlReflector reflector) {
    Hashtable h = new Hashtable();
    StringTokenizer st = new StringTokenizer(s, ",");
    while (st.hasMoreElements()) {
      String token = st.nextToken();
      int pos = token.indexOf(":");
      String java = token.substring(pos+1).trim();

      String sql = null;
      String schema = null;
      String name = null;
      // The typecode stays Type.TBD unless the Java class declares _SQL_TYPECODE.
      int typecode = Type.TBD;

      String intoConv = null;
      String outofConv = null;
      String convTarget = null;

      boolean hasError = false;

      // the Java part is either a class name or
      //   class:convType:intoConversion:outofConversion

      // check if java is defined with intoConv and outofConv
      int p2 = java.indexOf(":");
      // The conversion form needs a non-empty target and a non-empty into part; the outof part may
      // be empty. "Cls:X" alone prints an invalid-entry error and the entry is skipped.
      if (p2 >= 0) {
        String conv = java.substring(p2+1);
        String origJava = java;
        java = java.substring(0, p2);
        p2 = conv.indexOf(":");
        if (p2 > 0) {
          // last part is convType:intoConversion:outofConversion or null
          String conv3 = conv.substring(p2+1);
          int p3 = conv3.indexOf(":");
          if (p3 > 0) {
            convTarget = conv.substring(0,p2);
            intoConv = conv3.substring(0, p3);
            // end may be '' which is legal; could also be end of string
            outofConv = conv3.substring(p3+1);
          }
        }
        if (convTarget == null) {
          // error
          String sqlName = token.substring(0, pos);
          m_amessages.printError(JPubMessages.invalidTypeMapEntry(sqlName, origJava));
          hasError = true;
        }
      } else if (java.indexOf("[") == -1) {
        // not intoConv or outofConv
        try {
          Class c = null;
          try {
            // Loading is tried with Class.forName, then Util.loadClass, then, for an unqualified
            // name, under getPackage(). Any failure ends in the outer catch below.
            c = Class.forName(java);
          } catch (Exception cnf) {
            c = Util.loadClass(java);                   // try again
            if (c == null) {
              if (java.indexOf(".") != -1)
                throw cnf;                              // java is fully qualified and we have a real error
              c = Class.forName(getPackage() + "." + java); // try in package
            }
          }

          // look up _SQL_NAME or _SQL_TYPENAME on the Java class
          try {
            Field f = null;
            try {
              // _SQL_NAME is preferred over _SQL_TYPENAME, and the static value is read with
              // get(null). When neither exists, the first NoSuchFieldException reaches the
              // Throwable handler. The value is split at its first dot into schema and name.
              f = c.getField("_SQL_NAME");
            } catch (NoSuchFieldException nsf) {
              try {
                f = c.getField("_SQL_TYPENAME");
              } catch (Exception e2) {
                throw nsf;
              }
            }
            sql = (String) f.get(null);
            int pos2 = sql.indexOf(".");
            if (pos2 < 0) {
              name = sql;
            } else {
              schema = sql.substring(0, pos2);
              name = sql.substring(pos2+1);
            }
          } catch (Throwable t) {
            if ("oracle.sql.ANYDATA".equals(java))
              // Special case for ANYDATA
              sql = "SYS.ANYDATA";
            else {
              m_amessages.printError("ERROR: Unable to determine _SQL_NAME property of Java class " +
                                     java + " used in SQL-Java type mapping. Received the exception: " +
                                     t);
              hasError = true;
            }
          }

          // lookup SQL_TYPE_CODE
          try {
            Field f = null;

            f = c.getField("_SQL_TYPECODE");
            typecode = ((Integer) f.get(null)).intValue();

          } catch (Throwable t) {
          } // absence of _SQL_TYPECODE keeps the default typecode
        } catch (Exception exn) {
          // A class that cannot be loaded is not an error, so the entry can still be registered
          // from its SQL part. Primitive names are accepted silently, and XMLType is given a fixed
          // SQL name.
          hasError = false;

          if ("oracle.xdb.XMLType".equals(java))
            sql = "SYS.XMLTYPE";
          else if (!Util.isPrimitive(java)) // ignore primitive types, indicating non-Java type
            m_amessages.printError("WARNING: could not load Java class " +
                                   java + " used in SQL-Java type mapping " +
                                   token + ".");
        }
      }

      // set sql/name
      // this will override sql/name for xmltype,
      // consistent with it being a user defined specialization:
      if (pos > -1 && !hasError) {
        // The entry's SQL part overrides any name read from the class. The key is normalized, so
        // hr.emp_t is keyed "HR.EMP_T", while the schema and name passed to the reflector are only
        // trimmed, or taken as written when there is no dot.
        sql = token.substring(0, pos);
        int pos2 = sql.indexOf(".");
        if (pos2 < 0) {
          name = sql;

          // key the map by the normalized SQL name
          sql = normalizeSql(name);
        } else {
          schema = sql.substring(0, pos2).trim();
          name = sql.substring(pos2+1).trim();
          sql = normalizeSql(schema) + "." + normalizeSql(name);
        }
      }

      // Registered only without an error and with a known SQL name. A duplicate key replaces the
      // earlier table entry, but addPredefType is still called for both.
      if (!hasError && sql != null) {
        SqlType sty =
                reflector.addPredefType(schema, name, typecode, java,
                                        intoConv, outofConv, convTarget);
        h.put(sql, sty);
      }
    }
    return h;
  }

  /**
   * A quoted identifier keeps its case without the quotes, and an unquoted one is upper-cased:
   * "\"Emp\"" gives Emp, while emp gives EMP.
   */
  private static String normalizeSql(String s) {
    s = s.trim();
    if (s.startsWith("\"") && s.endsWith("\""))
      return s.substring(1, s.length()-1);  // quoted
    else
      return s.toUpperCase(); // unquoted, simple upper case
  }


  public int getOutArgs() { return m_outArgs; }
  public boolean isOutArgsHolder() { return m_outArgs == OUT_ARGS_HOLDER; }
  public boolean isOutArgsArray() { return m_outArgs == OUT_ARGS_ARRAY; }
  public boolean isOutArgsReturn() { return m_outArgs == OUT_ARGS_RETURN; }

  public int lenPlsqlIndexTable()     { return m_lenPlsqlIndexTable; }
  public boolean arrayPlsqlIndexTable()     { return m_arrayPlsqlIndexTable; }

  protected String driver = "oracle.jdbc.OracleDriver";
  protected String errfname = null;
  /**
   * Bit 0x80 is clear in 0x14, so parameter classes are used by default.
   */
  protected int    m_methods  = 0x14;
  protected int    m_mapping;
  protected boolean omitSchemaNames = false;

  protected String pakkage = null;
  protected String outfname = null;
  /**
   * Credentials default to "" rather than null, so string methods on them do not need a null check
   * unless a subclass assigns null.
   */
  protected String user = "";
  protected String password = "";
  protected String database = "";
  protected String sysuser = "";
  protected String syspassword = "";
  protected String sysdatabase = "";
  protected String m_inputfile = null;

  // compatibility values checked: ORAData, CustomDatum, both, both8i,
  // 8i, 9i, 10.1, sqlj
  protected String m_compatibility = "ORAData";
  /**
   * getCompatibility rewrites m_compatibility; this copy keeps the value as given for the pre102,
   * 9i and sqlj checks.
   */
  protected String m_originalCompatibility = "ORAData";

  /**
   * Holds COMPATIBLE_* bits combined with OR.
   */
  protected int m_compatVersion = 0x0;
  public final static int COMPATIBLE_8I   = 0x1;
  public final static int COMPATIBLE_9I   = 0x2;
  public final static int COMPATIBLE_SQLJ = 0x4;

  protected String m_access = JAVA_ACCESS_PUBLIC;

  public final static int DISABLED = 0x0;
  public final static int ENABLED  = 0x1;
  public final static int ALWAYS   = 0x2;
  /**
   * m_genConn holds one of DISABLED, ENABLED or ALWAYS.
   */
  protected int m_genConn = ENABLED;

  protected boolean m_forceSqljExtensionForTesting = false;

  protected String m_sql        = null;
  protected String m_sqlString = null;
  private String m_types      = null;
  protected String m_typesString = null;
  protected String m_filtertypes = null;
  protected String m_filtermodes = null;
  protected String url  = "jdbc:oracle:oci8:@";
  protected boolean m_badOption = false;
  /**
   * Read from the file.encoding system property when the instance is created, with "8859_1" if the
   * property is absent.
   */
  protected String  m_encoding = System.getProperty("file.encoding", "8859_1");
  protected boolean m_transitive = true;
  protected boolean m_dmlBatch = true;
  protected String[] m_dmlBatchOff;
  protected ArrayList m_sqlDeclSchema;     // schema
  protected ArrayList m_sqlDeclTypeNames;  // typeNames

  // getTypeMap() puts the m_defaulttypemap entries before the m_typemap entries
  protected String m_typemap = "";
  protected String m_defaulttypemap = "";

  protected String m_plsqlWrapperFile, m_plsqlWrapperPackage, m_plsqlDropperFile;
  protected boolean m_plsqlLoad = false;
  protected boolean m_plsqlLoadDropFirst = false;
  protected boolean m_plsqlOnly = false;

  protected int m_schemaNames = SCHEMA_ALWAYS;
  protected int m_generateSubclass = GENERATE_SUBCLASS_ON;
  protected boolean m_serializable = false;
  protected boolean m_toString = false;

  protected String m_genPattern;
  protected boolean m_arrayPlsqlIndexTable = false;

  /**
   * The index-table length starts at 32767.
   */
  private static final int MAX_LENGTH_PLSQL_INDEX_TABLE = 32767;
  protected int m_lenPlsqlIndexTable = MAX_LENGTH_PLSQL_INDEX_TABLE;

  /**
   * Shared across instances. getSqlDir falls back to m_dir, getD falls back to getDir, and
   * getViewCacheDir falls back to m_dir and then ".".
   */
  protected static String m_dir;
  protected static String m_dashd;
  protected static String m_sqlDir = null;
  protected String m_compilerExecutable = "javac";
  protected String m_sqlStatementsType                = null;
  protected String m_sqlStatementsTypeDefault         = "SQLStatements";
  protected Vector m_sqlStatementStrings              = null;
  protected String m_sqlStatements = null;
  protected int m_queryTimeout = 0;
  protected Hashtable m_defaultTypeLen;
  protected String m_typemaplog                       = null;
  protected boolean m_typemaplogAppend = false;
  protected String m_j2j                              = null;
  protected boolean m_j2jTransitive = true;
  protected String m_javaClasses                      = null;
  protected String m_dbJava = null;
  protected String m_proxyClasses                     = null;
  protected String m_proxyClassesAtServer             = null;
  protected String m_proxyOptions                     = null;
  protected String m_proxyWsdl                        = null;
  protected String m_httpproxy                        = null;
  protected boolean m_loadFiles                        = false;
  protected String m_proxyLoadLog;
  protected String m_endpoint = null;
  protected String m_endpointHost = null;
  protected String m_endpointPort = null;
  protected boolean m_processProxywsdlStyle = false;
  protected String m_wsdl = null;

  protected String m_plsqlGrantFile;
  protected String m_plsqlRevokeFile;
  protected boolean m_plsqlGrantSpecified = false;
  protected int m_outArgs = OUT_ARGS_ARRAY;
  protected boolean m_noMain = false;
  protected int m_stmtCacheSize = -1;

  /**
   * The modes are distinct bits but are compared with ==, so overwritedbtypes and reusedbtypes
   * each hold only for that exact value; UNIQUE makes both false.
   */
  protected int m_overwritedbtypes = OVERWRITE;
  protected static int UNIQUE = 0x1;
  protected static int OVERWRITE = 0x2;
  protected static int REUSE = 0x4;
  public boolean overwritedbtypes() { return m_overwritedbtypes==OVERWRITE; }
  public boolean reusedbtypes() { return m_overwritedbtypes==REUSE; }
  public String useWrapperName() { return m_useWrapperName; }
  public boolean requestWrapperName() { return m_requestWrapperName; }

  protected String m_returnCursor = "both";            // "both", "beans" or "resultset"
  protected boolean m_dataSource = true;
  protected boolean m_dataSourceWsif = false;
  protected String m_dataSourceLocation;
  protected String m_dataSourceClass = ORACLE_DATA_SOURCE;
  protected String m_connScope = "class";              // "class", "perclass", "method", "permethod" or "stateful"
  protected String m_aqConnectionLocation;
  protected String m_aqConnectionFactoryLocation;
  /**
   * Prepended by the data source and AQ location getters, so "jdbc/ds" is returned as
   * "java:comp/env/jdbc/ds"; an unset location stays null.
   */
  protected String m_jndiPrefix = "java:comp/env/";

  protected boolean m_generateBean = false;

  protected   ArrayList m_styleNames;

  protected boolean m_reportProgress = false;

  // Compile
  protected static final int COMPILE_NOT_SPECIFIED    = 0x1;
  protected static final int COMPILE_FALSE            = 0x2;
  protected static final int COMPILE_TRUE             = 0x4;
  protected static final int NOTRANSLATE              = 0x8;
  protected int m_compile = COMPILE_NOT_SPECIFIED;

  protected Vector m_sqljArgs = null;

  /**
   * Seeded into m_defaultTypeLen by the constructor as strings, the form in which
   * getDefaultTypeLen returns them.
   */
  public static final String DEFAULT_VARCHAR_LEN = "4000";
  public static final String DEFAULT_RAW_LEN = "1000";
  public static final String DEFAULT_LONG_LEN = "32767";

  protected static final String PROXYWSDL = "proxywsdl";

  protected boolean m_unwrapArray;

  protected boolean m_checkDbwsclient = false;
  protected String  m_checkDbwsclientSucceed;
  protected String  m_checkDbwsclientFail;
  protected String  m_checkDbwsclientSucceedMsg = "dbwsclient loaded in database";
  protected String  m_checkDbwsclientFailMsg = "dbwsclient not loaded in the database";
  protected String m_plsqlView = "USER_ARGUMENTS";
  protected String m_dbwsclient;

  /**
   * View caching starts in memory only, with command COMMAND_ON_DEMAND.
   */
  protected boolean m_isViewCacheInMemory = true;
  protected boolean m_isViewCacheInFile = false;
  protected boolean m_isViewCacheOffline = false;
  protected int    m_viewCacheCommand = COMMAND_ON_DEMAND;
  protected ArrayList m_viewCacheParameters;
  protected long m_viewCacheExpire = 0;

  /**
   * isViewCacheCommand compares m_viewCacheCommand against these codes for exact equality.
   */
  public static final int COMMAND_ON_DEMAND_NO = 0;
  public static final int COMMAND_ON_DEMAND  = 1;
  public static final int COMMAND_CREATE     = 2;
  public static final int COMMAND_REFRESH    = 3;
  public static final int COMMAND_PRINT      = 4;
  public static final int COMMAND_CLEAR      = 5;
  public static final int COMMAND_BUILD_INDEX = 6;

  public static final String PARAMETER_USER    = "USER";
  public static final String PARAMETER_ALL     = "ALL";

  protected String m_viewCacheDir;

  public int    getStmtCacheSize() { return m_stmtCacheSize; }
  /**
   * -1 means unset; any value of 0 or more, including 0, makes resetStmtCache true.
   */
  public boolean resetStmtCache()  { return m_stmtCacheSize > -1; }
  public static String getDir() { return m_dir; }
  public static String getSqlDir() {
    if (m_sqlDir == null) return m_dir;
    return m_sqlDir; }
  public static void setDir(String dir) { m_dir = dir; }
  public static String getD() {
    if (m_dashd == null) return getDir();
    return m_dashd;
  }
  public String getTypeMapLog()   { return m_typemaplog; }
  public boolean appendTypeMapLog()   { return m_typemaplogAppend; }
  public boolean noMain() { return m_noMain; }
  /**
   * "both" makes returnBeans and returnResultSet both true; the matching ignores case, and any
   * other text makes both false.
   */
  public boolean returnBeans() { return (m_returnCursor.equalsIgnoreCase("both") ||
                                         m_returnCursor.equalsIgnoreCase("beans")); }
  public boolean returnResultSet() { return (m_returnCursor.equalsIgnoreCase("both") ||
                                             m_returnCursor.equalsIgnoreCase("resultset")); }
  public boolean getDataSource() { return m_dataSource; }
  public boolean getDataSourceWsif() { return m_dataSourceWsif; }
  public String getDataSourceLocation()
  {
    if (m_dataSourceLocation != null)
      return m_jndiPrefix + m_dataSourceLocation;
    else
      return m_dataSourceLocation;
  }
  public String getDataSourceClass() { return m_dataSourceClass; }
  /**
   * Stateful scope also counts as class scope. An unrecognized scope text makes both
   * isConnScopeClass and isConnScopeMethod false.
   */
  public boolean isConnScopeClass() { return (isConnScopeStateful()        ||
                                              m_connScope.equalsIgnoreCase("class") ||
                                              m_connScope.equalsIgnoreCase("perclass")); }
  public boolean isConnScopeMethod() { return (m_connScope.equalsIgnoreCase("method") ||
                                               m_connScope.equalsIgnoreCase("permethod")); }
  public boolean isConnScopeStateful() { return m_connScope.equalsIgnoreCase("stateful"); }
  public String getAQConnectionLocation()
  {
    if (m_aqConnectionLocation != null)
      return m_jndiPrefix + m_aqConnectionLocation;
    else
      return m_aqConnectionLocation;
  }
  public String getAQConnectionFactoryLocation()
  {
    if (m_aqConnectionFactoryLocation != null)
      return m_jndiPrefix + m_aqConnectionFactoryLocation;
    else
      return m_aqConnectionFactoryLocation;
  }
  public String getJndiPrefix() { return m_jndiPrefix; }

  public boolean doCompile() { return (m_compile&COMPILE_TRUE)>0; }
  public boolean noCompile() { return (m_compile&COMPILE_FALSE)>0; }
  public String getCompilerExecutable() { return m_compilerExecutable; }
  public boolean noTranslate() { return (m_compile&NOTRANSLATE)>0; }
  public Vector sqljArgs() { return m_sqljArgs; }

  public boolean getGenerateBean() { return m_generateBean; }
  public boolean unwrapArray() { return m_unwrapArray; }
  public boolean checkDbwsclient() { return m_checkDbwsclient; }
  public String  checkDbwsclientSucceed() { return m_checkDbwsclientSucceed; }
  public String  checkDbwsclientFail() { return m_checkDbwsclientFail; }
  public String  checkDbwsclientSucceedMsg() { return m_checkDbwsclientSucceedMsg; }
  public String  checkDbwsclientFailMsg() { return m_checkDbwsclientFailMsg; }


  private boolean isCompatible(Options options)
  {
    boolean comp = true;

    if ((user != null && !user.equalsIgnoreCase(options.user)) ||
        !m_typemap.equalsIgnoreCase(options.m_typemap) ||
        !m_defaulttypemap.equalsIgnoreCase(options.m_defaulttypemap) ||
        (m_genPattern != null && !(m_genPattern.equals(options.m_genPattern))) ||
        (m_genPattern == null && m_genPattern != options.m_genPattern) ||
        m_mapping != options.m_mapping ||
        m_transitive != options.m_transitive ||
        m_arrayPlsqlIndexTable != options.m_arrayPlsqlIndexTable
            ) return false;

    return comp;
  }


  public boolean isViewCacheInMemory() { return m_isViewCacheInMemory; }
  public boolean isViewCacheInFile() { return m_isViewCacheInFile; }
  public boolean isViewCacheOffline() { return m_isViewCacheOffline; }
  public void setViewCacheInMemory(boolean on) { m_isViewCacheInMemory = on; }
  public void setViewCacheInFile(boolean on) { m_isViewCacheInFile = on; }
  public boolean isViewCacheCommand(int command) { return m_viewCacheCommand == command; }
  public ArrayList getViewCacheParameters() { return m_viewCacheParameters; }
  /**
   * Falls back to m_dir, then to ".", so it never returns null.
   */
  public String getViewCacheDir() {
    String viewCacheDir = m_viewCacheDir;
    if (viewCacheDir == null) viewCacheDir = m_dir;
    if (viewCacheDir == null) viewCacheDir = ".";
    return viewCacheDir;
  }
  public long getViewCacheExpire() { return m_viewCacheExpire; }

  public boolean isDefaultArgsMultiple() { return m_defaultArgs == DEFAULT_ARGS_MULTIPLE; }
  public boolean isDefaultArgsSingle() { return m_defaultArgs == DEFAULT_ARGS_SINGLE; }
  public boolean isDefaultArgsNull() { return m_defaultArgs == DEFAULT_ARGS_NULL; }
  public boolean isDefaultArgsHolder() { return m_defaultArgs == DEFAULT_ARGS_HOLDER; }
  public String getDefaultArgsHolderPrefix() { return m_defaultArgsHolderPrefix; }
  public void setPlsqlView(String view) { m_plsqlView = view; }
  public String getPlsqlView() { return m_plsqlView; }
  public String getDbwsclient() { return m_dbwsclient; }
  public boolean reportProgress() { return m_reportProgress; }

  /**
   * Single default-argument mode, with holder prefix "DFLT_", unless parsing changes them.
   */
  protected int m_defaultArgs = DEFAULT_ARGS_SINGLE;
  protected String m_defaultArgsHolderPrefix = DEFAULT_ARGS_PREFIX;
  public static final int DEFAULT_ARGS_MULTIPLE = 0;
  public static final int DEFAULT_ARGS_SINGLE = 1;
  public static final int DEFAULT_ARGS_NULL = 2;
  public static final int DEFAULT_ARGS_HOLDER = 3;

  public static final String DEFAULT_ARGS_PREFIX = "DFLT_";

  /**
   * Written in parseMap's five-part conversion form, so it can be used directly as a type-map
   * entry.
   */
  public static final String BOOLEAN_JL_BOOLEAN =
    "BOOLEAN:java.lang.Boolean:INTEGER:SYS.SQLJUTL.INT2BOOL:SYS.SQLJUTL.BOOL2INT";
  protected boolean m_requestWrapperName = false;
  protected String m_useWrapperName;
}

/*
 * Parses the publisher's command-line options into fields inherited from Options, and turns
 * compact -types and -sql lists and SQL statement arguments into declaration text. processOptions
 * is the entry point. On its first call it reads jpub.properties from the class path, then walks
 * the arguments in order, so a later setting of an option wins. It recurses for -props files and
 * style expansions, and options read there apply at the point where they were named. Error
 * messages come from a static catalog loaded by printHeading, so that call must come before any
 * option that reports an error. processStyle later replays the recorded style names against a map.
 */
package oracle.j2ee.ws.db.publish;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;

/**
 * Supplies option handling on top of the fields and helpers inherited from Options; the defaults
 * passed up are mixed case and the OBJECT_JDBC_MAP mapping.
 */
public class JavaOptions extends Options
{
  /**
   * Message catalog shared by all instances. It stays null until printHeading runs, and setCase,
   * setAccess and the other checks that report bad values dereference it, so printHeading must be
   * called first.
   */
  private static JPubMessages m_messages;
  
  private static final int MAX_PLSQL_ID_LENGTH = 32;
  
  /**
   * Clears the shared catalog so a later run starts without the previous one's messages;
   * printHeading must run again before any error path is reached.
   */
  public static void initStaticVariables()
  {
    m_messages = null;
  }

  /**
   * Uses mixed case and the OBJECT_JDBC_MAP mapping as defaults and passes the arguments up to
   * Options, whose handling of them may throw JPubException.
   */
  public JavaOptions(String[] args, AbstractMessages messages) throws JPubException
  { 
    super(args, CASE_MIXED, Publisher.OBJECT_JDBC_MAP, messages); 
  }

  /**
   * Same defaults as the argument-taking constructor, but no arguments are handed to the
   * superclass.
   */
  public JavaOptions(AbstractMessages messages)
  {
    super(CASE_MIXED, Publisher.OBJECT_JDBC_MAP, messages);
  }

  @Override
  public boolean isFatal() 
  { 
    // A bad option stops the run only when nothing to publish was named; with -types, -sql or
    // -input present, the run goes on despite the error.
    return (m_badOption && m_typesString == null && m_sqlString == null && m_inputfile == null); 
  }

  @Override
  public boolean isIntypeFatal() 
  { 
    // Any bad option is fatal here, whatever else was given.
    return (m_badOption); 
  }

  /**
   * Rewrites a compact -types or -sql list into declaration text that starts with the kind
   * keyword. Outside double quotes, ':' becomes AS, '#' becomes IMPLEMENTS, and a comma at
   * parenthesis depth zero starts a new entry. With kind "SQL", the input "A:B:C,D#I" becomes
   * "SQL A GENERATE B AS C SQL D IMPLEMENTS I". Null or empty input gives "".
   */
  @Override
  public String typeifyTypes(String types, String kind)
  {
    // For SQLSTATEMENTS_TYPE a second ':' in an entry keeps the first keyword as AS instead of
    // turning it into GENERATE.
    boolean isSqlStatementsType = kind.equals("SQLSTATEMENTS_TYPE");
    int len;
    // len is assigned inside the condition, so it is only valid past this test; null and empty
    // input both return an empty string without the kind prefix.
    if (types == null || (len = types.length()) == 0)
      return "";
    // The capacity is only a sizing hint, four times the input plus two, because each ':', '#' or
    // ',' can grow into a longer keyword; the buffer still grows if it is exceeded.
    StringBuffer s = new StringBuffer(STRING_BUFFER_MULTIPLIER*len+2);
    s.append(kind + " ");
    // quoting flips at each double quote, so separators between a pair of quotes are copied as
    // literal characters.
    boolean quoting = false;
    // position in s of the AS START keyword
    int asPos = 0;           
    // noParen counts open parentheses; a comma inside them, as in "T(a,b)", is copied instead of
    // starting a new entry.
    int noParen = 0;
    char ch;
    for (int i=0; i < len; i++)
    {
      ch = types.charAt(i);
      if (ch == ':' && !quoting)
      {
        s.append(" AS ");
        // The first ':' in an entry records where its AS starts. The length minus 3 points at the
        // 'A', because the appended " AS " ends in a space; in "SQL A AS " that is index 6.
        if (asPos <= 0)
          asPos = s.length() - "AS ".length();
        else
        {
          // A second ':' rewrites the recorded AS in place: 'A' and 'S' become 'G' and 'E', and
          // "NERATE" is inserted after them, so "SQL A AS B AS " becomes "SQL A GENERATE B AS ".
          if (!isSqlStatementsType)
          {
            s.setCharAt(asPos++, 'G');
            s.setCharAt(asPos++, 'E');
            s.insert(asPos, "NERATE");
          }
          else
          {
            s.setCharAt(asPos++, 'A');
            s.setCharAt(asPos++, 'S');
          }
        }
      }
      else if (ch == '#' && !quoting)
      {
        // A '#' as the last character adds nothing, so "D#" yields just "D".
        if (i+1 < len)
          s.append(" IMPLEMENTS ");
      }
      else if (ch == ',' && !quoting && noParen == 0)
      {
        // Resetting asPos makes the next entry's first ':' record a fresh AS position rather than
        // rewriting one from the previous entry.
        asPos = 0;
        // Later entries are introduced by the literal keyword SQL, whatever kind is. A trailing
        // comma adds nothing.
        if (i+1 < len)
        {
          s.append(" SQL ");
        }
      }
      else
      {
        // Every other character, including the quotes and parentheses themselves, is copied as it
        // is; only then is the depth or quoting state updated.
        s.append(ch);
        if (ch == '(')
          noParen++;
        if (ch == ')')
          noParen--;
        if (ch == '"')
          quoting = !quoting;
      }
    }
    return s.toString();
  }

  @Override
  public String typeifySqlStatement(String sqlStatementString)
  {
    String sqlStatement = null;
    // Splits at the first '=' only, so an '=' inside the statement text stays part of it. Without
    // any '=' the result is null.
    int equalIdx = sqlStatementString.indexOf("=");
    if (equalIdx != -1)
    {
      // For "getEmp=SELECT ename FROM emp" this gives SQLSTATEMENTS_METHOD "SELECT ename FROM emp"
      // AS getEmp followed by a space; text already wrapped in double quotes is not quoted again.
      sqlStatement = "SQLSTATEMENTS_METHOD" + 
          " " + 
          (isQuoted(sqlStatementString.substring((equalIdx + 1)))? "" : "\"") + 
          sqlStatementString.substring((equalIdx + 1)) + 
          (isQuoted(sqlStatementString.substring((equalIdx + 1)))? "" : "\"") + 
          " AS " + 
          sqlStatementString.substring(0, equalIdx) + 
          " ";
    }
    return sqlStatement;
  }

  /**
   * True only when the text starts and ends with a double quote and has at least two characters,
   * so a lone double quote counts as unquoted.
   */
  private static boolean isQuoted(String s)
  {
    if (s == null || s.length() < 2)
      return false;
    return s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"';
  }

  /**
   * Accepts same, upper, lower or mixed in any letter case; any other value is reported through
   * the catalog and m_case keeps its previous value.
   */
  void setCase(String val) 
  {
    if (val.equalsIgnoreCase("same")) m_case      = CASE_SAME;
    else if (val.equalsIgnoreCase("upper")) m_case = CASE_UPPER;
    else if (val.equalsIgnoreCase("lower")) m_case = CASE_LOWER;
    else if (val.equalsIgnoreCase("mixed")) m_case = CASE_MIXED;
    else m_amessages.printError(m_messages.badCase(val)); 
  }

  /**
   * Maps each access level to the modifier text placed before generated members. package gives an
   * empty string, and baseProtected gives "protected" with two trailing blanks, a string distinct
   * from the one protected gives.
   */
  void setAccess(String val) 
  {
    if (val.equalsIgnoreCase("public")) m_access = "public ";
    else if (val.equalsIgnoreCase("protected")) m_access = "protected ";
    else if (val.equalsIgnoreCase("package")) m_access = "";
    else if (val.equalsIgnoreCase("baseProtected")) m_access = "protected  "; /* two blanks! */
    else m_amessages.printError(m_messages.badAccess(val)); 
  }

  /**
   * Unlike the other setters, this one rejects no value: true-like words enable, "always" selects
   * ALWAYS, and everything else, including false-like and unknown text, disables.
   */
  void setGenConn(String val) 
  {
    if (isTrue(val))
      m_genConn = ENABLED;
    else if (val.equalsIgnoreCase("always"))
      m_genConn = ALWAYS;
    else
      m_genConn = DISABLED;             // to support true|false
  }

  /**
   * Several spellings collapse to one stored value: oradata and oracle.sql.oradata both give
   * "ORAData", and "101" gives "10.1". An unknown value is reported and m_compatibility keeps its
   * previous value.
   */
  void setCompatibility(String val) 
  {
    if (val.equalsIgnoreCase("both")) 
      m_compatibility = "both";
    else if (val.equalsIgnoreCase("both8i"))
      m_compatibility = "both8i";
    else if (val.equalsIgnoreCase("oradata") || val.equalsIgnoreCase("oracle.sql.oradata"))
      m_compatibility = "ORAData";
    else if (val.equalsIgnoreCase("customdatum") || val.equalsIgnoreCase("oracle.sql.customdatum"))
      m_compatibility = "CustomDatum";
    else if (val.equalsIgnoreCase("8i"))
      m_compatibility = "8i";
    else if (val.equalsIgnoreCase("9i"))
      m_compatibility = "9i";
    else if (val.equalsIgnoreCase("10.1"))
      m_compatibility = "10.1";
    else if (val.equalsIgnoreCase("101"))
      m_compatibility = "10.1";
    else if (val.equalsIgnoreCase("sqlj"))
      m_compatibility = "sqlj";
    else
      m_amessages.printError(m_messages.badCompatibility(val));
    // Copied after every call, including a rejected one, so at this point m_originalCompatibility
    // matches m_compatibility; processOptions later tests both for "10.1".
    m_originalCompatibility = m_compatibility;
  }
  
  /**
   * The true-like and false-like words are checked before force and call-super; anything else is
   * reported and the setting is kept.
   */
  void setGenerateSubclass(String val)
  {
    if (isTrue(val))
      m_generateSubclass = GENERATE_SUBCLASS_ON;
    else if (isFalse(val))
      m_generateSubclass = GENERATE_SUBCLASS_OFF;
    else if (val.equalsIgnoreCase("force"))
      m_generateSubclass = GENERATE_SUBCLASS_FORCE;
    else if (val.equalsIgnoreCase("call-super"))
      m_generateSubclass = GENERATE_SUBCLASS_CALL_SUPER;
    else
      m_amessages.printError(m_messages.badGenerateSubclass(val));
  }
  
  /**
   * Only the isTrue and isFalse spellings are accepted; the error names the whole option as
   * "-serializable=" plus the value.
   */
  void setSerializable(String val)
  {
    if (isTrue(val))
      m_serializable = true;
    else if (isFalse(val))
      m_serializable = false;
    else
      m_amessages.printError(m_messages.badOption("-serializable=" + val));
  }
  
  /**
   * Same rule as setSerializable, reported as "-tostring=" plus the value.
   */
  void setToString(String val)
  {
    if (isTrue(val))
      m_toString = true;
    else if (isFalse(val))
      m_toString = false;
    else
      m_amessages.printError(m_messages.badOption("-tostring=" + val));
  }

  /**
   * The words match in any letter case, while "0" and "-" must match exactly; a null value throws
   * NullPointerException.
   */
  private static boolean isFalse(String val)
  {
    return val.equalsIgnoreCase("false") || val.equalsIgnoreCase("f") || val.equalsIgnoreCase("no") ||
      val.equalsIgnoreCase("n") || val.equalsIgnoreCase("off") || val.equals("0") || val.equals("-");
  }

  /**
   * Mirror of isFalse for true, t, yes, y, on, "1" and "+".
   */
  private static boolean isTrue(String val)
  {
    return val.equalsIgnoreCase("true") || val.equalsIgnoreCase("t") || val.equalsIgnoreCase("yes") ||
      val.equalsIgnoreCase("y") || val.equalsIgnoreCase("on") || val.equals("1") || val.equals("+");
  }
 
  @Override
  public String[] printHeading(String[] args) throws JPubException
  {
    // Loads the catalog into the static field that the setters and processOptions need on their
    // error paths; the arguments are returned untouched.
    m_messages = (JPubMessages)Messages.getMessages();  
    return args;
  }
 
  @Override
  public void explain()
  {
    // Prints the usage text through the error channel, one entry per line, with blank lines
    // between groups; three entries are literal text rather than catalog messages.
    m_amessages.printError(JPubMessages.version());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.typeDotJava());
    m_amessages.printError(JPubMessages.refDotJava());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.invocation());
    m_amessages.printError(JPubMessages.jpubOptions());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.requiredOption());
    m_amessages.printError(JPubMessages.user());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.otherOptions());
    m_amessages.printError(JPubMessages.inputfile());
    m_amessages.printError(JPubMessages.inputfile2());
    m_amessages.printError(JPubMessages.inputfile3());
    m_amessages.printError(JPubMessages.inputfile4());
    m_amessages.printError(JPubMessages.inputfile5());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.types());
    m_amessages.printError(JPubMessages.types2());
    m_amessages.printError(JPubMessages.types3());
    m_amessages.printError(JPubMessages.types4());
    m_amessages.printError(JPubMessages.types5());
    m_amessages.printError(JPubMessages.types6());
    m_amessages.printError(JPubMessages.sqlstatement_class());
    m_amessages.printError(JPubMessages.sqlstatement_method());
    m_amessages.printError(JPubMessages.sqlstatement_return());
    m_amessages.printError(JPubMessages.querytimeout());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.mappings());
    m_amessages.printError(JPubMessages.mappings2());
    m_amessages.printError(JPubMessages.usertypes());
    m_amessages.printError(JPubMessages.numbertypes());
    m_amessages.printError(JPubMessages.lobtypes());
    m_amessages.printError(JPubMessages.builtintypes());
    m_amessages.printError(JPubMessages.addTypeMapOpaque());
    m_amessages.printError(JPubMessages.addTypeMapPLSQL());
    m_amessages.printError(JPubMessages.sqlDir());
    m_amessages.printError(JPubMessages.plsqlMap());
    m_amessages.printError(JPubMessages.plsqlFile());
    m_amessages.printError(JPubMessages.plsqlPackage());
    m_amessages.printError(JPubMessages.plsqlLoad());
    m_amessages.printError(JPubMessages.plsqlOnly());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.javaClasses());
    m_amessages.printError(JPubMessages.dbJava());
    m_amessages.printError(JPubMessages.proxyClasses());
    m_amessages.printError(JPubMessages.proxyClassesAtServer());
    m_amessages.printError(JPubMessages.proxyWsdl());
    m_amessages.printError(JPubMessages.proxyOptions());
    m_amessages.printError(JPubMessages.proxyLoadLog());
    m_amessages.printError(JPubMessages.plsqlGrant());
    m_amessages.printError(JPubMessages.sysuser());
    m_amessages.printError("");
    m_amessages.printError(JPubMessages.caise());
    m_amessages.printError(JPubMessages.dir());
    m_amessages.printError(JPubMessages.driver());
    m_amessages.printError(JPubMessages.defaultDriver());
    m_amessages.printError(JPubMessages.encoding());
    m_amessages.printError("   -gensubclass=true|force|call-super|false");
    m_amessages.printError(JPubMessages.methods());
    m_amessages.printError(JPubMessages.omitSchemaNames());
    m_amessages.printError(JPubMessages.pakkage());
    m_amessages.printError(JPubMessages.access());
    m_amessages.printError(JPubMessages.compatibility());
    m_amessages.printError(JPubMessages.context());
    m_amessages.printError("   -serializable=true|false");
    m_amessages.printError("   -tostring=true|false");
    m_amessages.printError(JPubMessages.props());
    m_amessages.printError(JPubMessages.url());
    m_amessages.printError(JPubMessages.defaultUrl());
    m_amessages.printError(JPubMessages.style());
    m_amessages.printError(JPubMessages.out());
    m_amessages.printError(JPubMessages.typemaplog());
    m_amessages.printError(JPubMessages.stmtcache());
    m_amessages.printError(JPubMessages.overwritedbtypes());
    m_amessages.printError(JPubMessages.sqlj());
    m_amessages.printError(JPubMessages.compile());
    m_amessages.printError(JPubMessages.d());
    m_amessages.printError(JPubMessages.classpath());
    m_amessages.printError(JPubMessages.compilerExecutable());
    m_amessages.printError(JPubMessages.plsqlindextable());
    m_amessages.printError(JPubMessages.nomain());
    m_amessages.printError(JPubMessages.datasource());
    m_amessages.printError(JPubMessages.jndiprefix());
    m_amessages.printError(JPubMessages.connscope());
    m_amessages.printError(JPubMessages.aqconnlocation());
    m_amessages.printError(JPubMessages.aqconnfactorylocation());
    m_amessages.printError(JPubMessages.defaultTypeLen());
    m_amessages.printError(JPubMessages.viewcache());
    m_amessages.printError(JPubMessages.plsqlview());
    m_amessages.printError(JPubMessages.dbwsclient());
    m_amessages.printError(JPubMessages.defaultclause("DFLT_"));
    m_amessages.printError(JPubMessages.status());
    m_amessages.printError("");
  }

  /**
   * Applies each argument in order, so a later setting of the same option wins. -props files,
   * -style and the proxy options recurse into processOptions with their own argument lists, and
   * the checks after the loop run at the end of every call, nested ones included.
   */
  @Override
  public void processOptions(String[] args) throws JPubException
  {
    // jpub.properties is read at most once per instance; the flag is set before the recursive call
    // so processing the file's own options does not read it again.
    if (!m_readConfig) 
    {
       m_readConfig = true;
       String config_props = "oracle/j2ee/ws/db/mesg/jpub.properties"; 
       ClassLoader loader = getClass().getClassLoader();
			// Falls back to the system class loader when this class has none.
			InputStream is = loader != null ?
				loader.getResourceAsStream(config_props) :
				ClassLoader.getSystemResourceAsStream(config_props);
       if (is != null) {
          try {
             LineNumberReader lis = new LineNumberReader(new InputStreamReader(is));
             String line = null;
             Vector lvec = new Vector(); 
             while ((line = lis.readLine()) != null) {
                  line.trim();
                  // Only lines beginning with "jpub." become options: "jpub.case=upper" becomes
                  // "-case=upper". They run before the given arguments, so the command line
                  // overrides them.
                  if (!line.equals("") && (line.startsWith("jpub.") == true)) { 
                     lvec.addElement("-" + line.substring("jpub.".length()));      
                  }
             }

             // Don't forget to close the InputStream
             lis.close();
             is.close();

             String[] props_options = new String[lvec.size()];
             for (int ii = 0; ii < lvec.size(); ii++)
                props_options[ii] = (String)lvec.elementAt(ii);
     
             // Now, process options from jpub.properties
             if (props_options.length > 0)
                processOptions(props_options);
          } catch (IOException e) {
             // A read failure is reported and processing goes on with the given arguments; a
             // missing resource gets its own message.
             m_amessages.printError("Error processing jpub.properties" +
               (e.getMessage() == null ? "" : ": " + e.getMessage()));
          }
       } else {
            m_amessages.printError("Error loading jpub.properties");
       }
    }
    boolean compileSelected = false;

    // sqlj arguments accumulate across nested calls, so the vector is created only once.
    if (m_sqljArgs == null)
      m_sqljArgs = new Vector();
    for (int i = 0; i < args.length; i++)
    {
      // Options are matched on a lowercased copy, while most values are cut from the original
      // args[i] so they keep their case; branches that cut from arg instead produce lowercased
      // values.
      String arg = args[i].toLowerCase();
      if (arg.startsWith("-user="))
        processUser(args[i].substring("-user=".length()), false);
      else if (arg.equals("-u") || arg.equals("-user"))
      {
        // Two-token forms take the next argument as the value and move i past it; when no argument
        // follows, this form drops the flag.
        if (++i < args.length)
          processUser(args[i], false);
      }
      else if (arg.startsWith("-input="))
        m_inputfile = args[i].substring("-input=".length());
      else if (arg.equals("-i") || arg.equals("-input"))
      {
        if (++i < args.length)
          m_inputfile = args[i];
      }
      else if (arg.startsWith("-types="))
      {
        // Repeated -types options join with commas, so "-types=A -types=B" gives "A,B"; an empty
        // "-types=" clears everything collected so far.
        if (arg.equals("-types="))
          m_typesString = null;
        else
          m_typesString = (m_typesString==null ? "" : m_typesString+","  ) 
          + args[i].substring("-types=".length());
      }
      else if (arg.startsWith("-sql="))
      {
        // Same accumulation and clearing rule as -types, applied to -sql.
        if (arg.equals("-sql="))
          m_sqlString = null;
        else
          m_sqlString = (m_sqlString  ==null ? "" : m_sqlString  +","  )
          + args[i].substring("-sql=".length());
      }
      else if (arg.equals("-s") || arg.equals("-sql"))
      {
        if (++i < args.length)
          m_sqlString = (m_sqlString  ==null ? "" : m_sqlString  +","  ) + args[i];
      }
      // the pattern may hold at most one ':'
      else if (arg.startsWith("-genpattern="))
      {    
          // The value is cut at the flag's length from args[i], so the pattern keeps its case.
          m_genPattern = args[i].substring("-genPattern=".length());
           // indexOf and lastIndexOf differ only when the pattern holds two or more colons.
           if (m_genPattern != null && m_genPattern.indexOf(":") != m_genPattern.lastIndexOf(":")) {
               m_amessages.printError(m_messages.badOption(arg));
               m_badOption = true;
           }
      }
      else if (arg.startsWith("-filtermodes="))
      {
        m_filtermodes = args[i].substring("-filtermodes=".length());
      }
      else if (arg.startsWith("-generatebean=")) 
      {
          String generatebean = args[i].substring("-generatebean=".length());
          // Only true or 1 turns bean generation on; any other value, yes included, turns it off.
          if(generatebean.equalsIgnoreCase("true") || generatebean.equalsIgnoreCase("1")) {
              m_generateBean = true;    
          } else {
              m_generateBean = false;
          }
      }
      else if (arg.equalsIgnoreCase("-generatebean")) 
      {
          m_generateBean = true;
      }
      else if (arg.startsWith("-filtertypes="))
      {
        m_filtertypes = args[i].substring("-filtertypes=".length());
      }
      else if (arg.startsWith("-encoding="))
        m_encoding = args[i].substring("-encoding=".length());
      else if (arg.startsWith("-compatible="))
        setCompatibility(args[i].substring("-compatible=".length()));
      else if (arg.startsWith("-genconn="))
      {
        String openconn = args[i].substring("-genconn=".length());
        setGenConn(openconn);
      }
      else if (arg.startsWith("-genconnection=")) 
      {
         String openconn = args[i].substring("-genconnection=".length());
         setGenConn(openconn);
      }
      else if (arg.startsWith("-outtypes="))
        outfname = args[i].substring("-outtypes=".length());
      else if (arg.equalsIgnoreCase("-requestwrappername"))
        m_requestWrapperName = true;
      else if (arg.toLowerCase().startsWith("-usewrappername="))
          m_useWrapperName = args[i].substring("-useWrapperName=".length());
      else if (arg.toLowerCase().equalsIgnoreCase("-usewrappername"))
          m_useWrapperName = args[++i];

      else if (arg.startsWith("-props=") ||
               ((arg.equals("-p") || arg.equals("-props")) && (i+1 < args.length)))
      {
          String props_fname = null;
          // The file name keeps its case; the two-token form is only taken when a next argument
          // exists.
          if (arg.startsWith("-props="))
              props_fname = args[i].substring("-props=".length());
          else
              props_fname = args[++i];

          File conffile = new File(props_fname);
          try {
              LineNumberReader lis = new LineNumberReader(new InputStreamReader(new FileInputStream(conffile)));
              String line = null;
              Vector lvec = new Vector(); 
              String toBeContinued = null;
              while ((line = lis.readLine()) != null) {
		   // a trailing backslash continues the option on the next line;
		   // a leading "--" (SQL comment marker) is stripped
		   boolean isContinuation = line.endsWith("\\");
		   boolean inSQLComment   = false;
		   if (isContinuation) 
		     line = line.substring(0, line.length()-1);
 		  // Trimming comes after the backslash is cut, so a line whose backslash is followed by
 		  // spaces is not a continuation.
 		  line = line.trim();
		  // A line commented out with "--" is still read, so "-- jpub.case=upper" yields
		  // "-case=upper".
		  if (line.startsWith("--")) {
		     inSQLComment = true;
	             line         = line.substring(2).trim();
	          }

 			// While a continuation is pending, each line is appended without the "jpub." test, and
 			// the option is added once a line without a trailing backslash arrives;
 			// "jpub.types=A,\" followed by "B" gives "-types=A,B".
 			if (toBeContinued != null) {
                      toBeContinued = toBeContinued + line;
                      if (!isContinuation) {
                        lvec.addElement("-" + toBeContinued.substring("jpub.".length()).trim());
                        toBeContinued = null;
                      }
                      continue; 
                   }

		    if (line.trim().startsWith("jpub."))
                    {
                              // A "jpub." line ending in a backslash opens a continuation instead
                              // of adding an option.
                              if (isContinuation)
                              { toBeContinued = line; continue; }

                              line = line.trim();
                              lvec.addElement("-" + line.substring("jpub.".length()).trim());
                     }
                  }
                  // A continuation still open at end of file is added as it stands.
                  if (toBeContinued != null) 
                     lvec.addElement("-" + toBeContinued.substring("jpub.".length()).trim());
                  // The file's options are applied where -props appeared, so arguments after it
                  // override them and arguments before it are overridden.
                  String[] props_options = new String[lvec.size()];
                  for (int ii = 0; ii < lvec.size(); ii++)
                     props_options[ii] = (String)lvec.elementAt(ii);
                  
                  // Now, process options from file 
                  processOptions(props_options);
          } catch (IOException exn) {
              // An unreadable file is reported and the remaining arguments are still processed.
              m_amessages.handleException(exn);
              m_amessages.printError(m_messages.propRead(props_fname));
          }
      }
      else if (arg.startsWith("-style=") ||
               (arg.equals("-style") && (i+1 < args.length)))
      {
        String styleName = null;
        if (arg.startsWith("-style="))
          styleName = args[i].substring("-style=".length());
        else
          styleName = args[++i];
        // The style is expanded into options at once, through processStyleOptions, and its name is
        // recorded for processStyle.
        processStyleOptions(styleName, m_amessages);
      }
      else if (arg.startsWith("-package="))
        pakkage = args[i].substring("-package=".length());
      else if (arg.startsWith("-errors="))
        errfname = args[i].substring("-errors=".length());
      else if (arg.startsWith("-case="))
        setCase(args[i].substring("-case=".length()));
      else if (arg.startsWith("-access="))
        setAccess(args[i].substring("-access=".length()));
      else if (arg.equals("-omit_schema_names") || arg.equals("-omit-schema-names"))
      {
        omitSchemaNames = true;
        m_schemaNames = SCHEMA_OMIT;
      }
      else if (arg.startsWith("-driver="))
        driver = args[i].substring("-driver=".length());
      else if (arg.startsWith("-methods="))
      {
        String methodsString = args[i].substring("-methods=".length());
        // Reset to 0 so each -methods replaces earlier ones rather than adding to them.
        m_methods = 0;
        boolean more = true;
        // Splits on commas one token at a time, and each token ORs in or clears a Publisher bit.
        // "all,retry" gives METHODS_ALL | METHODS_RETRY, and "retry,noretry" ends with the retry
        // bit cleared, since tokens apply left to right.
        while (more)
        {
          more = false;
          String methodsString1 = methodsString;
          int index = -1;
          if ((index = methodsString.indexOf(",")) > -1)
          {
            methodsString1 = methodsString.substring(0, index);
            methodsString = methodsString.substring(index+1);
            more = true;
          }
          if (methodsString1.equalsIgnoreCase("all") || isTrue(methodsString1))
            m_methods |= Publisher.METHODS_ALL;
          else if (methodsString1.equalsIgnoreCase("always"))
            m_methods |= Publisher.METHODS_ALWAYS;
          else if (methodsString1.equalsIgnoreCase("named") || methodsString1.equalsIgnoreCase("some"))
            m_methods |= Publisher.METHODS_NAMED;
          else if (methodsString1.equalsIgnoreCase("none") || isFalse(methodsString1))
            m_methods |= Publisher.METHODS_NONE;
          else if (methodsString1.equalsIgnoreCase("overload"))
            m_methods |= Publisher.METHODS_OVERLOAD;
          else if (methodsString1.equalsIgnoreCase("unique"))
            m_methods |= Publisher.METHODS_UNIQUE;
          else if (methodsString1.equalsIgnoreCase("retry"))
            m_methods |= Publisher.METHODS_RETRY;
          else if (methodsString1.equalsIgnoreCase("noretry"))
            m_methods &= ~Publisher.METHODS_RETRY;
          else if (methodsString1.equalsIgnoreCase("paramclass"))
            m_methods &= ~Publisher.METHODS_PARAM_INTERFACE;
          else if (methodsString1.equalsIgnoreCase("paraminterface"))
            m_methods |= Publisher.METHODS_PARAM_INTERFACE;
          else
            m_amessages.printError(m_messages.badMethods(methodsString1));
        }
      }
      else if (arg.startsWith("-url="))
        url = args[i].substring("-url=".length());
      else if (arg.startsWith("-mapping="))
      {
        String mappingString = args[i].substring("-mapping=".length());
        // -mapping replaces the whole of m_mapping, so a -numbertypes, -lobtypes, -builtintypes or
        // -usertypes given before it is lost; given after it, they change only their own bits.
        if (mappingString.equalsIgnoreCase("objectjdbc"))
          m_mapping = Publisher.OBJECT_JDBC_MAP;  
        else if (mappingString.equalsIgnoreCase("oracle")) 
          m_mapping = Publisher.ORACLE_MAP;      
        else if (mappingString.equalsIgnoreCase("jdbc"))
          m_mapping = Publisher.JDBC_MAP;
        else if (mappingString.equalsIgnoreCase("bigdecimal"))
          m_mapping = Publisher.BIGDECIMAL_MAP;
        else
          m_amessages.printError(m_messages.badMapping(mappingString));       
      }
      else if (arg.startsWith("-numbertypes="))
      {
        String numberString = args[i].substring("-numbertypes=".length());
        int numberTypes; 
        if (numberString.equalsIgnoreCase("objectjdbc"))
          numberTypes = Publisher.OBJECTJDBC_NUMBERTYPES;
        else if (numberString.equalsIgnoreCase("oracle")) 
          numberTypes = Publisher.ORACLE_NUMBERTYPES;      
        else if (numberString.equalsIgnoreCase("jdbc"))
          numberTypes = Publisher.JDBC_NUMBERTYPES;
        else if (numberString.equalsIgnoreCase("bigdecimal"))
          numberTypes = Publisher.BIGDECIMAL_NUMBERTYPES;
        else
        {
          m_amessages.printError(m_messages.badNumberTypes(numberString));
          // On a bad value the current bits under the mask are reused, so the combine below leaves
          // m_mapping unchanged.
          numberTypes = m_mapping & Publisher.NUMBERTYPES_MASK;
        }
        // Clears the number-types bits and ORs in the chosen ones, leaving the other fields as
        // they were.
        m_mapping = (m_mapping & ~Publisher.NUMBERTYPES_MASK) | numberTypes;       
      }
      else if (arg.startsWith("-lobtypes="))
      {
        String lobString = args[i].substring("-lobtypes=".length());
        int lobTypes; 
        if (lobString.equalsIgnoreCase("oracle")) 
          lobTypes = Publisher.ORACLE_LOBTYPES;      
        else if (lobString.equalsIgnoreCase("jdbc"))
          lobTypes = Publisher.JDBC_LOBTYPES;
        else
        {
          m_amessages.printError(m_messages.badLobTypes(lobString));
          // Same fallback as -numbertypes: a bad value keeps the current lob bits.
          lobTypes = m_mapping & Publisher.LOBTYPES_MASK;
        }
        m_mapping = (m_mapping & ~Publisher.LOBTYPES_MASK) | lobTypes;       
      }
      else if (arg.startsWith("-builtintypes="))
      {
        String builtinString = args[i].substring("-builtintypes=".length());
        int builtinTypes; 
        if (builtinString.equalsIgnoreCase("oracle")) 
          builtinTypes = Publisher.ORACLE_BUILTINTYPES;      
        else if (builtinString.equalsIgnoreCase("jdbc"))
          builtinTypes = Publisher.JDBC_BUILTINTYPES;
        else
        {
          m_amessages.printError(m_messages.badBuiltinTypes(builtinString));
          // Same fallback: a bad value keeps the current builtin bits.
          builtinTypes = m_mapping & Publisher.BUILTINTYPES_MASK;
        }
        m_mapping = (m_mapping & ~Publisher.BUILTINTYPES_MASK) | builtinTypes;       
      }
      else if (arg.startsWith("-usertypes="))
      {
        String userString = args[i].substring("-usertypes=".length());
        int userTypes; 
        if (userString.equalsIgnoreCase("oracle")) 
          userTypes = Publisher.ORACLE_USERTYPES;      
        else if (userString.equalsIgnoreCase("jdbc"))
          userTypes = Publisher.JDBC_USERTYPES;
        else
        {
          m_amessages.printError(m_messages.badUserTypes(userString));
          // Same fallback: a bad value keeps the current user-type bits.
          userTypes = m_mapping & Publisher.USERTYPES_MASK;
        }
        m_mapping = (m_mapping & ~Publisher.USERTYPES_MASK) | userTypes;       
      }
      else if (arg.startsWith("-defaulttypemap="))
      {
        String defaulttypemap = args[i].substring("-defaulttypemap=".length());
        m_defaulttypemap = defaulttypemap;
      }
      else if (arg.startsWith("-adddefaulttypemap="))
      {
        String add = args[i].substring("-adddefaulttypemap=".length());
        // Appends the trimmed value with a comma unless the default type map is empty;
        // -defaulttypemap replaces it instead.
        m_defaulttypemap = (m_defaulttypemap.equals("") ? add.trim() : m_defaulttypemap+","+add.trim());
      }
      else if (arg.startsWith("-typemap="))
      {
        String typemap = args[i].substring("-typemap=".length());
        m_typemap = typemap;
      }
      else if (arg.startsWith("-addtypemap="))
      {
        String addtypemap = args[i].substring("-addtypemap=".length());
        // Same append rule for the user type map: "-addtypemap=X" after "-typemap=A" gives "A,X".
        m_typemap = (m_typemap.equals("") ? addtypemap.trim() : m_typemap+","+addtypemap.trim());
      }
      else if (arg.startsWith("-typemaplog="))
      {
        m_typemaplog = args[i].substring("-typemaplog=".length()).trim();
        m_typemaplogAppend = false;
        // A trailing '+' asks to append to the log, so "map.log+" gives file map.log with append
        // on; without it, append is reset to false.
        if (m_typemaplog.length() > 0 && m_typemaplog.charAt(m_typemaplog.length()-1) == '+')
        {
           m_typemaplog  = m_typemaplog.substring(0, m_typemaplog.length()-1);
           m_typemaplogAppend = true;
        }
      }
      else if (arg.equalsIgnoreCase("-sqldir"))
      { m_sqlDir = args[++i];
      }
      else if (arg.startsWith("-sqldir="))
      { m_sqlDir = args[i].substring("-sqldir=".length());
      }
      else if (arg.startsWith("-plsqlfile="))
      {
        // With a comma, "w.sql,d.sql" gives wrapper w.sql and dropper d.sql. Without a dropper,
        // "_drop" goes before the first '.' of the file name: "w.sql" gives w_drop.sql, "a.b.sql"
        // gives a_drop.b.sql, "../sql/w.sql" gives ../sql/w_drop.sql and "w" gives w_drop. A
        // trailing comma counts as no dropper.
        String wrapper = args[i].substring("-plsqlfile=".length());
        String dropper = null;
        int idx = -1;
        if ((idx = wrapper.indexOf(",")) > -1)
        {
           if (idx < (wrapper.length()-1))
              dropper = wrapper.substring(idx+1);
           wrapper = wrapper.substring(0, idx);
        }
        if (dropper == null)
        {
           // The search for '.' starts where the file-name part begins, so dots in directory names
           // are skipped.
           if ((idx = wrapper.indexOf(".",
                                 wrapper.length() - new File(wrapper).getName().length())) > -1)
              dropper = wrapper.substring(0, idx) + "_drop" + wrapper.substring(idx);
           else dropper = wrapper + "_drop";
        }
        m_plsqlWrapperFile = wrapper;
        m_plsqlDropperFile = dropper;
      }
      else if (arg.startsWith("-plsqlpackage="))
      { String mappackage = args[i].substring("-plsqlpackage=".length());
        // Names longer than 30 characters keep only their first 30.
        if (mappackage.length() > PLSQL_IDENTIFIER_LENGTH)
           mappackage = mappackage.substring(0, PLSQL_IDENTIFIER_LENGTH);
        m_plsqlWrapperPackage = mappackage;
      }
      else if (arg.startsWith("-plsqlmap="))
      {
        String plsqlmap = args[i].substring("-plsqlmap=".length());
        // m stays 0 for an unrecognised value, and only a nonzero mode is stored.
        int m = 0;
        if (isTrue(plsqlmap))
          m = PLSQL_MAP_ON;
        else if (isFalse(plsqlmap))
          m = PLSQL_MAP_OFF;
        else if (plsqlmap.equalsIgnoreCase("always"))
          m = PLSQL_MAP_ALWAYS;
        else
          m_amessages.printError(m_messages.badOption(args[i]));
        if (m != 0)
          m_typemapMode = m;
      }
      else if (arg.equals("-plsqlload"))
      { m_plsqlLoad = true;
      }
      else if (arg.startsWith("-plsqlload="))
      {
        String plsqlload = args[i].substring("-plsqlload=".length());
        // true and false leave m_plsqlLoadDropFirst as it was; only dropfirst sets it, together
        // with loading.
        if ("true".equalsIgnoreCase(plsqlload))
        {
          m_plsqlLoad        = true;
        }
        else if ("false".equalsIgnoreCase(plsqlload))
        { m_plsqlLoad        = false;
        }
        else if ("dropfirst".equalsIgnoreCase(plsqlload))
        { m_plsqlLoad        = true;
          m_plsqlLoadDropFirst = true;
        }
        else
        { m_amessages.printError(m_messages.badOption(args[i]));
        }
      }
      else if (arg.equals("-plsqlonly"))
      { m_plsqlOnly = true;
      }
      else if (arg.startsWith("-plsqlonly="))
      {
        String plsqlonly = args[i].substring("-plsqlonly=".length());
        if ("true".equalsIgnoreCase(plsqlonly))
        { m_plsqlOnly = true;
        }
        else if ("false".equalsIgnoreCase(plsqlonly))
        { m_plsqlOnly = false;
        }
        else m_amessages.printError(m_messages.badOption(args[i]));
      }
      else if (arg.startsWith("-genpattern="))
        m_genPattern = args[i].substring("-genpattern=".length());
      else if (arg.startsWith("-gensubclass="))
      {
        setGenerateSubclass(args[i].substring("-gensubclass=".length()));
      }
      else if (arg.startsWith("-serializable="))
      {
        setSerializable(args[i].substring("-serializable=".length()));
      }
      else if (arg.startsWith("-tostring="))
      {
        setToString(args[i].substring("-tostring=".length()));
      }
      else if (arg.startsWith("-transitive="))
      {
        // setTransitive reports whether it accepted the value; false is reported as a bad option.
        if (!setTransitive(args[i].substring("-transitive=".length())))
          m_amessages.printError(m_messages.badOption(args[i]));
      }
      else if (arg.equalsIgnoreCase("-force-sqlj-extension-for-testing"))
        m_forceSqljExtensionForTesting = true;
      else if (arg.startsWith("-sqlstatement.class"))
        m_sqlStatementsType = args[i].substring("-sqlstatement.class=".length());
      else if (arg.startsWith("-sqlstatement.return="))
        m_returnCursor = args[i].substring("-sqlstatement.return=".length()).trim();
      else if (arg.startsWith("-returncursor="))
        m_returnCursor = args[i].substring("-returncursor=".length()).trim();
      else if (arg.equalsIgnoreCase("-returncursor"))
        m_returnCursor = args[++i];
      else if (arg.equalsIgnoreCase("-sqlstatement.return"))
        m_returnCursor = args[++i];
      else if (arg.startsWith("-sqlstatement.")) 
      {
        // The text after "-sqlstatement." and every following argument that does not begin with
        // '-' are joined with spaces: "-sqlstatement.getEmp=SELECT" "ename" "FROM" "emp" becomes
        // "getEmp=SELECT ename FROM emp", the name=statement shape that typeifySqlStatement
        // splits.
        String sqlStatementString = args[i].substring("-sqlstatement.".length());
        while (i < args.length - 1 && !args[i + 1].startsWith("-"))
        {
          // arg moves along with i; the joined text uses the original spelling from args[i].
          arg = args[++i].toLowerCase();
          sqlStatementString = sqlStatementString + " " + args[i];
        }
        if (m_sqlStatementStrings == null)
          m_sqlStatementStrings = new Vector();
        m_sqlStatementStrings.addElement(sqlStatementString);
      }
      else if (arg.startsWith("-dmlbatch=") || arg.startsWith("-dml-batch="))
      {
        // The value comes from the lowercased arg, so the names in an off-list come out lowercase:
        // "-dmlBatch=off:Emp,Dept" gives {"emp","dept"}. An off-list leaves m_dmlBatch as it was,
        // and any other value changes nothing.
        int len = arg.indexOf("=") + 1;
        String txt = arg.substring(len).trim();
        if ("false".equalsIgnoreCase(txt) || "no".equalsIgnoreCase(txt))
          m_dmlBatch = false;
        else if ("true".equalsIgnoreCase(txt) || "yes".equalsIgnoreCase(txt))
          m_dmlBatch = true;
        else if (txt.startsWith("off:") || txt.startsWith("false:") || txt.startsWith("no:"))
        {
          // comma-separated list after ':'
          String off = txt.substring(txt.indexOf(":") + 1);
          ArrayList al = new ArrayList();
          StringTokenizer stn = new StringTokenizer(off, ",");
          while (stn.hasMoreTokens())
            al.add(stn.nextToken());
          m_dmlBatchOff = (String[]) al.toArray(new String[0]);
        }
      }
      else if (arg.startsWith("-querytimeout="))
        m_queryTimeout = Integer.parseInt(arg.substring("-querytimeout=".length()).trim());
      else if (arg.startsWith("-outarguments=") || arg.startsWith("-outargs="))
          {
              // array, holder and return are matched in any case; anything else leaves m_outArgs
              // unchanged.
              String out = args[i].substring(arg.indexOf("=") +1);
              if("array".equalsIgnoreCase(out))
                  m_outArgs = OUT_ARGS_ARRAY;
              if("holder".equalsIgnoreCase(out))
                  m_outArgs = OUT_ARGS_HOLDER;
              if("return".equalsIgnoreCase(out))
                  m_outArgs = OUT_ARGS_RETURN;
          }
      else if (arg.startsWith("-j2j=")) {
            // appendValue joins repeated values with commas, and an empty "-j2j=" clears the list.
            m_j2j = appendValue("-j2j=", args[i], m_j2j);
      }
      else if (arg.startsWith("-j2jtransitive=")) 
      {
          // continue only moves to the next argument, as the other branches do by falling through.
          setJ2JTransitive(arg.substring("-j2jtransitive=".length()));
          continue;
      }
      else if (arg.startsWith("-java2java="))   {
            m_j2j = appendValue("-java2java=", args[i], m_j2j);
      }
      else if (arg.startsWith("-j2j") || arg.startsWith("-java2java")) {
          // Bare -j2j or -java2java takes the next argument as the value. This branch comes after
          // the "=" and "-j2jtransitive=" forms, so those are matched first.
          m_j2j = (m_j2j == null)? args[++i] : m_j2j +(",")+args[++i];
      }
      else if (arg.startsWith("-java="))    {
            m_javaClasses = appendValue("-java=", args[i], m_javaClasses);
      }
      else if (arg.startsWith("-dbjava="))   {
            // Each of -dbjava, -proxyclasses, -proxyclasses@server and -proxywsdl expands the
            // proxywsdl style at once and sets the flag that makes processStyle add that style to
            // its list.
            m_dbJava = appendValue("-dbjava=", args[i], m_dbJava);
            processStyleOptions ("proxywsdl", m_amessages);
            m_processProxywsdlStyle = true;
      }
      else if (arg.startsWith("-proxyclasses=")) {
            m_proxyClasses = appendValue("-proxyclasses=", args[i], m_proxyClasses);
            processStyleOptions ("proxywsdl", m_amessages);
            m_processProxywsdlStyle = true;
      }
      else if (arg.startsWith("-proxyclasses@server=")) {
            m_proxyClassesAtServer = appendValue("-proxyclasses@server=", args[i], m_proxyClassesAtServer);
            processStyleOptions ("proxywsdl", m_amessages);
            m_processProxywsdlStyle = true;
      }        
      else if (arg.startsWith("-proxyopts=")) {
            m_proxyOptions = appendValue("-proxyopts=", args[i], m_proxyOptions);
      }
      
      else if (arg.startsWith("-proxyloadlog=")) {
          m_proxyLoadLog = args[i].substring("-proxyloadlog=".length());
      }
      else if (arg.startsWith("-wsdl=")) {
            m_wsdl = appendValue("-wsdl=", args[i], m_wsdl);
      }
      else if (arg.startsWith("-wsdl2plsql=")) {
            m_wsdl = appendValue("-wsdl2plsql=", args[i], m_wsdl);
      }
      else if (arg.startsWith("-proxywsdl=")) {
            m_proxyWsdl = appendValue("-proxywsdl=", args[i], m_proxyWsdl);        
            processStyleOptions ("proxywsdl", m_amessages);
            m_processProxywsdlStyle = true;
      }
      else if (arg.startsWith("-httpproxy="))
          m_httpproxy = args[i].substring("-httpproxy=".length());
      else if (arg.equals("-load") || arg.equals("-loadfiles"))
          m_loadFiles = true;
      else if (arg.startsWith("-endpoint="))
          m_endpoint = args[i].substring("-endpoint=".length());
      else if (arg.startsWith("-plsqlgrant="))
      {
        String grant = args[i].substring("-plsqlgrant=".length());
        String revoke = null;
        int idx = -1;
        // Same naming rule as -plsqlfile, with "_revoke" inserted: "grant.sql" gives
        // grant_revoke.sql, and "g.sql,r.sql" gives r.sql.
        if ((idx = grant.indexOf(",")) > -1)
        {
           if (idx < (grant.length()-1))
              revoke = grant.substring(idx+1);
           grant = grant.substring(0, idx);
        }
        if (revoke == null)
        {
           if ((idx = grant.indexOf(".",
                                  grant.length() - new File(grant).getName().length())) > -1)
              revoke = grant.substring(0, idx) + "_revoke" + grant.substring(idx);
           else revoke = grant + "_revoke";
        }
        m_plsqlGrantFile = grant;
        m_plsqlRevokeFile = revoke;
        // Records that -plsqlgrant was given at all, separately from the two file names.
        m_plsqlGrantSpecified = true;
      }
      else if (arg.startsWith("-sysuser="))
        processUser(args[i].substring("-sysuser=".length()), true);
      else if (arg.equals("-su") || arg.equals("-sysuser"))
      {
        if (++i < args.length)
          processUser(args[i], true);
      }
      else if (arg.startsWith("-stmtcache="))
      {   
        String stmtCache = args[i].substring("-stmtcache=".length()).trim();
        // Integer.parseInt throws NumberFormatException on a non-numeric size.
        m_stmtCacheSize = Integer.parseInt(stmtCache);
      }
      else if (arg.equalsIgnoreCase("-overwritedbtypes") || 
               arg.equalsIgnoreCase("-ignoreconflicts"))
      {
          // The two-token form reads its value from the next argument. true, false and reuse map
          // to OVERWRITE, UNIQUE and REUSE, and anything else marks a bad option.
          arg = args[++i];
          if ("true".equalsIgnoreCase(arg))
          { m_overwritedbtypes = OVERWRITE; }
          else if ("false".equalsIgnoreCase(arg))
          { m_overwritedbtypes = UNIQUE;    }
          else if ("reuse".equalsIgnoreCase(arg))
          { m_overwritedbtypes = REUSE;     }
          else 
          {  
              m_amessages.printError("-overwritedbtypes only allows true, false, or reuse");
              m_badOption = true;
          }
      }
      else if (arg.startsWith("-overwritedbtypes="))
      {   
          String overwritedbtypes = args[i].substring("-overwritedbtypes=".length()).trim();
          if ("true".equalsIgnoreCase(overwritedbtypes))
          { m_overwritedbtypes = OVERWRITE; }
          else if ("false".equalsIgnoreCase(overwritedbtypes))
          { m_overwritedbtypes = UNIQUE;    }
          else if ("reuse".equalsIgnoreCase(overwritedbtypes))
          { m_overwritedbtypes = REUSE;     }
          else 
          {  m_amessages.printError("-overwritedbtypes only allows true, false, or reuse");
             m_badOption = true;
          }
      }
      else if (arg.startsWith("-noMain=") || arg.startsWith("-nomain="))
      {
          // Both spellings are eight characters long, so cutting at "-noMain=" works for either;
          // values other than true or false are ignored.
          String noMain = args[i].substring("-noMain=".length()).trim();
          if ("true".equalsIgnoreCase(noMain))
             m_noMain = true;
          if ("false".equalsIgnoreCase(noMain))
             m_noMain = false;
     }
     else if (arg.equalsIgnoreCase("-nomain"))
        m_noMain = true;
     else if (arg.startsWith("-plsqlindextable=") || arg.startsWith("-plsqlIndexTable=") )
     {
        // custom selects the non-array form and array the array form, while a number sets the
        // length and also selects array: "-plsqlindextable=32" gives length 32 with array on.
        // Anything else marks a bad option.
        String indexOption = args[i].substring("-plsqlindextable=".length());
        if (indexOption.equalsIgnoreCase("custom"))
           m_arrayPlsqlIndexTable = false;
        else if (indexOption.equalsIgnoreCase("array"))
           m_arrayPlsqlIndexTable = true;
        else 
        {
           try 
           {  m_lenPlsqlIndexTable = Integer.parseInt(indexOption);
              m_arrayPlsqlIndexTable = true;
           } 
           catch (NumberFormatException ne)
           { 
              m_amessages.printError(m_messages.badOption(args[i]));
              m_badOption = true;
           } 
        } 
     }
     else if (arg.equalsIgnoreCase("-plsqlindextable"))
     {
        // Same rules as the "=" form, with the value taken from the next argument.
        String indexOption = args[++i];
        if (indexOption.equalsIgnoreCase("custom"))
           m_arrayPlsqlIndexTable = false;
        else if (indexOption.equalsIgnoreCase("array"))
           m_arrayPlsqlIndexTable = true;
        else 
        {
           try 
           {  m_lenPlsqlIndexTable = Integer.parseInt(indexOption);
              m_arrayPlsqlIndexTable = true;
           } 
           catch (NumberFormatException ne)
           { 
              m_amessages.printError(m_messages.badOption(args[i]));
              m_badOption = true;
           } 
        } 
     }
     else if(arg.startsWith("-dataSource=") || arg.startsWith("-datasource=") ||
             arg.equalsIgnoreCase("-dataSource"))
     {
       String dataSourceOption = null;
       
       // Only the lowercase "-datasource=" spelling matches the lowercased arg; the value keeps
       // its case because it is cut from args[i].
       if(arg.equalsIgnoreCase("-dataSource"))
         dataSourceOption = args[++i];
       else
         dataSourceOption = args[i].substring("-datasource=".length()).trim();
       
       // Tokens apply left to right, so a later no or false turns the data source off again. Any
       // other token turns it on: class#Name sets the class, wsif sets the WSIF flag, and other
       // text is taken as the location, so "jdbc/ds,wsif" sets location jdbc/ds and the WSIF flag.
       StringTokenizer stn = new StringTokenizer(dataSourceOption, ",");
       while(stn.hasMoreTokens())
       {
         String token = stn.nextToken();
         if("yes".equalsIgnoreCase(token))
         {            
           m_dataSource = true;           
         }
         else if("true".equalsIgnoreCase(token))
         {
           m_dataSource = true;
         }
         else if("no".equalsIgnoreCase(token))
         {
           m_dataSource = false;           
         }
         else if("false".equalsIgnoreCase(token))
         {           
           m_dataSource = false;
         }
         else if("wsif".equalsIgnoreCase(token))
         {
           m_dataSource = true;
           m_dataSourceWsif = true;           
         }
         else if(token.startsWith("class#"))
         {
           m_dataSource = true;
           m_dataSourceClass = token.substring("class#".length());           
         }         
         else
         {
           m_dataSource = true;
           m_dataSourceLocation = token;
         }
       }
     }
     else if(arg.startsWith("-connection-scope="))
     {
       // Each spelling stores the same connection scope, trimmed.
       m_connScope = args[i].substring("-connection-scope=".length()).trim();
     }
     else if(arg.startsWith("-connScope="))
     {
       m_connScope = args[i].substring("-connScope=".length()).trim();
     }
     else if(arg.startsWith("-connscope="))
     {
       m_connScope = args[i].substring("-connscope=".length()).trim();
     }
     else if (arg.equalsIgnoreCase("-connscope") || arg.equalsIgnoreCase("-conn-scope"))
     {
       m_connScope = args[++i];
     }
     else if(arg.startsWith("-aq-conn-location=") || arg.startsWith("-aqconnlocation="))
     {
       // The value is cut from args[i] at the length of whichever spelling matched, so it keeps
       // its case.
       String location = arg.startsWith("-aq-conn-location=") ? args[i].substring("-aq-conn-location=".length()) : args[i].substring("-aqconnlocation=".length());
       m_aqConnectionLocation = location.trim();
     }     
     else if (arg.equalsIgnoreCase("-aq-conn-location") || arg.equalsIgnoreCase("-aqconnlocation"))
     {
       m_aqConnectionLocation = args[++i];
     }
     else if(arg.startsWith("-aq-conn-factory-location=") || arg.startsWith("-aqconnfactorylocation="))
     {
       String location = arg.startsWith("-aq-conn-factory-location=") ? args[i].substring("-aq-conn-factory-location=".length()) : args[i].substring("-aqconnfactorylocation=".length());
       m_aqConnectionFactoryLocation = location.trim();
     }
     else if(arg.equalsIgnoreCase("-aq-conn-factory-location") || arg.equalsIgnoreCase("-aqconnfactorylocation"))
     {
       m_aqConnectionFactoryLocation = args[++i];
     }
     else if(arg.startsWith("-jndiprefix="))
     {
       m_jndiPrefix = args[i].substring("-jndiprefix=".length()).trim();
       // no or false mean no prefix and are stored as an empty string.
       if("no".equalsIgnoreCase(m_jndiPrefix) || "false".equalsIgnoreCase(m_jndiPrefix))
         m_jndiPrefix = "";
     }
     else if(arg.equalsIgnoreCase("-jndiprefix"))
     {
       m_jndiPrefix = args[++i];
       if("no".equalsIgnoreCase(m_jndiPrefix) || "false".equalsIgnoreCase(m_jndiPrefix))
         m_jndiPrefix = "";
     }
     else if(arg.startsWith("-defaulttypelen="))
     {
       setDefaultTypeLen(args[i].substring("-defaulttypelen=".length()).trim()); 
     }
     else if(arg.equalsIgnoreCase("-defaulttypelen"))
     {
       setDefaultTypeLen(args[++i]);
     }
     else if(arg.startsWith("-plsqlview="))
     {
       // The "=" form accepts all, user, allindex and userindex, or the full view names; any other
       // value leaves m_plsqlView unchanged.
       String plsqlView = args[i].substring("-plsqlview=".length()).trim();
       if(plsqlView.equalsIgnoreCase("all") || plsqlView.equalsIgnoreCase("ALL_ARGUMENTS"))
         m_plsqlView = "ALL_ARGUMENTS";
       else if(plsqlView.equalsIgnoreCase("user") || plsqlView.equalsIgnoreCase("USER_ARGUMENTS"))
         m_plsqlView = "USER_ARGUMENTS";
       else if(plsqlView.equalsIgnoreCase("allindex") || plsqlView.equalsIgnoreCase("ALL_ARGUMENTS_INDEXED"))
         m_plsqlView = "ALL_ARGUMENTS_INDEXED";
       else if(plsqlView.equalsIgnoreCase("userindex") || plsqlView.equalsIgnoreCase("USER_ARGUMENTS_INDEXED"))
         m_plsqlView = "USER_ARGUMENTS_INDEXED";
     }
     else if(arg.equalsIgnoreCase("-plsqlview"))
     {
        // The two-token form accepts all, user and index, which selects USER_ARGUMENTS_INDEXED;
        // this form has no ALL_ARGUMENTS_INDEXED choice.
        String plsqlView = args[++i];
       if(plsqlView.equalsIgnoreCase("all") || plsqlView.equalsIgnoreCase("ALL_ARGUMENTS"))
         m_plsqlView = "ALL_ARGUMENTS";
       else if(plsqlView.equalsIgnoreCase("user") || plsqlView.equalsIgnoreCase("USER_ARGUMENTS"))
         m_plsqlView = "USER_ARGUMENTS";
       else if(plsqlView.equalsIgnoreCase("index") || plsqlView.equalsIgnoreCase("USER_ARGUMENTS_INDEXED"))
         m_plsqlView = "USER_ARGUMENTS_INDEXED";
     }
     else if(arg.startsWith("-viewcache=") || arg.equalsIgnoreCase("-viewcache"))
     {              
       String viewCache = null;
       if(arg.startsWith("-viewcache="))
         viewCache = args[i].substring("-viewcache=".length()).trim();
       else
         viewCache = args[++i];
       
       // true, memory, file and every command other than ondemand turn on the in-memory cache, and
       // file and those commands also turn on the file cache; ondemand sets only the command.
       // Commands match by prefix, so a ':' suffix can follow them.
       if("true".equalsIgnoreCase(viewCache))
         m_isViewCacheInMemory = true;
       else if("false".equalsIgnoreCase(viewCache))
         m_isViewCacheInMemory = false;
       else if("off".equalsIgnoreCase(viewCache))
         m_isViewCacheInMemory = false;
       else if("disable".equalsIgnoreCase(viewCache))
         m_isViewCacheInMemory = false;
       else if("memory".equalsIgnoreCase(viewCache))
         m_isViewCacheInMemory = true;
       else if("file".equalsIgnoreCase(viewCache))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
       }
       else if(viewCache.startsWith("ondemand"))
       {
         m_viewCacheCommand = COMMAND_ON_DEMAND;
       }
       else if(viewCache.startsWith("create"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_viewCacheCommand = COMMAND_CREATE;        
       }      
       else if(viewCache.startsWith("print"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_viewCacheCommand = COMMAND_PRINT;        
       }
       else if(viewCache.startsWith("refresh"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_viewCacheCommand = COMMAND_REFRESH;        
       }
       else if(viewCache.startsWith("clear"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_viewCacheCommand = COMMAND_CLEAR;        
       }             
       else if(viewCache.startsWith("buildindex"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_viewCacheCommand = COMMAND_BUILD_INDEX;        
       }             
       else if(viewCache.startsWith("offline"))
       {
         m_isViewCacheInMemory = true;
         m_isViewCacheInFile = true;        
         m_isViewCacheOffline = true;             
       }             
       
       // The text after the first ':' becomes parameters: "create:SCOTT,HR" gives COMMAND_CREATE
       // with parameters SCOTT and HR.
       int idx = viewCache.indexOf(":");
       if(idx > -1)
       {
         viewCache = viewCache.substring(idx +1);
         // "ondemand:no" or "ondemand:false" switches to COMMAND_ON_DEMAND_NO and skips collecting
         // parameters.
         if(m_viewCacheCommand == COMMAND_ON_DEMAND &&
            ("no".equalsIgnoreCase(viewCache) || "false".equalsIgnoreCase(viewCache)))
         {
           m_viewCacheCommand = COMMAND_ON_DEMAND_NO;
           continue;
         }
         
         // A new list replaces any parameters from an earlier -viewcache.
         m_viewCacheParameters = new ArrayList();
         StringTokenizer stn = new StringTokenizer(viewCache, ",");
         while(stn.hasMoreTokens())
         {
           m_viewCacheParameters.add(stn.nextToken());
         }
       }      
     }
     else if(arg.startsWith("-viewcachedir=") || arg.equalsIgnoreCase("-viewcachedir"))
     {
       // Both forms keep the directory's case; the "=" form also trims it.
       if(arg.startsWith("-viewcachedir="))
       {
         m_viewCacheDir = args[i].substring("-viewcachedir=".length()).trim();
       }
       else
       {
         m_viewCacheDir = args[++i];
       }
     }
     else if(arg.startsWith("-viewcacheexpire=") || arg.equalsIgnoreCase("-viewcacheexpire"))
     {      
       String viewCacheExpire;
       if(arg.startsWith("-viewcacheexpire="))
       {
         viewCacheExpire = args[i].substring("-viewcacheexpire=".length()).trim();
       }
       else
       {
         viewCacheExpire = args[++i];
       }
       
       // A trailing letter is the unit, and the digits before it are parsed as a long. The value
       // keeps its case, so 'm' means minutes and 'M' months; s, h, d and y are read in either
       // case. For example, "2h" gives 2*1000*60*60 = 7,200,000 ms and "5m" gives 300,000 ms.
       if(Character.isLetter(viewCacheExpire.charAt(viewCacheExpire.length() -1)))
       {
         // An empty value makes charAt throw. Digits with no unit letter are not parsed, so
         // m_viewCacheExpire keeps its earlier value, and a letter that is not a unit leaves the
         // plain number: "5x" stores 5.
         m_viewCacheExpire = Long.parseLong(viewCacheExpire.substring(0, viewCacheExpire.length() -1));//the expire value
       }
       
       if(viewCacheExpire.endsWith("s") || viewCacheExpire.endsWith("S"))
       {
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * m_viewCacheExpire;
       }
       else if(viewCacheExpire.endsWith("m"))
       {
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * m_viewCacheExpire;
       }
       else if(viewCacheExpire.endsWith("h") || viewCacheExpire.endsWith("H"))
       {
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * m_viewCacheExpire;
       }
       else if(viewCacheExpire.endsWith("D") || viewCacheExpire.endsWith("d"))
       {
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY * m_viewCacheExpire;
       }
       else if(viewCacheExpire.endsWith("M"))
       {
         // A month counts as 30 days, so "1M" gives 1000*60*60*24*30 = 2,592,000,000 ms.
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY * DAYS_PER_MONTH * m_viewCacheExpire;
       }
       else if(viewCacheExpire.endsWith("Y") || viewCacheExpire.endsWith("y"))
       {
         // A year is 12 such months, or 360 days: "1y" gives 31,104,000,000 ms. The constants are
         // long, so the product is computed in long arithmetic and fits.
         m_viewCacheExpire = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY * DAYS_PER_MONTH * MONTHS_PER_YEAR * m_viewCacheExpire;
       }
     }
     else if(arg.equalsIgnoreCase("-unwraparray"))
         m_unwrapArray = true;
     else if(arg.startsWith("-unwraparray="))
         m_unwrapArray = "true".equalsIgnoreCase(arg.substring("-unwrapArray=".length()));
     else if(arg.equalsIgnoreCase("-dbwsclient"))
         m_dbwsclient = args[++i];
     else if(arg.startsWith("-dbwsclient="))
         m_dbwsclient = args[i].substring("-dbwsclient=".length());
     else if(arg.equalsIgnoreCase("-checkdbwsclient"))
         m_checkDbwsclient = true;
     else if(arg.startsWith("-checkdbwsclient="))
     {
         // With a value, the success and failure settings split at the first comma, so "ok,fail"
         // gives ok and fail; without a comma only the success setting is set. Both come from the
         // lowercased arg.
         m_checkDbwsclient = true;
         String suc =  arg.substring("-checkdbwsclient=".length());
         if(suc.indexOf(",") > -1)
         {
             m_checkDbwsclientSucceed = suc.substring(0, suc.indexOf(","));
             m_checkDbwsclientFail = suc.substring(suc.indexOf(",")+1);
         } 
         else
             m_checkDbwsclientSucceed = suc;
     }     
     else if(arg.startsWith("-defaultargs="))
     {
         // "holder:p" selects holder mode with prefix "P", since the prefix is uppercased; without
         // a ':' the prefix keeps its earlier value. An unknown value marks a bad option without
         // printing a message.
         String defaultArgs = arg.substring(arg.indexOf("=")+1);
         if(defaultArgs.startsWith("holder")) {
             int idx = defaultArgs.indexOf(":");
             if(idx > -1)
                 m_defaultArgsHolderPrefix = defaultArgs.substring(idx + 1).toUpperCase();
             m_defaultArgs = DEFAULT_ARGS_HOLDER;
         }
         else if("single".equalsIgnoreCase(defaultArgs))
             m_defaultArgs = DEFAULT_ARGS_SINGLE;
         else if("multiple".equalsIgnoreCase(defaultArgs))
             m_defaultArgs = DEFAULT_ARGS_MULTIPLE;
         else if("null".equalsIgnoreCase(defaultArgs))
             m_defaultArgs = DEFAULT_ARGS_NULL;
         else 
             m_badOption = true;
     }
     else if(arg.equalsIgnoreCase("-status"))
         m_reportProgress = true;
     else if (arg.startsWith("-compile="))
     {
        compileSelected = true;
        String compile = args[i].substring("-compile=".length());
        // Any value other than true, false or notranslate leaves m_compile unchanged.
        if ("true".equalsIgnoreCase(compile))
           m_compile = COMPILE_TRUE;
        else if ("false".equalsIgnoreCase(compile))
           m_compile = COMPILE_FALSE;
	else if ("notranslate".equalsIgnoreCase(compile))
           m_compile = NOTRANSLATE;
      }
      else if (arg.startsWith("-dir="))
      {
        // The -dir and -d settings are kept here and also forwarded to sqlj in m_sqljArgs.
        m_dir = args[i].substring("-dir=".length());
        m_sqljArgs.addElement(args[i]);
      }
      else if (arg.equals("-dir"))
      {
        // join the flag and the following value with "="
        m_sqljArgs.addElement(args[i++] + "=" + args[i]);
        // The line above relies on left-to-right evaluation: args[i++] reads the flag and the
        // second args[i] the value, so "-dir out" becomes "-dir=out" and m_dir is "out".
        m_dir = args[i];
      }
      else if (arg.startsWith("-d="))
      {
        m_sqljArgs.addElement(args[i]);
        m_dashd = args[i].substring("-d=".length());
      }
      else if (arg.equals("-d"))
      {
        // join the flag and the following value with "="
        m_sqljArgs.addElement(args[i++] + "=" + args[i]);
        // Same evaluation order as -dir: "-d classes" is forwarded as "-d=classes" and m_dashd
        // becomes "classes".
        m_dashd = args[i];
      }
      else if (args[i].startsWith("-C-classpath="))
        m_sqljArgs.addElement(args[i]);
      else if (args[i].equals("-C-classpath"))
      {
        // join the flag and the following value with "="
        m_sqljArgs.addElement(args[i++] + "=" + args[i]);
      }
      else if (arg.startsWith("-classpath="))
        m_sqljArgs.addElement("-C" + args[i]);
      else if (arg.equals("-classpath"))
      {
        // join the flag and the following value with "="
        m_sqljArgs.addElement("-C" + args[i++] + "=" + args[i]);
      }
      else if (arg.startsWith("-compiler-executable="))
      {
        m_sqljArgs.addElement(args[i]);
        m_compilerExecutable = args[i].substring("-compiler-executable=".length()).trim();
      }
      else if (arg.equals("-compiler-executable"))
      {
        // join the flag and the following value with "="
        m_sqljArgs.addElement(args[i++] + "=" + args[i]);
        // The forwarded form joins flag and value as "-compiler-executable=path", and the path is
        // also kept here.
        m_compilerExecutable = args[i];
      }
      else if (arg.equals("-deprecation"))
        m_sqljArgs.addElement("-deprecation");
      else if (arg.startsWith("-sqlj"))
        for (; i < args.length; i++)
           // Force process next arguments because they are intended for sqlj 
           m_sqljArgs.addElement(args[i]);
      else if (arg.endsWith(".java") || arg.endsWith(".sqlj"))
        m_sqljArgs.addElement(args[i]);
      else if (arg.equals("-version")) 
        m_amessages.printError(JPubMessages.version());
      else if (arg.equals("-help"))
      {
        // -help prints the usage text and processing continues with the next argument.
        explain();
      }
      else {
         // An unrecognised argument prints the full usage, then the error, and marks the options
         // bad; the loop still goes on to the next argument.
         explain(); m_amessages.printError(m_messages.badOption(args[i])); m_badOption = true; 
      }
    }
    // These checks run at the end of every processOptions call, including the nested ones for
    // jpub.properties, -props files and styles. A connection scope that isConnScopeMethod()
    // reports, given without a data source, is a bad option.
    if(isConnScopeMethod() && !m_dataSource)
    {
      m_amessages.printError(m_messages.noDatasourceScopeMethod());
      m_badOption = true;
    }
    if (m_dbJava != null)
    {
      // With 10.1 compatibility, current or as last set by setCompatibility, the -dbjava classes
      // are published as Java classes. Otherwise they become server-side proxy classes with no
      // main method, and genjavaclient is appended to the proxy options.
      if("10.1".equals(m_compatibility) || "10.1".equals(m_originalCompatibility)) {
          m_javaClasses = m_dbJava;
          m_proxyClassesAtServer = null;
      } else {
          m_noMain = true;
          m_javaClasses = null;
          m_proxyClassesAtServer = m_dbJava;
          m_proxyOptions = appendValue("-proxyopts=", "-proxyopts=genjavaclient", m_proxyOptions);
      }
    }
    
    //unset the datasource related variables if dataSource is not set.
    if(!m_dataSource)
    {
      m_dataSourceLocation = null;
      m_dataSourceWsif = false;
    }
    
    if (isDefaultArgsNull()) {
    	// With -defaultargs=null, a BOOLEAN entry is appended to the type map, and if bit 1 of
    	// m_mapping is set it is swapped for bit 2 and a notice is printed.
    	String addtypemap = "BOOLEAN:java.lang.Boolean:INTEGER:SYS.SQLJUTL.INT2BOOL:SYS.SQLJUTL.BOOL2INT";
  	  m_typemap = (m_typemap.equals("") ? addtypemap.trim() : m_typemap+","+addtypemap.trim());
  	  if ((m_mapping & 1) > 0) {
  	    m_mapping = (m_mapping & ~1) | 2;
  	    m_amessages.printError(m_messages.overwriteNumbertypesJdbc());
  	  }
    } else if (isDefaultArgsHolder()) {
  	  // Holder mode turns off the array form of index tables and says so.
  	  m_arrayPlsqlIndexTable = false;
  	  m_amessages.printError("Ignore -plsqlindextable=array due to -defaultargs=holder");
    }
  }

  /**
   * Cuts the flag off and joins the value to the old setting with a comma: appendValue("-java=",
   * "-java=a.B", "x.Y") gives "x.Y,a.B". With no old setting the value alone is returned, and an
   * empty value returns null, which clears the setting.
   */
  private String appendValue(String flagName, String given, String oldSetting) {
      String val = given.substring(flagName.length());
      String result;
      if(val.equals("")) result = null;
      else if (oldSetting == null) result = val;
      else result = oldSetting + ("," +val );
      return result;
  }

  /**
   * Per-instance guard so jpub.properties is read only on the first processOptions call.
   */
  private boolean m_readConfig = false; 
  
  /**
   * Records the style name, then applies the option list StyleMapFactory builds for it through
   * processOptions, so a style's options override earlier arguments and are overridden by later
   * ones.
   */
  private void processStyleOptions(String styleName,
                                   AbstractMessages amessages) throws JPubException
  {
    // processOptions may call back into processStyleOptions()
    m_styleNames.add(styleName); 
    Vector lvec = StyleMapFactory.processStyleOptions(styleName, this, amessages);
    String[] props_options = new String[lvec.size()];
    for (int ii = 0; ii < lvec.size(); ii++)
    {
      props_options[ii] = (String)lvec.elementAt(ii);
    }
    processOptions(props_options);
  }

  /**
   * proxywsdl is added once, and the flag is cleared so later calls do not add it again. Styles
   * are applied in the order they were recorded, after the entries read for the previous type are
   * dropped.
   */
  @Override
  public void processStyle(Map map) throws JPubException 
  {
    if (m_processProxywsdlStyle)
    {
      m_styleNames.add("proxywsdl"); 
      m_processProxywsdlStyle = false;      
    }
    StyleMapFactory.clearEntries();
    for (int i = 0; i < m_styleNames.size(); i++)
    {
      StyleMapFactory.processStyle((String)m_styleNames.get(i), this, map, m_amessages);
    }
  }
  
  /**
   * Factor for typeifyTypes' starting buffer size, which is this times the input length plus two.
   */
  private static final int STRING_BUFFER_MULTIPLIER          =  4;
  /** PLSQL_IDENTIFIER_LENGTH limit is 30 character */
  private static final int PLSQL_IDENTIFIER_LENGTH           =  30; 
  /** unit factors for calculating the view cache expiry */
  private static final long MILLISECONDS_PER_SECOND = 1000;
  
  private static final long SECONDS_PER_MINUTE = 60;
  
  private static final long MINUTES_PER_HOUR = 60;
  
  private static final long HOURS_PER_DAY = 24;
  
  private static final long DAYS_PER_MONTH = 30;//all months in 30 days 
  
  private static final long MONTHS_PER_YEAR = 12;
}

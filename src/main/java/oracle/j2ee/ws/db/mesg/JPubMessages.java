/*
 * Builds the user-facing text for the JPub tool: error and warning strings, command-line help
 * lines, and progress notifications. Most methods pack their arguments into an Object array and
 * pass it with a fixed key to one of the private msg overloads. Those overloads look the key up in
 * a lazily loaded, statically cached ResourceBundle and fill its pattern with MessageFormat.
 * printError and handleException pass problems on to an AbstractMessages sink chosen at
 * construction. The ProgressMaker methods at the end keep a Progress tracker and push a snapshot
 * of it to every registered ProgressObserver on each update.
 */
package oracle.j2ee.ws.db.mesg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.annotation.logging.MessageInfo;
import oracle.annotation.logging.Severity;
import oracle.j2ee.ws.db.JpubErrorLog;

public class JPubMessages extends Messages implements
    ProgressMaker,
    JPubMessagesTextID
{
  /**
   * Passes null so that the other constructor picks the default sink from JpubErrorLog.
   */
  public JPubMessages() {
    this(null);
  }

  /**
   * Sink that receives every error string and exception passed to printError and handleException.
   * The constructor body runs after this initializer, so the constructor's assignment is what
   * remains.
   */
  AbstractMessages amessages = null;

  public JPubMessages( AbstractMessages amsgs ) {
    super("J2T-");
    // A null argument falls back to the shared default sink, so callers may leave the sink
    // unspecified.
    amessages = (amsgs==null ? JpubErrorLog.getDefaultAbstractMessages() : amsgs);
  }

  /**
   * Shared by all instances and all static message methods. It is filled on the first successful
   * msg lookup and then reused for the rest of the JVM's life.
   */
  private static ResourceBundle bundle = null;
  /**
   * Never throws. A bundle that cannot load and a key that cannot be resolved each come back as
   * readable text instead of an exception. Because the bundle is cached once, a later call with a
   * different res still reads from whichever bundle loaded first; res then only appears in the
   * error wording.
   */
  protected static String msg(String res, String key, Object[] args) {
    // A failed load leaves bundle null, so every later call retries getBundle and returns the "is
    // missing" text again until a load succeeds.
    if (bundle == null) {
      try {
       bundle = ResourceBundle.getBundle(res);
      } catch (Exception e) {
        return "Error: file '"+res+"' is missing";
      }
    }
    try {
      // For example, with a pattern "Cannot find {0}" and args {"FOO"}, this returns "Cannot find
      // FOO". If args is empty, MessageFormat leaves "{0}" in the text as it is.
      String pattern = bundle.getString(key);
      return MessageFormat.format(pattern, args);
    } catch (Exception e) {
      return "Message ["+key+"] not found in file '"+res+"'"; // throws MissingResourceException
    }
  }

  /**
   * Base name that ResourceBundle resolves against the classpath for the default locale. Every
   * lookup in this class goes through this name.
   */
  private static final String FILE_NAME = 
    "oracle.j2ee.ws.db.mesg.JPubMessagesText";

  /**
   * Keys that begin with "m" come back as bare bundle text. Any other key gets the inherited
   * m_errorPrefix, the key and a comma in front. For example, "m1160" yields just the pattern
   * text, while a key "X1" yields m_errorPrefix + "X1, " + text. Keys with a letter suffix such as
   * "m1159a" still begin with "m" and so take the bare branch.
   */
  private static String msg(String key, Object[] args) {
    if (key.startsWith("m")) { // informational messages carry no error prefix
      return msg(FILE_NAME, key, args);
    }
    return m_errorPrefix + key + ", " + msg(FILE_NAME, key, args);
  }

  /**
   * Puts the key and the level name in front of the text. For Level.SEVERE and key "OWS-35107" the
   * result reads "OWS-35107 SEVERE: " followed by the filled pattern, or by the failure text from
   * the three-argument msg.
   */
  private static String msg(Level lvl, String key, Object[] args) {
    return key + " " + lvl.toString() + ": " + msg(FILE_NAME, key, args);
  }

  @Override
  public void printError( String err ) {
    // The system property is read on every call, so internal debugging can be switched on while
    // the program runs without rebuilding this object.
    boolean   debug = "true".equals(System.getProperty("jpub.debug.internal"));
    if( debug ) 
      (new Exception(err)).printStackTrace();
    // Delegation happens whether or not debugging is on. The debug trace is only extra output on
    // standard error.
    amessages.printError(err);
  }

  @Override
  public void handleException( Exception ex ) {
    // Same runtime switch as in printError. Here the caught exception's own trace is printed
    // before the sink handles it.
    boolean debug = "true".equals(System.getProperty("jpub.debug.internal"));
    if( debug )
      ex.printStackTrace();
    amessages.handleException(ex);
  }

  //--- Messages Methods

  // methodNotGenerated:
  @MessageInfo(
    id = "OWS-35105",
    severity = Severity.SEVERE,
    cause = "A method cannot be generated due to an unsupported SQL type",
    action = "rewrite the SQL or PL/SQL entity in question to use supported type, or manually modify generated code"
  )
  public String methodNotGenerated( String methodName ) {
    Object[] args = new Object[] {methodName};
  // Uses the level-tagged lookup, so the result starts with "OWS-35105 SEVERE: ", unlike the bare
  // help-text methods.
  String res = msg(Level.SEVERE,"OWS-35105", args);
  // Spots the two failure strings the three-argument msg can return. Because the level-tagged text
  // always starts with the key, a match lands after index 0, so "> 0" is enough. In that case a
  // built-in English sentence is returned so the method name still reaches the user. No other
  // method here has such a fallback.
  if (res.indexOf(": Error: file '") > 0 || res.indexOf(": Message [OWS-35105] not found") > 0)
    res = "WARNING: method \""+methodName+"\" was not generated because it uses a type that is not currently supported";
  return res; 
  }
    
  // badMethods()
  @MessageInfo(
    id = "OWS-35107",
    severity = Severity.SEVERE,
    cause = "JPub does not support a type that you used as a PL/SQL subprogram argument or function result.  JPub is unable to generate a Java method invoking the PL/SQL subprogram",
    action = "You will not be able to invoke the PL/SQL subprogram from your Java program"
  )
  public String badMethods( String methods ) {
    Object[] args = new Object[] {methods};
    // Each annotated method passes the same id as its @MessageInfo annotation as the bundle key.
    // The annotation and the looked-up key must therefore be changed together, or the lookup will
    // report the key as not found.
    return msg(Level.SEVERE,"OWS-35107", args);
  }
  
  // badCase()
  @MessageInfo(
    id = "OWS-35108",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -case option",
    action = "Specify -case to be one of: mixed, lower, or upper, or same"
  )
  public String badCase( String kase ) {
    Object[] args = new Object[] {kase};
    return msg(Level.SEVERE,"OWS-35108", args);
  }

  // badImplements()
  @MessageInfo(
    id = "OWS-35109",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -implements option",
    action = "Specify -implements to be one of: customdatum or sqldata"
  )
  public String badImplements( String implementedInterface ) {
    Object[] args = new Object[] {implementedInterface};
    return msg(Level.SEVERE,"OWS-35109", args);
  }

  // badMapping()
  @MessageInfo(
    id = "OWS-35110",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -mapping option",
    action = "Specify -mapping to be one of: objectjdbc, jdbc, or oracle"
  )
  public String badMapping( String mapping ) {
    Object[] args = new Object[] {mapping};
    return msg(Level.SEVERE,"OWS-35110", args);
  }
  
  // badNumberTypes()
  @MessageInfo(
    id = "OWS-35112",
    severity = Severity.SEVERE,
    cause = " An illegal value was specified for the -numbertypes option",
    action = " Specify -numbertypes to be one of: objectjdbc, jdbc, oracle, or bigdecimal"
  )
  public String badNumberTypes( String numberTypes ) {
    Object[] args = new Object[] {numberTypes};
    return msg(Level.SEVERE,"OWS-35112", args);
  }
  
  // badLobTypes()
  @MessageInfo(
    id = "OWS-35113",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -lobtypes option",
    action = "Specify -lobtypes to be either oracle or jdbc"
  )
  public String badLobTypes( String lobTypes ) {
    Object[] args = new Object[] {lobTypes};
    return msg(Level.SEVERE,"OWS-35113", args);
  }
  
  // badBuiltinTypes()
  @MessageInfo(
    id = "OWS-35114",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -builtintypes option",
    action = "Specify -builtintypes to be either jdbc or oracle"
  )
  public String badBuiltinTypes( String builtinTypes ) {
    Object[] args = new Object[] {builtinTypes};
    return msg(Level.SEVERE,"OWS-35114", args);
  }
  
  // methodsFalse()
  @MessageInfo(
    id = "OWS-35117",
    severity = Severity.SEVERE,
    cause = " You did not specify -methods=true on the command line or in a properties file, so no methods were generated.  Packages only contain methods, so they were not generated",    
    action = "Specify -methods=true"
  )
  public String methodsFalse( String packageName ) {
    Object[] args = new Object[] {packageName};
    return msg(Level.SEVERE,"OWS-35117", args);
  }
  
  // badUserTypes()
  @MessageInfo(
    id = "OWS-35119",
    severity = Severity.SEVERE,
    cause = "An illegal value was specified for the -usertypes option",
    action = "Specify -usertypes to be either oracle or jdbc"
  )
  public String badUserTypes( String userTypes ) {
    Object[] args = new Object[] {userTypes};
    return msg(Level.SEVERE,"OWS-35119", args);
  }
  
  // propRead()
  @MessageInfo(
    id = "OWS-35121",
    severity = Severity.SEVERE,
    cause = "An error occurred reading the properties file",
    action = "Make sure that the properties file exists, and that you can read it"
  )
  public String propRead( String pfn ) {
    Object[] args = new Object[] {pfn};
    return msg(Level.SEVERE,"OWS-35121", args);
  }
  
  // nonPortableSQLDataNotUsed()
  @MessageInfo(
    id = "OWS-35122",
    severity = Severity.SEVERE,
    cause = "You specified -usertypes=jdbc, which causes JPublisher to generate classes that implement the portable JDBC 2.0 SQLData interface instead of the Oracle oracle.sql.CustomDatum interface. You also specified one or more of the following options, which cause JPublisher to generate Oracle-specific object attribute types: -numbertypes=oracle, -builtintypes=oracle, or -lobtypes=oracle. Your SQLData classes may not be portable to non-Oracle environments because they may contain Oracle-specific types",
    action = "If you want your SQLData classes is to be portable to non-Oracle environments, do not request Oracle numeric, lob, or other built-in types"
  )
  public String nonPortableSQLDataNotUsed() {
    Object[] args = new Object[] {};
    // No arguments are supplied, so any placeholder in this bundle pattern would appear literally
    // as "{0}" in the output.
    return msg(Level.SEVERE,"OWS-35122", args);
  }
  
  // methodIndexMismatch()
  @MessageInfo(
    id = "OWS-35126",
    severity = Severity.SEVERE,
    cause = "An internal error occurred",
    action = "Contact ORACLE customer support"
  )
  public String methodIndexMismatch( String typename, int actual, int found ) {
    // The ints are boxed because MessageFormat needs objects. Number arguments in a plain
    // placeholder are formatted with the locale's number format instead of being inserted as raw
    // digits.
    Object[] args = new Object[] {typename, new Integer(actual), new Integer(found)};
    return msg(Level.SEVERE,"OWS-35126", args);
  }
  
  // badArrayEltType()
  @MessageInfo(
    id = "OWS-35130",
    severity = Severity.SEVERE,
    cause = "Internal error. All possible array element types should be supported",
    action = "Contact ORACLE customer support"
  )
  public String badArrayEltType( String arrayEltType ) {
    Object[] args = new Object[] {arrayEltType};
    return msg(Level.SEVERE,"OWS-35130", args);
  }
  
   // regErr()
  @Override
  @MessageInfo(
    id = "OWS-35131",
    severity = Severity.SEVERE,
    cause = "An error was encountered while registering the connection. The specific error follows the \"SQLException:\" message",
    action = "Examine the error message and determine its cause"
  )
  public String regErr( String mess, String driver ) {
    Object[] args = new Object[] {mess, driver};
    // The array position sets the placeholder index: mess fills {0} and driver fills {1}. Swapping
    // them would swap the text in the message.
    return msg(Level.SEVERE,"OWS-35131", args);
  }
  
  // cannotReg()
  @Override
  @MessageInfo(
    id = "OWS-35132",
    severity = Severity.SEVERE,
    cause = "An error occurred while registering the connection with the driver",
    action = "Check that the driver name is correct"
  )
  public String cannotReg( String driver ) {
    Object[] args = new Object[] {driver};
    return msg(Level.SEVERE,"OWS-35132", args);
  }
  
  @MessageInfo(
    id = "OWS-35150",
    severity = Severity.SEVERE,
    cause = "Specified value is not valid for -compatible ",
    action = "Specify ORAData or CustomDatum"
  )
  public String badCompatibility( String compat ) {
    Object[] args = new Object[] {compat};
    return msg(Level.SEVERE,"OWS-35150", args);
  }
  
  @MessageInfo(
    id = "OWS-35151",
    severity = Severity.SEVERE,
    cause = "An incorrect setting -access is provided",
    action = "Check that -access setting"
  )
  public String badAccess( String access ) {
    Object[] args = new Object[] {access};
    return msg(Level.SEVERE,"OWS-35151", args);
  }

  @MessageInfo(
    id = "OWS-35152",
    severity = Severity.SEVERE,
    cause = "The JDBC driver present does not support the ORAData interface",
    action = "Use Oracle JDBC driver 9i or later. Or use -compatible=CustomDatum"
  )
  public static String notORADataCompatible() {
    // Static, like several later methods, so code without a JPubMessages instance can build this
    // message. It still goes through the shared bundle cache.
    Object[] args = new Object[] {};
    return msg(Level.SEVERE,"OWS-35152", args);
  }
  
  @MessageInfo(
    id = "OWS-35153",
    severity = Severity.SEVERE,
    cause = "Specified an invalid setting for -context",
    action = "Specify generated or DefaultContext"
  )
  public String badContext( String context ) {
    Object[] args = new Object[] {context};
    return msg(Level.SEVERE,"OWS-35153", args);
  }
  
  @MessageInfo(
    id = "OWS-35154",
    severity = Severity.SEVERE,
    cause = "Incorrect value for -gensubclass",
    action = "Check the setting for -gensubclass"
  )
  public String badGenerateSubclass( String genSubclass ) {
    Object[] args = new Object[] {genSubclass};
    return msg(Level.SEVERE,"OWS-35154", args);
  }
  
  @MessageInfo(
    id = "OWS-35155",
    severity = Severity.SEVERE,
    cause = "Incorrect parameter specification",
    action = "Check the parameter specification"
  )
    public String needParamNameAndType( String paramString ) {
    Object[] args = new Object[] {paramString};
    return msg(Level.SEVERE,"OWS-35155", args);
  }

  /**
   * The run of no-argument static methods from here on returns fixed help or informational text
   * for keys beginning with "m", so none of them carries the error prefix.
   */
  public static String types2NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1092",args);
  }

  public static String types3NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1093",args);
  }

  public static String types4NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1094",args);
  }

  public static String types5NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1095",args);
  }

  public static String types6NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1096",args);
  }

  public static String types7NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1097",args);
  }

  public static String types8NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1098",args);
  }

  public static String encoding() {
    Object[] args = new Object[] {};
    return msg("m1099",args);
  }
    
  public static String version() {
    // Returned as a fixed literal with an embedded newline, without a bundle lookup. It therefore
    // prints the same text even when the bundle fails to load.
    String res = "JPub: Java Object Type Publisher, version 10.2.0.1.0 Production\n"+
                  "Copyright (c) 1997, 2004, Oracle Corporation. All Rights Reserved";
               
    return res;   
  }
  
  public static String invocation() {
    Object[] args = new Object[] {};
    return msg("m1101",args);
  }
  
  public static String jpubOptions() {
    Object[] args = new Object[] {};
    return msg("m1102",args);
  }
  
  public static String typeDotJava() {
    Object[] args = new Object[] {};
    return msg("m1103",args);
  }
  
  public static String refDotJava() {
    Object[] args = new Object[] {};
    return msg("m1104",args);
  }
  
  public static String inputfile2() {
    Object[] args = new Object[] {};
    return msg("m1105",args);
  }
  
  public static String requiredOption() {
    Object[] args = new Object[] {};
    return msg("m1106",args);
  }
  
  public static String props() {
    Object[] args = new Object[] {};
    return msg("m1107",args);
  }
  
  public static String driver() {
    Object[] args = new Object[] {};
    return msg("m1108",args);
  }
              
  public static String inputfile() {
    Object[] args = new Object[] {};
    return msg("m1109",args);
  }
  
  public static String types() {
    Object[] args = new Object[] {};
    return msg("m1110",args);
  }
  
  public static String otherOptions() {
    Object[] args = new Object[] {};
    return msg("m1111",args);
  }

  public static String caise() {
    Object[] args = new Object[] {};
    return msg("m1112",args);
  }
  
  public static String errors() {
    Object[] args = new Object[] {};
    return msg("m1113",args);
  }
  
  //m1114;
  public static String dbinterfaceNotUsed() {
    Object[] args = new Object[] {};
    return msg("m1114",args);
  }
 
  //m1115;
  public static String dbinterface2NotUsed() {
    Object[] args = new Object[] {};
    return msg("m1115",args);
  }
  
  //m1116;
  public static String mappingNotUsed() {
    Object[] args = new Object[] {};
    return msg("m1116",args);
  }
  
  //m1117;
  public static String dir() {
    Object[] args = new Object[] {};
    return msg("m1117",args);
  }

  //m1118;
  public static String outtypes() {
    Object[] args = new Object[] {};
    return msg("m1118",args);
  }

  //m1119;
  public static String pakkage() {
    Object[] args = new Object[] {};
    return msg("m1119",args);
  }
 
  //m1120;
  public static String omitSchemaNames() {
    Object[] args = new Object[] {};
    return msg("m1120",args);
  }
 
  //m1121;
  public static String url() {
    Object[] args = new Object[] {};
    return msg("m1121",args);
  }
 
  //m1122;
  public static String user() {
    Object[] args = new Object[] {};
    return msg("m1122",args);
  }
 
  //m1123;
  public static String inputfile3() {
    Object[] args = new Object[] {};
    return msg("m1123",args);
  }
 
  //m1124;
  public static String inputfile4() {
    Object[] args = new Object[] {};
    return msg("m1124",args);
  }
 
  //m1125;
  public static String inputfile5() {
    Object[] args = new Object[] {};
    return msg("m1125",args);
  }
 
  //m1126;
  public static String types2() {
   Object[] args = new Object[] {};
   return msg("m1126",args);
  }
 
  //m1127;
  public static String types3() {
   Object[] args = new Object[] {};
   return msg("m1127",args);
  }
 
  //m1128;
  public static String types4() {
   Object[] args = new Object[] {};
   return msg("m1128",args);
  }
 
  //m1129;
  public static String types5() {
   Object[] args = new Object[] {};
   return msg("m1129",args);
  }
 
  //m1130;
  public static String types6() {
   Object[] args = new Object[] {};
   return msg("m1130",args);
  }
 
  //m1131;
  public static String defaultDriver() {
   Object[] args = new Object[] {};
   return msg("m1131",args);
  }
 
  //m1132;
  public static String defaultUrl() {
   Object[] args = new Object[] {};
   return msg("m1132",args);
  }


  //m1133;
  public static String methods() {
   Object[] args = new Object[] {};
   return msg("m1133",args);
  }
 
  //m1134;
  public static String builtintypes() {
   Object[] args = new Object[] {};
   return msg("m1134",args);
  }
 
  //m1135;
  public static String lobtypes() {
   Object[] args = new Object[] {};
   return msg("m1135",args);
  }
 
  //m1136;
  public static String numbertypes() {
   Object[] args = new Object[] {};
   return msg("m1136",args);
  }
 
  //m1137;
  public static String usertypes() {
   Object[] args = new Object[] {};
   return msg("m1137",args);
  }
 
  //m1138;
  public static String mappings() {
   Object[] args = new Object[] {};
   return msg("m1138",args);
  }
 
  //m1139;
  public static String mappings2() {
   Object[] args = new Object[] {};
   return msg("m1139",args);
  }
  
  //m1150;
  public static String compatibility() {
    Object[] args = new Object[] {};
    return msg("m1150",args);
  }
  
  //m1151;
  public static String access() {
    Object[] args = new Object[] {};
    return msg("m1151",args);
  }
  
  //m1152;
  public static String context() {
    Object[] args = new Object[] {};
    return msg("m1152",args);
  }

  @MessageInfo(
    id = "OWS-35301",
    severity = Severity.SEVERE,
    cause = "Incorrect type map entry specification",
    action = "Check the type map entry specification"
  )
  public static String invalidTypeMapEntry( String sqlType, String javaType ) {
    // sqlType fills {0} and javaType fills {1}. The result is level-tagged like the instance error
    // methods, even though this method is static.
    Object[] args = new Object[] {sqlType, javaType};
    return msg(Level.SEVERE,"OWS-35301", args);
  }
  
  @MessageInfo(
    id = "OWS-35302",
    severity = Severity.SEVERE,
    cause = "Cannot generate user subclass for collection type",
    action = "Do not specify user subclass for collection type"
  )
  public static String overrideCollectionType( String typeName ) {
    Object[] args = new Object[] {typeName};
    return msg(Level.SEVERE,"OWS-35302", args);
  }

  //m1155;
  public static String addTypeMapOpaque() {
    Object[] args = new Object[] {};
    return msg("m1155",args);

  }
  
  //m1156;
  public static String addTypeMapPLSQL() {
    Object[] args = new Object[] {};
    return msg("m1156",args);

  }
 
  //m1157;
  public static String plsqlMap() {
    Object[] args = new Object[] {};
    return msg("m1157",args);
  }
  
  //m1158;
  public static String plsqlFile() {
    Object[] args = new Object[] {};
    return msg("m1158",args);
  }
  
  //m1159;
  public static String plsqlPackage() {
    Object[] args = new Object[] {};
    return msg("m1159",args);
  }

  public static String proxyClasses() {
    Object[] args = new Object[] {};
    // The letter-suffixed keys m1159a through m1159h are separate bundle entries. Each must exist
    // under exactly this spelling, or the "not found" text is returned.
    return msg("m1159a",args);
  }
  
  public static String proxyClassesAtServer() {
    Object[] args = new Object[] {};
    return msg("m1159b",args);
  }
  
  public static String proxyOptions() {
    Object[] args = new Object[] {};
    return msg("m1159c",args);
  }
  
  public static String javaClasses() {
    Object[] args = new Object[] {};
    return msg("m1159d",args);
  }
  
  public static String proxyWsdl() {
    Object[] args = new Object[] {};
    return msg("m1159e",args);
  }
  
  public static String proxyLoadLog() {
    Object[] args = new Object[] {};
    return msg("m1159f",args);
  }
  
  public static String plsqlGrant() {
    Object[] args = new Object[] {};
    return msg("m1159g",args);
  }
  
  public static String dbJava() {
    Object[] args = new Object[] {};
    return msg("m1159h",args);
  }
  
  //1160
  public static String nothingGenerated(String name ) {
    // The single name fills {0} of an informational pattern. The result has no prefix because the
    // key begins with "m".
    Object[] args = new Object[] {name};
    return msg("m1160",args);
  }

  @MessageInfo(
    id = "OWS-35303",
    severity = Severity.SEVERE,
    cause = "Incorrect or missing JDBC library in the classpath",
    action = "Check the JDBC library used"
  )
  public static String cannotDetermineSignature() {
    Object[] args = new Object[] {};
    return msg(Level.SEVERE,"OWS-35303", args);
  }
  
  //1162;
  public static String writePlsqlPackage(String packageName,
                              String fileName, String directory) {
    // The order packageName, fileName, directory maps to {0}, {1}, {2}. unableWritePlsqlPackage
    // below keeps that order and adds the error text as {3}.
    Object[] args = new Object[] {packageName, fileName, directory};
    return msg("m1162",args);
  }
  
  //1163;
  public static String unableWritePlsqlPackage(String packageName, String fileName,
                                             String directory, String error) {
          // A fourth argument carries the error description. It comes back without a prefix,
          // because the key begins with "m", even though it reports a failure.
          Object[] args = new Object[] {packageName, fileName, directory, error};
    return msg("m1163",args);
  }
  
  //1164;
  public static String typeNotSupported() {
    Object[] args = new Object[] {};
    return msg("m1164",args);
  }

  //1165;
  public static String whatAreYouTalkingAbout() {
    Object[] args = new Object[] {};
    return msg("m1165",args);
  }

  //1166;
  public static String installPackage(String packageName ) {
    Object[] args = new Object[] {packageName};
    return msg("m1166",args);
  }
  
  //1167;
  public static String cannotDetermineType(String sqlName, String typeName, String reason ) {
    // sqlName, typeName and reason fill {0} to {2}. errorDetermineType below uses the same first
    // two positions and puts an error text in {2}.
    Object[] args = new Object[] {sqlName, typeName, reason};
    return msg("m1167",args);
  }
  
  //1168;
  public static String errorDetermineType(String sqlName, String typeName, String error ) {
    Object[] args = new Object[] {sqlName, typeName, error};
    return msg("m1168",args);
  }
  
  //1169;
  public static String sqljObjMapping(String sqlName, String javaName ) {
    Object[] args = new Object[] {sqlName, javaName};
    return msg("m1169",args);
  }

  public static String style() {
    Object[] args = new Object[] {};
    return msg("m1170",args);
  }
  
  //1171;
  public static String undefinedMacro(String macroName) {
    Object[] args = new Object[] {macroName};
    return msg("m1171",args);
  }
  
  //1172;
  public static String genPattern() {
    Object[] args = new Object[] {};
    return msg("m1172",args);
  }

  //1173;
  public static String inError(String sqlMethodName, String inError) {
    Object[] args = new Object[] {sqlMethodName, inError};
    return msg("m1173",args);
  }

  //1174;
  public static String outError(String sqlMethodName, String outError) {
    Object[] args = new Object[] {sqlMethodName, outError};
    return msg("m1174",args);
  }

  //1175;
  public static String returnError(String sqlMethodName, String returnType, String outError) {
    // returnType sits between the method name and the error text, so the pattern's indexes differ
    // from those of inError and outError, which take only two arguments.
    Object[] args = new Object[] {sqlMethodName, returnType, outError};
    return msg("m1175",args);
  }
  
  //1176;  
  public static String setterInError(String type, String inError) {
    Object[] args = new Object[] {type, inError};
    return msg("m1176",args);
  }
  
  //1177;  
  public static String getterOutError(String type, String outError) {
    Object[] args = new Object[] {type, outError};
    return msg("m1177",args);
  }
  
  //1178;  
  public static String out() {
    Object[] args = new Object[] {};
    return msg("m1178",args);
  }

  //1179;  
  public static String addJavaTypeForOut(String err) {
    Object[] args = new Object[] {err};
    return msg("m1179",args);
  }
  
  //1180;
  public static String unableWriteTypeMapLog(String fileName, String error) {
    Object[] args = new Object[] {fileName, error};
    return msg("m1180",args);
  }
  
  //1181;  
  public static String typemaplog() {
    Object[] args = new Object[] {};
    return msg("m1181",args);

  }
  
  //1182;  
  public static String noPlsqlTypes() {
    Object[] args = new Object[] {};
    return msg("m1182",args);
  }
  
  //1183;  
  public static String allTypesAccess() {
    Object[] args = new Object[] {};
    return msg("m1183",args);
  }
  
  //1184;
  public static String stmtcache() {
    Object[] args = new Object[] {};
    return msg("m1184",args);
  }
  
  /**
   * Like version(), this help line is a literal rather than a bundle entry, so it is not
   * localized. The same holds for querytimeout and the three sqlstatement lines below.
   */
  public static String sysuser() {
    return  "   -sysuser=<user>/<password>  User name and password who has SYSDBA privileges, used for running certain PL/SQL scripts generated. ";
        
  }

  public static String querytimeout() {
    return  "   -querytimeout=<integer>  Timeout in seconds for SQL statements.  ";
        
  }

  public static String sqlstatement_class() {
    return  "   -sqlstatement.class=<class name> Publish SQL statements into Class <class name>";
        
  }

  public static String sqlstatement_method() {
    return  "   -sqlstatement.<method name>=<a sql statement> Publish the SQL statement as Method <method name>";
        
  }
  
  public static String sqlstatement_return() {
    return  "   -sqlstatement.return=beans|resultset|both A query is published into a method returning beans, or a method returning ResultSet, or both methods";
        
  }
  
  //1190
  public static String overwritedbtypes() {
    Object[] args = new Object[] {};
    return msg("m1190",args);
  }
  
  //1191
  
  public static String sqlj() {
    Object[] args = new Object[] {};
    return msg("m1191",args);
  }
  
  //1192
  
  public static String compile() {
    Object[] args = new Object[] {};
    return msg("m1192",args);
  }
  
  //1193
  public static String d() {
    Object[] args = new Object[] {};
    return msg("m1193",args);
  }
  
  //1194
  public static String classpath() {
    Object[] args = new Object[] {};
    return msg("m1194",args);
  }
  
  //1195
  public static String compilerExecutable() {
    Object[] args = new Object[] {};
    return msg("m1195",args);
  }
  
  //1199
  public static String plsqlindextable() {
    Object[] args = new Object[] {};
    return msg("m1199",args);
  }
  
  public static String nomain() {
    Object[] args = new Object[] {};
    return msg("m1200",args);
  }
  
  public static String datasource() {
    Object[] args = new Object[] {};
    return msg("m1201",args);
  }
  
  public static String connscope() {
    Object[] args = new Object[] {};
    return msg("m1202",args);
  }

  public static String aqconnlocation() {
    Object[] args = new Object[] {};
    return msg("m1203",args);
  }

  public static String aqconnfactorylocation() {
    Object[] args = new Object[] {};
    return msg("m1204",args);
  }
  
  public static String defaultTypeLen() {
    // The values are passed as Strings, so MessageFormat inserts them exactly as written. Integer
    // arguments would be formatted with the locale's number format, where for example 32767 could
    // appear as "32,767".
    Object[] args = new Object[] {"4000","1000","32767"};
    return msg("m1205",args);
  }
  
  public static String codegen() {
    Object[] args = new Object[] {};
    return msg("m1206",args);
  }
  
  public static String cannotMigrate(String option) {
    Object[] args = new Object[] {option};
    return msg("m1207",args);
  }
  
  public static String executePlsqlPackage(String packageName ) {
    Object[] args = new Object[] {packageName};
    return msg("m1208",args);
  }
  
  @MessageInfo(
    id = "OWS-35209",
    severity = Severity.SEVERE,
    cause = "Error loading the generated PL/SQL wrapper due to insufficient permission or PL/SQL compilation errors ",
    action = "Manually load the PL/SQL wrapper"
  )
  public static String unableExecutePlsqlPackage( String packageName ) {
    Object[] args = new Object[] {packageName};
    // Level-tagged like the other annotated methods. A missing bundle yields "OWS-35209 SEVERE:
    // Error: file ..." with the package name lost.
    return msg(Level.SEVERE,"OWS-35209", args);
  }
  
  public static String plsqlLoad() {
    Object[] args = new Object[] {};
    return msg("m1210",args);
  }
  
  public static String noDatasourceScopeMethod() {
    Object[] args = new Object[] {};
    return msg("m1211",args);
  }
  
  public static String jndiprefix() {
    Object[] args = new Object[] {};
    return msg("m1212",args);
  }
  
  public static String sqlDir() {
    Object[] args = new Object[] {};
    return msg("m1213",args);
  }
  
 //1214
  public static String writePlsqlGrant(String packageName, String user) {
    // packageName fills {0} and user fills {1}. The failure counterpart below appends the error
    // text as {2}.
    Object[] args = new Object[] {packageName, user};
    return msg("m1214",args);
  }
 //1215
  @MessageInfo(
    id = "OWS-35215",
    severity = Severity.SEVERE,
    cause = "An error encountered while writing generated PL/SQL wrapper",
    action = "Check file permission and the presence of the parent directory"
  )
  public static String unableWritePlsqlGrant(String packageName, String user, String error) {
    Object[] args = new Object[] {packageName, user, error};
    // Unlike unableWritePlsqlPackage, this failure is reported through the level-tagged path with
    // its own OWS id, not as an "m" informational key.
    return msg(Level.SEVERE,"OWS-35215", args);
  }
  
  public static String plsqlOnly() {
    Object[] args = new Object[] {};
    return msg("m1216",args);
  }
  
   public static String viewcache() {
    Object[] args = new Object[] {};
    return msg("m1217",args);
  }
  
 //1218
  public static String defaultclause(String prefix) {
    // The prefix fills {0} of the help pattern, letting the caller choose the option spelling
    // shown to the user.
    Object[] args = new Object[] {prefix};
    return msg("m1218",args);
  }
  
  public static String overwriteNumbertypesJdbc() {
    Object[] args = new Object[] {};
    return msg("m1219",args);
  }
  
  public static String plsqlview() {
    Object[] args = new Object[] {};
    return msg("m1220",args);
  }
  
  public static String plsqlviewprefetch() { 
    Object[] args = new Object[] {};
    return msg("m1221",args);
  }
  
  public static String dbwsclient() {
    Object[] args = new Object[] {};
    return msg("m1222",args);
  }
 
  public static String status() {
    Object[] args = new Object[] {};
    return msg("m1223",args);
  }

  // ---- ProgressMaker Interface Methods
  public void addProgressObserver( ProgressObserver observer ) {
    // Debug output goes straight to standard output, and only while m_debug is true.
    if (m_debug)
      System.out.println("jpub.messages.progress.add.observer: "+ observer);
    // Observers are only appended. Adding the same observer twice makes it receive each update
    // twice.
    m_progressObserver.add( observer );
  }
  
  public void updateProgress( int event, String subject ) {
    if (m_debug)
      System.out.println("jpub.messages.progress.update: "+ event + ", " + subject);
    // The tracker is updated only once at least one observer exists. Events reported before the
    // first addProgressObserver call are therefore not reflected in later snapshots.
    if( ! m_progressObserver.isEmpty() )
      m_progress.update( event, subject );
    // Observers are called in registration order, each with the same snapshot of counts, state and
    // subject. size() is re-read on each pass, so an observer added during a callback is reached
    // in this same pass.
    for( int i=0; i< m_progressObserver.size(); i++ ) { 
      ( (ProgressObserver)m_progressObserver.get(i) ).
          observe( m_progress.getProcessedTypes(), m_progress.getTotalTypes(),
                   m_progress.getState(),          m_progress.getSubject() );
    } // for
  } // updateProgress
  
  /**
   * Tracker owned by this instance. It is advanced only through updateProgress and read only to
   * build observer snapshots.
   */
  private Progress   m_progress = new Progress();
  /**
   * Untyped list, so each element is cast to ProgressObserver when it is notified. Anything else
   * stored here would fail with a ClassCastException during updateProgress.
   */
  private ArrayList  m_progressObserver = new ArrayList();
  /**
   * Switches the console trace lines in addProgressObserver and updateProgress. It starts false
   * and is private to this class.
   */
  private boolean m_debug = false;

}

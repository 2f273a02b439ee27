package oracle.j2ee.ws.db.publish;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 Abstract class: derive to make publishing-level classes.
 <p><strong>LIMITED TO INTERNAL USE.</strong></p>
 */
public
abstract class Publisher
{

  // method publishing flags
  /** no published methods */
  public static final int METHODS_NONE         = 0x0001;
  /** methods with no name attribute not published */
  public static final int METHODS_NAMED        = 0x0002;
  /** all methods published, and given all-lowercase names */
  public static final int METHODS_ALL          = 0x0004;

  /** with METHODS_ALL, publish "phony" methods
      (for non-object attribute types) */
  public static final int METHODS_ALWAYS       = 0x0008;
  /** publish methods with overloaded names */
  public static final int METHODS_OVERLOAD     = 0x0010;
  /** unique method names get no suffix */
  public static final int METHODS_UNIQUE       = 0x0020;
  /** retry on method name conflict */
  public static final int METHODS_RETRY        = 0x0040;
  /** include class ParamNameIF */
  public static final int METHODS_PARAM_INTERFACE   = 0x0080;


  // types of classes to publish (as integer "enums")
  /** object type */
  public static final int IS_OBJECT             =  1;
  /** collection type */
  public static final int IS_COLLECTION         =  2;
  /** object or collection type */
  public static final int IS_TYPE               =  3;
  /** package */
  public static final int IS_PACKAGE            =  4;
  /** separately, any type (including package) (for adding new types) */
  public static final int IS_TYPE_OR_PACKAGE    =  7;
  /** plain Java function, can only be top-level */
  private static final int IS_TOPLEVEL_FUNCTION_ONLY = 8;
  /** any toplevel type (including package and function) */
  public static final int IS_TOPLEVEL           = 12;
  /** an arbitrary SQL statement */
  private static final int IS_SQLSTATEMENT_ONLY     = 16;
  /** arbitrary SQL, toplevel function, or type */
  public static final int IS_SQLSTATEMENTS      = 27;

  // possible target languages (as integer "enums")
  /** C */
  public static final int LANGUAGE_C      = 1;
  /** C++ */
  public static final int LANGUAGE_CPP    = 2;
  /** SQLJ */
  public static final int LANGUAGE_SQLJ   = 3;

  // values of m_implements
  /** implements nothing */
  public static final int IMPLEMENTS_NONE           = 0;
  /** use custom Datum */
  public static final int IMPLEMENTS_CUSTOMDATUM    = 1;
  /** use SQLData */
  public static final int IMPLEMENTS_SQLDATA        = 2;

  // SQL type to Java type behavior
  // "Number" SQL types, e.g., number -> java.math.BigDecimal, oracle.sql.NUMBER
  public static final int ORACLE_NUMBERTYPES      = 0;
  /** ->  java.sql.* */
  public static final int JDBC_NUMBERTYPES        = 1;
  /** plus -> java object of proper class */
  public static final int OBJECTJDBC_NUMBERTYPES  = 2;
  /** plus -> java.math.BigDecimal */
  public static final int BIGDECIMAL_NUMBERTYPES  = 3;

  // LOB SQL types, e.g., blob -> oracle.sql.BLOB,  java.sql.Blob
  public static final int ORACLE_LOBTYPES = 0;
  /** -> java.sql.* */
  public static final int JDBC_LOBTYPES   = 4;

  // built-in SQL types, e.g., varchar -> java.lang.String, java.sql.*
  public static final int ORACLE_BUILTINTYPES = 0;
  /** -> java.sql.* */
  public static final int JDBC_BUILTINTYPES   = 8;

  // user SQL types, e.g., inventory_t -> testobj.Inventory_t (class),  java.sql.*
  public static final int ORACLE_USERTYPES        = 0;
  /** -> java.sql.* */
  public static final int JDBC_USERTYPES          = 16;

  // C and C++ SQL types, e.g., varchar -> char *
  public static final int C_TYPES          = 32;
  /**
   * The C and C++ flags sit above the user-type bit (16), so they combine with the Java mapping
   * bits without overlap.
   */
  public static final int CPP_TYPES        = 64;
  public static final int CPP_UNICODE_TYPES= 128;


  // masks of type mapping behaviors
  public static final int NUMBERTYPES_MASK = 3;
  /**
   * Each mask isolates one behavior within a mapping value. Number behaviors fill the low two
   * bits, so 11 & 3 gives 3 (BigDecimal) and 11 & 8 gives the JDBC built-in bit.
   */
  public static final int LOBTYPES_MASK = 4;
  public static final int BUILTINTYPES_MASK = 8;
  public static final int USERTYPES_MASK = 16;

  // aliases of certain mapping behaviors
  public static final int OBJECT_JDBC_MAP = 10;
  /**
   * Aliases combine a number behavior with JDBC built-ins (8): JDBC_MAP 9 = 1|8, OBJECT_JDBC_MAP
   * 10 = 2|8, BIGDECIMAL_MAP 11 = 3|8.
   */
  public static final int JDBC_MAP = 9;
  public static final int BIGDECIMAL_MAP = 11;
  public static final int ORACLE_MAP = 0;

  public static final int MAX_IDENTIFIER_LENGTH = 29;

  // user options
  protected String m_directory;         // directory name for output
  protected String m_encoding;          // encoding for non-Java source file
  protected int m_mapping;              // integer indicating starting mapping options
  protected static int m_methods;              // integer indicating method publishing options (static)
  protected String m_package;           // name of package to use if not a default
  protected int m_mappingUserTypes;     // flags for mapping of user type
  protected String m_sqlSchema;         // string indicating user's schema in Oracle db

  protected SqlType m_currSqlType;      // current type to which to add members
  protected String m_packageAsDir;      // package name converted to directory (with trailing /)
  protected String m_extension;         // extension for the output  files
  protected MethodWriter m_methodWriter;  // object to write methods


  // create a publisher, add package and methods info
  public
  Publisher(Options options, SqlReflector reflector)
  throws SQLException, JPubException
  {
    // SqlName settings are static and apply to every name generated afterward, so they are set
    // before the schema default below.
    SqlName.setCase(options.getCase());

    SqlName.setTargetLang(LANGUAGE_SQLJ);  // names are generated for SQLJ

    m_mapping = options.getMapping();
    // m_methods is static, so this overwrites the method flags seen by every publisher and by
    // getMethods.
    m_methods = options.getMethods();
    m_directory = Options.getDir();
    m_encoding =  options.getEncoding();
    m_mappingUserTypes = options.getMappingUserTypes();

    // These vectors are static, so each new publisher replaces the shared lists. finishPublishing
    // and getUnOverwrittenFiles then report only names added since the most recent construction.
    m_fileNameVector = new Vector();
    m_unOverwrittenFileNameVector = new Vector();

    Connection conn = null;
    // Without a connection, the default schema comes from the user option, converted through the
    // reflector's view cache.
    if (reflector != null) conn = reflector.getConnection();
    if (conn != null)
    {
      Statement stmt = conn.createStatement();
      // The schema is the connected database user. Finding no row leaves it empty, and that is
      // rejected just below.
      try
      {
        ResultSet rs = stmt.executeQuery("SELECT USER FROM DUAL");
        if (rs.next())
          m_sqlSchema = rs.getString(1);
        else
          m_sqlSchema = "";
        rs.close();
      }
      finally
      {
        stmt.close();
      }

      if (m_sqlSchema.equals(""))
        throw new JPubException(Messages.getMessages().cantGetSchemaName());

      SqlName.setDefaultSchema(m_sqlSchema);
    }
    else
      SqlName.setDefaultSchema(reflector.getViewCache().dbifyName(options.getUserOnly()));

    // save the options and reflector for later
    m_options = options;
    m_reflector = reflector;
  } // (constructor)

  // publish
  public abstract String[] publish(boolean verbose);

  // exception, if we can handle it (e.g., unsupported type)
  public abstract void handleException(Exception e);

  // add a type or package (of type specified) to the type vectors
  // this allows new types/packages
  public SqlType addTypeOrPackage(String schema, String sqlName, int whatIsIt, MethodFilter methodFilter)
  throws SQLException, JPubException
  {
    m_noTypesParsed = false;  // reset flag so schemas and packages do not get double-listed in file
    // With JDBC_USERTYPES the IS_COLLECTION bit (2) is cleared, so IS_TYPE (3) becomes IS_OBJECT
    // (1) and IS_TYPE_OR_PACKAGE (7) becomes 5. The test is for equality, so a value with any
    // other bit set besides 16 keeps collections.
    if (m_mappingUserTypes == JDBC_USERTYPES)  whatIsIt &= ~(IS_COLLECTION);  // exclude collection types
    // The returned type becomes the target of later addAttribute, addMethod and setVersion calls
    // until another type or statement is added.
    m_currSqlType = m_reflector.addSqlUserType(schema, sqlName, whatIsIt, true, 0, 0, methodFilter);
    return m_currSqlType;
  }

  // add an arbitrary SQL statement to the statement vector
  // this always adds a SqlStatement object
  public SqlType addSqlStatement(String methodName, String sqlStatement)
  throws SQLException, JPubException
  {
    m_currSqlType = m_reflector.addSqlStatement(methodName, sqlStatement);
    return m_currSqlType;
  }

  // add an attribute to current type
  public void addAttribute(String sqlName, String javaName)
  throws SQLException, JPubException
  {
    // Members attach to the most recently added type or statement. Calling this before any add
    // throws.
    if (m_currSqlType != null)
      m_currSqlType.addAttribute(sqlName, javaName);
    else
      throw new JPubException(Messages.getMessages().memberWOType(sqlName));
  }

  // add a method to current type, recorded by its SQL and Java names only
  public void
  addMethod(String sqlName, String javaName, String javaResultType,
            String[] sqlArgumentTypes, String[] javaArgumentNames,
            String[] javaArgumentTypes)
  throws SQLException, JPubException
  {
    if (m_currSqlType != null)
      m_currSqlType.addAttribute(sqlName, javaName);
    else
      throw new JPubException(Messages.getMessages().memberWOType(sqlName));
  }


  // add all types in schema to type vectors
  // this allows new types
  public void addAllTypes()
  throws SQLException
  {
    // A JPubException from the reflector is reported through handleException; only a
    // SQLException reaches the caller.
    try
    {
      m_reflector.addAllTypes(m_sqlSchema);
    }
    catch (JPubException e)
    {
      handleException(e);
    }
  }

  // add all packages in schema to type vectors
  public void addAllPackages()
  throws SQLException, JPubException
  {
    // do this only if methods are included
    if ((m_methods & Publisher.METHODS_ALL) > 0 || (m_methods & Publisher.METHODS_ALWAYS) > 0)
      m_reflector.addAllPackages(m_sqlSchema);
  }


  // set target version of current type
  public void setVersion(String typeName, String version)
        throws JPubException
  {
    if (m_currSqlType != null)
      m_currSqlType.setVersion(version);
    else
      throw new JPubException(Messages.getMessages().memberWOType(typeName));
  }

  // finish publishing: collect up files generated
  protected String[] finishPublishing()
  {
    // reset the static publisher to null
    setPublisher(null);
    // The static publisher is cleared first. The file names are then copied into a new array, so
    // later additions to the shared vector do not change the result.
    String[] result = new String[m_fileNameVector.size()];
    m_fileNameVector.copyInto(result);
    return result;
  }

  // get the filenames not overwritten
  public String[] getUnOverwrittenFiles()
  {
    // This is null after initStaticVariables until a publisher is constructed.
    if (m_unOverwrittenFileNameVector == null) return null;
    String[] result = new String[m_unOverwrittenFileNameVector.size()];
    m_unOverwrittenFileNameVector.copyInto(result);
    return result;
  }

  // set static publisher for Warning.publishWarnings etc.
  public static void setPublisher(Publisher publisher)
  {
    // A single static slot, so only one publisher at a time is visible to getPublisher.
    m_publisher = publisher;
  }

  // get static publisher for Warning.publishWarnings etc.
  public static Publisher getPublisher()
  {
    return m_publisher;
  }

  // get -methods flag
  public static int getMethods()
  {
    return m_methods;
  }

  // catch exception from getComponent or etc.
  public static Type
  getComponentTypeAndCatch(Type baseType)
  {
    Type result = null;
    try
    {
      result = baseType.getComponentType();
    }
    catch (Exception e)
    {
      // This needs a publisher registered through setPublisher. When the call fails, result is
      // still null because the assignment never finished, so every failure returns UNKNOWN_TYPE.
      getPublisher().handleException(e);
      if (result == null) result = SqlReflector.UNKNOWN_TYPE; // non-null return to avoid later errors
    }
    return result;
  }


  // flag for first type published in any output file
  protected boolean m_noTypesParsed = true;

  protected SqlReflector m_reflector;
  /**
   * A publisher built without a reflector reports no connection.
   */
  public Connection getConnection() {return (m_reflector == null) ? null : m_reflector.getConnection();}
  public SqlReflector getReflector() {return m_reflector;}

  // static version of Publisher to use for Warning.publishWarnings
  // (nulled out in finishPublishing)
  static Publisher m_publisher = null;

  // static vector of file names generated (static across publishers)
  protected static Vector m_fileNameVector = null;
  // list of FileNames not overwritten
  protected static Vector m_unOverwrittenFileNameVector = null;

  // add a method filter
  public static void
  addMethodFilter(MethodFilter methodFilter)
  {
    // The list is created lazily, so null means no filter was ever added. getMethodFilters then
    // returns null rather than an empty array.
    if (m_methodFilters == null) m_methodFilters = new Vector();
    m_methodFilters.addElement(methodFilter);
  }

  // get method filters (if any; else null)
  public static MethodFilter[]
  getMethodFilters()
  {
    if (m_methodFilters == null) return null;
    MethodFilter[] res = new MethodFilter[m_methodFilters.size()];
    for(int i=0; i<m_methodFilters.size(); i++)
      res[i] = (MethodFilter)m_methodFilters.elementAt(i);
    return res;
  }

  // vector of method filters, if any (else null) (static across type vectors)
  private static Vector m_methodFilters = null;


  protected Options m_options;

  // static variable initializer (static)
  public static void initStaticVariables()
  {
    // Only the filter and file-name lists are reset here. m_methods and the static publisher keep
    // their values.
    m_methodFilters = null;
    // general stuff
    m_fileNameVector = null;
    m_unOverwrittenFileNameVector = null;
  }

} // (abstract class Publisher)

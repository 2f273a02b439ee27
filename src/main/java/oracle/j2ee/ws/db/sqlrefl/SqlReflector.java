package oracle.j2ee.ws.db.sqlrefl;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.JavaMap;
import oracle.j2ee.ws.db.publish.MethodFilter;
import oracle.j2ee.ws.db.publish.Publisher;
import oracle.j2ee.ws.db.sql.SQLTokenizer;
import oracle.j2ee.ws.db.queue.Queue;
import oracle.j2ee.ws.db.queue.QueueTable;
import oracle.j2ee.ws.db.queue.Topic;
import oracle.j2ee.ws.db.queue.TopicTable;

/**
 * Reflects the database's data dictionary: finds the types asked for, their attributes and the
 * types these use, and holds every type found. The built-in SQL types carry their Java types
 * under each -mapping.
 */
public class SqlReflector
{
  public static final int NUMBER_KIND = 0;
  public static final int BUILTIN_KIND = 1;
  public static final int LOB_KIND = 2;

  /** The name that -sql gives the top-level subprograms of a schema. */
  public static final String TOPLEVEL = "TOPLEVEL";

  /** name, JDBC typecode, kind, then the Java type under oracle, jdbc, objectjdbc, bigdecimal. */
  private static final Object[][] BUILTINS = {
    {"NUMBER", Types.NUMERIC, NUMBER_KIND, "oracle.sql.NUMBER", "java.math.BigDecimal", "java.math.BigDecimal", "java.math.BigDecimal"},
    {"INTEGER", Types.INTEGER, NUMBER_KIND, "oracle.sql.NUMBER", "int", "Integer", "java.math.BigDecimal"},
    {"SMALLINT", Types.SMALLINT, NUMBER_KIND, "oracle.sql.NUMBER", "short", "Short", "java.math.BigDecimal"},
    {"FLOAT", Types.FLOAT, NUMBER_KIND, "oracle.sql.NUMBER", "double", "Double", "java.math.BigDecimal"},
    {"REAL", Types.REAL, NUMBER_KIND, "oracle.sql.NUMBER", "float", "Float", "java.math.BigDecimal"},
    {"BINARY_DOUBLE", 101, NUMBER_KIND, "oracle.sql.NUMBER", "double", "Double", "java.math.BigDecimal"},
    {"BINARY_FLOAT", 100, NUMBER_KIND, "oracle.sql.NUMBER", "float", "Float", "java.math.BigDecimal"},
    {"VARCHAR2", Types.VARCHAR, BUILTIN_KIND, "oracle.sql.CHAR", "String"},
    {"VARCHAR", Types.VARCHAR, BUILTIN_KIND, "oracle.sql.CHAR", "String"},
    {"CHAR", Types.CHAR, BUILTIN_KIND, "oracle.sql.CHAR", "String"},
    {"NVARCHAR2", Type.NCHAR, BUILTIN_KIND, "oracle.sql.CHAR", "String"},
    {"NCHAR", Type.NCHAR, BUILTIN_KIND, "oracle.sql.CHAR", "String"},
    {"DATE", Types.DATE, BUILTIN_KIND, "oracle.sql.DATE", "java.sql.Timestamp"},
    {"TIMESTAMP", Types.TIMESTAMP, BUILTIN_KIND, "oracle.sql.TIMESTAMP", "java.sql.Timestamp"},
    {"TIMESTAMP WITH TIME ZONE", -101, BUILTIN_KIND, "oracle.sql.TIMESTAMPTZ", "oracle.sql.TIMESTAMPTZ"},
    {"TIMESTAMP WITH LOCAL TIME ZONE", -102, BUILTIN_KIND, "oracle.sql.TIMESTAMPLTZ", "oracle.sql.TIMESTAMPLTZ"},
    {"RAW", Types.BINARY, BUILTIN_KIND, "oracle.sql.RAW", "byte[]"},
    {"ROWID", Types.ROWID, BUILTIN_KIND, "oracle.sql.ROWID", "String"},
    {"BLOB", Types.BLOB, LOB_KIND, "oracle.sql.BLOB", "java.sql.Blob"},
    {"CLOB", Types.CLOB, LOB_KIND, "oracle.sql.CLOB", "java.sql.Clob"},
    {"NCLOB", Type.NCLOB, LOB_KIND, "oracle.sql.CLOB", "java.sql.Clob"},
    {"BFILE", -13, LOB_KIND, "oracle.sql.BFILE", "oracle.sql.BFILE"},
    {"REF CURSOR", -10, BUILTIN_KIND, "java.sql.ResultSet", "java.sql.ResultSet"},
  };

  private static final Hashtable m_builtins = new Hashtable();
  public static final SqlType UNKNOWN_TYPE = builtin("UNKNOWN", Type.UNSUPPORTED);
  public static final SqlType NUMBER_TYPE = getBuiltin("NUMBER");
  public static final SqlType VARCHAR2_TYPE = getBuiltin("VARCHAR2");
  public static final SqlType RAW_TYPE = getBuiltin("RAW");
  public static final SqlType BLOB_TYPE = getBuiltin("BLOB");
  public static final SqlType CLOB_TYPE = getBuiltin("CLOB");
  public static final SqlType DATE_TYPE = getBuiltin("DATE");
  public static final SqlType TIMESTAMP_TYPE = getBuiltin("TIMESTAMP");
  public static final SqlType TIMESTAMPTZ_TYPE = getBuiltin("TIMESTAMP WITH TIME ZONE");
  public static final SqlType TIMESTAMPLTZ_TYPE = getBuiltin("TIMESTAMP WITH LOCAL TIME ZONE");

  private static SqlType builtin(String name, int typecode)
  {
    SqlName n = new SqlName(null, name, false, null);
    n.setPredefined();
    return new SqlType(n, typecode, null);
  }

  private static SqlType getBuiltin(String name)
  {
    if (m_builtins.isEmpty())
      for (int i = 0; i < BUILTINS.length; i++)
        m_builtins.put(BUILTINS[i][0], builtin((String) BUILTINS[i][0], (Integer) BUILTINS[i][1]));
    return (SqlType) m_builtins.get(name);
  }

  /**
   * The Java type of a built-in SQL type under the -mapping bits; null for other types.
   */
  public static String builtinJavaType(Type t, int mapping)
  {
    for (int i = 0; i < BUILTINS.length; i++)
      if (m_builtins.get(BUILTINS[i][0]) == t)
        return javaType(BUILTINS[i], mapping);
    return null;
  }

  /**
   * The Java type of the built-in SQL types of a JDBC typecode; null for other typecodes.
   */
  public static String builtinJavaType(int jdbcTypecode, int mapping)
  {
    for (int i = 0; i < BUILTINS.length; i++)
      if ((Integer) BUILTINS[i][1] == jdbcTypecode)
        return javaType(BUILTINS[i], mapping);
    return null;
  }

  private static String javaType(Object[] b, int mapping)
  {
    int kind = (Integer) b[2];
    if (kind == NUMBER_KIND)
      return (String) b[3 + (mapping & Publisher.NUMBERTYPES_MASK)];
    if (kind == LOB_KIND)
      return (String) b[(mapping & Publisher.LOBTYPES_MASK) == 0 ? 3 : 4];
    return (String) b[(mapping & Publisher.BUILTINTYPES_MASK) == 0 ? 3 : 4];
  }

  public SqlReflector(Connection conn, Options options, AbstractMessages messages)
  {
    m_conn = conn;
    m_options = options;
    m_messages = messages;
    m_viewCache = new ViewCache(conn, options);
  }

  public Connection getConnection() { return m_conn; }
  public Options getOptions() { return m_options; }
  public ViewCache getViewCache() { return m_viewCache; }
  public AbstractMessages getMessages() { return m_messages; }

  /**
   * The types to publish, in the order found; the enumeration also sees types added while it is
   * walked.
   */
  public Enumeration getUserTypes() { return m_userTypes.elements(); }

  /**
   * The published types that are PL/SQL-only and need SQL types to stand for them.
   */
  public Enumeration getPlsqlUserTypes() { return m_plsqlUserTypes.elements(); }

  /**
   * The -typemap and -addtypemap entries, keyed "SCHEMA.NAME" or "NAME".
   */
  public Hashtable getTypeMap() { return m_options.getTypeMap(this); }

  public boolean isUserType(Type t) { return m_userTypes.contains(t); }

  /**
   * Registers a type that a type-map entry maps to javaClass, with the conversion functions of
   * a PL/SQL type; it is not published.
   */
  public SqlType addPredefType(String schema, String name, int typecode, String javaClass,
                               String intoConv, String outofConv, String convTarget)
  {
    SqlName n = new SqlName(schema, name, false, this);
    n.setPredefined();
    // a PL/SQL type is passed to JDBC as the built-in type it is converted to
    if (typecode == Type.TBD && convTarget != null && m_builtins.get(convTarget) != null)
      typecode = ((SqlType) m_builtins.get(convTarget)).getJdbcTypecode();
    n.setLangName(null, null, null, javaClass, null, null, null, null, false);
    if (convTarget != null)
      n.setConversion(convTarget, intoConv, outofConv);
    SqlType t = new SqlType(n, typecode, this);
    m_types.put(n, t);
    return t;
  }

  /**
   * Finds the SQL type or package schema.name (whatIsIt: Publisher's IS_* bits) in the
   * dictionary and adds it to the types to publish, with the types its attributes use.
   */
  public SqlType addSqlUserType(String schema, String name, int whatIsIt, boolean mustBeNew,
                                int line, int col, MethodFilter filter)
    throws SQLException, JPubException
  {
    // IS_SQLSTATEMENTS names the class of the SQL statements
    if ((whatIsIt & 16) != 0)
      return sqlStatementsType(name);
    SqlType t = lookupType(schema == null ? null : m_viewCache.dbifyName(schema),
                           m_viewCache.dbifyName(name), whatIsIt);
    if (t == null)
      throw new JPubException("J2T-101, ERROR: the database holds no " +
                              ((whatIsIt & Publisher.IS_PACKAGE) != 0 ? "type or package " : "type ") +
                              (schema == null ? "" : schema + ".") + name);
    if (!m_userTypes.contains(t))
      m_userTypes.addElement(t);
    return t;
  }

  /**
   * Adds the statement sql, published as method methodName, to the statements class.
   */
  public SqlType addSqlStatement(String methodName, String sql) throws SQLException, JPubException
  {
    SqlStmtType st = sqlStatementsType(null);
    // the statement in JDBC form, and the host variable with its type at each ?
    StringBuffer jdbcSql = new StringBuffer();
    Vector names = new Vector();
    Vector typeNames = new Vector();
    String kind = null;
    int copied = 0;
    for (SQLTokenizer tokens = new SQLTokenizer(null, sql); tokens.hasMoreElements(); ) {
      SQLTokenizer.SQLToken token = (SQLTokenizer.SQLToken) tokens.nextElement();
      String text = token.tokenText();
      if (kind == null && token.tokenType().equals("identifier"))
        kind = text.toUpperCase();
      if (!token.tokenType().equals("hostvariable"))
        continue;
      jdbcSql.append(sql.substring(copied, token.tokenPosition())).append('?');
      copied = token.tokenPosition() + text.length();
      // :name or :{name TYPE}
      String[] var = text.substring(text.startsWith(":{") ? 2 : 1).replace("}", "").trim()
        .split("\\s+", 2);
      names.addElement(var[0]);
      typeNames.addElement(var.length > 1 ? var[1].replaceAll("\\(.*", "").trim() : null);
    }
    String stmt = jdbcSql.append(sql.substring(copied)).toString().trim();
    boolean query = "SELECT".equals(kind) || "WITH".equals(kind);
    PreparedStatement ps = null;
    try {
      ps = m_conn.prepareStatement(stmt);
      Type[] stmtTypes = new Type[names.size()];
      Vector paramNames = new Vector();
      Vector paramTypes = new Vector();
      ParameterMetaData pmd = null;
      for (int i = 0; i < stmtTypes.length; i++) {
        // a host variable used again has the type it was first given
        int param = paramNames.indexOf(names.elementAt(i));
        if (param >= 0) {
          stmtTypes[i] = (Type) paramTypes.elementAt(param);
          continue;
        }
        String typeName = (String) typeNames.elementAt(i);
        if (typeName == null && pmd == null)
          pmd = ps.getParameterMetaData();
        stmtTypes[i] = typeName == null
          ? describedType(pmd.getParameterType(i + 1), pmd.getParameterTypeName(i + 1))
          : lookupType(null, m_viewCache.dbifyName(typeName), Publisher.IS_TYPE);
        if (stmtTypes[i] == null)
          throw new JPubException("J2T-101, ERROR: the database holds no type " + typeName);
        paramNames.addElement(names.elementAt(i));
        paramTypes.addElement(stmtTypes[i]);
      }
      String[] stmtNames = new String[names.size()];
      names.copyInto(stmtNames);
      String[] pNames = new String[paramNames.size()];
      paramNames.copyInto(pNames);
      Type[] pTypes = new Type[paramTypes.size()];
      paramTypes.copyInto(pTypes);
      if (query)
        addQueryMethods(st, methodName, stmt, ps.getMetaData(), pTypes, pNames, stmtTypes, stmtNames);
      else
        addDMLMethods(st, methodName, stmt, pTypes, pNames, stmtTypes, stmtNames);
    }
    catch (SQLException e) {
      throw new JPubException("J2T-ERROR: the statement of method " + methodName +
                              " cannot be described: " + e.getMessage());
    }
    finally {
      if (ps != null)
        ps.close();
    }
    return st;
  }

  /**
   * The class of the SQL statements, made on first use and added to the types to publish; name,
   * when given, is its Java name.
   */
  private SqlStmtType sqlStatementsType(String name) throws SQLException
  {
    if (m_sqlStmtType == null) {
      m_sqlStmtType = new SqlStmtType(new SqlName(null, name == null ? "SQLStatements" : name, false,
                                                  this), this);
      m_sqlStmtType.setLangName(name == null ? "SQLStatements" : name, null, null, null);
      m_userTypes.addElement(m_sqlStmtType);
    }
    return m_sqlStmtType;
  }

  /**
   * The query's method returning a ResultSet, and the one returning beans, as -sqlstatement.return
   * asks. The beans are of a row class with a field for each column, or of the column's type when
   * there is only one.
   */
  private void addQueryMethods(SqlStmtType st, String methodName, String stmt, ResultSetMetaData md,
                               Type[] pTypes, String[] pNames, Type[] stmtTypes, String[] stmtNames)
    throws SQLException
  {
    Field[] columns = new Field[md.getColumnCount()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = new Field(md.getColumnName(i + 1),
                             describedType(md.getColumnType(i + 1), md.getColumnTypeName(i + 1)),
                             md.getPrecision(i + 1), md.getPrecision(i + 1), md.getScale(i + 1),
                             null, this);
    boolean singleCol = columns.length == 1;
    // the row class is nested in the statements class
    Type eleType = singleCol ? columns[0].getType()
      : SqlStmtMethod.javaType(st.getNameObject().getDeclClass() + "." +
                               Character.toUpperCase(methodName.charAt(0)) +
                               methodName.substring(1) + "Row", columns);
    if (m_options.returnResultSet())
      st.addMethod(new QueryMethod(methodName, stmt, SqlStmtMethod.javaType("java.sql.ResultSet", null),
                                   pTypes, pNames, stmtTypes, stmtNames, eleType, singleCol, false));
    if (m_options.returnBeans())
      st.addMethod(new QueryMethod(methodName, stmt, SqlStmtMethod.javaType(
                                     new JavaMap(st, this).writeTypeName(eleType) + "[]", null),
                                   pTypes, pNames, stmtTypes, stmtNames, eleType, singleCol, true));
  }

  /**
   * The DML statement's method, and its batched form unless -dmlbatch turns it off for all
   * statements or this one.
   */
  private void addDMLMethods(SqlStmtType st, String methodName, String stmt, Type[] pTypes,
                             String[] pNames, Type[] stmtTypes, String[] stmtNames)
  {
    Type intType = SqlStmtMethod.javaType("int", null);
    st.addMethod(new DMLMethod(methodName, stmt, intType, pTypes, pNames, stmtTypes, stmtNames,
                               false));
    String[] off = m_options.getDMLBatchOff();
    boolean batched = m_options.getDMLBatch() && pNames.length > 0;
    for (int i = 0; off != null && i < off.length; i++)
      batched &= !off[i].equalsIgnoreCase(methodName);
    if (!batched)
      return;
    Type[] arrayTypes = new Type[pTypes.length];
    for (int i = 0; i < pTypes.length; i++)
      arrayTypes[i] = SqlStmtMethod.javaType(new JavaMap(st, this).writeTypeName(pTypes[i]) + "[]",
                                             null);
    st.addMethod(new DMLMethod(methodName, stmt, intType, arrayTypes, pNames, stmtTypes, stmtNames,
                               true));
  }

  /**
   * The SQL type of a column or parameter that JDBC describes: the built-in type of that name, or
   * else of that JDBC typecode.
   */
  private static SqlType describedType(int jdbcTypecode, String typeName)
  {
    if (typeName != null && m_builtins.get(typeName.toUpperCase()) != null)
      return (SqlType) m_builtins.get(typeName.toUpperCase());
    switch (jdbcTypecode) {
    case Types.DECIMAL: case Types.BIGINT: case Types.TINYINT: case Types.DOUBLE:
      jdbcTypecode = Types.NUMERIC;
      break;
    case Types.LONGVARCHAR: case Types.NVARCHAR:
      jdbcTypecode = Types.VARCHAR;
      break;
    case Types.VARBINARY: case Types.LONGVARBINARY:
      jdbcTypecode = Types.BINARY;
      break;
    case Types.TIMESTAMP_WITH_TIMEZONE:
      jdbcTypecode = -101;
      break;
    }
    for (int i = 0; i < BUILTINS.length; i++)
      if ((Integer) BUILTINS[i][1] == jdbcTypecode)
        return (SqlType) m_builtins.get(BUILTINS[i][0]);
    return UNKNOWN_TYPE;
  }

  /**
   * Adds every object type of the schema.
   */
  public void addAllTypes(String schema) throws SQLException, JPubException
  {
    Vector names = m_viewCache.rows(
      "SELECT TYPE_NAME FROM ALL_TYPES WHERE OWNER = ? AND PREDEFINED = 'NO' ORDER BY TYPE_NAME",
      new String[] {schema});
    for (int i = 0; i < names.size(); i++)
      addSqlUserType(schema, (String) ((Object[]) names.elementAt(i))[0], Publisher.IS_TYPE, true,
                     0, 0, null);
  }

  /**
   * Adds every package of the schema.
   */
  public void addAllPackages(String schema) throws SQLException, JPubException
  {
    Vector names = m_viewCache.rows(
      "SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'PACKAGE' " +
      "AND STATUS = 'VALID' ORDER BY OBJECT_NAME", new String[] {schema});
    for (int i = 0; i < names.size(); i++)
      addSqlUserType(schema, (String) ((Object[]) names.elementAt(i))[0], Publisher.IS_PACKAGE,
                     true, 0, 0, null);
    if (!argumentRows("OBJECT_NAME", schema, "PACKAGE_NAME IS NULL AND DATA_LEVEL = 0",
                      new String[0]).isEmpty())
      addSqlUserType(schema, TOPLEVEL, Publisher.IS_TOPLEVEL, true, 0, 0, null);
  }

  /**
   * The type schema.name (the user's schema when null) as the dictionary describes it; null when
   * it holds none of the kinds whatIsIt asks for.
   */
  private SqlType lookupType(String schema, String name, int whatIsIt)
    throws SQLException, JPubException
  {
    if (schema == null && m_builtins.get(name) != null)
      return (SqlType) m_builtins.get(name);
    SqlName key = new SqlName(schema, name, false, this);
    SqlType t = (SqlType) m_types.get(key);
    if (t != null)
      return t;
    schema = key.getSchemaName();
    Vector rows = m_viewCache.rows(
      "SELECT TYPECODE, SUPERTYPE_OWNER, SUPERTYPE_NAME FROM ALL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?",
      new String[] {schema, name});
    Object[] row = rows.isEmpty() ? new Object[3] : (Object[]) rows.elementAt(0);
    String typecode = (String) row[0], superOwner = (String) row[1], superName = (String) row[2];
    boolean isPackage;
    if ("OBJECT".equals(typecode) && (whatIsIt & Publisher.IS_OBJECT) != 0) {
      SqlObjectType ot = new SqlObjectType(key, null, this);
      m_types.put(key, ot);
      if (superName != null)
        ot.setSupertype((SqlObjectType) lookupType(superOwner, superName, Publisher.IS_OBJECT));
      t = ot;
    }
    else if ("COLLECTION".equals(typecode) && (whatIsIt & Publisher.IS_COLLECTION) != 0) {
      Vector elem = m_viewCache.rows(
        "SELECT ELEM_TYPE_MOD, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, CHARACTER_SET_NAME FROM ALL_COLL_TYPES " +
        "WHERE OWNER = ? AND TYPE_NAME = ?", new String[] {schema, name});
      Object[] e = elem.isEmpty() ? new Object[4] : (Object[]) elem.elementAt(0);
      t = new SqlCollectionType(key, memberType(e[0], e[1], e[2], e[3]), this);
      m_types.put(key, t);
    }
    // -usertypes=jdbc, as for collections, publishes no classes of opaque types
    else if ("OPAQUE".equals(typecode) && (whatIsIt & Publisher.IS_TYPE) != 0 &&
             m_options.getMappingUserTypes() == 0) {
      t = new SqlOpaqueType(key, this);
      m_types.put(key, t);
    }
    else if (typecode == null && (whatIsIt & Publisher.IS_PACKAGE) != 0 &&
             (t = lookupQueue(key)) != null)
      m_types.put(key, t);
    else if (typecode == null && (whatIsIt & Publisher.IS_PACKAGE) != 0 &&
             ((isPackage = isPackage(schema, name)) || name.equals(TOPLEVEL))) {
      // the top-level subprograms of the schema make a package without a name of its own
      if (!isPackage)
        key.setToplevel();
      t = new SqlPackageType(key, null, this);
      m_types.put(key, t);
    }
    return t;
  }

  private boolean isPackage(String schema, String name) throws SQLException
  {
    return !m_viewCache.rows(
      "SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = 'PACKAGE'",
      new String[] {schema, name}).isEmpty();
  }

  /**
   * The rows of the view that -plsqlview picks (USER_ARGUMENTS by default) on the arguments of
   * the schema's subprograms that where selects with params. The USER_ views describe the user's
   * own subprograms only and have no OWNER column: another schema's are read from the ALL_ view.
   */
  Vector argumentRows(String columns, String schema, String where, String[] params)
    throws SQLException
  {
    String view = m_options.getPlsqlView();
    if (view.startsWith("USER_") && schema.equals(m_viewCache.dbifyName(m_options.getUserOnly())))
      return m_viewCache.rows("SELECT " + columns + " FROM " + view + " WHERE " + where, params);
    String[] all = new String[params.length + 1];
    all[0] = schema;
    System.arraycopy(params, 0, all, 1, params.length);
    return m_viewCache.rows("SELECT " + columns + " FROM " + view.replaceFirst("^USER_", "ALL_") +
                            " WHERE OWNER = ? AND " + where, all);
  }

  /**
   * The AQ queue or queue table of that name, from ALL_QUEUES and ALL_QUEUE_TABLES: a topic or
   * topic table when its queue table has multiple consumers. Null when there is none.
   */
  private SqlType lookupQueue(SqlName key) throws SQLException, JPubException
  {
    String schema = key.getSchemaName(), name = key.getTypeName();
    Vector queues = m_viewCache.rows(
      "SELECT QUEUE_TABLE FROM ALL_QUEUES WHERE OWNER = ? AND NAME = ?", new String[] {schema, name});
    String table = queues.isEmpty() ? name : (String) ((Object[]) queues.elementAt(0))[0];
    Vector tables = m_viewCache.rows(
      "SELECT TYPE, OBJECT_TYPE, RECIPIENTS FROM ALL_QUEUE_TABLES WHERE OWNER = ? AND QUEUE_TABLE = ?",
      new String[] {schema, table});
    if (tables.isEmpty())
      return null;
    Object[] row = (Object[]) tables.elementAt(0);
    SqlType payload;
    if ("RAW".equals(row[0])) {
      // the payload class is the Java type of RAW under -builtintypes, such as byte[]
      SqlName n = new SqlName(null, "RAW", false, this);
      n.setPredefined();
      n.setLangName("", null, null, builtinJavaType(RAW_TYPE, m_options.getMapping()), null, null,
                    null, null, false);
      payload = new SqlType(n, RAW_TYPE.getJdbcTypecode(), this);
    }
    else {
      String objectType = (String) row[1];
      int dot = objectType.indexOf('.');
      payload = publishedType(lookupType(dot < 0 ? null : objectType.substring(0, dot),
                                         objectType.substring(dot + 1), Publisher.IS_TYPE));
    }
    boolean multiple = "MULTIPLE".equals(row[2]);
    String conn = m_options.getAQConnectionLocation();
    String factory = m_options.getAQConnectionFactoryLocation();
    if (queues.isEmpty())
      return multiple ? new TopicTable(key, payload, table, conn, factory, this)
                      : new QueueTable(key, payload, table, conn, factory, this);
    return multiple ? new Topic(key, payload, table, conn, factory, this)
                    : new Queue(key, payload, table, conn, factory, this);
  }

  /**
   * The attributes that object type t declares, in order. The user types they use are added to
   * the types to publish.
   */
  Field[] reflectFields(SqlObjectType t) throws SQLException, JPubException
  {
    SqlName n = t.getSqlName();
    Vector rows = m_viewCache.rows(
      "SELECT ATTR_NAME, ATTR_TYPE_MOD, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE, " +
      "CHARACTER_SET_NAME FROM ALL_TYPE_ATTRS WHERE OWNER = ? AND TYPE_NAME = ? " +
      "AND (INHERITED IS NULL OR INHERITED = 'NO') ORDER BY ATTR_NO",
      new String[] {n.getSchemaName(), n.getTypeName()});
    Vector fields = new Vector();
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.elementAt(i);
      SqlType ft = memberType(row[1], row[2], row[3], row[7]);
      fields.addElement(new Field((String) row[0], ft, intValue(row[4]), intValue(row[5]),
                                  intValue(row[6]), (String) row[7], this));
    }
    Field[] result = new Field[fields.size()];
    fields.copyInto(result);
    return result;
  }

  /**
   * The type of an attribute or collection element as the dictionary describes it: REF of the
   * object type when mod is REF, and the national-character form of a character type of the
   * NCHAR_CS character set. The user types it uses are added to the types to publish.
   */
  private SqlType memberType(Object mod, Object owner, Object name, Object charset)
    throws SQLException, JPubException
  {
    if ("NCHAR_CS".equals(charset) &&
        ("VARCHAR2".equals(name) || "CHAR".equals(name) || "CLOB".equals(name)))
      name = "N" + name;
    SqlType t = publishedType(name == null ? null
                              : lookupType((String) owner, (String) name, Publisher.IS_TYPE));
    return "REF".equals(mod) && t != UNKNOWN_TYPE ? new SqlRefType(t, this) : t;
  }

  /**
   * t, or UNKNOWN_TYPE when the dictionary lacks it; a user type is added to the types to
   * publish under -transitive.
   */
  private SqlType publishedType(SqlType t)
  {
    if (t == null)
      return UNKNOWN_TYPE;
    if (!t.getSqlName().isPredefined() && m_options.getTransitive() && !m_userTypes.contains(t))
      m_userTypes.addElement(t);
    return t;
  }

  private static int intValue(Object number)
  {
    return number == null ? 0 : ((Number) number).intValue();
  }

  /**
   * The methods of an object type or package.
   */
  Method[] reflectMethods(SqlTypeWithMethods t) throws SQLException, JPubException
  {
    SqlName n = t.getSqlName();
    Vector methods = new Vector();
    if (t instanceof SqlObjectType)
      reflectTypeMethods(n, methods);
    else
      reflectSubprograms(n, methods);
    MethodFilter[] filters = Publisher.getMethodFilters();
    for (int i = methods.size() - 1; filters != null && i >= 0; i--)
      for (int j = 0; j < filters.length; j++)
        if (!filters[j].acceptMethod((Method) methods.elementAt(i), true)) {
          methods.removeElementAt(i);
          break;
        }
    Method[] result = new Method[methods.size()];
    methods.copyInto(result);
    return result;
  }

  /**
   * The methods an object type declares, from ALL_TYPE_METHODS, ALL_METHOD_PARAMS (a member
   * method's first parameter is SELF) and ALL_METHOD_RESULTS.
   */
  private void reflectTypeMethods(SqlName n, Vector methods) throws SQLException, JPubException
  {
    String[] key = {n.getSchemaName(), n.getTypeName()};
    Vector rows = m_viewCache.rows(
      "SELECT METHOD_NAME, METHOD_NO FROM ALL_TYPE_METHODS WHERE OWNER = ? AND TYPE_NAME = ? " +
      "AND (INHERITED IS NULL OR INHERITED = 'NO') ORDER BY METHOD_NO", key);
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.elementAt(i);
      String[] mkey = {key[0], key[1], (String) row[0], String.valueOf(intValue(row[1]))};
      Vector params = m_viewCache.rows(
        "SELECT PARAM_NAME, PARAM_MODE, PARAM_TYPE_OWNER, PARAM_TYPE_NAME, CHARACTER_SET_NAME " +
        "FROM ALL_METHOD_PARAMS WHERE OWNER = ? AND TYPE_NAME = ? AND METHOD_NAME = ? " +
        "AND METHOD_NO = ? ORDER BY PARAM_NO", mkey);
      Vector result = m_viewCache.rows(
        "SELECT RESULT_TYPE_OWNER, RESULT_TYPE_NAME, CHARACTER_SET_NAME FROM ALL_METHOD_RESULTS " +
        "WHERE OWNER = ? AND TYPE_NAME = ? AND METHOD_NAME = ? AND METHOD_NO = ?", mkey);
      Type ret = null;
      if (!result.isEmpty()) {
        Object[] r = (Object[]) result.elementAt(0);
        ret = methodType((String) r[0], (String) r[1], (String) r[2]);
      }
      Vector args = new Vector();
      for (int j = 0; j < params.size(); j++) {
        Object[] p = (Object[]) params.elementAt(j);
        args.addElement(new Object[] {p[0], p[1], methodType((String) p[2], (String) p[3],
                                                             (String) p[4]), "N"});
      }
      addMethod(methods, (String) row[0], null, ret, args, false);
    }
  }

  /**
   * The subprograms of a package, or the top-level ones of its schema, from the -plsqlview view: a
   * row per argument, POSITION 0 the result, a row without DATA_TYPE for no arguments. Rows of
   * DATA_LEVEL 1 and more describe the fields of a PL/SQL record or the element of a PL/SQL
   * table of the row before them.
   */
  private void reflectSubprograms(SqlName n, Vector methods) throws SQLException, JPubException
  {
    String columns = "OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, POSITION, IN_OUT, DATA_TYPE, " +
      "PLS_TYPE, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME, CHARACTER_SET_NAME, DEFAULTED, DATA_LEVEL, " +
      "DATA_LENGTH, DATA_PRECISION, DATA_SCALE";
    String order = " ORDER BY OBJECT_NAME, OVERLOAD, SEQUENCE";
    Vector rows = n.isToplevel()
      ? argumentRows(columns, n.getSchemaName(), "PACKAGE_NAME IS NULL" + order, new String[0])
      : argumentRows(columns, n.getSchemaName(), "PACKAGE_NAME = ?" + order,
                     new String[] {n.getTypeName()});
    for (int i = 0; i < rows.size(); ) {
      Object[] first = (Object[]) rows.elementAt(i);
      Type ret = null;
      Vector args = new Vector();
      for (; i < rows.size() && same((Object[]) rows.elementAt(i), first); i++) {
        Object[] row = (Object[]) rows.elementAt(i);
        if (row[5] == null || intValue(row[12]) > 0)
          continue;
        Type type = argumentType(rows, i);
        if (intValue(row[3]) == 0 && row[2] == null)
          ret = type;
        else
          args.addElement(new Object[] {row[2], row[4], type, row[11]});
      }
      addMethod(methods, (String) first[0], (String) first[1], ret, args,
                m_options.isDefaultArgsMultiple());
    }
  }

  /**
   * The type of the argument, field or element of row i of reflectSubprograms: a built-in or
   * user type, BOOLEAN as the type map maps it, or a PL/SQL record or table, whose fields or
   * element are the rows of the next level after row i.
   */
  private SqlType argumentType(Vector rows, int i) throws SQLException, JPubException
  {
    Object[] row = (Object[]) rows.elementAt(i);
    String dataType = (String) row[5], plsType = (String) row[6];
    if (dataType.equals("PL/SQL BOOLEAN"))
      return mappedType("BOOLEAN");
    if (row[9] != null && (dataType.equals("PL/SQL RECORD") || dataType.equals("PL/SQL TABLE")))
      return plsqlType(rows, i);
    if (row[8] != null && row[9] == null && !dataType.startsWith("REF"))
      return (SqlType) methodType((String) row[7], (String) row[8], (String) row[10]);
    return (SqlType) methodType(null, plsType != null && m_builtins.get(plsType) != null ? plsType
                                : dataType.endsWith("_INTEGER") ? "INTEGER" : dataType,
                                (String) row[10]);
  }

  /**
   * The type that -typemap, -addtypemap or the default type map maps the SQL or PL/SQL type
   * name to; UNKNOWN_TYPE when none does.
   */
  private SqlType mappedType(String name)
  {
    SqlType t = (SqlType) getTypeMap().get(name);
    return t == null ? UNKNOWN_TYPE : t;
  }

  /**
   * The PL/SQL record or table type of row i, with the SQL type that stands for it in the calls
   * of the wrapper package and the functions that convert between them, named after the package
   * and the type. It is published as a class of that SQL type, unless the type map maps it.
   */
  private SqlType plsqlType(Vector rows, int i) throws SQLException, JPubException
  {
    Object[] row = (Object[]) rows.elementAt(i);
    String owner = (String) row[7], name = row[8] + "." + row[9];
    if (getTypeMap().get(owner + "." + name) != null)
      return (SqlType) getTypeMap().get(owner + "." + name);
    if (getTypeMap().get(name) != null)
      return (SqlType) getTypeMap().get(name);
    SqlName key = new SqlName(owner, name, false, this);
    SqlType t = (SqlType) m_types.get(key);
    if (t != null)
      return t;
    int level = intValue(row[12]);
    Vector fields = new Vector();
    for (int j = i + 1; j < rows.size() && intValue(((Object[]) rows.elementAt(j))[12]) > level;
         j++) {
      Object[] f = (Object[]) rows.elementAt(j);
      if (intValue(f[12]) == level + 1)
        fields.addElement(new Field((String) f[2], argumentType(rows, j), intValue(f[13]),
                                    intValue(f[14]), intValue(f[15]), (String) f[10], this));
    }
    // -plsqlindextable=array passes an index-by table of numbers or strings as a Java array
    String elemJava = fields.isEmpty() ? null
      : builtinJavaType(((Field) fields.elementAt(0)).getType(), 0);
    if (row[5].equals("PL/SQL TABLE") && m_options.arrayPlsqlIndexTable() &&
        ("oracle.sql.NUMBER".equals(elemJava) || "oracle.sql.CHAR".equals(elemJava))) {
      t = new PlsqlIndexTableType(key, (Field) fields.elementAt(0),
                                  m_options.lenPlsqlIndexTable(), this);
      m_types.put(key, t);
      return t;
    }
    String target = determineSqlName((String) row[8], new String[] {(String) row[9]}, null,
                                     new boolean[] {true}, null, null, null, 0, 0, 0);
    if (row[5].equals("PL/SQL RECORD")) {
      Field[] fs = new Field[fields.size()];
      fields.copyInto(fs);
      t = new PlsqlRecordType(key, fs, this);
    }
    else
      t = new PlsqlTableType(key, fields.isEmpty() ? new Field(null, UNKNOWN_TYPE, 0, 0, 0, null, this)
                             : (Field) fields.elementAt(0), this);
    key.setConversion(target, determineSqlName(target + "_TO_PL", true),
                      determineSqlName("PL_TO_" + target, true));
    // -overwritedbtypes=reuse keeps a type of that name that the schema already holds
    if (m_options.reusedbtypes() && isSqlType(target))
      t.setReused();
    m_types.put(key, t);
    m_userTypes.addElement(t);
    m_plsqlUserTypes.addElement(t);
    return t;
  }

  /**
   * The type that stands for t in a SQL type generated for a PL/SQL type: the built-in type a
   * type-mapped PL/SQL type such as BOOLEAN is converted to, else t.
   */
  static SqlType sqlMemberType(Type t)
  {
    SqlName n = ((SqlType) t).getSqlName();
    return n.isPredefined() && n.hasConversion() && m_builtins.get(n.getTargetTypeName()) != null
      ? (SqlType) m_builtins.get(n.getTargetTypeName()) : (SqlType) t;
  }

  private boolean isSqlType(String name) throws SQLException
  {
    return !m_viewCache.rows("SELECT TYPE_NAME FROM ALL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?",
                             new String[] {SqlName.getDefaultSchema(), name}).isEmpty();
  }

  /**
   * The holder type of the parameters of type t that have defaults, named by the -defaultargs
   * prefix and t; published with the PL/SQL types.
   */
  private SqlType defaultArgsHolder(SqlType t) throws SQLException
  {
    SqlType h = (SqlType) m_holders.get(t);
    if (h == null) {
      String name = determineSqlName(null, new String[] {m_options.getDefaultArgsHolderPrefix() +
                                                         t.getSqlName().getTargetTypeName()},
                                     null, new boolean[] {true}, null, null, null, 0, 0, 0);
      h = new DefaultArgsHolderType(new SqlName(null, name, false, this), t, this);
      m_holders.put(t, h);
      m_userTypes.addElement(h);
      m_plsqlUserTypes.addElement(h);
    }
    return h;
  }

  private static boolean same(Object[] row, Object[] first)
  {
    return row[0].equals(first[0]) && (row[1] == null ? first[1] == null : row[1].equals(first[1]));
  }

  /**
   * Adds the method of the arguments args (name, mode, type, defaulted); with multiple, also
   * one without each trailing run of defaulted arguments.
   */
  private void addMethod(Vector methods, String name, String overload, Type ret, Vector args,
                         boolean multiple)
    throws SQLException
  {
    for (int count = args.size(); ; count--) {
      Type[] types = new Type[count];
      String[] names = new String[count];
      int[] modes = new int[count];
      boolean[] defaults = new boolean[count];
      for (int i = 0; i < count; i++) {
        Object[] a = (Object[]) args.elementAt(i);
        names[i] = (String) a[0];
        modes[i] = "OUT".equals(a[1]) ? Method.MODE_OUT
          : a[1] != null && ((String) a[1]).startsWith("IN") && ((String) a[1]).endsWith("OUT")
          ? Method.MODE_INOUT : Method.MODE_IN;
        types[i] = (Type) a[2];
        defaults[i] = "Y".equals(a[3]);
        if (defaults[i] && m_options.isDefaultArgsHolder())
          types[i] = defaultArgsHolder((SqlType) types[i]);
      }
      if (ret != null && ret.getJdbcTypecode() == -10)
        methods.addElement(new PlsqlCursorMethod(name, overload, Modifier.PUBLIC, ret, types,
                                                 names, modes, defaults, null, false, false, true));
      else
        methods.addElement(new PlsqlMethod(name, overload, Modifier.PUBLIC, ret, types, names,
                                           modes, defaults, count));
      if (!multiple || count == 0 || !defaults[count - 1])
        return;
    }
  }

  /**
   * The type of a parameter or result: a built-in type when owner is null, else a user type,
   * which is published with the methods; UNKNOWN_TYPE when the dictionary lacks it.
   */
  private Type methodType(String owner, String name, String charset)
    throws SQLException, JPubException
  {
    if (owner == null && "NCHAR_CS".equals(charset))
      name = name.equals("CLOB") ? "NCLOB" : name.equals("CHAR") ? "NCHAR" : "NVARCHAR2";
    if (owner == null && name.endsWith("BOOLEAN"))
      return mappedType("BOOLEAN");
    return publishedType(owner == null && m_builtins.get(name) == null ? null
                         : lookupType(owner, name, Publisher.IS_TYPE));
  }

  /**
   * A PL/SQL name for a generated variable, wrapper or conversion function: name cut to the 30
   * characters of an identifier and, when distinguish, made unique in the wrapper package with a
   * $n suffix.
   */
  public String determineSqlName(String name, boolean distinguish)
  {
    String base = name.length() > 30 ? name.substring(0, 30) : name;
    name = base;
    for (int n = 1; distinguish && m_sqlNames.contains(name.toUpperCase()); n++)
      name = base.substring(0, Math.min(base.length(), 30 - ("$" + n).length())) + "$" + n;
    if (distinguish)
      m_sqlNames.add(name.toUpperCase());
    return name;
  }

  /**
   * A SQL name for a type generated for a PL/SQL type or a Java class: pkg (when given) and
   * names joined by "_", upper case, other characters than letters, digits, _, $ and # as "_",
   * cut to 30. With distinguish[0] it is unique among the generated names; under
   * -overwritedbtypes=false also among the types the schema holds. The other arguments are not
   * read.
   */
  public String determineSqlName(String pkg, String[] names, Object parent, boolean[] distinguish,
                                 Object fields, Object elementType, Object valueType, int a,
                                 int b, int c)
    throws SQLException
  {
    String name = pkg == null || pkg.equals("") ? "" : pkg + "_";
    for (int i = 0; i < names.length; i++)
      name += (i > 0 ? "_" : "") + names[i];
    name = name.toUpperCase().replaceAll("[^A-Z0-9_$#]", "_");
    if (!Character.isLetter(name.charAt(0)))
      name = "T" + name;
    boolean unique = !m_options.overwritedbtypes() && !m_options.reusedbtypes();
    String base = name.length() > 30 ? name.substring(0, 30) : name;
    name = base;
    for (int n = 1; (distinguish[0] && m_sqlNames.contains(name)) || (unique && isSqlType(name));
         n++)
      name = base.substring(0, Math.min(base.length(), 30 - String.valueOf(n).length())) + n;
    m_sqlNames.add(name);
    return name;
  }

  /**
   * Records a wrapper function of the PL/SQL wrapper package: its name is taken for
   * determineSqlName. The parameter and return types are not needed.
   */
  public void addWrapperMethodMetadata(String wrapperName, String[] paramTypes,
                                       String[] paramNames, String returnType)
  {
    m_sqlNames.add(wrapperName.toUpperCase());
  }

  /**
   * True when a subtype of t among the published types has methods.
   */
  public boolean hasMethodsInSubclasses(Type t) throws SQLException, JPubException
  {
    for (int i = 0; i < m_userTypes.size(); i++) {
      Object u = m_userTypes.elementAt(i);
      if (u instanceof SqlObjectType && ((SqlObjectType) u).getSupertype() == t &&
          (((SqlObjectType) u).hasMethods() || hasMethodsInSubclasses((Type) u)))
        return true;
    }
    return false;
  }

  /**
   * The published or mapped type of the given SQL name, or null.
   */
  public SqlType findType(String name)
  {
    int dot = name.indexOf('.');
    SqlName key = new SqlName(dot < 0 ? null : name.substring(0, dot),
                              m_viewCache.dbifyName(name.substring(dot + 1)), false, this);
    return (SqlType) m_types.get(key);
  }

  private Connection m_conn;
  private Options m_options;
  private AbstractMessages m_messages;
  private ViewCache m_viewCache;
  private Vector m_userTypes = new Vector();
  private Vector m_plsqlUserTypes = new Vector();
  private Hashtable m_types = new Hashtable();
  private SqlStmtType m_sqlStmtType;
  private HashSet m_sqlNames = new HashSet();
  private Hashtable m_holders = new Hashtable();
}

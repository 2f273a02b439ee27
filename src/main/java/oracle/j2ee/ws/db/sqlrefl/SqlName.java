package oracle.j2ee.ws.db.sqlrefl;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.publish.StyleMapFactory;

/**
 * The name of a SQL type or PL/SQL package: schema and name in the database, and the Java names
 * generated for it. Two SqlNames are equal when schema and name are.
 */
public class SqlName extends Name
{
  public SqlName(String schema, String name, boolean quoted, SqlReflector reflector)
  {
    // A null schema takes the default schema as it stands now, so setDefaultSchema must come
    // first. m_fromDB records that no schema was given.
    super(schema == null ? m_defaultSchema : schema, name);
    m_quoted = quoted;
    m_fromDB = schema == null;
    // The declared class is the Java form of the SQL name under the current case setting.
    setLangName(null, null, null, sqlIdToJavaId(name, true), null, null, null, null, false);
  }

  public static void setCase(int c) { m_case = c; }
  public static void setTargetLang(int lang) { m_targetLang = lang; }
  public static void setDefaultSchema(String schema) { m_defaultSchema = schema; }

  /**
   * Turns a SQL identifier into a Java one under the -case option: with mixed case (the default)
   * EMP_T becomes EmpT, or empT when upperFirst is false.
   */
  public static String sqlIdToJavaId(String id, boolean upperFirst)
  {
    if (id == null)
      return null;
    StringBuffer res = new StringBuffer();
    boolean wordStart = true;
    for (int i = 0; i < id.length(); i++) {
      char c = id.charAt(i);
      // Characters that cannot be part of a Java identifier start a new word and are dropped. With
      // mixed case, '_' and '$' do the same, so EMP_T gives EmpT.
      if (!Character.isJavaIdentifierPart(c) || (m_case == Options.CASE_MIXED && (c == '_' || c == '$'))) {
        wordStart = true;
        continue;
      }
      if (m_case == Options.CASE_UPPER)
        c = Character.toUpperCase(c);
      else if (m_case == Options.CASE_LOWER)
        c = Character.toLowerCase(c);
      else if (m_case == Options.CASE_MIXED)
        c = wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c);
      wordStart = false;
      res.append(c);
    }
    // With mixed case, upperFirst decides the case of the first letter, whatever the word rule
    // gave.
    if (res.length() > 0 && m_case == Options.CASE_MIXED)
      res.setCharAt(0, upperFirst ? Character.toUpperCase(res.charAt(0))
                                  : Character.toLowerCase(res.charAt(0)));
    // An empty result, as from "_" in mixed case, or one starting with a digit, gets a leading
    // '_'. In mixed case, "1A" becomes "_1a".
    if (res.length() == 0 || !Character.isJavaIdentifierStart(res.charAt(0)))
      res.insert(0, '_');
    return res.toString();
  }

  public String getTypeName() { return m_simpleName; }
  public String getSchemaName() { return m_contextName; }
  public boolean isQuoted() { return m_quoted; }
  public boolean getFromDB() { return m_fromDB; }
  public boolean isPredefined() { return m_predefined; }
  void setPredefined() { m_predefined = true; }

  /**
   * The top-level subprograms of a schema have no name of their own to qualify their calls.
   */
  void setToplevel() { m_toplevel = true; }
  public boolean isToplevel() { return m_toplevel; }
  public static String getDefaultSchema() { return m_defaultSchema; }

  public String getQuotedSimpleName()
  {
    // Top-level subprograms have no name of their own to quote.
    if (m_toplevel)
      return "";
    return m_quoted ? "\"" + m_simpleName + "\"" : m_simpleName;
  }

  /**
   * The name as PL/SQL text: schema-qualified unless the -schemanames option omits the schema.
   */
  public String getFullTypeName(int schemaNames)
  {
    // Predefined types and names without a schema are never qualified. SCHEMA_IF_NEEDED drops only
    // the default schema.
    if (m_contextName == null || m_predefined || schemaNames == Options.SCHEMA_OMIT ||
        (schemaNames == Options.SCHEMA_IF_NEEDED && m_contextName.equals(m_defaultSchema)))
      return getQuotedSimpleName();
    return m_contextName + "." + getQuotedSimpleName();
  }

  /**
   * The SQL type that a PL/SQL-only type is converted to; the type itself when it needs none.
   */
  public String getTargetTypeName() { return m_targetType != null ? m_targetType : getQuotedSimpleName(); }

  public String getFullTargetTypeName(int schemaNames)
  {
    return m_targetType != null ? m_targetType : getFullTypeName(schemaNames);
  }

  /**
   * The name as a Java string literal, such as "SCOTT.EMP_T"; for a PL/SQL-only type, that of the
   * SQL type the wrapper script creates in the user's schema.
   */
  public String toQuotedString(boolean omitSchema)
  {
    // The target type is named in the default schema, not in the schema of the PL/SQL type.
    String s = m_targetType != null
      ? (omitSchema || m_defaultSchema == null ? "" : m_defaultSchema + ".") + m_targetType
      : (omitSchema || m_contextName == null ? "" : m_contextName + ".") + m_simpleName;
    // Embedded double quotes are escaped so the result stays one Java literal: a"b becomes "a\"b".
    return "\"" + s.replace("\"", "\\\"") + "\"";
  }

  /**
   * The conversion functions between a PL/SQL-only type and its SQL target type.
   */
  public void setConversion(String targetType, String intoConversion, String outOfConversion)
  {
    m_targetType = targetType;
    m_intoConversion = intoConversion;
    m_outOfConversion = outOfConversion;
  }

  public boolean hasConversion() { return m_targetType != null; }
  public String getIntoConversion() { return m_intoConversion; }
  public String getOutOfConversion() { return m_outOfConversion; }

  /**
   * "_" for a type with a user subclass while a style converts types there: the generated class's
   * methods take the prefix, and the subclass's methods keep the names with the style's types.
   */
  @Override
  public String renameJavaMethodPrefix()
  {
    // Both conditions are needed: without a user subclass, the generated class keeps its method
    // names.
    return hasUseClass() && StyleMapFactory.getSubclassStyleMap().hasSubclassTypeConv() ? "_" : "";
  }

  /**
   * The full name of the class the generated code uses, qualified with its package.
   */
  public String getUseClass(boolean qualified)
  {
    String pkg = getUsePackage();
    // The name stays unqualified when asked to, or when the package is null or empty.
    return !qualified || pkg == null || pkg.equals("") ? getUseClass() : pkg + "." + getUseClass();
  }

  /**
   * The class the code of package pkg uses, qualified unless it is in pkg.
   */
  public String getUseClass(String pkg)
  {
    // A null pkg always gives the qualified name.
    return getUseClass(pkg == null || !pkg.equals(getUsePackage()));
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof SqlName))
      return false;
    SqlName n = (SqlName) o;
    // Quoting, predefined or top-level state and conversions do not take part in equality.
    return m_simpleName.equals(n.m_simpleName) &&
      (m_contextName == null ? n.m_contextName == null : m_contextName.equals(n.m_contextName));
  }

  @Override
  public int hashCode() { return m_simpleName.hashCode(); }

  /**
   * These statics are shared by all names, and the constructor reads them, so they must be set
   * before any SqlName is made.
   */
  private static int m_case = Options.CASE_MIXED;
  private static int m_targetLang;
  private static String m_defaultSchema = null;

  private boolean m_quoted;
  private boolean m_fromDB;
  private boolean m_predefined = false;
  private boolean m_toplevel = false;
  private String m_targetType;
  private String m_intoConversion;
  private String m_outOfConversion;
}

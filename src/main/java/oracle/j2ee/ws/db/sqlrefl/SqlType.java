package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;

/**
 * A SQL type: built in, or a user type of the database, with the Java names published for it.
 */
public class SqlType extends Type
{
  public SqlType(SqlName name, int typecode, SqlReflector reflector)
  {
    super(name, typecode);
    m_reflector = reflector;
  }

  public SqlType(String name, int typecode)
  {
    // A name with no schema and no reflector. qualified leaves its conversions as they are, and
    // memberSqlType needs a reflector for predefined field types.
    this(new SqlName(null, name, false, null), typecode, null);
  }

  public SqlName getSqlName() { return (SqlName) m_nameObject; }

  /**
   * The Java names a declaration gives: the generated class and interface, and the user's
   * subclass and interface (null when not given).
   */
  public void setLangName(String declClass, String declItf, String useClass, String useItf)
  {
    // Only the declared and user class and interface names are set here. The last argument records
    // whether a user subclass was given.
    getSqlName().setLangName(null, useClass, useItf, declClass, declItf, null, null, null,
                             useClass != null);
  }

  public boolean isCollection() { return false; }
  public boolean isOpaque() { return false; }
  public boolean isPackage() { return false; }
  public boolean isPlsqlRecord() { return false; }
  public boolean isPlsqlTable() { return false; }

  /**
   * True for the built-in and unknown SQL types, whose Java values need no factory of a
   * generated class.
   */
  @Override
  public boolean isPrimitive()
  {
    // Unsupported types count as primitive too, so no generated class is looked for them.
    return SqlReflector.builtinJavaType(this, 0) != null || getJdbcTypecode() == UNSUPPORTED;
  }

  /**
   * For a PL/SQL-only type, the SQL type that stands for it, its drop, and the functions that
   * convert between them; null for the types of the database.
   */
  public String getSqlTypeDecl() throws SQLException, JPubException { return null; }
  public String getSqlTypeDrop() throws SQLException, JPubException { return null; }
  public String getConversionFunDecl() throws SQLException, JPubException { return null; }
  public String getConversionFunBody() throws SQLException, JPubException { return null; }

  @Override
  public boolean hasConversion() { return getSqlName().hasConversion(); }

  @Override
  public String getIntoConversionQualified() { return qualified(getSqlName().getIntoConversion()); }

  @Override
  public String getOutOfConversionQualified() { return qualified(getSqlName().getOutOfConversion()); }

  /**
   * A conversion function of the wrapper package with the package's name; the type map's
   * functions are qualified already.
   */
  private String qualified(String conv)
  {
    // A null, empty or dotted name is returned unchanged, and so is every name when there is no
    // reflector. For example, a name with no dot, under a reflector, gets the wrapper package's
    // name.
    return conv == null || conv.equals("") || conv.indexOf('.') >= 0 || m_reflector == null ? conv
      : m_reflector.getOptions().getPlsqlWrapperProcedure(conv);
  }

  /**
   * -overwritedbtypes=reuse: the schema holds the SQL type of this PL/SQL type already, so the
   * wrapper script neither creates nor drops it.
   */
  void setReused() { m_reused = true; }

  /**
   * The SQL text of the type of a field or element of a PL/SQL type: the SQL type a PL/SQL-only
   * type is converted to, or a built-in type with its length.
   */
  String memberSqlType(Field f)
  {
    // The field's type must be a SqlType. A converted type is checked first, so a PL/SQL-only type
    // gives its target SQL type and not its own name.
    SqlName n = ((SqlType) f.getType()).getSqlName();
    if (n.hasConversion())
      return n.getTargetTypeName();
    if (n.isPredefined())
      return m_reflector.getOptions().printTypeWithLength(n.getTypeName(), f.getLength(),
                                                         f.getPrecision(), f.getScale());
    return n.getFullTypeName(Options.SCHEMA_ALWAYS);
  }

  /**
   * expr of a field or element of type t, converted into its PL/SQL type (into) or out of it.
   */
  static String convert(Type t, String expr, boolean into)
  {
    String conv = into ? t.getIntoConversionQualified() : t.getOutOfConversionQualified();
    // A null or empty conversion returns expr unchanged. Conversion F and expr x give F(x).
    return conv == null || conv.equals("") ? expr : conv + "(" + expr + ")";
  }

  /**
   * The texts of a PL/SQL record or table type or a -defaultargs holder: the SQL type declaration
   * (body the text after AS), its drop, and the two conversion functions, whose bodies are
   * plToSql and sqlToPl.
   */
  String sqlTypeDecl(String body)
  {
    // This is null when reused, so the script creates nothing. The / and show errors make SQL*Plus
    // run the statement and report its errors.
    return m_reused ? null : "CREATE OR REPLACE TYPE " + getSqlName().getTargetTypeName() +
      " AS " + body + ";\n/\nshow errors\n";
  }

  String sqlTypeDrop()
  {
    return "DROP TYPE " + getSqlName().getTargetTypeName() + " FORCE;\n";
  }

  String conversionFunDecl()
  {
    return plToSqlHead() + ";\n" + sqlToPlHead() + ";\n";
  }

  String conversionFunBody(String plToSql, String sqlToPl)
  {
    SqlName n = getSqlName();
    // plToSql must supply its own BEGIN and fill aSqlItem, since only the second function's BEGIN
    // is written here. A NULL aSqlItem returns aPlsqlItem as declared.
    return "\n" + plToSqlHead() + " IS\n   aSqlItem " + n.getTargetTypeName() + ";\n" + plToSql +
      "      RETURN aSqlItem;\n   END " + n.getOutOfConversion() + ";\n\n" + sqlToPlHead() +
      " IS\n   aPlsqlItem " + plsqlTypeName() + ";\n   BEGIN\n" +
      "      IF aSqlItem IS NOT NULL THEN\n" + sqlToPl + "      END IF;\n" +
      "      RETURN aPlsqlItem;\n   END " + n.getIntoConversion() + ";\n";
  }

  private String plsqlTypeName()
  {
    return getSqlName().getFullTypeName(Options.SCHEMA_ALWAYS);
  }

  private String plToSqlHead()
  {
    SqlName n = getSqlName();
    return "   FUNCTION " + n.getOutOfConversion() + "(aPlsqlItem " + plsqlTypeName() +
      ")\n   RETURN " + n.getTargetTypeName();
  }

  private String sqlToPlHead()
  {
    SqlName n = getSqlName();
    return "   FUNCTION " + n.getIntoConversion() + "(aSqlItem " + n.getTargetTypeName() +
      ")\n   RETURN " + plsqlTypeName();
  }

  /**
   * A TRANSLATE of the declaration: the attribute or method sqlName gets the Java name javaName.
   */
  public void addAttribute(String sqlName, String javaName)
  {
    // A later TRANSLATE of the same sqlName replaces the earlier Java name.
    m_translations.put(sqlName, javaName);
  }

  public Hashtable getNamedTranslations() { return m_translations; }

  public void setVersion(String version) { m_annotation.put("VERSION", version); }

  public Object getAnnotation() { return m_annotation; }

  @Override
  public String toString()
  {
    return getSqlName().getFullTypeName(Options.SCHEMA_IF_NEEDED);
  }

  @Override
  public boolean equals(Object o)
  {
    // Equality and hashCode both rest on the SqlName alone, so two types with equal names are one
    // key whatever their typecodes.
    return o instanceof SqlType && getSqlName().equals(((SqlType) o).getSqlName());
  }

  @Override
  public int hashCode() { return getSqlName().hashCode(); }

  protected SqlReflector m_reflector;
  private boolean m_reused;
  private Hashtable m_translations = new Hashtable();
  private Hashtable m_annotation = new Hashtable();
}

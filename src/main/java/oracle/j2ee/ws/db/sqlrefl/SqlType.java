package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;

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
    this(new SqlName(null, name, false, null), typecode, null);
  }

  public SqlName getSqlName() { return (SqlName) m_nameObject; }

  /**
   * The Java names a declaration gives: the generated class and interface, and the user's
   * subclass and interface (null when not given).
   */
  public void setLangName(String declClass, String declItf, String useClass, String useItf)
  {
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
  public String getIntoConversionQualified() { return getSqlName().getIntoConversion(); }

  @Override
  public String getOutOfConversionQualified() { return getSqlName().getOutOfConversion(); }

  /**
   * A TRANSLATE of the declaration: the attribute or method sqlName gets the Java name javaName.
   */
  public void addAttribute(String sqlName, String javaName)
  {
    m_translations.put(sqlName, javaName);
  }

  public Hashtable getNamedTranslations() { return m_translations; }

  public void setVersion(String version) { m_annotation.put("VERSION", version); }

  public Object getAnnotation() { return m_annotation; }

  @Override
  public String toString()
  {
    return getSqlName().getFullTypeName(oracle.j2ee.ws.db.Options.SCHEMA_IF_NEEDED);
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof SqlType && getSqlName().equals(((SqlType) o).getSqlName());
  }

  @Override
  public int hashCode() { return getSqlName().hashCode(); }

  protected SqlReflector m_reflector;
  private Hashtable m_translations = new Hashtable();
  private Hashtable m_annotation = new Hashtable();
}

package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * A SQL object type: its attributes in declared order, its methods and its supertype.
 */
public class SqlObjectType extends SqlTypeWithMethods
{
  public static final int STRUCT = 2002;

  public SqlObjectType(SqlName name, Field[] fields, SqlReflector reflector) throws SQLException
  {
    super(name, STRUCT, null, reflector);
    m_fields = fields;
  }

  public void setFields(Field[] fields) { m_fields = fields; }

  public void setSupertype(SqlObjectType supertype) { m_supertype = supertype; }

  public SqlObjectType getSupertype() { return m_supertype; }

  /**
   * The attributes in declared order; the inherited ones come first unless declaredOnly.
   */
  @Override
  public Field[] getDeclaredFields(boolean declaredOnly) throws SQLException, JPubException
  {
    if (m_fields == null)
      m_fields = m_reflector.reflectFields(this);
    if (declaredOnly || m_supertype == null)
      return m_fields;
    Field[] inherited = m_supertype.getDeclaredFields(false);
    Field[] all = new Field[inherited.length + m_fields.length];
    System.arraycopy(inherited, 0, all, 0, inherited.length);
    System.arraycopy(m_fields, 0, all, inherited.length, m_fields.length);
    return all;
  }

  private Field[] m_fields;
  private SqlObjectType m_supertype;
}

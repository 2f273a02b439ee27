package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * A SQL type with methods: an object type or a package. The methods are read from the
 * reflector when first asked for.
 */
public abstract class SqlTypeWithMethods extends SqlType
{
  protected SqlTypeWithMethods(SqlName name, int typecode, Method[] methods, SqlReflector reflector)
  {
    super(name, typecode, reflector);
    // Pass null to have the methods read from the reflector on first use.
    m_methods = methods;
  }

  public Method[] getDeclaredMethods() throws SQLException, JPubException
  {
    // Null means not read yet. An empty array counts as read, so a type without methods is
    // reflected only once.
    if (m_methods == null)
      m_methods = m_reflector.reflectMethods(this);
    return m_methods;
  }

  @Override
  public boolean hasMethods() throws SQLException, JPubException
  {
    return getDeclaredMethods().length > 0;
  }

  protected Method[] m_methods;
}

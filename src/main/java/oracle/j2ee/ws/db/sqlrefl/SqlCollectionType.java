package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

/**
 * A VARRAY or nested table type and its element type.
 */
public class SqlCollectionType extends SqlType
{
  public static final int ARRAY = 2003;

  public SqlCollectionType(SqlName name, SqlType elementType, SqlReflector reflector)
    throws SQLException
  {
    super(name, ARRAY, reflector);
    m_elementType = elementType;
  }

  @Override
  public boolean isCollection() { return true; }

  @Override
  public Type getComponentType() { return m_elementType; }

  /**
   * True when the elements are national-character strings.
   */
  public boolean isNChar() { return m_elementType.getJdbcTypecode() == NCHAR; }

  private SqlType m_elementType;
}

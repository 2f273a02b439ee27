package oracle.j2ee.ws.db.sqlrefl;

/**
 * A VARRAY or nested table type and its element type.
 */
public class SqlCollectionType extends SqlType
{
  public SqlCollectionType(String name, int typecode, SqlType elementType)
  {
    super(name, typecode);
    m_elementType = elementType;
  }

  @Override
  public Type getComponentType()
  {
    return m_elementType;
  }

  private SqlType m_elementType;
}

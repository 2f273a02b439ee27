package oracle.j2ee.ws.db.sqlrefl;

/**
 * Under -defaultargs=holder, the type of a parameter with a default: a SQL object type with the
 * one attribute VALUE of the parameter's type. A null holder leaves the parameter to its default.
 */
public class DefaultArgsHolderType extends SqlType
{
  public DefaultArgsHolderType(SqlName name, SqlType valueType, SqlReflector reflector)
  {
    super(name, SqlObjectType.STRUCT, reflector);
    m_valueType = valueType;
    // The one attribute has no length, precision or scale. Its SQL type goes through
    // sqlMemberType, as the fields of a record do.
    m_value = new Field[] {new Field("VALUE", SqlReflector.sqlMemberType(valueType), 0, 0, 0, null,
                                     reflector)};
  }

  public SqlType getValueType() { return m_valueType; }

  @Override
  public Field[] getDeclaredFields(boolean declaredOnly) { return m_value; }

  @Override
  public String getSqlTypeDecl()
  {
    return sqlTypeDecl("OBJECT (VALUE " + memberSqlType(m_value[0]) + ")");
  }

  @Override
  public String getSqlTypeDrop() { return sqlTypeDrop(); }

  private SqlType m_valueType;
  private Field[] m_value;
}

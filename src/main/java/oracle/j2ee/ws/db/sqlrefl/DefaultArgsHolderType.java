package oracle.j2ee.ws.db.sqlrefl;

/**
 * A parameter type that also carries whether the argument is left to its default.
 */
public class DefaultArgsHolderType extends SqlType
{
  public DefaultArgsHolderType(SqlName name, SqlType valueType, SqlReflector reflector)
  {
    super(name, valueType.getJdbcTypecode(), reflector);
    m_valueType = valueType;
  }

  public SqlType getValueType() { return m_valueType; }

  private SqlType m_valueType;
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * The type REF T of an attribute or element that refers to an object of the object type T.
 */
public class SqlRefType extends SqlType
{
  public SqlRefType(SqlType target, SqlReflector reflector)
  {
    super(new SqlName(target.getSqlName().getSchemaName(), "REF " + target.getSqlName().getTypeName(),
                      false, reflector), REF, reflector);
    m_target = target;
  }

  /**
   * The object type referred to.
   */
  @Override
  public Type getComponentType() { return m_target; }

  @Override
  public String toString() { return "REF " + m_target; }

  private SqlType m_target;
}

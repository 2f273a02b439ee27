package oracle.j2ee.ws.db.sqlrefl;

/**
 * A SQL type: built in, or a user type of the database.
 */
public class SqlType extends Type
{
  public SqlType(String name, int typecode)
  {
    super(name, typecode);
  }
}

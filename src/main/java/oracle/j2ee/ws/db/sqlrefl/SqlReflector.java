package oracle.j2ee.ws.db.sqlrefl;

/**
 * Reflects the database's data dictionary and holds the types it found.
 */
public class SqlReflector
{
  public SqlType addPredefType(String schema, String name, int typecode, String javaClass,
                               String intoConv, String outofConv, String convTarget)
  {
    throw new UnsupportedOperationException("publishing SQL types");
  }
}

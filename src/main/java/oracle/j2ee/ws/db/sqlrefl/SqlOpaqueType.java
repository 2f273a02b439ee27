package oracle.j2ee.ws.db.sqlrefl;

/**
 * An opaque type, such as SYS.XMLTYPE: the database holds its values in a form of its own, and
 * only the type's methods read them.
 */
public class SqlOpaqueType extends SqlTypeWithMethods
{
  public static final int OPAQUE = 2007;

  public SqlOpaqueType(SqlName name, SqlReflector reflector)
  {
    super(name, OPAQUE, null, reflector);
  }

  @Override
  public boolean isOpaque() { return true; }
}

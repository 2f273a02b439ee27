package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

/**
 * A PL/SQL package, or the top-level subprograms of a schema.
 */
public class SqlPackageType extends SqlTypeWithMethods
{
  public SqlPackageType(SqlName name, Method[] methods, SqlReflector reflector) throws SQLException
  {
    super(name, PACKAGE, methods, reflector);
  }

  @Override
  public boolean isPackage() { return true; }

  /**
   * The grant and the revoke text of the wrapper package.
   */
  public String[] getSecurityDeclarations()
  {
    throw new UnsupportedOperationException("publishing PL/SQL packages");
  }
}

package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

import oracle.j2ee.ws.db.Options;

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
   * The grant and the revoke text of the wrapper package: the user, who owns the wrapper, needs
   * EXECUTE on a package of another schema; none for the user's own.
   */
  public String[] getSecurityDeclarations()
  {
    SqlName n = getSqlName();
    String user = SqlName.getDefaultSchema();
    if (n.isToplevel() || user == null || user.equals(n.getSchemaName()))
      return new String[] {"", ""};
    String pkg = n.getFullTypeName(Options.SCHEMA_ALWAYS);
    return new String[] {"GRANT EXECUTE ON " + pkg + " TO " + user + ";\n",
                         "REVOKE EXECUTE ON " + pkg + " FROM " + user + ";\n"};
  }
}

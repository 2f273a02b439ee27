package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

/**
 * The class that holds the published SQL statements, one method each.
 */
public class SqlStmtType extends SqlTypeWithMethods
{
  public SqlStmtType(SqlName name, SqlReflector reflector) throws SQLException
  {
    super(name, SQL_STATEMENTS, new Method[0], reflector);
  }
}

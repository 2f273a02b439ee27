/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleConnection: a connection that names its user.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection {
  String getUserName() throws SQLException;
}

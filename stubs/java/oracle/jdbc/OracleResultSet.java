/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleResultSet: a result set whose columns can be read
 * as oracle.sql values.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.Datum;

public interface OracleResultSet extends ResultSet {
  Datum getOracleObject(int columnIndex) throws SQLException;
}

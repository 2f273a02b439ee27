/*
 * Stand-in for Oracle JDBC's oracle.sql.CustomDatum: the older form of ORAData, converting a
 * Java object to its SQL value on a driver connection.
 */
package oracle.sql;

import java.sql.SQLException;

import oracle.jdbc.driver.OracleConnection;

public interface CustomDatum {
  Datum toDatum(OracleConnection c) throws SQLException;
}

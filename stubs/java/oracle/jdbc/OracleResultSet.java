/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleResultSet: a result set whose columns can be read
 * as oracle.sql values, ORAData and CustomDatum.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleResultSet extends ResultSet {
  Datum getOracleObject(int columnIndex) throws SQLException;
  ORAData getORAData(int columnIndex, ORADataFactory factory) throws SQLException;
  CustomDatum getCustomDatum(int columnIndex, CustomDatumFactory factory) throws SQLException;
}

/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleCallableStatement: a callable statement whose OUT
 * parameters can be read as Oracle CLOBs, ORAData, CustomDatum, oracle.sql values and Java arrays
 * of PL/SQL index-by tables.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
  CLOB getCLOB(int parameterIndex) throws SQLException;
  ORAData getORAData(int parameterIndex, ORADataFactory factory) throws SQLException;
  CustomDatum getCustomDatum(int parameterIndex, CustomDatumFactory factory) throws SQLException;
  Datum getOracleObject(int parameterIndex) throws SQLException;
  void registerIndexTableOutParameter(int parameterIndex, int maxLen, int elemSqlType,
                                      int elemMaxLen) throws SQLException;
  Object getPlsqlIndexTable(int parameterIndex) throws SQLException;
}

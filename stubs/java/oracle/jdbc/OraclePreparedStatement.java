/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OraclePreparedStatement: a prepared statement that binds
 * ORAData, CustomDatum and oracle.sql values, PL/SQL index-by tables as Java arrays, NCHAR forms
 * of use and batches of executions.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;

public interface OraclePreparedStatement extends PreparedStatement {
  short FORM_CHAR = 1;
  short FORM_NCHAR = 2;

  void setORAData(int parameterIndex, ORAData x) throws SQLException;
  void setCustomDatum(int parameterIndex, CustomDatum x) throws SQLException;
  void setOracleObject(int parameterIndex, Datum x) throws SQLException;
  void setFormOfUse(int parameterIndex, short form);
  void setExecuteBatch(int batchValue) throws SQLException;
  int sendBatch() throws SQLException;
  void setPlsqlIndexTable(int parameterIndex, Object arrayData, int maxLen, int curLen,
                          int elemSqlType, int elemMaxLen) throws SQLException;
}

/*
 * Stand-in for Oracle JDBC's oracle.jdbc.OracleCallableStatement: a callable statement whose OUT
 * parameters can be read as Oracle CLOBs.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CLOB;

public interface OracleCallableStatement extends CallableStatement {
  CLOB getCLOB(int parameterIndex) throws SQLException;
}

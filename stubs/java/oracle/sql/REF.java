/*
 * Stand-in for Oracle JDBC's oracle.sql.REF: a reference to a row of an object table, known by
 * the name of its object type. The stand-in has no object tables: the value is the referenced
 * object itself, a STRUCT, and a REF belongs to no connection.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class REF extends Datum {
  private String m_baseTypeName;

  public REF(String baseTypeName, Object value) {
    super(value);
    m_baseTypeName = baseTypeName;
  }

  public String getBaseTypeName() throws SQLException {
    return m_baseTypeName;
  }

  public Connection getConnection() throws SQLException {
    return null;
  }

  public STRUCT getSTRUCT() throws SQLException {
    if (!(m_value instanceof STRUCT))
      throw new SQLException("REF " + m_baseTypeName + " refers to no object");
    return (STRUCT) m_value;
  }

  public void setValue(STRUCT value) throws SQLException {
    m_value = value;
  }
}

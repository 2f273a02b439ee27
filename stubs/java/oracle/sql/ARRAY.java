/*
 * Stand-in for Oracle JDBC's oracle.sql.ARRAY: a value of a SQL collection type, its elements in
 * order.
 */
package oracle.sql;

public class ARRAY extends Datum {
  private String m_sqlTypeName;

  public ARRAY(String sqlTypeName, Datum[] elements) {
    super(elements);
    m_sqlTypeName = sqlTypeName;
  }

  public String getSQLTypeName() {
    return m_sqlTypeName;
  }

  public Datum[] getOracleArray() {
    return (Datum[]) m_value;
  }
}

/*
 * Stand-in for Oracle JDBC's oracle.sql.STRUCT: a value of a SQL object type, its attributes in
 * declared order.
 */
package oracle.sql;

public class STRUCT extends Datum {
  private String m_sqlTypeName;

  public STRUCT(String sqlTypeName, Object[] attributes) {
    super(attributes);
    m_sqlTypeName = sqlTypeName;
  }

  public String getSQLTypeName() {
    return m_sqlTypeName;
  }

  public Object[] getAttributes() {
    return (Object[]) m_value;
  }
}

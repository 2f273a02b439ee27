/*
 * Stand-in for Oracle JDBC's oracle.sql.STRUCT: a value of a SQL object type, its attributes in
 * declared order.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class STRUCT extends Datum {
  private String m_sqlTypeName;

  public STRUCT(String sqlTypeName, Object[] attributes) {
    super(attributes);
    m_sqlTypeName = sqlTypeName;
  }

  /**
   * A value of the described type; numbers become BigDecimal, as read back from the database.
   */
  public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) {
    this(descriptor.getName(), attributes.clone());
    for (int i = 0; i < attributes.length; i++)
      if (attributes[i] instanceof Number)
        getAttributes()[i] = new java.math.BigDecimal(attributes[i].toString());
  }

  public String getSQLTypeName() {
    return m_sqlTypeName;
  }

  public Object[] getAttributes() {
    return (Object[]) m_value;
  }

  /**
   * The attributes as Datums, which they must be.
   */
  public Datum[] getOracleAttributes() {
    Object[] attributes = getAttributes();
    Datum[] datums = new Datum[attributes.length];
    // A non-Datum attribute throws ArrayStoreException here; Oracle's STRUCT returns Datums for
    // all.
    System.arraycopy(attributes, 0, datums, 0, attributes.length);
    return datums;
  }

  /**
   * The stand-in's objects belong to no connection.
   */
  public Connection getJavaSqlConnection() throws SQLException {
    return null;
  }
}

package oracle.j2ee.ws.db.sqlrefl;

import java.sql.Types;

/**
 * A serializable Java class passed to the database as bytes.
 */
public class SerializableType extends SqlType
{
  public SerializableType(String javaName, SqlReflector reflector)
  {
    // Every serializable class shares the SQL name BLOB and its typecode; getName gives the Java
    // class instead.
    super(new SqlName(null, "BLOB", false, reflector), Types.BLOB, reflector);
    m_javaName = javaName;
  }

  /**
   * The JDBC type that carries the bytes.
   */
  public String getJdbcType() { return "oracle.sql.BLOB"; }

  public String getFullDeclClass() { return m_javaName; }

  @Override
  public String getName() { return m_javaName; }

  private String m_javaName;
}

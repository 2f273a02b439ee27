/*
 * Stand-in for Oracle JDBC's oracle.sql.OPAQUE: a value of an opaque SQL type such as
 * SYS.XMLTYPE, held as the bytes of its image, with the connection it was read on.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class OPAQUE extends Datum {
  private OpaqueDescriptor m_descriptor;
  private transient Connection m_conn;

  public OPAQUE(OpaqueDescriptor descriptor, byte[] bytes, Connection conn) {
    super(bytes);
    m_descriptor = descriptor;
    m_conn = conn;
  }

  public String getSQLTypeName() throws SQLException {
    return m_descriptor.getName();
  }

  public OpaqueDescriptor getDescriptor() throws SQLException {
    return m_descriptor;
  }

  public void setDescriptor(OpaqueDescriptor descriptor) {
    m_descriptor = descriptor;
  }

  public Connection getJavaSqlConnection() throws SQLException {
    return m_conn;
  }

  public byte[] toBytes() {
    return (byte[]) m_value;
  }

  public byte[] getBytesValue() throws SQLException {
    return (byte[]) m_value;
  }

  /**
   * The value in its Java form: the stand-in knows no type's own form, so the bytes.
   */
  public Object getValue() throws SQLException {
    return m_value;
  }

  public void setValue(byte[] bytes) throws SQLException {
    m_value = bytes;
  }

  public boolean isConvertibleTo(Class c) {
    return c == byte[].class || c == Object.class;
  }

  public Object makeJdbcArray(int length) {
    return new Object[length];
  }
}

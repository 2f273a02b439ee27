/*
 * Stand-in for Oracle JDBC's oracle.sql.RAW: a SQL byte string.
 */
package oracle.sql;

public class RAW extends Datum {
  public RAW(byte[] value) {
    super(value);
  }

  public byte[] getBytes() {
    return (byte[]) m_value;
  }

  /**
   * The bytes in hexadecimal, two digits a byte.
   */
  public String stringValue() {
    StringBuilder sb = new StringBuilder();
    for (byte b : (byte[]) m_value)
      sb.append(String.format("%02X", b));
    return sb.toString();
  }
}

/*
 * Stand-in for Oracle JDBC's oracle.sql.BLOB: a binary large object. The stand-in holds the
 * bytes themselves, which also serve as its locator.
 */
package oracle.sql;

public class BLOB extends Datum {
  public BLOB(byte[] value) {
    super(value);
  }

  public byte[] getLocator() {
    return (byte[]) m_value;
  }
}

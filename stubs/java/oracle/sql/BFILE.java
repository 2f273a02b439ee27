/*
 * Stand-in for Oracle JDBC's oracle.sql.BFILE: a pointer to a file outside the database, known by
 * its locator.
 */
package oracle.sql;

public class BFILE extends Datum {
  public BFILE(byte[] locator) {
    super(locator);
  }

  public byte[] getLocator() {
    return (byte[]) m_value;
  }
}

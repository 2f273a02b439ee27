/*
 * Stand-in for Oracle JDBC's oracle.sql.ROWID: the address of a row.
 */
package oracle.sql;

public class ROWID extends Datum {
  public ROWID(String value) {
    super(value);
  }
}

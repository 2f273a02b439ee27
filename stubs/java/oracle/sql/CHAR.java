/*
 * Stand-in for Oracle JDBC's oracle.sql.CHAR: a SQL character string.
 */
package oracle.sql;

public class CHAR extends Datum {
  public CHAR(String value) {
    super(value);
  }
}

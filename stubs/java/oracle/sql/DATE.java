/*
 * Stand-in for Oracle JDBC's oracle.sql.DATE: a SQL date and time.
 */
package oracle.sql;

import java.util.Date;

public class DATE extends Datum {
  public DATE(Date value) {
    super(value);
  }
}

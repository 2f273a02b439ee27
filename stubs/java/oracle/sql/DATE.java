/*
 * Stand-in for Oracle JDBC's oracle.sql.DATE: a SQL date and time. Its bytes are Oracle's seven:
 * century and year of century (each plus 100), month, day, and hour, minute and second (each
 * plus 1).
 */
package oracle.sql;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATE extends Datum {
  public DATE(Date value) {
    // Keeps milliseconds, unlike Oracle's DATE, which holds whole seconds.
    super(value);
  }

  public DATE(byte[] b) {
    super(new Timestamp(new GregorianCalendar(((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100,
                                              b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1)
                        .getTimeInMillis()));
  }

  public byte[] getBytes() {
    Calendar c = Calendar.getInstance();
    c.setTime((Date) m_value);
    int year = c.get(Calendar.YEAR);
    return new byte[] {(byte) (year / 100 + 100), (byte) (year % 100 + 100),
                       (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                       (byte) (c.get(Calendar.HOUR_OF_DAY) + 1),
                       (byte) (c.get(Calendar.MINUTE) + 1), (byte) (c.get(Calendar.SECOND) + 1)};
  }
}

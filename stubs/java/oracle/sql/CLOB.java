/*
 * Stand-in for Oracle JDBC's oracle.sql.CLOB: a character large object. The stand-in holds the
 * text itself; its bytes serve as the locator.
 */
package oracle.sql;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;

public class CLOB extends Datum {
  public static final int DURATION_SESSION = 10;

  public CLOB(String text) {
    super(new StringWriter().append(text));
  }

  public static CLOB createTemporary(Connection conn, boolean cache, int duration) {
    // Ignores its arguments, unlike Oracle's, which makes a temporary LOB in the database.
    return new CLOB("");
  }

  public long length() {
    return ((StringWriter) m_value).getBuffer().length();
  }

  public String getSubString(long pos, int length) {
    return m_value.toString().substring((int) pos - 1, (int) pos - 1 + length);
  }

  /**
   * A writer that replaces the text from position pos (1 for the first character) on.
   */
  public Writer setCharacterStream(long pos) {
    ((StringWriter) m_value).getBuffer().setLength((int) pos - 1);
    return (StringWriter) m_value;
  }

  public byte[] getLocator() {
    return m_value.toString().getBytes();
  }
}

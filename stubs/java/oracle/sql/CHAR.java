/*
 * Stand-in for Oracle JDBC's oracle.sql.CHAR: a SQL character string. The stand-in keeps the
 * string itself, so the character set it is made with (a java.nio Charset here) changes nothing.
 */
package oracle.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CHAR extends Datum {
  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

  public CHAR(String value) {
    super(value);
  }

  public CHAR(String value, Charset charset) {
    super(value);
  }
}

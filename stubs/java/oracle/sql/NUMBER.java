/*
 * Stand-in for Oracle JDBC's oracle.sql.NUMBER: a SQL number. Its bytes are those of its plain
 * decimal notation.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public class NUMBER extends Datum {
  public NUMBER(Number value) {
    super(value);
  }

  public NUMBER(byte[] b) {
    super(new BigDecimal(new String(b, StandardCharsets.US_ASCII)));
  }

  public byte[] getBytes() {
    return stringValue().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * The number in plain decimal notation, without trailing zeros: "1000", "12.5".
   */
  public String stringValue() {
    return new BigDecimal(m_value.toString()).stripTrailingZeros().toPlainString();
  }
}

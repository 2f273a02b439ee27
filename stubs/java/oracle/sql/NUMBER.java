/*
 * Stand-in for Oracle JDBC's oracle.sql.NUMBER: a SQL number.
 */
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum {
  public NUMBER(Number value) {
    super(value);
  }

  /**
   * The number in plain decimal notation, without trailing zeros: "1000", "12.5".
   */
  public String stringValue() {
    return new BigDecimal(m_value.toString()).stripTrailingZeros().toPlainString();
  }
}

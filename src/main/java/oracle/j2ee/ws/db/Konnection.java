package oracle.j2ee.ws.db;

/**
 * The publisher's database connection and what is known of the database it reaches.
 */
public class Konnection {
  private static int m_majorVersion = 0;

  /**
   * True when the connected database is Oracle 9 or later; false before a connection is made.
   */
  public static boolean geqOracle9() {
    return m_majorVersion >= 9;
  }
}

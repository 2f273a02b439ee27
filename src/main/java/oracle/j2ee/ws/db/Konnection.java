package oracle.j2ee.ws.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.j2ee.ws.db.mesg.Messages;

/**
 * The publisher's database connection and what is known of the database it reaches.
 */
public class Konnection {
  /**
   * Stays 0 until a connection is opened, so geqOracle9 is false before then. Every open
   * overwrites it, sys connections included.
   */
  private static int m_majorVersion = 0;
  private static Connection m_conn = null;

  /**
   * True when the connected database is Oracle 9 or later; false before a connection is made.
   */
  public static boolean geqOracle9() {
    return m_majorVersion >= 9;
  }

  /**
   * Opens a new connection with the options' driver and url (a url ending in "@" gets the database
   * of -user=u/p@db) as the options' user, or, when sys is set, as the sys user with
   * internal_logon=sysdba, and records the database's major version. A driver class that cannot
   * be loaded is reported and gives null.
   */
  public static Connection open(Options opts, boolean sys) throws SQLException {
    String driver = opts.getDriver();
    try {
      Class.forName(driver);
    }
    catch (ClassNotFoundException e) {
      Messages msgs = Messages.getMessages();
      msgs.printError(msgs.cannotReg(driver));
      return null;
    }
    String url = opts.getUrl();
    if (url.endsWith("@") && opts.getDatabase() != null)
      url += opts.getDatabase();
    Properties info = new Properties();
    info.put("user", sys ? opts.getSysUser() : opts.getUser());
    info.put("password", sys ? opts.getSysPassword() : opts.getPassword());
    if (sys)
      info.put("internal_logon", "sysdba");
    Connection conn = DriverManager.getConnection(url, info);
    m_majorVersion = conn.getMetaData().getDatabaseMajorVersion();
    return conn;
  }

  /**
   * Connects as the options' user and keeps the connection; a failure is reported and leaves
   * none.
   */
  public static Connection connect(Options opts) {
    try {
      m_conn = open(opts, false);
    }
    catch (SQLException e) {
      Messages msgs = Messages.getMessages();
      msgs.printError(msgs.regErr(e.getMessage(), opts.getDriver()));
    }
    // Null when the driver class could not be loaded.
    return m_conn;
  }

  /**
   * Drops the kept connection even when closing fails, and ignores that failure. Connections made
   * by open alone are not kept here, so this does not close them.
   */
  public static void close() {
    try {
      if (m_conn != null)
        m_conn.close();
    }
    catch (SQLException e) {
    }
    m_conn = null;
  }
}

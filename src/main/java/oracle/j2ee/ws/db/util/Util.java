package oracle.j2ee.ws.db.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Konnection;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;

/**
 * Static helpers shared by the publisher's parts.
 */
public class Util {
  private static final String[] PRIMITIVES = {
    "boolean", "byte", "char", "short", "int", "long", "float", "double", "void"
  };

  /**
   * Asks for the password of user on the console, or reads a line of standard input when there
   * is no console.
   */
  public static String getPassword(String user) throws JPubException {
    Console console = System.console();
    if (console != null) {
      char[] pw = console.readPassword("Enter %s password: ", user);
      return pw == null ? null : new String(pw);
    }
    try {
      System.err.print("Enter " + user + " password: ");
      return new BufferedReader(new InputStreamReader(System.in)).readLine();
    }
    catch (IOException e) {
      throw new JPubException(e.getMessage());
    }
  }

  /**
   * Loads a class through the thread's context class loader; null when it cannot be loaded.
   */
  public static Class loadClass(String name) {
    try {
      return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }
    catch (Throwable t) {
      return null;
    }
  }

  public static boolean isPrimitive(String javaType) {
    for (int i = 0; i < PRIMITIVES.length; i++)
      if (PRIMITIVES[i].equals(javaType))
        return true;
    return false;
  }

  /**
   * A new connection as the options' user, or as the sys user (SYSDBA) when sys is set; null
   * when the driver cannot be loaded.
   */
  public static Connection getInstantConn(Options opts, boolean sys) throws SQLException {
    return Konnection.open(opts, sys);
  }

  /**
   * Runs the SQL*Plus-style script file with RunSql on a new connection (as the sys user when
   * asSys), reporting its errors to mesg. False when it could not run or, with countFailures, when
   * a statement failed.
   */
  public static boolean loadsql(String file, Options opts, boolean asSys, boolean countFailures,
                                AbstractMessages mesg) {
    try {
      Connection conn = getInstantConn(opts, asSys);
      if (conn == null)
        return false;
      RunSql runSql = new RunSql(conn, mesg);
      try {
        runSql.doit(file, null);
      }
      finally {
        runSql.close();
      }
      return !countFailures || runSql.numErrors() == 0;
    }
    catch (SQLException e) {
      mesg.handleException(e);
      return false;
    }
  }
}

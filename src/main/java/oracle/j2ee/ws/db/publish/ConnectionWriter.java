package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlName;

/**
 * Writes how generated classes get and release their connection: a connection kept in the
 * instance (and got from a data source when there is none), or, with -connscope=method, one that
 * each method takes as its parameter conn.
 */
public class ConnectionWriter
{
  /**
   * True when the methods of the type take their connection as a parameter.
   */
  public static boolean isConnScopeMethod(SqlName name, boolean connScopeMethodOption)
  {
    // Neither the name nor the method is consulted; the option alone decides, for every type and
    // method alike.
    return connScopeMethodOption;
  }

  public static boolean isConnScopeMethod(SqlName name, Method method, boolean connScopeMethodOption)
  {
    return connScopeMethodOption;
  }

  /**
   * The expression a method body uses for its connection.
   */
  public String connection(boolean connScope)
  {
    // With a connection scope the generated method must name its connection parameter conn.
    return connScope ? "conn" : "_getConnection()";
  }

  /**
   * These member names are written into the generated code, so getConnectionManagement,
   * closeConnection and dataSource must all agree on them.
   */
  public String connectionField() { return "__onn"; }

  public String dataSource() { return "__dataSource"; }

  /**
   * Code that gives up the connection held in connVar after an error, so the next try gets a
   * new one from the data source; a connection given to the constructor is kept.
   */
  public String closeConnection(boolean connScope, String indent, String connVar)
  {
    // Nothing is released when there is no data source, so a connection given to the constructor
    // is kept. release() itself closes only a connection that came from a data source.
    return connScope ? "" : indent + "if (" + dataSource() + " != null) release();\n";
  }

  /**
   * The members that hold and release the instance's connection; when each method takes its
   * own, only the data source (that -connscope=method requires) that constructors may set.
   */
  public String getConnectionManagement(boolean genMethod, boolean connScope, boolean stateful)
  {
    // Per-method connections keep no connection field; only the data source is held.
    if (connScope)
      return
        "\n  /* connection management */\n" +
        "  protected javax.sql.DataSource " + dataSource() + " = null;\n" +
        "  public void setDataSource(javax.sql.DataSource dataSource)\n" +
        "  { " + dataSource() + " = dataSource; }\n";
    // setDataSource calls release() first, so a connection from the old data source is closed
    // before the new source replaces it. getConnection opens a connection lazily, once, and keeps
    // it until release. release always clears the field, but closes it only when a data source is
    // set, so a connection not from one is dropped without being closed.
    return
      "\n  /* connection management */\n" +
      "  protected java.sql.Connection " + connectionField() + " = null;\n" +
      "  protected javax.sql.DataSource " + dataSource() + " = null;\n" +
      "  public void setDataSource(javax.sql.DataSource dataSource) throws java.sql.SQLException\n" +
      "  { release(); " + dataSource() + " = dataSource; }\n" +
      "  public java.sql.Connection getConnection() throws java.sql.SQLException\n" +
      "  {\n" +
      "    if (" + connectionField() + " == null && " + dataSource() + " != null)\n" +
      "      " + connectionField() + " = " + dataSource() + ".getConnection();\n" +
      "    return " + connectionField() + ";\n" +
      "  }\n" +
      "  public void release() throws java.sql.SQLException\n" +
      "  {\n" +
      "    if (" + connectionField() + " != null && " + dataSource() + " != null) " +
      connectionField() + ".close();\n" +
      "    " + connectionField() + " = null;\n" +
      "  }\n" +
      "  protected java.sql.Connection _getConnection() throws java.sql.SQLException\n" +
      "  { return getConnection(); }\n";
  }

  /**
   * The signatures of the public members of getConnectionManagement, for interfaces.
   */
  public String getConnectionManagementSig(boolean genMethod, boolean connScope, boolean stateful)
  {
    // setDataSource declares no SQLException here, matching the connection-scope member written
    // above.
    if (connScope)
      return "  public void setDataSource(javax.sql.DataSource dataSource);\n";
    return
      "  public void setDataSource(javax.sql.DataSource dataSource) throws java.sql.SQLException;\n" +
      "  public java.sql.Connection getConnection() throws java.sql.SQLException;\n" +
      "  public void release() throws java.sql.SQLException;\n";
  }
}

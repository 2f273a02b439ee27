/*
 * Runs SQL scripts over a JDBC connection, either from the command line through main or for
 * callers that supply a connection and a message sink. doit pulls statements from readStatement,
 * which builds them from readLine output and ends each one by isCompleteSQL, a script-command test
 * or a "/" line. doit then follows @ or @@ includes recursively, reconnects on CONN lines, echoes
 * script commands, or executes the text: queries go to executeQuery and everything else to
 * executeStatement. After CREATE, BEGIN or DECLARE statements, checkErrors reads USER_ERRORS rows
 * newer than the sequence recorded when the file started. The current stream, line counter,
 * directory and per-file counts are shared fields, so doit saves and restores them around each
 * include, while totals build up until printStatistics and close are called.
 */
package oracle.j2ee.ws.db.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.OutputStreamMessages;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;

/**
 * This class executes SQL scripts. <br>
 * 
 */
public class RunSql
{

  /**
   * Executes SQL scripts from the command line. <br>
   * Options: -user, -url etc.
   * 
   * @param args
   * @exception Exception
   */
  public static void main(String[] args) throws Exception
  {
    // With no arguments only the usage text is printed and no connection is opened.
    if(args.length == 0)
    {
      System.out.println("Arguments: <sql file list>");
      System.out.println("Options: ");
      System.out.println("  -user <user>/<password>");
      System.out.println("  -role <role>");
      System.out.println("  -url <jdbc url>");
      System.out.println("  -driver <jdbc driver>");
      System.out.println("  -output <log file>");
      System.out.println("  -timeout <sql timetout>");
      System.out.println("  -verbose");
      System.out.println("Default: -user scott/tiger -url jdbc:oracle:oci8:@");
      System.out
          .println("Environment variables DB_URL, DB_USER, DB_PASSWORD, DB_ROLE ");
      System.out.println("can also be specified, in stead of the command line options.");
      return;
    }

    // The constructor parses the same array for options and connects at once, so a failed login
    // throws out of main before any script runs.
    RunSql runsql = new RunSql(args, null);

    // Any argument starting with "-" other than -verbose is taken as an option followed by a
    // value, so i++ skips that value; everything else is a script name, e.g. "-url x a b" runs
    // a.sql and then b.sql.
    for(int i = 0; i < args.length; i++)
      if(args[i].startsWith("-verbose"))
        continue;
      else if(args[i].startsWith("-"))
        i++;
      else
      {
        // A name with no dot gets ".sql" appended, so "setup" runs setup.sql; the dot test covers
        // the whole path, so "v1.0/setup" is left as it is.
        if(args[i].indexOf(".") < 0)
          args[i] = args[i] + ".sql";
        runsql.doit(args[i], null);
      }

    // Totals are printed only when more than one file, nested ones included, was counted.
    runsql.printStatistics();
    runsql.close();
  }

  /**
   * Creates a RunSql object with the given arguments <br>
   * See the main() method for possible options
   * 
   * @param args
   * @param amesg
   *          customer message reporting
   * @exception SQLException
   */
  public RunSql(String[] args, AbstractMessages amesg) throws SQLException
  {
    // Defaults are set first, then system properties, then command-line options, and each later
    // source overrides the earlier one.
    verbose = false;
    url = "jdbc:oracle:oci8:@";
    String user = "scott";
    String password = "tiger";
    String role = null;
    driver = "oracle.jdbc.OracleDriver";
    timeout = null;

    user = System.getProperty("DB_USER", "scott");
    password = System.getProperty("DB_PASSWORD", "tiger");
    role = System.getProperty("DB_ROLE");
    String dbUrl = System.getProperty("DB_URL");

    // DB_URL wins; otherwise a thin URL is built only when host, port and SID are all set, e.g.
    // DB_HOST=h, DB_PORT=1521 and DB_SID=s give jdbc:oracle:thin:@h:1521:s.
    if(dbUrl == null)
    {
      String dbHost = System.getProperty("DB_HOST");
      String dbSid = System.getProperty("DB_SID");
      String dbPort = System.getProperty("DB_PORT");

      if(dbHost != null && dbSid != null && dbPort != null)
        url = ("jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbSid);
    } else
      url = dbUrl;

    // Each option that takes a value advances i past it, so such an option at the end of the array
    // throws ArrayIndexOutOfBoundsException; unrecognised arguments are ignored here and main
    // treats them as script names.
    for(int i = 0; i < args.length; i++)
      if(args[i].equals("-user"))
      {
        i++;
        user = args[i];
        // The value is split at its first slash, so "u/p" gives user u and password p; it must
        // contain a slash, since without one substring(0, -1) throws.
        password = user.substring(user.indexOf("/") + 1);
        user = user.substring(0, user.indexOf("/"));
      } else if(args[i].equals("-url"))
      {
        i++;
        url = args[i];
      } else if(args[i].equals("-role"))
      {
        i++;
        role = args[i];
      } else if(args[i].equals("-log"))
        mesg = new OutputStreamMessages(args[++i]);
      else if(args[i].equals("-timeout"))
        timeout = new Integer(args[++i]);
      else if(args[i].equals("-output"))
      {
        i++;
        output = args[i];
      } else if(args[i].equals("-verbose"))
        verbose = true;


    // A supplied message sink overrides -log, and -output is used only when neither of them gave a
    // sink.
    if(amesg != null)
      mesg = amesg;
    if(output == null && mesg == null)
      mesg = new OutputStreamMessages(System.out);
    else if(mesg == null)
    {
      // Parent directories of the output file are created and any existing file is deleted, so
      // each run starts a fresh log.
      if(output.indexOf(File.separator) > -1)
      {
        new File(output
            .substring(0, output.lastIndexOf(File.separator))).mkdirs();
      }

      if(new File(output).exists())
        new File(output).delete();

      try
      {
        mesg = new OutputStreamMessages(new PrintStream
            (new FileOutputStream(output)));
      } catch(IOException ioe)
      {
        System.err.println("Error initializing logger");
      }

    }

    // Recording user and role first does not block the first login, because createConnection
    // compares them only when a connection already exists.
    prevUser = user;
    prevRole = role;
    createConnection(user, password, role);
    numSqlFiles = 0;
    totalNumStmts = 0;
    totalNumErrors = 0;
  }

  /**
   * constructor for supplying an existing Connection
   * 
   * @param conn
   * @param amesg
   *          customer message reporting
   */
  public RunSql(Connection conn, AbstractMessages amesg)
  {
    // url, driver and timeout stay null and verbose stays false; a script CONN line that needs a
    // new connection reaches getDriver, which throws while driver is null unless the caller sets
    // the public fields first.
    numSqlFiles = 0;
    totalNumStmts = 0;
    totalNumErrors = 0;
    this.mesg = amesg;

    if(mesg == null)
      mesg = new OutputStreamMessages(System.out);

    this.m_conn = conn;
  }

  /**
   * Executes SQL script from the given file.
   * 
   * @param sqlFile -
   *          SQL file name.
   * @param stream -
   *          SQL input stream. If null then open the file with name 
   *            <code>sqlFile</code>.
   */
  public void doit(String sqlFile, InputStream stream) throws SQLException
  {
    // A null connection skips the file without counting it.
    if(m_conn == null)
    {
      mesg.printError("ERROR: " + sqlFile + " not loaded due to null jdbc connection");
      return;
    }

    // Counted before the file is opened, so a file that fails to open still adds to numFiles.
    numSqlFiles++;
    // A file run by @ or @@ reads its own stream and keeps its own counts and directory; those of
    // the file that includes it are restored at the end, and its stream stays open when this file
    // cannot be opened.
    InputStream parentIs = m_is;
    int parentStmts = numStmts, parentErrors = numErrors, parentLine = m_line_number;
    String parentDir = m_dir;
    m_is = null;
    // Compile errors are deduplicated per file run through this table.
    errorsSeen = new Hashtable();
    numStmts = 0;
    numErrors = 0;
    int sqlIdx = -1;

    // Nested scripts named without a directory are resolved against the directory of the including
    // file, or of the nearest file around it that was run with one.
    if((sqlIdx = sqlFile.lastIndexOf(File.separator)) > -1)
    {
      // For example doit("db/main.sql") sets m_dir to "db", so an "@@child" line inside it runs
      // db/child.sql.
      m_dir = sqlFile.substring(0, sqlIdx);
    }

    if(verbose)
    {
      mesg.printError("***** Executing SQL from " + sqlFile + " *****");
    }

    Statement st = null;

    try
    {
      // The highest USER_ERRORS sequence is recorded before the script runs, so checkErrors
      // reports only later errors; a failing query is ignored and keeps the previous value, and an
      // empty view gives a NULL maximum that getInt reads as 0.
      st = m_conn.createStatement();
      if(timeout != null)
        st.setQueryTimeout(timeout.intValue());

      ResultSet rs = st
          .executeQuery("select MAX(SEQUENCE) from USER_ERRORS");

      if(rs.next())
      {
        m_seqErrors = rs.getInt(1);
      }
    } catch(SQLException e)
    {
    }


    if(st != null)
      st.close();

    mesg.printError("Done.");

    try
    {
      // A caller-supplied stream is wrapped and later closed by closeFile, the same as an opened
      // file.
      if(stream != null)
        openStream(sqlFile, stream);
      else
        openFile(sqlFile);

      for(String s = readStatement(); s != null; s = readStatement())
      {
        String ss = s.trim().toUpperCase();
        // "@@" is tested before "@" because every "@@" line also starts with "@"; the two branches
        // differ only in stripping two characters or one.
        if(ss.startsWith("@@"))
        {
          String nestedFile = s.trim().substring(2);
          if(nestedFile.indexOf(File.separator) == -1 && m_dir != null)
            nestedFile = m_dir + File.separator + nestedFile;
          if(nestedFile.indexOf(".") < 0)
            nestedFile = nestedFile + ".sql";
          // The recursive call shares this object's connection and totals; the nested file's
          // counts go into the totals, and this file's counters come back when it returns.
          doit(nestedFile, null);
        } else if(s.trim().startsWith("@"))
        {
          String nestedFile = s.trim().substring(1);
          if(nestedFile.indexOf(File.separator) == -1 && m_dir != null)
            nestedFile = m_dir + File.separator + nestedFile;
          if(nestedFile.indexOf(".") < 0)
            nestedFile = nestedFile + ".sql";
          doit(nestedFile, null);
        } else if(s.trim().toUpperCase().startsWith("CONN ")
            || s.trim().toUpperCase().startsWith("CONNECT "))
        {
          int idx = -1;
          String aUser = null;
          String aPassword = null;
          String aRole = null;

          // Everything from the first "@" on is dropped, so the connect identifier is ignored and
          // url is unchanged; "CONNECT u/p@db;" becomes "CONNECT u/p".
          if((idx = s.trim().indexOf("@")) > -1)
          {
            if(verbose)
              mesg.printError("Info: ignore @ in " + s);
            s = s.trim().substring(0, idx);
          }

          if(s.trim().endsWith(";"))
            s = s.trim().substring(0, s.trim().length() - 1);

          // The text after the first space is user/password; without a slash the password stays
          // null and createConnection leaves the current connection in place.
          aUser = s.substring(s.indexOf(" ") + 1).trim();
          if((idx = aUser.indexOf("/")) > -1)
          {
            aPassword = aUser.substring(idx + 1);
            aUser = aUser.substring(0, idx);
          }

          // The word "AS" after the password, in any case, starts the role. For example, "CONN
          // u/p AS SYSDBA" gives user u, password p and role SYSDBA, and "CONN u/basket" no role.
          if(aPassword != null
              && (idx = aPassword.toUpperCase().indexOf(" AS ")) > -1)
          {
            aRole = aPassword.substring(idx + 4).trim();
            aPassword = aPassword.substring(0, idx).trim();
          }

          // A CONN to the same user and role, compared ignoring case, keeps the current
          // connection.
          createConnection(aUser, aPassword, aRole);
        } else if(isSqlplus(ss))
        {
          if(verbose)
          {
            mesg.printError(s);
          }
        } else if(ss.equals(""))
        {
        } else
        {
          boolean printOK = true;

          st = null;
          try
          {
            // Counted before execution, so failed statements are included in the statement count.
            numStmts++;
            st = m_conn.createStatement();
            if(timeout != null)
              st.setQueryTimeout(timeout.intValue());
            // Queries print their own rows and row count, so the ok line is suppressed for them.
            if(ss.startsWith("SELECT") || ss.startsWith("WITH"))
            {
              printOK = false;
              executeQuery(st, s);
            } else
              executeStatement(st, s);

            // Warnings are printed with the statement and then cleared, so they are not reported
            // again after the next statement.
            if(m_conn.getWarnings() != null)
            {
              mesg.printError(s);
              mesg.printError("    Warning: " + m_conn.getWarnings());
              m_conn.clearWarnings();
              printOK = false;
            }

            // Committing after each statement keeps its changes even when a supplied connection
            // has auto-commit off.
            m_conn.commit();

            // Compile errors found for these statements suppress the ok line but are not added to
            // numErrors.
            if((ss.startsWith("CREATE") || ss.startsWith("BEGIN") || ss
                .startsWith("DECLARE"))
                && checkErrors())
              printOK = false;

            if(printOK && verbose)
              mesg.printError(m_ok);
          } catch(SQLException exn)
          {
            // A failed statement is counted and reported, and the loop goes on with the next
            // statement.
            numErrors++;
            mesg.printError(s);
            mesg.printError("Error: " + exn);
          } finally
          {
            try
            {
              if(st != null)
                st.close();
            } catch(SQLException exn)
            {
            }

          }
        }
      }

      closeFile();

      // Singular below 2, so 0 prints "0 statement." and 2 prints "2 statements.".
      mesg.printError(numStmts + " statement" + (numStmts < 2 ? "" : "s")
          + ".");
      if(numErrors > 0)
        mesg.printError(" " + numErrors + " error"
            + (numErrors < 2 ? "" : "s") + ".");
      mesg.printError("\n");
      // Only a file read to its end adds to the totals.
      totalNumStmts += numStmts;
      totalNumErrors += numErrors;
    } catch(IOException exn)
    {
      // Statements already run from this file before a read failure are not added to the totals.
      mesg.printError("Error in reading from file " + sqlFile + ":\n" + exn);
      closeFile();
    }
    // Restoring the including file's stream and line counter lets its readStatement loop resume
    // where it stopped; this runs only when doit does not throw SQLException.
    m_is = parentIs; numStmts = parentStmts; numErrors = parentErrors; m_line_number = parentLine;
    m_dir = parentDir;
  }

  /**
   * Creates JDBC connection.
   * 
   * @param aUser -
   *          user name
   * @param aPassword -
   *          user password
   * @param aRole -
   *          user role
   */
  private void createConnection(String aUser, String aPassword, String aRole)
      throws SQLException
  {
    // A null user or password, as from "CONN u" without a slash, leaves the connection as it is.
    if(aUser == null || aPassword == null)
      return;

    if(m_conn != null)
    {
      // Roles match when both are null or equal ignoring case, so a previous role SYSDBA and a new
      // role sysdba reuse the connection.
      boolean sameRole = (aRole == null && prevRole == null)
          || (aRole != null && prevRole != null && aRole
              .equalsIgnoreCase(prevRole));
      if(aUser.equalsIgnoreCase(prevUser) && sameRole)
        return;

      // The old connection is closed before the new one is tried, so if connecting fails m_conn
      // stays null and later doit calls skip their files.
      m_conn.close();
      m_conn = null;
    }

    mesg.printError("Connecting " + aUser + " to " + url + "...\n");

    Properties prop = new Properties();

    prop.put("user", aUser);
    prop.put("password", aPassword);

    // The users sys and system, or the role sysdba, request a SYSDBA logon through the
    // internal_logon property; any other role is not passed to the driver.
    if("sys".equalsIgnoreCase(aUser) || "system".equalsIgnoreCase(aUser))
      prop.put("internal_logon", "sysdba");
    else if("sysdba".equalsIgnoreCase(aRole))
      prop.put("internal_logon", "sysdba");

    // A new driver instance is loaded for every connection; Driver.connect returns null for a URL
    // it does not accept, which becomes an exception here.
    m_conn = getDriver().connect(url, prop);

    if(m_conn == null)
      throw new SQLException("No suitable driver for " + url);

    // prevUser and prevRole change only after a successful connect.
    m_conn.setAutoCommit(true);
    prevUser = aUser;
    prevRole = aRole;
  }

  /**
   * Opens SQL file.
   */
  private void openFile(String file) throws IOException
  {
    // Resets the line counter used by getPosition and checkErrors.
    m_is = new BufferedInputStream(new FileInputStream(file));
    m_line_number = 0;
    m_file = file;
  }

  /**
   * Opens SQL input stream.
   */
  private void openStream(String name, InputStream is) throws IOException
  {
    // name is only recorded; the stream is read from its current position.
    m_is = new BufferedInputStream(is);
    m_line_number = 0;
    m_file = name;
  }

  /**
   * Close SQL file.
   */
  private void closeFile()
  {
    try
    {
      // Close failures are ignored and m_is is not cleared; doit restores it afterwards.
      if(m_is != null)
        m_is.close();
    } catch(Exception exn)
    {
    }
  }

  /**
   * Reads compilation errors and prints them.
   */
  private boolean checkErrors()
  {
    Statement st = null;
    ResultSet rs = null;
    boolean haveErrors = false;

    try
    {
      // Returns true only when an error row not yet printed was found; a query failure returns
      // what had been found so far.
      st = m_conn.createStatement();
      if(timeout != null)
        st.setQueryTimeout(timeout.intValue());

      // m_seqErrors is not advanced here, so later calls in the same file see the same rows again
      // and errorsSeen filters them out.
      rs = st
          .executeQuery("select NAME, TYPE, SEQUENCE, LINE, POSITION, TEXT from USER_ERRORS WHERE SEQUENCE>"
              + m_seqErrors);

      int nameIdx = 1;
      int typeIdx = 2;
      int sequenceIdx = 3;
      int lineIdx = 4;
      int positionIdx = 5;
      int textIdx = 6;

      while(rs.next())
      {
        // name, type and sequence together identify one error row, so each row is printed once per
        // file run.
        String hash = rs.getString(nameIdx) + ":" + rs.getString(typeIdx) + ":" + rs.getInt(sequenceIdx);

        if(errorsSeen.get(hash) == null)
        {
          errorsSeen.put(hash, "");
          haveErrors = true;
          int line = rs.getInt(lineIdx);
          int col = rs.getInt(positionIdx);
          String mesgText = rs.getString(textIdx);
          mesg.printError(m_position + line - 1 + "." + col + ":" + mesgText);
        }
      }

    } catch(SQLException exn)
    {
    } finally
    {
      try
      {
        if(rs != null)
          rs.close();
      } catch(SQLException exn)
      {
      }

      try
      {
        if(st != null)
          st.close();
      } catch(SQLException exn)
      {
      }

    }

    return haveErrors;
  }

  /**
   * Executes SQL statement.
   * 
   * @param st -
   *          JDBC statement.
   * @param s -
   *          SQL statement
   */
  private void executeStatement(Statement st, String s) throws SQLException
  {
    try
    {
      // On failure the statement is retried once with its trailing semicolon toggled: "DROP TABLE
      // t;" is retried as "DROP TABLE t", and "DROP TABLE t" as "DROP TABLE t;"; a successful
      // retry counts as success.
      st.executeUpdate(s);
    } catch(SQLException ora00911)
    {
      if(verbose)
      {
        mesg.printError(ora00911.getMessage());
        mesg.printError(s);
        ora00911.printStackTrace();
      }
      try
      {
        s = s.trim();
        if(s.endsWith(";"))
          st.executeUpdate(s.substring(0, s.length() - 1));
        else
          st.executeUpdate(s + ";");

      } catch(SQLException e)
      {
        // When the retry's message does not mention an invalid character, the retry's exception is
        // the one thrown.
        SQLException toThrow = e;

        // an "invalid character" error on the retry means the first error is the relevant one
        String msg = toThrow.getMessage();
        boolean invalidChar = msg != null && msg.indexOf("invalid character") > -1;

        if(invalidChar)
          toThrow = ora00911;

        if(verbose)
        {
          mesg.printError(toThrow.getMessage());
          mesg.printError(s);
          toThrow.printStackTrace();
        }

        throw toThrow;
      }
    }

    // A count of 3 gives "Info:  ok. 3 rows updated.", 1 gives "1 row updated.", and 0 or -1 gives
    // just "Info:  ok."; doit prints m_ok only in verbose mode.
    int count = st.getUpdateCount();

    m_ok = "Info:  ok."
        + (count > 0 ? " " + count + " row" + (count > 1 ? "s" : "") + " updated."
            : "");

    return;
  }

  /**
   * Executes SQL query.
   * 
   * @param st -
   *          JDBC statement.
   * @param s -
   *          SQL query
   */
  private void executeQuery(Statement st, String s) throws SQLException
  {
    // Only one trailing semicolon is removed; readStatement has already trimmed the text.
    if(s.endsWith(";"))
      s = s.substring(0, s.length() - 1);

    ResultSet rs = st.executeQuery(s);
    int count = 0;
    ResultSetMetaData rsm = rs.getMetaData();
    int numCols = rsm.getColumnCount();

    // Each header is label and type name, then "(precision)" when scale is 0 and precision
    // nonzero, else "(precision,scale)": precision 10 with scale 2 prints "(10,2)", and 0 with 0
    // prints nothing more.
    for(int i = 1; i <= numCols; i++)
    {
      mesg.printError("Column " + i + ": " + rsm.getColumnLabel(i) + " "
          + rsm.getColumnTypeName(i));
      int prec = rsm.getPrecision(i);
      int scale = rsm.getScale(i);
      if(scale == 0)
      {
        if(prec != 0)
          mesg.printError("(" + prec + ")");
      } else
        mesg.printError("(" + prec + "," + scale + ")");
      mesg.printError("\n");
    }

    while(rs.next())
    {
      count++;
      mesg.printError("Row " + count + ": ");

      for(int j = 1; j <= numCols; j++)
      {
        // The cast needs the Oracle driver's result set; each value goes through the Datum
        // dispatcher, with SQL NULL shown as NULL.
        mesg.printError(stringValueOf(((OracleResultSet) rs).getOracleObject(j)));
        if(j < numCols)
          mesg.printError(", ");
      }

      mesg.printError("\n");
    }

    rs.close();
    // Singular unless count exceeds 1, so an empty result prints "selected 0 row."; the statement
    // itself is closed by the caller.
    mesg.printError("  selected " + count + " row" + (count > 1 ? "s" : "")
        + ".");
  }

  /**
   * String value of raw object
   */
  private static String stringValueOf(RAW raw) throws SQLException
  {
    return (raw == null ? "NULL" : raw.stringValue());
  }

  /**
   * String value of rowid object
   */
  private static String stringValueOf(ROWID rowid) throws SQLException
  {
    return (rowid == null ? "NULL" : rowid.stringValue());
  }

  /**
   * String value of char object
   */
  private static String stringValueOf(CHAR ch) throws SQLException
  {
    // Character values are wrapped in single quotes; quotes inside the value are not escaped.
    return (ch == null ? "NULL" : "'" + ch.stringValue() + "'");
  }

  /**
   * String value of number object
   */
  private static String stringValueOf(NUMBER num) throws SQLException
  {
    return (num == null ? "NULL" : num.stringValue());
  }

  /**
   * String value of date object
   */
  private static String stringValueOf(DATE date) throws SQLException
  {
    return date == null ? "NULL" : date.stringValue();
  }

  /**
   * String value of struct object
   */
  private static String stringValueOf(STRUCT struct) throws SQLException
  {
    if(struct == null)
      return "NULL";

    // A struct of type T with attributes 1 and 'a' prints T(1,'a'); attributes go through the
    // Datum dispatcher, so nested structs and arrays recurse.
    StringBuffer sb = new StringBuffer(struct.getSQLTypeName());
    sb.append("(");
    Datum[] attr = struct.getOracleAttributes();
    for(int i = 0; i < attr.length; i++)
    {
      sb.append(stringValueOf(attr[i]));
      if(i < attr.length - 1)
        sb.append(",");
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * String value of ref object
   */
  private static String stringValueOf(REF ref) throws SQLException
  {
    // Prints the base type name and the REF object's own toString.
    return (ref == null ? "NULL" : "REF " + ref.getBaseTypeName() + "{" + ref
        + "}");
  }

  /**
   * String value of array object
   */
  private static String stringValueOf(ARRAY arr) throws SQLException
  {
    if(arr == null)
      return "NULL";

    // Built like a struct but with square brackets, e.g. T[1,2].
    StringBuffer sb = new StringBuffer(arr.getSQLTypeName());
    sb.append("[");
    Datum[] attr = arr.getOracleArray();
    for(int i = 0; i < attr.length; i++)
    {
      sb.append(stringValueOf(attr[i]));
      if(i < attr.length - 1)
        sb.append(",");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * String value of blob object
   */
  private static String stringValueOf(BLOB blob) throws SQLException
  {
    // LOBs show their locator bytes through the byte[] overload, not their content.
    return blob == null ? "NULL" : "Blob{"
        + stringValueOf(blob.getLocator()) + "}";
  }

  /**
   * String value of clob object
   */
  private static String stringValueOf(CLOB clob) throws SQLException
  {
    return clob == null ? "NULL" : "Clob{"
        + stringValueOf(clob.getLocator()) + "}";
  }

  /**
   * String value of bfile object
   */
  private static String stringValueOf(BFILE bfile) throws SQLException
  {
    return bfile == null ? "NULL" : "BFILE{"
        + stringValueOf(bfile.getLocator()) + "}";
  }

  /**
   * String value of bytes in hexadecimal format.
   */
  private static String stringValueOf(byte[] barr) throws SQLException
  {
    // At most MAX_BYTE_PRINT bytes are shown as two hex digits each, then one dot per omitted byte
    // up to three: 11 bytes give 20 digits and ".", 12 give "..", 13 or more give "...".
    StringBuffer sb = new StringBuffer();

    for(int i = 0; i < barr.length && i < MAX_BYTE_PRINT; i++)
    {
      sb.append(hexValue(barr[i]));
    }

    if(MAX_BYTE_PRINT < barr.length)
      sb.append(".");
    if(MAX_BYTE_PRINT + 1 < barr.length)
      sb.append(".");
    if(MAX_BYTE_PRINT + 2 < barr.length)
      sb.append(".");

    return sb.toString();
  }

  /**
   * Converts byte to hexadecimal digits.
   */
  private static String hexValue(byte b)
  {
    // Adding 256 maps -128..-1 onto 128..255, so -1 becomes 255, high 15, low 15, "FF"; 10 gives
    // high 0, low 10, "0A".
    int i = b;
    if(i < 0)
      i += NEGATIVE_BYTE_TO_INT;
    int high = i / HEX_RADIX;
    int low = i - (HEX_RADIX * high);

    return HEX_DIGIT[high] + HEX_DIGIT[low];
  }

  private static final int MAX_BYTE_PRINT = 10;
  private static final int HEX_RADIX = 16;
  private static final int NEGATIVE_BYTE_TO_INT = 256;

  private static final String[] HEX_DIGIT = { "0", "1", "2", "3", "4", "5",
      "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

  /**
   * String value of database object
   */
  private static String stringValueOf(Datum dat) throws SQLException
  {
    // Types without an overload print their toString inside "<UNKNOWN: ...>".
    if(dat == null)
      return "NULL";

    if(dat instanceof BFILE)
      return stringValueOf((BFILE) dat);
    else if(dat instanceof CLOB)
      return stringValueOf((CLOB) dat);
    else if(dat instanceof BLOB)
      return stringValueOf((BLOB) dat);
    else if(dat instanceof NUMBER)
      return stringValueOf((NUMBER) dat);
    else if(dat instanceof REF)
      return stringValueOf((REF) dat);
    else if(dat instanceof STRUCT)
      return stringValueOf((STRUCT) dat);
    else if(dat instanceof ARRAY)
      return stringValueOf((ARRAY) dat);
    else if(dat instanceof DATE)
      return stringValueOf((DATE) dat);
    else if(dat instanceof RAW)
      return stringValueOf((RAW) dat);
    else if(dat instanceof CHAR)
      return stringValueOf((CHAR) dat);
    else if(dat instanceof ROWID)
      return stringValueOf((ROWID) dat);
    else
      return "<UNKNOWN: " + dat + ">";
  }

  /**
   * Current position for error reporting
   */
  private String getPosition()
  {
    // Prefix for the verbose echo of each line, e.g. "12: ".
    return m_line_number + ": ";
  }

  /**
   * Reads the next SQL statement from input file.
   * 
   * @return null if end of file
   */
  private String readStatement() throws IOException, SQLException
  {
    // eof stays true until a line is read in this call, so null comes only when input ended before
    // any line, or on QUIT or EXIT.
    boolean eof = true;
    boolean eos = false;
    StringBuffer sb = new StringBuffer();

    // Lines read before this statement; checkErrors adds error line numbers to it.
    m_position = m_line_number;

    while(eos == false)
    {
      String s = readLine();

      if(s == null)
        break;

      if(verbose)
        mesg.printError(getPosition() + s);

      // QUIT anywhere, even inside a statement, returns null, discarding buffered text and ending
      // the file; EXIT does so only before any text is buffered.
      if(s.trim().toUpperCase().startsWith("QUIT"))
      {
        if(verbose)
          mesg.printError("Info: quit");
        eof = true;
        break;
      }
      if(s.trim().toUpperCase().startsWith("EXIT")
          && sb.length() == 0)
      {
        if(verbose)
          mesg.printError("Info: " + s);
        eof = true;
        break;
      }
      // Blank and "/" lines are not stored, but every line read clears eof, so trailing blank
      // lines yield one empty statement.
      if(s.trim().equals("") || s.trim().equals("/"))
      {
      } else
      {
        // Lines are trimmed, which also removes the "\r" left by CRLF input.
        sb.append(s.trim());
        sb.append("\n");
      }

      eof = false;

      if(s.trim().equals("/"))
        eos = true;
      else
      {
        String sbTxt = sb.toString().trim();
        // A leading "#...#" tag is cut off: "#t# SELECT 1 FROM dual;" leaves " SELECT 1 FROM
        // dual;", because the second "#" found in substring(1) at 3 is index 4 in the full text;
        // text with only one "#" is kept.
        if(sbTxt.startsWith("#"))
        {
          int sbIdx = -1;
          if((sbIdx = sbTxt.substring(1).indexOf("#")) > -1)
          {
            sbIdx++;
            if(sbIdx + 1 < sbTxt.length())
            {
              sb = new StringBuffer(sbTxt.substring(sbIdx + 1));
            } else
            {
              sb = new StringBuffer();
            }
          }
        }
        String stmt = sb.toString().trim().toUpperCase();
        // A SQL*Plus command is always a one-line statement, but a "/*" comment runs to its "*/".
        // Other text runs until isCompleteSQL accepts it or a "/" line appears.
        if(isCompleteSQL(stmt, s.trim())
           || isSqlplus(stmt) && (!stmt.startsWith("/*") || stmt.indexOf("*/") > -1))
          eos = true;
      }

    }

    if(eof)
      return null;

    // Trimmed, so the statement ends with its last line's own characters, such as ";".
    return sb.toString().trim();
  }

  /**
   * Reads one line from the current input SQL file.
   * 
   * @return null if end of file
   */
  private String readLine() throws IOException
  {
    StringBuffer sb = new StringBuffer();
    boolean eof = true;

    int ch;
    // Each byte becomes one char, so multibyte encodings are not decoded; reading stops at "\n",
    // at end of stream (-1), or at a zero byte.
    while((ch = m_is.read()) > 0 && ch != '\n')
    {
      sb.append((char) ch);
      eof = false;
    }
    // An empty line still counts as a line; null is returned only when neither a character nor a
    // newline was read.
    if(eof && ch == '\n')
      eof = false;
    // Incremented also on the call that reaches end of input.
    m_line_number++;
    if(eof)
      return null;
    else
      return sb.toString();
  }

  /**
   * Loads JDBC driver.
   */
  private Driver getDriver() throws SQLException
  {
    if(driver == null)
      throw new SQLException("Driver attribute must be set!");

    Driver driverInstance = null;
    try
    {
      mesg.printError("Loading " + driver + " using system loader.");
      // newInstance uses the driver's no-argument constructor; the three reflective failures
      // become SQLExceptions naming the class.
      driverInstance = (Driver) Class.forName(driver).newInstance();
    } catch(ClassNotFoundException e)
    {
      throw new SQLException("Class Not Found: JDBC driver " + driver
          + " could not be loaded");
    } catch(IllegalAccessException e)
    {
      throw new SQLException("Illegal Access: JDBC driver " + driver
          + " could not be loaded");
    } catch(InstantiationException e)
    {
      throw new SQLException("Instantiation Exception: JDBC driver "
          + driver + " could not be loaded");
    }
    return driverInstance;
  }

  /**
   * Returns the total number of SQL files executed.
   */
  public int numFiles()
  {
    // Includes nested files and files that failed to open, but not files skipped for a null
    // connection.
    return numSqlFiles;
  }

  /**
   * Returns the total number of SQL errors so far.
   */
  public int numErrors()
  {
    return totalNumErrors;
  }

  /**
   * Returns the total number of SQL statements executed.
   */
  public int numStmts()
  {
    return totalNumStmts;
  }

  /**
   * Returns true if the input is a complete SQL statement.
   * 
   * @param sb -
   *          SQL body (without terminating characters)
   * @param last -
   *          The last line
   */
  private static boolean isCompleteSQL(String sb, String last)
  {
    // sb is the upper-cased trimmed text and last the trimmed raw line; a DECLARE or BEGIN block
    // ends only on a line ending in END; in any case, such as "end;".
    if(last.toUpperCase().endsWith("END;")
        && (sb.startsWith("DECLARE") || sb.startsWith("BEGIN")))
    {
      return true;
    } else if(last.endsWith(";"))
    {
      // These end at the first line ending in ";", so "INSERT INTO t" followed by "VALUES (1);"
      // completes on the second line.
      if(sb.startsWith("SELECT") || 
         sb.startsWith("WITH")    || 
         sb.startsWith("INSERT") || 
         sb.startsWith("UPDATE")  || 
         sb.startsWith("DELETE")  || 
         sb.startsWith("GRANT")   || 
         sb.startsWith("REVOKE")  || 
         sb.startsWith("COMMENT") || 
         sb.startsWith("TRUNCATE") || 
         sb.startsWith("MERGE")   || 
         sb.startsWith("DROP")    || 
         sb.startsWith("CALL")    || 
         sb.startsWith("ALTER"))
      {
        return true;
      } else if(sb.startsWith("CREATE"))
      {
        // CREATE forms not listed here, such as CREATE OR REPLACE PROCEDURE, are read until a "/"
        // line. Matching is by prefix, so TABLE also matches TABLESPACE, and follows an OR REPLACE.
        String rest = sb.substring("CREATE".length()).trim();
        if(rest.startsWith("OR REPLACE "))
          rest = rest.substring("OR REPLACE".length()).trim();
        if(rest.startsWith("USER")       || 
           rest.startsWith("VIEW")       || 
           rest.startsWith("TABLESPACE") || 
           rest.startsWith("TABLE")      || 
           rest.startsWith("INDEX")      ||
           rest.startsWith("UNIQUE")     ||
           rest.startsWith("GLOBAL")     ||
           rest.startsWith("SEQUENCE")   ||
           rest.startsWith("PUBLIC")     ||
           rest.startsWith("SYNONYM")    ||
           rest.startsWith("DIRECTORY"))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Prefix test on the upper-cased text, so any statement starting with a listed word, such as SET
   * TRANSACTION, is treated as a script command and only echoed.
   */
  private static boolean isSqlplus(String stmt)
  {
    for(int i = 0; i < m_sqlplus.length; i++)
    {
      if(stmt.startsWith(m_sqlplus[i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * List of the SQL*Plus most common commands
   */
  private static String[] m_sqlplus = { "@", "@@", "CONN", "CONNECT", 
      "COMMIT", "SHOW", "TIMING", "SPOOL", "DISCONNECT", "REM", 
      "PROMPT", "DEFINE", "SET", "COLUMN", "PLUS/QA", "/*", "--",                        
      };

  /**
   * previous user name
   */
  String prevUser;

  /**
   * previous user role
   */
  String prevRole;

  /**
   * verbose output
   */
  public boolean verbose;

  /**
   * JDBC statement timeout in seconds
   */
  public Integer timeout;

  /**
   * output file name
   */
  public String output;

  /**
   * JDBC driver class name
   */
  public String driver;

  /**
   * JDBC URL
   */
  public String url;

  /**
   * Messages which know the client
   */
  public AbstractMessages mesg;

  /**
   * Totals over every doit call, set to zero only by the constructors.
   */
  private int numSqlFiles;
  private int totalNumStmts;
  private int totalNumErrors;
  /**
   * Counts for the file being read; doit saves and restores them around nested files.
   */
  private int numStmts;
  private int numErrors;
  /**
   * Keys of USER_ERRORS rows already printed during the current file run.
   */
  private Hashtable errorsSeen;
  /**
   * Text of the last successful update, printed by doit in verbose mode.
   */
  private String m_ok;

  /**
   * Prints the total number of SQL errors so far.
   */
  public void printStatistics()
  {
    // A single file has already printed its own counts in doit, so totals appear only for two or
    // more files.
    if(numSqlFiles > 1)
    {
      mesg.printError(numSqlFiles + " files.");
      mesg.printError(" " + totalNumStmts + " statement"
          + (totalNumStmts < 2 ? "" : "s") + ".");
      if(totalNumErrors > 0)
        mesg.printError(" " + totalNumErrors + " error"
            + (totalNumErrors < 2 ? "" : "s") + ".");
      mesg.printError("\n");
    }
  }

  /**
   * Close the DB connection
   */
  public void close()
  {
    // Close errors are ignored and m_conn keeps its reference.
    if(m_conn != null)
      try
      {
        m_conn.close();
      } catch(SQLException e)
      {
      }
  }

  /**
   * Last known max sequence of errors (initially -1).
   */
  private int m_seqErrors = -1;

  /**
   * Current SQL file directory
   */
  private String m_dir;

  /**
   * Current SQL file line number
   */
  private int m_line_number;

  /**
   * The position of an SQL statement
   */
  private int m_position;

  /**
   * JDBC database connection
   */
  private Connection m_conn = null;

  /**
   * Input SQL file
   */
  private String m_file;

  /**
   * Input SQL file stream
   */
  private InputStream m_is = null;
}

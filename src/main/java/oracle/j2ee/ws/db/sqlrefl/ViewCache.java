package oracle.j2ee.ws.db.sqlrefl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;

/**
 * Answers questions on names in the database's data dictionary, and reads the dictionary:
 * unless -viewcache=off, each query is asked of the database once and its rows kept in memory.
 * Under -viewcache=file they are also kept in a file per dictionary view, VIEW.viewcache under
 * -viewcachedir, and read from there by later runs; -viewcache=offline reads only these files.
 */
public class ViewCache
{
  public static final String SUFFIX = ".viewcache";

  public ViewCache(Connection conn, Options options)
  {
    m_conn = conn;
    m_options = options;
  }

  /**
   * The name as the dictionary stores it: upper case, unless it is quoted.
   */
  public String dbifyName(String name)
  {
    if (name == null)
      return null;
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name.toUpperCase();
  }

  /**
   * The rows of the dictionary query sql with the parameters params, each an Object[] of its
   * columns.
   */
  public Vector rows(String sql, String[] params) throws SQLException
  {
    // The key joins the SQL text with the parameter list, e.g. "...[SCOTT, EMP]", so the same
    // query with other parameters is a separate entry.
    String key = sql + Arrays.asList(params);
    String view = viewName(sql);
    Hashtable entries = entries(view);
    Object[] entry = (Object[]) entries.get(key);
    // The cached Vector itself is returned, so a caller that changes it changes the cache.
    if (entry != null)
      return (Vector) entry[2];
    // Offline mode never queries the database, so a miss is an error.
    if (m_options != null && m_options.isViewCacheOffline())
      throw new SQLException("the view cache in " + m_options.getViewCacheDir() +
                             " holds no rows for " + key);
    Vector rows = query(sql, params);
    // With no options, rows are kept in memory. The whole view's file is written again after each
    // new query.
    if (m_options == null || m_options.isViewCacheInMemory()) {
      entries.put(key, new Object[] {sql, params, rows});
      if (inFile())
        save(view);
    }
    return rows;
  }

  /**
   * Runs the -viewcache command on the files of the views it names (every view when it names
   * none, or ALL): create empties them for this run to fill, refresh reads their queries again
   * from the database, print prints them and clear deletes them.
   */
  public void runCommand(AbstractMessages messages) throws SQLException
  {
    // listFiles gives null when the directory is missing, and then the loop does nothing, as it
    // does for on-demand or when file mode is off.
    File[] files = inFile() && !m_options.isViewCacheCommand(Options.COMMAND_ON_DEMAND) ?
      new File(m_options.getViewCacheDir()).listFiles() : null;
    // Sorted so that print and refresh go through the views in a stable order.
    if (files != null)
      Arrays.sort(files);
    for (int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      // Math.max guards names shorter than the suffix; such names fail the endsWith test anyway.
      String view = name.substring(0, Math.max(0, name.length() - SUFFIX.length()));
      if (!name.endsWith(SUFFIX) || !named(view))
        continue;
      if (m_options.isViewCacheCommand(Options.COMMAND_CREATE) ||
          m_options.isViewCacheCommand(Options.COMMAND_CLEAR)) {
        // The entries are dropped too, so a later entries() call starts empty rather than using
        // the deleted file's rows.
        files[i].delete();
        m_views.remove(view);
        continue;
      }
      Hashtable entries = entries(view);
      Object[] keys = entries.keySet().toArray();
      Arrays.sort(keys);
      for (int k = 0; k < keys.length; k++) {
        Object[] entry = (Object[]) entries.get(keys[k]);
        if (m_options.isViewCacheCommand(Options.COMMAND_REFRESH))
          entry[2] = query((String) entry[0], (String[]) entry[1]);
        else if (m_options.isViewCacheCommand(Options.COMMAND_PRINT)) {
          messages.printError(view + ": " + keys[k]);
          Vector rows = (Vector) entry[2];
          for (int r = 0; r < rows.size(); r++)
            messages.printError("  " + Arrays.asList((Object[]) rows.elementAt(r)));
        }
      }
      if (m_options.isViewCacheCommand(Options.COMMAND_REFRESH))
        save(view);
    }
  }

  private boolean inFile()
  {
    return m_options != null && m_options.isViewCacheInFile();
  }

  /** True when the command's parameters name the view, or name none or ALL. */
  private boolean named(String view)
  {
    ArrayList names = m_options.getViewCacheParameters();
    for (int i = 0; names != null && i < names.size(); i++)
      if (view.equalsIgnoreCase((String) names.get(i)) ||
          Options.PARAMETER_ALL.equalsIgnoreCase((String) names.get(i)))
        return true;
    // A null list names every view, but an empty list names none.
    return names == null;
  }

  /** The dictionary view that sql reads: the name after its FROM. */
  private static String viewName(String sql)
  {
    // SELECT a FROM all_objects WHERE x gives ALL_OBJECTS. FROM is matched in any case but needs a
    // space on each side.
    String rest = sql.substring(sql.toUpperCase().indexOf(" FROM ") + 6).trim();
    int end = rest.indexOf(' ');
    return (end < 0 ? rest : rest.substring(0, end)).toUpperCase();
  }

  /** The cached queries of a view, by key: Object[] {sql, params, rows}; read from its file. */
  private Hashtable entries(String view) throws SQLException
  {
    Hashtable entries = (Hashtable) m_views.get(view);
    if (entries != null)
      return entries;
    entries = new Hashtable();
    File file = file(view);
    // The file is read only in file mode, and a read failure is reported as an SQLException.
    if (inFile() && file.exists()) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
        entries = (Hashtable) in.readObject();
      }
      catch (IOException | ClassNotFoundException e) {
        throw new SQLException("cannot read the view cache file " + file + ": " + e);
      }
    }
    // Even an empty table is stored, so each view's file is read at most once per run.
    m_views.put(view, entries);
    return entries;
  }

  private void save(String view) throws SQLException
  {
    File file = file(view);
    // This creates -viewcachedir when it is missing.
    file.getParentFile().mkdirs();
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(m_views.get(view));
    }
    catch (IOException e) {
      throw new SQLException("cannot write the view cache file " + file + ": " + e);
    }
  }

  private File file(String view)
  {
    return new File(m_options.getViewCacheDir(), view + SUFFIX);
  }

  private Vector query(String sql, String[] params) throws SQLException
  {
    Vector rows = new Vector();
    PreparedStatement ps = m_conn.prepareStatement(sql);
    try {
      // Every parameter is bound as a string, in order, starting at index 1.
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      ResultSet rs = ps.executeQuery();
      int columns = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        Object[] row = new Object[columns];
        for (int i = 0; i < columns; i++)
          row[i] = rs.getObject(i + 1);
        rows.addElement(row);
      }
      rs.close();
    }
    finally {
      ps.close();
    }
    return rows;
  }

  private Connection m_conn;
  private Options m_options;
  private Hashtable m_views = new Hashtable();
}

package oracle.j2ee.ws.db.sqlrefl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;

/**
 * Answers questions on names in the database's data dictionary, and reads the dictionary:
 * unless -viewcache=off, each query is asked of the database once and its rows kept in memory.
 */
public class ViewCache
{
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
    String key = sql + Arrays.asList(params);
    Vector rows = (Vector) m_cache.get(key);
    if (rows != null)
      return rows;
    rows = new Vector();
    PreparedStatement ps = m_conn.prepareStatement(sql);
    try {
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
    if (m_options == null || m_options.isViewCacheInMemory())
      m_cache.put(key, rows);
    return rows;
  }

  private Connection m_conn;
  private Options m_options;
  private Hashtable m_cache = new Hashtable();
}

/*
 * Holds the name, SQL type, length, precision, scale and charset of one attribute or result
 * column, each set once by the constructor; getType returns the SqlType as a plain Type.
 */
package oracle.j2ee.ws.db.sqlrefl;

/**
 * An attribute of an object type, or a column of a query's result.
 */
public class Field implements Sortable
{
  public Field(String name, SqlType type, int length, int precision, int scale,
               String charset, SqlReflector reflector)
  {
    m_name = name;
    m_type = type;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
    m_charset = charset;
  }

  public String getName() { return m_name; }
  public Type getType() { return m_type; }
  public int getLength() { return m_length; }
  public int getPrecision() { return m_precision; }
  public int getScale() { return m_scale; }
  /**
   * The name is the sorting key, so sorted fields come out in name order, not attribute order.
   */
  public String getSortingKey() { return m_name; }

  private String m_name;
  private SqlType m_type;
  private int m_length;
  private int m_precision;
  private int m_scale;
  private String m_charset;
}

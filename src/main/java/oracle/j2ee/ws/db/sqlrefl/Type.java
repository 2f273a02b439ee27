package oracle.j2ee.ws.db.sqlrefl;

/**
 * A type the publisher knows: a SQL type of the database or a Java type.
 */
public abstract class Type
{
  protected Type(String name, int typecode)
  {
    m_name = name;
    m_typecode = typecode;
  }

  public String getName() { return m_name; }

  public int getTypecode() { return m_typecode; }

  /**
   * The element type of a collection; null for other types.
   */
  public Type getComponentType() throws Exception
  {
    return null;
  }

  protected String m_name;
  protected int m_typecode;
}

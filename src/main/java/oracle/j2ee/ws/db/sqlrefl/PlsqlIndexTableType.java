package oracle.j2ee.ws.db.sqlrefl;

/**
 * A PL/SQL index-by table of numbers or strings that -plsqlindextable=array (or a capacity)
 * passes as a Java array, bound by JDBC as a PL/SQL index-by table of up to the capacity's
 * elements; it needs no SQL type.
 */
public class PlsqlIndexTableType extends SqlType
{
  public static final int PLSQL_INDEX_TABLE = -14;

  public PlsqlIndexTableType(SqlName name, Field element, int capacity, SqlReflector reflector)
  {
    super(name, PLSQL_INDEX_TABLE, reflector);
    m_element = element;
    m_capacity = capacity;
    // Elements that map to oracle.sql.NUMBER become BigDecimal; every other element type is
    // handled as a string.
    m_number = SqlReflector.builtinJavaType(element.getType(), 0).equals("oracle.sql.NUMBER");
    // The declared class is an array type such as String[]. With no package in the name, it takes
    // the default package.
    name.setLangName(null, null, null, (m_number ? "java.math.BigDecimal" : "String") + "[]",
                     null, null, null, null, false);
  }

  @Override
  public boolean isPlsqlTable() { return true; }

  @Override
  public Type getComponentType() { return m_element.getType(); }

  public int getCapacity() { return m_capacity; }

  /**
   * The most bytes of a string element; 0 for numbers.
   */
  public int getElementLength()
  {
    // A string element without a length is given 4000.
    return m_number ? 0 : m_element.getLength() > 0 ? m_element.getLength() : 4000;
  }

  @Override
  public String getHint() { return "/*[" + m_capacity + "]*/"; }

  private Field m_element;
  private int m_capacity;
  private boolean m_number;
}

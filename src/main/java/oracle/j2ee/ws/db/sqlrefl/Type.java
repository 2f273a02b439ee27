package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * A type the publisher knows: a SQL type of the database or a Java type. The JDBC typecode is
 * that of java.sql.Types or oracle.jdbc.OracleTypes.
 */
public abstract class Type
{
  /**
   * Typecodes of the publisher's own kinds. getJdbcTypecode returns them unchanged unless a
   * subclass overrides it.
   */
  public static final int UNSUPPORTED = 1997;
  public static final int SQL_STATEMENTS = 1996;
  public static final int TOPLEVEL = 1998;
  public static final int PACKAGE = 1999;
  public static final int REF = 2006;
  public static final int NCHAR = -72054;
  public static final int NCLOB = -72055;
  public static final int TBD = -72057;

  protected Type(Name name, int typecode)
  {
    m_nameObject = name;
    m_typecode = typecode;
  }

  public Name getNameObject() { return m_nameObject; }

  public String getName() { return m_nameObject.getSimpleName(); }

  public int getTypecode() { return m_typecode; }

  /**
   * This is the same as getTypecode here; a subclass may map its own code to a JDBC one.
   */
  public int getJdbcTypecode() { return m_typecode; }

  /**
   * The element type of a collection; null for other types.
   */
  public Type getComponentType() throws SQLException, JPubException
  {
    return null;
  }

  public boolean hasMethods() throws SQLException, JPubException
  {
    return false;
  }

  /**
   * The attributes, with the inherited ones unless declaredOnly.
   */
  public Field[] getDeclaredFields(boolean declaredOnly) throws SQLException, JPubException
  {
    // A type without attributes gives an empty array, never null.
    return new Field[0];
  }

  public boolean isPrimitive() { return false; }

  public boolean hasConversion() { return false; }
  public String getIntoConversionQualified() { return null; }
  public String getOutOfConversionQualified() { return null; }

  /**
   * A comment that the generated code carries beside the type, such as a length; null when none.
   */
  public String getHint() { return null; }

  /**
   * The type as SQL text.
   */
  @Override
  public String toString() { return m_nameObject.toString(); }

  protected Name m_nameObject;
  protected int m_typecode;
}

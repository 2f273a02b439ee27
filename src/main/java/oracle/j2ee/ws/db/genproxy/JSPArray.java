/*
 * Maps a Java array type to a SQL collection type and emits the SQL that creates and drops it. The
 * constructor registers the instance with the writer context and either finds an existing
 * collection type or builds one over the element's SQL type. generate writes an incomplete element
 * type first if needed, then the table type. dependsOn recurses into the element, using the
 * checked table so each element is visited at most once.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Orderable;

public class JSPArray extends JSPClass
{
  JSPClass m_elem;

  private SqlReflector m_reflector;

  private static final String TBL_PREFIX = "TBL_";

  JSPArray(String javaName, JSPClass elem, JSPWriterContext context)
    throws SQLException
  {
    super(javaName, null);
    m_reflector = context.getReflector();

    m_elem = elem; 
    context.putJava2JSPClass(javaName, this);

    // For an element SQL type named "EMP_T" the candidate is "TBL_EMP_T", which determineSqlName
    // turns into the final name.
    String elemSqlName = TBL_PREFIX;
    elemSqlName += getElemSqlTypeName();
    String pakkage = null;
    String sqlNameString =
      m_reflector.determineSqlName(pakkage,
        new String[] { elemSqlName }, null,
        new boolean[] { false }, null, null, null, 0, 0, 0);
    // A type the reflector already knows is reused; otherwise a new collection type is built over
    // the element's SQL type.
    m_sqlType = m_reflector.findType(sqlNameString);
    if (m_sqlType == null)
    {
      m_sqlType =
          new SqlCollectionType(new SqlName(null, sqlNameString, false, m_reflector),
          m_elem.getSqlType(), m_reflector);
    }
  }

  void generate(JSPWriterContext context) throws SQLException 
  {
    super.generate(context);
    context.appendSqlDecl("-- Create collection type for " + m_javaName + "\n");
    String sqlName = getSqlTypeName();
    String printElemName =
      context.getOptions().printTypeWithLength(getElemSqlTypeName());

    // The incomplete declaration lets the table type name the element before its full definition
    // is written.
    if (!context.isDeclared(m_elem) && !context.isDeclaredIncomplete(m_elem))
    {
      context.appendSqlDecl("-- Create incomplete SQL type for "
          + m_elem.getJavaName() + "\n");
      context.appendSqlDecl("CREATE OR REPLACE TYPE "
          + m_elem.getSqlTypeName() + ";\n");
      context.appendSqlDecl("/\n");
      context.appendSqlDecl("show errors\n");

      context.setDeclaredIncomplete(m_elem);
    }

    // An element that is only incompletely declared can be referenced but not embedded, so the
    // table holds REFs to it and setRefElem records this for isRefElem.
    if (!context.isDeclared(m_elem))
    {
      context.appendSqlDecl("CREATE OR REPLACE TYPE "
          + sqlName + " AS TABLE OF REF " + printElemName + ";\n");
      setRefElem();
    }
    else
    {
      context.appendSqlDecl("CREATE OR REPLACE TYPE "
          + sqlName + " AS TABLE OF " + printElemName + ";\n");
    }

    context.appendSqlDecl("/\n");
    context.appendSqlDecl("show errors\n");
    // FORCE drops the type even when other types still depend on it.
    context.appendSqlDrop("DROP TYPE " + sqlName + " FORCE;\n");
  }

  boolean isBuiltin()
  {
    return false;
  }

  JSPClass getElem()
  {
    return m_elem;
  }

  String getElemSqlTypeName()
  {
    return m_elem.getSqlTypeName();
  }

  public boolean dependsOn(Orderable other, Hashtable checked)
  {
    boolean dep = false;
    JSPClass cls = (JSPClass) other;
    if (cls == null)
      dep = false;
    else if (cls.equals(this))
      dep = true;
    else if ((checked.get(m_elem)) == null)
    {
      checked.put(m_elem, Boolean.TRUE);
      if (m_elem.dependsOn(cls, checked))
        dep = true;
      else
        dep = false;
    }
    else
      dep = false;
    // An inner JSPClass may depend on the array, but this doesn't imply a
    // dependency between array and JSPClass, since the latter
    // appears only in an incomplete form in the declaration of the former
    if (dep && cls instanceof JSPBean && cls.dependsOn(this, new Hashtable()))
      dep = false;
    return dep;
  }

  String getOSType()
  {
    return "oracle.sql.ARRAY";
  }

  void setRefElem()
  {
    m_isRefElem = true;
  }

  boolean isRefElem()
  {
    return (m_isRefElem);
  }

  /**
   * Stays false until generate emits a REF table, so isRefElem is only meaningful after
   * generation.
   */
  private boolean m_isRefElem = false;
}

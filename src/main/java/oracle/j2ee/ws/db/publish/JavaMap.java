package oracle.j2ee.ws.db.publish;

import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlRefType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.JavaUtil;

/**
 * The Java names of one published type: the Java types of the SQL types it uses under -mapping,
 * qualified when they are in another package, and its members' names after TRANSLATE.
 */
public class JavaMap extends Map
{
  public JavaMap(Type t, SqlReflector reflector)
  {
    m_type = t;
    m_options = reflector.getOptions();
    m_package = t.getNameObject().getDeclPackage();
  }

  public String writeTypeName(Type t)
  {
    return writeTypeName(t, false);
  }

  public String writeTypeName(Type t, boolean itfIfPossible)
  {
    if (t == null)
      return "void";
    if (!(t instanceof SqlType))
      return t.getName();
    String builtin = SqlReflector.builtinJavaType(t, getMapping());
    if (builtin != null)
      return builtin;
    if (t.getJdbcTypecode() == Type.UNSUPPORTED)
      return "java.lang.Object";
    // -usertypes=jdbc publishes no classes of collections and REFs
    if ((getMapping() & Publisher.USERTYPES_MASK) != 0 && t.getJdbcTypecode() == Type.REF)
      return "java.sql.Ref";
    if ((getMapping() & Publisher.USERTYPES_MASK) != 0 && ((SqlType) t).isCollection())
      return "java.sql.Array";
    if (t instanceof SqlRefType)
      return writeTypeName(((SqlRefType) t).getComponentType(), false) + "Ref";
    SqlName n = ((SqlType) t).getSqlName();
    if (itfIfPossible && n.hasUseItf())
      return qualify(n.getUseItfPackage(), n.getUseItf());
    if (itfIfPossible && n.hasDeclItf() && !n.hasUseClass())
      return qualify(n.getDeclItfPackage(), n.getDeclItf());
    return n.getUseClass(m_package);
  }

  private String qualify(String pkg, String cls)
  {
    return pkg == null || pkg.equals("") || pkg.equals(m_package) ? cls : pkg + "." + cls;
  }

  /**
   * The TRANSLATE name of a member, if the declaration gives one.
   */
  private String translation(String sqlName)
  {
    if (!(m_type instanceof SqlType))
      return null;
    Hashtable translations = ((SqlType) m_type).getNamedTranslations();
    String javaName = (String) translations.get(sqlName);
    return javaName != null ? javaName : (String) translations.get(sqlName.toUpperCase());
  }

  public String getMemberName(String sqlName, Name typeName)
  {
    return getMemberName(sqlName, false, false);
  }

  public String getMemberName(String sqlName, boolean upperFirst, boolean namedMethodsOnly)
  {
    String javaName = translation(sqlName);
    if (javaName != null)
      return javaName;
    return JavaUtil.getIdentifier(SqlName.sqlIdToJavaId(sqlName, upperFirst), new String[0]);
  }

  public String getMemberNameAsSuffix(String sqlName)
  {
    String javaName = getMemberName(sqlName, true, false);
    return Character.toUpperCase(javaName.charAt(0)) + javaName.substring(1);
  }

  public int getMapping() { return m_options.getMapping(); }

  public int getJavaTypecode(int jdbcTypecode)
  {
    switch (jdbcTypecode) {
    case 2002: case 2003: case 2006: case 2007:
      return JAVA_ORADATA;
    }
    String javaType = SqlReflector.builtinJavaType(jdbcTypecode, getMapping());
    if (javaType == null)
      return JAVA_OBJECT;
    if (javaType.startsWith("oracle.sql."))
      for (int i = 0; i < ORACLE_SQL_CLASSES.length; i++)
        if (javaType.equals("oracle.sql." + ORACLE_SQL_CLASSES[i]))
          return JAVA_ORACLE_SQL + i;
    if (javaType.equals("double") || javaType.equals("Double"))
      return JAVA_DOUBLE;
    if (javaType.equals("float") || javaType.equals("Float"))
      return JAVA_FLOAT;
    if (javaType.equals("int") || javaType.equals("Integer"))
      return JAVA_INT;
    if (javaType.equals("short") || javaType.equals("Short"))
      return JAVA_SHORT;
    if (javaType.equals("java.math.BigDecimal"))
      return JAVA_NUMBER_CLASS;
    return JAVA_OBJECT;
  }

  public String registerOutParameter(int index, Type t, String hint)
  {
    throw new UnsupportedOperationException("methods of object types and packages: not built yet");
  }

  public String setterAccessorMethod(Type t, int index, String value, String stmt)
  {
    throw new UnsupportedOperationException("methods of object types and packages: not built yet");
  }

  public String getterAccessorMethod(String indent, String target, String cast, String stmt,
                                     Type t, int index)
  {
    throw new UnsupportedOperationException("methods of object types and packages: not built yet");
  }

  public String accessorMethod(Type t)
  {
    throw new UnsupportedOperationException("methods of object types and packages: not built yet");
  }

  private Type m_type;
  private Options m_options;
  private String m_package;
}

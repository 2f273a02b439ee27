/*
 * Turns SQL types into the Java type names written into generated code for one published type, and
 * writes the JDBC calls that bind, register and read values of those types. writeTypeName is the
 * base: accessorKind builds on it and on getJavaTypecode to choose the get and set suffix, and the
 * setter, getter and accessorMethod writers use that suffix. oracleType looks up the OracleTypes
 * constant in ORACLE_TYPES. The published type's declaring package, taken at construction, decides
 * whether writeTypeName and qualify qualify a name, and the Options mapping bits steer every
 * lookup.
 */
package oracle.j2ee.ws.db.publish;

import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.PlsqlIndexTableType;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlRefType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.JavaUtil;
import oracle.j2ee.ws.db.util.Util;
import oracle.jdbc.OracleTypes;

/**
 * The Java names of one published type: the Java types of the SQL types it uses under -mapping,
 * qualified when they are in another package, and its members' names after TRANSLATE.
 */
public class JavaMap extends Map
{
  /**
   * m_package comes from the published type's declaration, so names are qualified relative to the
   * class being generated.
   */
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

  /**
   * The checks run in order: null gives void, a type that is not a SqlType gives its own name,
   * then the builtin mapping, unsupported types, the -usertypes=jdbc cases, REFs, and last the
   * interface or class name; a REF to a type written as EmpT yields EmpTRef.
   */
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
    // An interface the user's class implements wins, and the declared interface is used only when
    // no use class is named.
    if (itfIfPossible && n.hasUseItf())
      return qualify(n.getUseItfPackage(), n.getUseItf());
    if (itfIfPossible && n.hasDeclItf() && !n.hasUseClass())
      return qualify(n.getDeclItfPackage(), n.getDeclItf());
    return n.getUseClass(m_package);
  }

  private String qualify(String pkg, String cls)
  {
    // With m_package a.b, qualify("a.b", "C") gives C, and qualify("x", "C") gives x.C; a null or
    // empty package also leaves C bare.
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
    // The exact SQL name is tried first, then its upper-case form, so a lower-case ename still
    // finds a TRANSLATE entry keyed ENAME.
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
    // -methods=named publishes only the methods that the declaration names
    if (namedMethodsOnly)
      return "null";
    return JavaUtil.getIdentifier(SqlName.sqlIdToJavaId(sqlName, upperFirst), new String[0]);
  }

  public String getMemberNameAsSuffix(String sqlName)
  {
    String javaName = getMemberName(sqlName, true, false);
    // The first character is upper-cased even when a TRANSLATE name starts in lower case.
    return Character.toUpperCase(javaName.charAt(0)) + javaName.substring(1);
  }

  public int getMapping() { return m_options.getMapping(); }

  public int getJavaTypecode(int jdbcTypecode)
  {
    // Object, collection, REF and opaque typecodes are all JAVA_ORADATA, whatever the builtin
    // mapping says.
    switch (jdbcTypecode) {
    case OracleTypes.STRUCT: case OracleTypes.ARRAY: case OracleTypes.REF: case OracleTypes.OPAQUE:
      return JAVA_ORADATA;
    }
    String javaType = SqlReflector.builtinJavaType(jdbcTypecode, getMapping());
    if (javaType == null)
      return JAVA_OBJECT;
    // The code is JAVA_ORACLE_SQL plus the class's index in ORACLE_SQL_CLASSES, so the order of
    // that array fixes these codes.
    if (javaType.startsWith("oracle.sql."))
      for (int i = 0; i < ORACLE_SQL_CLASSES.length; i++)
        if (javaType.equals("oracle.sql." + ORACLE_SQL_CLASSES[i]))
          return JAVA_ORACLE_SQL + i;
    // A primitive and its wrapper class get the same code.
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

  /** JDBC typecode, then the OracleTypes constant that registers an OUT parameter of it. */
  private static final Object[][] ORACLE_TYPES = {
    {OracleTypes.NUMERIC, "NUMERIC"}, {OracleTypes.INTEGER, "INTEGER"},
    {OracleTypes.SMALLINT, "SMALLINT"}, {OracleTypes.FLOAT, "FLOAT"}, {OracleTypes.REAL, "REAL"},
    {OracleTypes.BINARY_FLOAT, "BINARY_FLOAT"}, {OracleTypes.BINARY_DOUBLE, "BINARY_DOUBLE"},
    {OracleTypes.VARCHAR, "VARCHAR"}, {OracleTypes.CHAR, "CHAR"},
    {Type.NCHAR, "VARCHAR"}, {OracleTypes.DATE, "DATE"}, {OracleTypes.TIMESTAMP, "TIMESTAMP"},
    {OracleTypes.TIMESTAMPTZ, "TIMESTAMPTZ"}, {OracleTypes.TIMESTAMPLTZ, "TIMESTAMPLTZ"},
    {OracleTypes.RAW, "RAW"}, {OracleTypes.ROWID, "ROWID"}, {OracleTypes.BLOB, "BLOB"},
    {OracleTypes.CLOB, "CLOB"}, {Type.NCLOB, "CLOB"}, {OracleTypes.BFILE, "BFILE"},
    {OracleTypes.CURSOR, "CURSOR"}, {OracleTypes.STRUCT, "STRUCT"}, {OracleTypes.ARRAY, "ARRAY"},
    {OracleTypes.REF, "REF"}, {OracleTypes.OPAQUE, "OPAQUE"},
  };

  /**
   * "registerOutParameter(index, oracle.jdbc.OracleTypes.X)", with the SQL type name for user
   * types; the hint is a comment of the SQL text and not needed here.
   */
  public String registerOutParameter(int index, Type t, String hint)
  {
    String code = oracleType(t);
    if (t instanceof PlsqlIndexTableType) {
      PlsqlIndexTableType it = (PlsqlIndexTableType) t;
      // This gives registerIndexTableOutParameter(index, capacity, element type constant, element
      // length), with the element's OracleTypes constant in place of the table's own.
      return "registerIndexTableOutParameter(" + index + ", " + it.getCapacity() + ", " +
        oracleType(it.getComponentType()) + ", " + it.getElementLength() + ")";
    }
    // Object, collection, REF and opaque OUT parameters also pass the SQL type name as a third
    // argument.
    if (getJavaTypecode(t.getJdbcTypecode()) == JAVA_ORADATA)
      return "registerOutParameter(" + index + ", " + code + ", \"" + sqlTypeName(t) + "\")";
    return "registerOutParameter(" + index + ", " + code + ")";
  }

  private static String oracleType(Type t)
  {
    String code = "oracle.jdbc.OracleTypes.OTHER";
    // The loop does not stop at a match, so the last row with a matching typecode wins; with no
    // match the constant stays OTHER.
    for (int i = 0; i < ORACLE_TYPES.length; i++)
      if ((Integer) ORACLE_TYPES[i][0] == t.getJdbcTypecode())
        code = "oracle.jdbc.OracleTypes." + ORACLE_TYPES[i][1];
    return code;
  }

  private String sqlTypeName(Type t)
  {
    // A REF is registered under the name of the type it points to; any exception from
    // getComponentType is swallowed and t stays the REF.
    try {
      if (t.getJdbcTypecode() == Type.REF)
        t = t.getComponentType();
    }
    catch (Exception e) {}
    // SCHEMA_ALWAYS puts the schema into the name.
    return ((SqlType) t).getSqlName().getFullTargetTypeName(Options.SCHEMA_ALWAYS);
  }

  public String setterAccessorMethod(Type t, int index, String value, String stmt)
  {
    String jt = writeTypeName(t);
    String kind = accessorKind(t, jt);
    if (t instanceof PlsqlIndexTableType) {
      PlsqlIndexTableType it = (PlsqlIndexTableType) t;
      // The generated call works out the element count at run time, passing 0 when the value is
      // null.
      return stmt + ".setPlsqlIndexTable(" + index + ", " + value + ", " + it.getCapacity() + ", " +
        value + " == null ? 0 : " + value + ".length, " + oracleType(it.getComponentType()) + ", " +
        it.getElementLength() + ")";
    }
    // Wrapped types are bound through setObject with the java.sql.Types name found in
    // WRAPPED_TYPES.
    if (kind.equals("Object") && Util.isWrappedType(jt))
      return stmt + ".setObject(" + index + ", " + value + ", java.sql.Types." + wrappedSqlType(jt) + ")";
    // An ORAData kind gives, for example, stmt.setORAData(index, value).
    return stmt + ".set" + kind + "(" + index + ", " + value + ")";
  }

  /**
   * "indent target = cast stmt.getX(index);", reading an OUT parameter or a column.
   */
  public String getterAccessorMethod(String indent, String target, String cast, String stmt,
                                     Type t, int index)
  {
    String jt = writeTypeName(t);
    String kind = accessorKind(t, jt);
    String get = stmt + ".get" + kind + "(" + index;
    // Index tables swap the whole call, while ORAData and CustomDatum reads add the class's
    // factory as a second argument.
    if (t instanceof PlsqlIndexTableType)
      get = stmt + ".getPlsqlIndexTable(" + index;
    else if (kind.equals("ORAData"))
      get += ", " + jt + ".getORADataFactory()";
    else if (kind.equals("CustomDatum"))
      get += ", " + jt + ".getFactory()";
    else if (kind.equals("Object") && Util.isWrappedType(jt))
      get += ", " + jt + ".class";
    // With indent two spaces, target x, cast (Foo), stmt st, index 2 and kind ORAData for Foo,
    // this writes "  x = (Foo)st.getORAData(2, Foo.getORADataFactory());".
    return indent + target + " = " + cast + get + ");\n";
  }

  public String accessorMethod(Type t)
  {
    return "get" + accessorKind(t, writeTypeName(t));
  }

  /**
   * The suffix of the JDBC get and set methods for values of Java type jt.
   */
  private String accessorKind(Type t, String jt)
  {
    // User types read and write as Object under -usertypes=jdbc, as CustomDatum when CustomDatum
    // compatibility is on, and as ORAData otherwise.
    if (getJavaTypecode(t.getJdbcTypecode()) == JAVA_ORADATA)
      return (getMapping() & Publisher.USERTYPES_MASK) != 0 ? "Object"
        : m_options.isCustomDatumCompatible() ? "CustomDatum" : "ORAData";
    if (jt.startsWith("oracle.sql."))
      return "OracleObject";
    // In each STREAM_TYPES row, the first column is the Java type and the second is its accessor
    // suffix.
    for (int i = 0; i < SqlAccessor.STREAM_TYPES.length; i++)
      if (jt.equals(SqlAccessor.STREAM_TYPES[i][0]))
        return SqlAccessor.STREAM_TYPES[i][1];
    return "Object";
  }

  private static String wrappedSqlType(String jt)
  {
    // Util.getClassName(jt) is compared with the first column of WRAPPED_TYPES, and an unlisted
    // type falls back to OTHER.
    String name = Util.getClassName(jt);
    for (int i = 0; i < SqlAccessor.WRAPPED_TYPES.length; i++)
      if (name.equals(SqlAccessor.WRAPPED_TYPES[i][0]))
        return SqlAccessor.WRAPPED_TYPES[i][1];
    return "OTHER";
  }

  /**
   * m_type supplies the TRANSLATE names that translation looks up.
   */
  private Type m_type;
  private Options m_options;
  private String m_package;
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * Maps the types and members of one published type to the Java names and JDBC calls the
 * generated code uses.
 */
public abstract class Map
{
  /** Java typecodes: how the generated code holds a value. */
  public static final int JAVA_OBJECT = 0;
  public static final int JAVA_DOUBLE = 2;
  public static final int JAVA_FLOAT = 3;
  public static final int JAVA_INT = 4;
  public static final int JAVA_SHORT = 5;
  /** 7 to 21: the oracle.sql classes, in the order of ORACLE_SQL_CLASSES. */
  public static final int JAVA_ORACLE_SQL = 7;
  public static final int JAVA_ORADATA = 22;
  public static final int JAVA_NUMBER_CLASS = 29;

  /**
   * The position in this array plus JAVA_ORACLE_SQL gives the typecode: NUMBER is 7 and OPAQUE is
   * 21. Reordering the array changes every typecode.
   */
  public static final String[] ORACLE_SQL_CLASSES = {
    "NUMBER", "CHAR", "RAW", "DATE", "TIMESTAMP", "TIMESTAMPTZ", "TIMESTAMPLTZ", "ROWID",
    "BLOB", "CLOB", "BFILE", "STRUCT", "ARRAY", "REF", "OPAQUE"
  };

  /**
   * The Java name of t; "void" for null.
   */
  public abstract String writeTypeName(Type t);

  /**
   * The Java name of t, its interface where it has one and itfIfPossible.
   */
  public abstract String writeTypeName(Type t, boolean itfIfPossible);

  /**
   * The Java name of attribute or method sqlName; "null" for an attribute the declaration drops.
   */
  public abstract String getMemberName(String sqlName, Name typeName);

  public abstract String getMemberName(String sqlName, boolean upperFirst, boolean namedMethodsOnly);

  /**
   * The member's Java name as the suffix of its get and set methods.
   */
  public abstract String getMemberNameAsSuffix(String sqlName);

  /**
   * The -mapping bits in force (Publisher's *_NUMBERTYPES, *_LOBTYPES, ...).
   */
  public abstract int getMapping();

  /**
   * The Java typecode of the values of a JDBC typecode under the mapping.
   */
  public abstract int getJavaTypecode(int jdbcTypecode);

  /**
   * This method and the three below return Java source text for the generated code; they run no
   * JDBC call themselves.
   */
  public abstract String registerOutParameter(int index, Type t, String hint);

  public abstract String setterAccessorMethod(Type t, int index, String value, String stmt);

  public abstract String getterAccessorMethod(String indent, String target, String cast,
                                              String stmt, Type t, int index);

  public abstract String accessorMethod(Type t);
}

package oracle.j2ee.ws.db.sqlrefl;

import java.util.Vector;

import oracle.j2ee.ws.db.Options;

/**
 * The generated code of one attribute: its getter and setter, the overrides of the user
 * subclass, and the fragments that serialize it. An instance made with the options alone is a
 * factory: setAccessors makes one accessor per attribute through newAccessor.
 */
public abstract class Accessor
{
  /**
   * Makes a factory only: the declaration fields stay null and setAccessors builds the real
   * accessors through newAccessor.
   */
  protected Accessor(Options options)
  {
    m_options = options;
  }

  protected Accessor(String javaTypeName, String decl, String declSig, String[][] declSigArr,
                     String subclassDecl, String subclassDeclSig, String[][] subclassDeclSigArr,
                     String writeDecl, String readDecl, String connectDecl,
                     String subclassDeclHelper, Map map, Options options)
  {
    m_javaTypeName = javaTypeName;
    m_decl = decl;
    m_declSig = declSig;
    // A null signature table becomes an empty one, so getDeclarationSigArr and
    // getDeclarationSig2Arr never return null.
    m_declSigArr = declSigArr == null ? new String[0][] : declSigArr;
    m_subclassDecl = subclassDecl;
    m_subclassDeclSig = subclassDeclSig;
    m_subclassDeclSigArr = subclassDeclSigArr == null ? new String[0][] : subclassDeclSigArr;
    m_writeDecl = writeDecl;
    m_readDecl = readDecl;
    m_connectDecl = connectDecl;
    m_subclassDeclHelper = subclassDeclHelper;
    m_map = map;
    m_options = options;
  }

  /**
   * The accessor of attribute attName of Java type javaType and Java typecode typecode, read and
   * written at columnIndex of the object's attributes.
   */
  protected abstract Accessor newAccessor(Type javaType, int typecode, int columnIndex,
                                          String attName, Name name, Map map, Options options);

  /**
   * Adds to accs an accessor for each field, the first at attribute index firstIndex.
   */
  public void setAccessors(Map map, Field[] fields, Vector accs, int firstIndex, Name name,
                           Options options)
  {
    // Accessor i reads attribute firstIndex + i: with firstIndex 1 and three fields, the indexes
    // are 1, 2 and 3. Accessors are appended to accs in field order, after any it already holds.
    for (int i = 0; i < fields.length; i++) {
      Type t = fields[i].getType();
      // The Java typecode comes from the field type's JDBC typecode under the given map's mapping.
      accs.addElement(newAccessor(t, map.getJavaTypecode(t.getJdbcTypecode()), firstIndex + i,
                                  fields[i].getName(), name, map, options));
    }
  }

  /**
   * The access modifier of an accessor; a renamed one is for the subclass only.
   */
  protected String getJavaAccess(String renamePrefix)
  {
    // Null and "" both mean no rename. Any other prefix gives protected access, whatever the
    // options say.
    return renamePrefix == null || renamePrefix.equals("") ? m_options.getJavaAccess()
                                                           : Options.JAVA_ACCESS_PROTECTED;
  }

  protected boolean isBoolean(String javaType)
  {
    // Only the primitive and the fully qualified wrapper match; a bare "Boolean" does not.
    return "boolean".equals(javaType) || "java.lang.Boolean".equals(javaType);
  }

  public String getJavaTypeName() { return m_javaTypeName; }

  public String getDeclaration(boolean sigOnly) { return sigOnly ? m_declSig : m_decl; }

  public String getSubclassDeclaration(boolean sigOnly)
  {
    return sigOnly ? m_subclassDeclSig : m_subclassDecl;
  }

  public String getSubclassDeclHelper() { return m_subclassDeclHelper; }
  public String getSerializableWriteDecl() { return m_writeDecl; }
  public String getSerializableReadDecl() { return m_readDecl; }
  public String getSerializableConnectDecl() { return m_connectDecl; }

  /**
   * Rows {method, paramType...} of the generated class's accessors, and of the subclass's.
   */
  public String[][] getDeclarationSigArr() { return m_declSigArr; }
  public String[][] getDeclarationSig2Arr() { return m_subclassDeclSigArr; }

  protected Map m_map;
  protected Options m_options;
  private String m_javaTypeName;
  private String m_decl;
  private String m_declSig;
  private String[][] m_declSigArr;
  private String m_subclassDecl;
  private String m_subclassDeclSig;
  private String[][] m_subclassDeclSigArr;
  private String m_writeDecl;
  private String m_readDecl;
  private String m_connectDecl;
  private String m_subclassDeclHelper;
}

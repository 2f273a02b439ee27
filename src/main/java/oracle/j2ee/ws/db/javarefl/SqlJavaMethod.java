package oracle.j2ee.ws.db.javarefl;

import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * A Java wrapper method of a SQL or PL/SQL method, keeping the SQL types of its return value
 * and parameters next to their Java type names.
 */
public class SqlJavaMethod extends JavaMethod
{
  protected String m_sqlMethodName;
  protected Type[] m_paramTypes;

  /**
   * paramTypes may hold null entries for parameters that have no SQL type (the trailing OUT
   * parameter of an instance method whose SELF is OUT or INOUT).
   */
  public SqlJavaMethod(int modifiers, Type returnType, String returnTypeName,
                       String returnName, StyleMapEntry returnSMEntry,
                       String sqlMethodName, String javaMethodName,
                       Type[] paramTypes, String[] paramTypeNames,
                       String[] paramBaseTypes, String[] paramNames,
                       int[] paramModes, String[] exceptions,
                       String renamePrefix, String declClass)
  {
    super(modifiers, returnTypeName, javaMethodName, paramTypeNames,
          paramNames, exceptions, renamePrefix, declClass);
    // The super constructor takes only the Java names, so the SQL return type, return name, style
    // map entry, base types and modes are filled in here.
    m_returnType = returnType;
    m_returnName = returnName;
    m_returnStyleMap = returnSMEntry;
    m_sqlMethodName = sqlMethodName;
    m_paramTypes = paramTypes;
    m_paramBaseTypes = paramBaseTypes;
    m_paramModes = paramModes;
  }

  /**
   * Like the JavaMethod copy constructor, the arrays are shared with m.
   */
  public SqlJavaMethod(SqlJavaMethod m)
  {
    // Only the return Type, the SQL parameter types and the SQL method name are set here;
    // everything else is whatever super(m) copies.
    super(m);
    m_returnType = m.getReturnType();
    m_paramTypes = m.getParamTypes();
    m_sqlMethodName = m.getSqlMethodName();
  }

  /**
   * Entries may be null for parameters without a SQL type, as the constructor describes.
   */
  public Type[] getParamTypes()
  {
    return m_paramTypes;
  }

  /**
   * Takes SQL types; the Java type names are set separately.
   */
  public void setParamTypes(Type[] paramTypes)
  {
    m_paramTypes = paramTypes;
  }

  public Type getReturnType()
  {
    return m_returnType;
  }

  public void setReturnType(Type returnType)
  {
    m_returnType = returnType;
  }

  public String getSqlMethodName()
  {
    return m_sqlMethodName;
  }
}

package oracle.j2ee.ws.db.javarefl;

/**
 * The name, parameter types and return type of a Java method: what the method name collision
 * checks compare.
 */
public class SimpleJavaMethod
{
  protected String m_name;
  protected String m_returnTypeName;
  protected String[] m_paramTypeNames;

  protected SimpleJavaMethod()
  {
  }

  /**
   * The return type name may be null (accessor methods are recorded without one).
   */
  public SimpleJavaMethod(String name, String[] paramTypeNames,
                          String returnTypeName)
  {
    m_name = name;
    // The array is kept, not copied, so a caller's later changes to it show here.
    m_paramTypeNames = paramTypeNames;
    m_returnTypeName = returnTypeName;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String[] getParamTypeNames()
  {
    return m_paramTypeNames;
  }

  /**
   * Takes Java type names; SqlJavaMethod has a setParamTypes of the same name that takes SQL Type
   * objects instead.
   */
  public void setParamTypes(String[] paramTypeNames)
  {
    m_paramTypeNames = paramTypeNames;
  }

  public String getReturnTypeName()
  {
    return m_returnTypeName;
  }

  public void setReturnTypeName(String returnTypeName)
  {
    m_returnTypeName = returnTypeName;
  }
}

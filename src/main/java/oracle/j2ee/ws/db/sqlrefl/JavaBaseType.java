package oracle.j2ee.ws.db.sqlrefl;

/**
 * A Java bean made by the publisher, such as the composite a method returns: its fields and
 * methods.
 */
public class JavaBaseType extends JavaType
{
  public JavaBaseType(String javaName, Field[] fields, Method[] methods, Type componentType)
  {
    super(javaName);
    m_fields = fields;
    m_methods = methods;
    m_componentType = componentType;
  }

  @Override
  public Field[] getDeclaredFields(boolean declaredOnly) { return m_fields; }

  public Method[] getDeclaredMethods() { return m_methods; }

  @Override
  public boolean hasMethods() { return m_methods != null && m_methods.length > 0; }

  @Override
  public Type getComponentType() { return m_componentType; }

  private Field[] m_fields;
  private Method[] m_methods;
  private Type m_componentType;
}

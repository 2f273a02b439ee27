package oracle.j2ee.ws.db.sqlrefl;

/**
 * A method of a SQL type or a subprogram of a package. A parameter's mode is 1 IN, 2 OUT or
 * 3 IN OUT; a null return type makes a procedure. A first parameter named SELF marks an instance
 * method of an object type.
 */
public class Method
{
  public static final int MODE_IN = 1;
  public static final int MODE_OUT = 2;
  public static final int MODE_INOUT = 3;

  /**
   * The parameter arrays run in parallel, so index i of the types, names, modes and defaults
   * describes parameter i. paramDefaults may be null.
   */
  public Method(String name, int modifiers, Type returnType, Type[] paramTypes,
                String[] paramNames, int[] paramModes, boolean[] paramDefaults)
  {
    m_name = name;
    m_modifiers = modifiers;
    m_returnType = returnType;
    m_paramTypes = paramTypes;
    m_paramNames = paramNames;
    m_paramModes = paramModes;
    m_paramDefaults = paramDefaults;
  }

  public String getName() { return m_name; }
  public int getModifiers() { return m_modifiers; }
  public Type getReturnType() { return m_returnType; }
  public Type[] getParamTypes() { return m_paramTypes; }
  public String[] getParamNames() { return m_paramNames; }
  public int[] getParamModes() { return m_paramModes; }
  public boolean[] getParamDefaults() { return m_paramDefaults; }

  public boolean hasDefault()
  {
    // A null defaults array means that no parameter has a default.
    for (int i = 0; m_paramDefaults != null && i < m_paramDefaults.length; i++)
      if (m_paramDefaults[i])
        return true;
    return false;
  }

  /**
   * True when the generated Java method must keep the SQL name as it is.
   */
  public boolean keepMethodName() { return m_keepMethodName; }
  public void setKeepMethodName(boolean keep) { m_keepMethodName = keep; }

  protected String m_name;
  protected int m_modifiers;
  protected Type m_returnType;
  protected Type[] m_paramTypes;
  protected String[] m_paramNames;
  protected int[] m_paramModes;
  protected boolean[] m_paramDefaults;
  private boolean m_keepMethodName = false;
}

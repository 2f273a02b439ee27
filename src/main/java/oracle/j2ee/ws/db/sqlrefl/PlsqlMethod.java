package oracle.j2ee.ws.db.sqlrefl;

/**
 * A PL/SQL subprogram; overloadNo tells overloads of one name apart (null when not overloaded).
 */
public class PlsqlMethod extends Method
{
  public PlsqlMethod(String name, String overloadNo, int modifiers, Type returnType,
                     Type[] paramTypes, String[] paramNames, int[] paramModes,
                     boolean[] paramDefaults, int paramCount)
  {
    // The parameter arrays follow Method: parallel by index, with modes MODE_IN, MODE_OUT or
    // MODE_INOUT.
    super(name, modifiers, returnType, paramTypes, paramNames, paramModes, paramDefaults);
    m_overloadNo = overloadNo;
  }

  public String getOverloadNo() { return m_overloadNo; }

  private String m_overloadNo;
}

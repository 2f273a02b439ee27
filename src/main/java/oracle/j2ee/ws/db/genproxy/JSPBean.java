/*
 * Treats a struct-mapped class as a JavaBean, producing Java source strings that read and write
 * attribute i through accessor methods and create instances with a no-argument constructor.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;

public class JSPBean extends JSPStruct
{

  JSPBean(String javaName, JSPWriterContext context, String[] attrNames,
    JSPClass[] attrTypes) throws SQLException
  {
    super(javaName, context, attrNames, attrTypes);
  }

  String setter(String callerType, String caller, int i, String value)
  {
    // Attribute "name", caller "b" and value "v" give "b.setName(v)".
    String attrName =
      "" + Character.toUpperCase(m_attrNames[i].charAt(0))
      + m_attrNames[i].substring(1);
    return caller + "." + "set" + attrName + "(" + value + ")";
  }

  String getter(String caller, int i)
  {
    String attrName =
      "" + Character.toUpperCase(m_attrNames[i].charAt(0))
      + m_attrNames[i].substring(1);
    // A boolean attribute "active" reads as "b.isActive()".
    if ("boolean".equals(m_attrTypes[i].getJavaName()))
      return caller + "." + "is" + attrName + "()";
    else
      return caller + "." + "get" + attrName + "()";
  }

  String constructor(String callerType)
  {
    return "new " + callerType + "()";
  }
}

/*
 * Describes a serializable Java type as a builtin proxy class, taking its SQL type name and JDBC
 * type from the wrapped SerializableType.
 */
package oracle.j2ee.ws.db.genproxy;

import oracle.j2ee.ws.db.sqlrefl.SerializableType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class JSPSerializable
  extends JSPClass
{
    JSPClass m_value;

    //--------------------------------
    // JSPSerializable
    //--------------------------------
    JSPSerializable(String javaName, SqlType serializableType)
    {
        super(javaName, serializableType);
    } // JSPSerializable

    boolean isBuiltin()
    {
        // Builtin types count as declared in JSPWriterContext.isDeclared, so structs never give
        // them a REF attribute.
        return true;
    } // isBuiltin() 

    String getOSType()
    {
        return ((SerializableType)m_sqlType).getJdbcType();
    } // getOSType()
    
    String getSqlTypeName()
    {
        return ((SerializableType)m_sqlType).getName();
    }
} // JSPSerializable

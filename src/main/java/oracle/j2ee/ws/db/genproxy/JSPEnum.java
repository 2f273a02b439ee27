/*
 * Treats an enum-like class as a single-attribute struct whose generated code converts values
 * through its static fromX and instance getX methods instead of field access.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;

public class JSPEnum extends JSPStruct {
    JSPEnum(String javaName, JSPWriterContext context, String[] attrNames, JSPClass[] attrTypes) throws SQLException {
	super(javaName, context, attrNames, attrTypes);
    }
    
    // special version of setter and getter
    String setter(String callerType, String caller, int i, String value) {
	String attrName = ""+Character.toUpperCase(m_attrNames[i].charAt(0))+m_attrNames[i].substring(1);
	return caller+" = "+callerType+".from"+attrName+"("+value+")";
    }
    String getter(String caller, int i) {
	String attrName = ""+Character.toUpperCase(m_attrNames[i].charAt(0))+m_attrNames[i].substring(1);
	return caller+".get"+attrName+"()";
    }
    /**
     * No instance is constructed, so the code text is "null".
     */
    String constructor(String callerType) {
	return "null";
    }
}

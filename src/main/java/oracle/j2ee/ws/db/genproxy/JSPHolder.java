/*
 * Holder types take the SqlType and SQL type name of their held value and generate that value's
 * class after marking themselves. They present their OS type as an array of the value's OS type.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.j2ee.ws.db.util.Orderable;

// JSPHolder records that a publish type is a holder type
// and wraps the class of its held value.
public class JSPHolder extends JSPClass {
    JSPClass m_value;

    JSPHolder(String javaName, JSPClass value) {
	super(javaName, value.getSqlType());
	m_value = value;
    }

    boolean isBuiltin() { return false;}
    String getSqlTypeName() {return m_value.getSqlTypeName();}
    void generate(JSPWriterContext context) throws SQLException {
	super.generate(context);
	m_value.generate(context);
    }
    /**
     * Descends into the held value only once per check; the checked table stops cycles through
     * mutually referring types.
     */
    public boolean dependsOn(Orderable other, Hashtable checked) {
	boolean dep=false;
	JSPClass cls = (JSPClass)other;

	if(cls==null) dep=false;
	else if (cls.equals(this)) dep=true;
	else if (m_value!=null && checked.get(m_value)==null) {
	    checked.put(m_value, Boolean.TRUE);
	    if (m_value.dependsOn(cls, checked)) dep=true;
	}
	return dep;
    }

    JSPClass getValue() { return m_value; }

    String getOSType() {
        // Example: a holder of int gives "java.math.BigDecimal[]".
        return m_value.getOSType()+"[]";
    }

    String getCast() {
        // The cast uses the element OS type, not the array type returned by getOSType.
        return "("+m_value.getOSType()+")";
    }
}

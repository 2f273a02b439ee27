/*
 * Wraps an SMethod so the generator can pass it around and read it back.
 */
package oracle.j2ee.ws.db.genproxy;

public class JSPMethod {

    public JSPMethod(SMethod smethod) {
	m_smethod = smethod;
    }
    
    SMethod getSMethod() {
        return m_smethod;
    }
    private SMethod m_smethod;
}

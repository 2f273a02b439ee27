/*
 * Generates the source of a reference wrapper class, named with a Ref suffix, that holds one
 * oracle.sql.REF in _ref and converts it to and from Datum through a static factory. The
 * constructor chooses, from the selected Oracle interface, the factory getter, connection getter
 * and cast. getAttributeDeclarations later writes these into the generated cast, getValue and
 * setValue methods. The prolog order comes from the SqlTypeWriter base, and requests for user
 * subclasses are refused.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class SqlRefWriter extends SqlTypeWriter {
    private String m_refUseClass;
    private String m_objectUseClass;
    private String m_factoryGetter;
    private String m_cast;
    private String m_connectionGetter;

    public SqlRefWriter(String objTypeName, SqlType sqlType, 
			Map aggrsToNames, Accessor accessor,
			InterfaceWriter interfaceWriter,
			MethodWriter methodWriter,
			boolean omitSchemaNames, String appInterface,
			ConnectionWriter connectionWriter,
			Options options)
	throws SQLException, JPubException {
	super(objTypeName, sqlType, interfaceWriter, omitSchemaNames,
	      appInterface, connectionWriter, options);
	Field[] atts = sqlType.getDeclaredFields(true);
	m_objectUseClass = objTypeName;
	m_refUseClass = objTypeName + "Ref";

	// The count passed is how many fields getFields(true) reports beyond the declared ones; for
	// example, 5 fields with 3 declared gives 2.
	accessor.setAccessors(aggrsToNames, atts, m_accs,
			      getFields(true).length-atts.length, 
			      m_name, m_options);
	// For CustomDatum the cast is dropped only when the connection getter already returns
	// OracleConnection. For ORAData no cast is used, and getJavaSqlConnection falls back to
	// getConnection when JavaPublisher reports it unavailable.
	if (m_oracleInterface.equals("CustomDatum")) {
	    m_factoryGetter = "getFactory";
	    m_connectionGetter = "getConnection";
	    m_cast = (JavaPublisher.getConnectionReturnsType().equals("oracle.jdbc.driver.OracleConnection"))? "" : "(oracle.jdbc.driver.OracleConnection)";
	} else {
	    m_factoryGetter = "getORADataFactory";
	    m_connectionGetter = "getJavaSqlConnection";
	    if (!JavaPublisher.hasGetJavaSqlConnection())
		m_connectionGetter = "getConnection";
	    m_cast = "";
	}
    }

    String getPublicClass() throws SQLException, JPubException {
	return "\n" +
	    "public class " + getGenerateName() + getSupertypeDeclaration() +
	    ((m_interfaceWriter == null) ? "\n":
	     m_interfaceWriter.getImplementsExtends("")) +
	    "{\n"; 
    }
    
    String getRefUseClass() { return m_refUseClass; }

    /**
     * Appends Ref to the inherited name, so Emp yields EmpRef; getRefUseClass builds its name from
     * objTypeName instead.
     */
    public String getGenerateName() { return super.getGenerateName() + "Ref"; }

    String getBaseTypeName() { return m_objectUseClass; }

    public String getImports() {
	    return super.getImports() +
		"import oracle.sql.REF;\n" +
		"import oracle.sql.STRUCT;\n";
    }

    /**
     * Unlike the base version, this one finishes the typecode line itself with OracleTypes.REF and
     * names the constant _SQL_BASETYPE.
     */
    String getStaticTypeStrings() {
	return
	    " public static final String _SQL_BASETYPE = " + getQuotedSqlName() + ";\n" +
	    "  public static final int _SQL_TYPECODE = OracleTypes.REF;\n";
    }

    protected String getConstructors() {
	    return getCustomDatumConstructors();
    }

    protected String getUserConstructors() throws JPubException {
        return getCustomDatumUserConstructors();
    }

    /**
     * The factory body follows the null check opened by beginCustomDatumFactory(), so a null Datum
     * gives null, and any other Datum is cast to REF, which fails at run time if it is not one.
     */
    protected String getCustomDatumConstructors() {
	String res =" /* constructor */\n " + m_options.getJavaUserAccess() + getRefUseClass() + 
	    "()\n" +
	    " {\n" +
	    " }\n" +
	    beginCustomDatum() +
	    "    return _ref;\n" +
	    " }\n" +
	    ((m_bothOracleInterface || m_both8iOracleInterface) ? "\n" +
	     (m_bothOracleInterface?
	      " /* CustomDatum interface */\n" +
	      "  public Datum toDatum(oracle.jdbc.driver.OracleConnection c) throws SQLException\n" :
	      " /* ORAData interface */\n" +
	      " public Datum toDatum(java.sql.Connection c) throws SQLException\n") +
	     " {\n" +
	     "    return _ref;\n" +
	     "  }\n" :
	     "") +
	    beginCustomDatumFactory() +
	    getRefUseClass()+" r = new "+getRefUseClass()+"();\n" +
	    " r._ref = (REF) d;\n" +
	    "    return r;\n" +
	    "  }\n" +
	    "\n";
	return res;
    }
    protected String getCustomDatumUserConstructors() throws JPubException {
        // Any call to getUserConstructors ends here with a JPubException.
        throw new JPubException("REFs do not have user subclasses.");
    }

    public String getAttributeSerialization() {
	if (JavaPublisher.isSerializable()) {
	    String res =
		" /* Serializability */\n" +
		" public void restoreConnection(Connection conn) throws SQLException\n" +
		"  { " +
		(JavaPublisher.hasSetPhysicalConnectionOf() ?
		 "_ref.setPhysicalConnectionOf(conn);" : "") +
		" }\n" +
		"\n";
	    return res;
	}
	else return "";
    }

    /**
     * With printSignaturesOnly, each method is cut to a signature ending in a semicolon. Otherwise
     * cast sends any interface instance through toDatum(null) and this class's factory, turning
     * every failure into an SQLException that names the source class. For base type Emp in ORAData
     * mode with getJavaSqlConnection available, setValue becomes _ref.setValue((STRUCT)
     * c.toDatum(_ref.getJavaSqlConnection())).
     */
    public String getAttributeDeclarations(boolean printSignaturesOnly) {
	return
	    " " + m_options.getJavaUserAccess() + "static " + getRefUseClass() +
	    " cast(" + m_oracleInterface + " o)" +
	    " throws SQLException" +
	    (printSignaturesOnly ? ";\n" :
	     "\n" +
	     " {\n" +	     	     
	     " if (o == null) return null;\n" +
	     " try { return (" + getRefUseClass() + ") " + m_factoryGetter + "().create(o.toDatum(null), OracleTypes.REF); }\n" +
	     " catch (Exception exn)\n" +
	     " { throw new SQLException(\"Unable to convert \"+o.getClass().getName()+\" to " +
	     getRefUseClass() + ": \"+exn.toString()); }\n" + 
	     "  }\n" +
	     "\n") +
	    " " + m_options.getJavaUserAccess() + getBaseTypeName() + " getValue()" +
	    " throws SQLException" +
	    (printSignaturesOnly ? ";\n" :
	     "\n" +
	     " {\n" +	     	     
	     " return (" + getBaseTypeName() + ") " + getBaseTypeName() + "." + m_factoryGetter + "().create(\n" +
	     " _ref.getSTRUCT(), OracleTypes.REF);\n" +
	     " }\n" +
	     "\n") +
	    " " + m_options.getJavaUserAccess() + "void setValue" + "(" + getBaseTypeName() + " c)" +
	    " throws SQLException" +
	    (printSignaturesOnly ? ";\n" :
	     "\n" +
	     " {\n" +	     	     
	     " _ref.setValue((STRUCT) c.toDatum(" + m_cast + "_ref." + m_connectionGetter + "()));\n" +
	     "  }\n");
    }

    protected String getMembers() throws SQLException, JPubException {
        return "\n" +
            " REF _ref;\n" +
            "\n" +
            getCustomDatumMembers();
    }

    public String getAttributeToString() {
	// Emitted only when JavaPublisher.hasToString() holds; an SQLException from getBaseTypeName is
	// caught, and its text is returned as the string.
	if (JavaPublisher.hasToString())
	    return " public String toString()\n" +
		" { try {\n" +
		" return \"REF \" + _ref.getBaseTypeName() + \"(\" + _ref + \")\";\n" +
		" } catch (SQLException e) { return e.toString(); }\n" +
		"  }\n" +
		"\n";
	else return "";
    }
}

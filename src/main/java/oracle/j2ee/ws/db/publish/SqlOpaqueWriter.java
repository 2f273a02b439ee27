/*
 * Builds the Java source of a wrapper class for a SQL OPAQUE type, one fragment per method:
 * imports, field declarations, the serialization hook, members and constructors. The wrapper keeps
 * a single oracle.sql.OPAQUE in _opaque. It converts that value to and from Datum through a static
 * factory instance of itself, and it exposes OPAQUE's own methods by plain delegation. Options
 * decide access modifiers, bean-style underscores and whether connection code appears. The
 * interface settings inherited from SqlTypeWriter decide which toDatum signatures are written.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class SqlOpaqueWriter extends SqlObjectWriter {
    public SqlOpaqueWriter(String genType, SqlType sqlType,
			   Map aggrsToNames,
			   InterfaceWriter interfaceWriter,
			   MethodWriter methodWriter,
			   boolean omitSchemaNames, String appInterface,
			   SqlReflector reflector, ConnectionWriter connectionWriter,
			   Options options)
	throws SQLException, JPubException {
	// An OpaqueAccessor over the same name map and options is built here and passed up as the
	// accessor. The argument after appInterface is true exactly when a MethodWriter was supplied,
	// so a null methodWriter turns that flag off.
	super(genType, sqlType, aggrsToNames, new OpaqueAccessor(aggrsToNames,
							      options),
	      interfaceWriter, methodWriter, omitSchemaNames, appInterface,
	      methodWriter!=null, reflector, connectionWriter, options);
    }

    /**
     * The base type name is the Java type name the accessor reports, not a name built from the SQL
     * type.
     */
    String getBaseTypeName() { return m_accessor.getJavaTypeName(); }

    /**
     * OPAQUE and OpaqueDescriptor are added to the inherited imports because the generated body
     * names both without qualification, in the cast (OPAQUE)d and in the descriptor getter and
     * setter.
     */
    public String getImports() {
	    return super.getImports() +
		"import oracle.sql.OPAQUE;\n" +
		"import oracle.sql.OpaqueDescriptor;\n";
    }

    /**
     * The signatures-only switch goes straight to the accessor, and the leading newline starts the
     * declaration on its own line.
     */
    public String getAttributeDeclarations(boolean printSignaturesOnly) {
	return "\n" + m_accessor.getDeclaration(printSignaturesOnly);
    }

    /**
     * Under -serializable the class writes and reads its own value, _opaque, by default; the
     * value's connection is not part of it, and restoreConnection gives it back where the driver can.
     */
    public String getAttributeSerialization() {
	return !JavaPublisher.isSerializable() ? "" :
	    "\n /* Serialization interface */\n" +
	    " public void restoreConnection(Connection conn) throws SQLException\n { " +
	    (JavaPublisher.hasSetPhysicalConnectionOf() ? "_opaque.setPhysicalConnectionOf(conn); " : "") +
	    "}\n";
    }

    protected String getMembers() throws SQLException, JPubException {
	// Connection management is emitted only when methods are generated and the type has no
	// supertype; in every other case the fragment is just a newline.
	return "\n" + (m_genMethod && !m_hasSupertype ?
        m_connectionWriter.getConnectionManagement(m_genMethod, false, false) : "");
    }

    protected String getConstructors() throws SQLException, JPubException {
	return getCustomDatumConstructors();
    }

    protected String getCustomDatumConstructors()
	throws SQLException, JPubException {
	// With bean generation, setFrom, getDescriptor, setDescriptor and getJavaSqlConnection get a
	// leading underscore, so the delegate for OPAQUE.getDescriptor becomes _getDescriptor. In the
	// "both" mode m_oracleInterface is ORAData, so beginCustomDatum opens toDatum(Connection) and
	// the extra method below takes oracle.jdbc.driver.OracleConnection; "both8i" gives the reverse
	// pair.
	String className = getGenerateName();
	// Generated create(o, d, sqlType) returns null for a null Datum and makes a new instance when
	// o is null. It casts d to OPAQUE, so a Datum of another kind fails with ClassCastException at
	// run time. With method generation, the connection is taken from the OPAQUE itself. In the
	// dual modes the class implements both interfaces, so the other interface's toDatum follows.
	String res = "\n /* constructors */\n " + m_options.getJavaAccess() + className + "() { }\n" +
	    (m_genMethod ? " " + m_options.getJavaAccess() + className + "(Connection conn)\n" +
	     " { " + m_connectionWriter.connectionField() + " = conn; }\n" : "") + 
	    " protected " + className + "(boolean init) { }\n\n" +
	    beginCustomDatum() +
	    "    return _opaque;\n" +
	    " }\n" +
	    (m_bothOracleInterface ?
	     " public Datum toDatum(oracle.jdbc.driver.OracleConnection c) throws SQLException\n" +
	     " { return _opaque; }\n" :
	     m_both8iOracleInterface ?
	     " public Datum toDatum(java.sql.Connection c) throws SQLException\n" +
	     " { return _opaque; }\n" : "") +

	    " private oracle.sql.OPAQUE _opaque;\n" +
	    "\n /* " + m_oracleInterface + "Factory interface */\n" +

	    " public " + m_oracleInterface + " create(Datum d, int sqlType) " +
	    "throws SQLException\n" +
	    " { return create(null,d,sqlType); }\n" +

	    " " + m_options.getJavaAccess() + "void " +
	    (m_options.getGenerateBean() ? "_" : "") + "setFrom(" + className  + " o) " +
	    "throws SQLException\n" +
	    " { setContextFrom(o); setValueFrom(o); }\n" +

	    " protected void setContextFrom(" + className  + " o) " +
	    "throws SQLException\n" +
	    " { " + (m_genMethod ? "release(); " : "") +
	    (m_genMethod ? m_connectionWriter.connectionField() + " = o." +
	     m_connectionWriter.connectionField() + "; " : "") + "}\n" +

	    " protected void setValueFrom(" + className  + " o) " +
	    "{ _opaque = o._opaque; }\n" +

	    " protected " + m_oracleInterface + " create(" +
	    className + " o, Datum d, int sqlType) " +
	    "throws SQLException\n" +
	    " { if (d==null) return null;\n" +
	    " if (o==null) o = new " + className + "();\n" +
	    " o._opaque = (OPAQUE)d;\n" +
	    (m_genMethod ? "    o." + m_connectionWriter.connectionField() + " = " + "o._opaque.getJavaSqlConnection();\n" : "") +
	    " return o;\n"+
	    " }\n" +
	    " public static " + m_oracleInterface + "Factory " + m_factoryGetter + "()" +
	    " { return _factory; }\n" +
	    " private static " + className + " _factory = new " + className + "();" + "\n" +

	    "\n /* Methods exposed from oracle.sql.OPAQUE */\n" +

	    " " + m_options.getJavaAccess() + "java.lang.String getSQLTypeName() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.getSQLTypeName();\n" +
	    " }\n" +

	    "\n" +
	    " " + m_options.getJavaAccess() + "OpaqueDescriptor " +
	    (m_options.getGenerateBean() ? "_" : "") + "getDescriptor() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.getDescriptor();\n" +
	    " }\n" +

	    "\n" +
	    " protected void " + (m_options.getGenerateBean() ? "_" : "") + "setDescriptor(OpaqueDescriptor d) throws SQLException\n" +
	    " {\n" +
	    " _opaque.setDescriptor(d);\n" +
	    " }\n" +

	    "\n" +
	    " protected java.sql.Connection " + (m_options.getGenerateBean() ? "_" : "") + "getJavaSqlConnection() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.getJavaSqlConnection();\n" +
	    " }\n" +

	    "\n" +
	    " protected byte[] toBytes() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.toBytes();\n" +
	    " }\n" +

	    "\n" +
	    " protected java.lang.Object getValue() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.getValue();\n" +
	    " }\n" +

	    "\n" +
	    " protected byte[] getBytesValue() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.getBytesValue();\n" +
	    " }\n" +

	    "\n" +
	    " protected void setValue(byte[] b) throws SQLException\n" +
	    " {\n" +
	    " _opaque.setValue(b);\n" +
	    " }\n" +

	    "\n" +
	    " " + m_options.getJavaAccess() + " boolean isConvertibleTo(java.lang.Class c) throws SQLException\n" +
	    " {\n" +
	    " return _opaque.isConvertibleTo(c);\n" +
	    " }\n" +

	    "\n" +
	    " protected java.lang.Object makeJdbcArray(int v)" +
	    "throws SQLException\n" +
	    " {\n" +
	    " return _opaque.makeJdbcArray(v);\n" +
	    " }\n" +

	    "\n" +
	    " protected java.lang.Object toJdbc() throws SQLException\n" +
	    " {\n" +
	    " return _opaque.toJdbc();\n" +
	    "  }\n";
	    
	// The Connection constructor, the release and connection copy in setContextFrom, and the
	// connection taken in create all depend on m_genMethod, so with method generation off none of
	// them is written.
	return res;
    }
}

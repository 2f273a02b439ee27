/*
 * Builds the Java source of an object type's class and of its user subclass from the reflected
 * attributes. The constructor fixes the interface form (m_sqlData, m_factoryGetter) and reflects
 * the fields. It has the given accessor fill m_accs for the attributes this class declares and
 * registers those accessors with AbstractMethodWriter. It also records the method declarations.
 * The later get* methods then assemble members, constructors, serialization and toString from
 * m_fields and m_accs, and the interface writer calls back into getSqlData* for the SQLData form.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.sql.Types;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlObjectType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.SqlTypeWithMethods;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Writes the class of a SQL object type. Under ORAData or CustomDatum the attributes live in a
 * MutableStruct; under SQLData in fields that readSQL and writeSQL fill and read. A subtype's
 * class extends its supertype's and declares only the attributes it adds.
 */
public class SqlObjectWriter extends SqlTypeWriter {
    protected Map m_map;
    protected Accessor m_accessor;
    protected boolean m_genMethod;
    protected boolean m_hasSupertype;
    protected String m_factoryGetter;
    private Type m_supertype;
    /**
     * True when the interface writer reports SQLData; it switches imports, members and
     * serialization away from the MutableStruct form.
     */
    private boolean m_sqlData;
    /**
     * Every attribute of the type, inherited ones included; its length sizes the struct, _sqlType
     * and _factory arrays.
     */
    private Field[] m_fields;

    public SqlObjectWriter(String genType, SqlType sqlType, Map map,
			   Accessor accessor, InterfaceWriter interfaceWriter,
			   MethodWriter methodWriter,
			   boolean omitSchemaNames, String appInterface,
			   boolean genMethod, SqlReflector reflector,
			   ConnectionWriter connectionWriter, Options options)
	throws SQLException, JPubException {
	super(genType, sqlType, interfaceWriter, omitSchemaNames, appInterface,
	      connectionWriter, options);
	m_map = map;
	m_accessor = accessor;
	m_genMethod = genMethod;
	m_factoryGetter = m_oracleInterface.equals("CustomDatum") ? "getFactory" : "getORADataFactory";
	m_sqlData = interfaceWriter != null &&
	    interfaceWriter.getImplements() == Publisher.IMPLEMENTS_SQLDATA;
	m_supertype = sqlType instanceof SqlObjectType ? ((SqlObjectType) sqlType).getSupertype() : null;
	// Without a published supertype class to extend, the class declares every attribute.
	m_hasSupertype = m_supertype != null && reflector.isUserType(m_supertype);
	m_fields = getFields(true);
	// When a supertype class is extended, only the declared attributes get accessors, and the
	// number of inherited ones is passed along. For example, 5 fields with 2 declared passes 3.
	Field[] atts = m_hasSupertype ? sqlType.getDeclaredFields(true) : m_fields;
	accessor.setAccessors(map, atts, m_accs, m_fields.length - atts.length,
			      m_name, options);
	// Copies the accessors just built into an array so AbstractMethodWriter can register them
	// under this type's name.
	Accessor[] accs = new Accessor[m_accs.size()];
	m_accs.copyInto(accs);
	AbstractMethodWriter.addAccessorMethods(m_name, accs);
	// Types that can carry methods take their declarations from the method writer; any other case
	// falls back to getDefineMethods() for the user declarations.
	if (methodWriter != null && sqlType instanceof SqlTypeWithMethods) {
	    setMethodDeclarations(methodWriter, ((SqlTypeWithMethods) sqlType).getDeclaredMethods(),
				  true, map);
	}
	else
	    m_userMethodDeclarations = getDefineMethods();
    }

    protected String getImports() {
	return super.getImports() + (m_sqlData ? "" :
	    "import oracle.sql.STRUCT;\n" +
	    "import oracle.jpub.runtime.MutableStruct;\n");
    }

    String getSupertypeDeclaration() {
	return m_hasSupertype ? " extends " + m_map.writeTypeName(m_supertype) : "";
    }

    /**
     * Appends the base kind, OPAQUE or STRUCT, and the semicolon that closes the static type
     * statement begun by the superclass.
     */
    String getStaticTypeStrings() {
	return super.getStaticTypeStrings() +
	    (((SqlType) m_type).isOpaque() ? "OPAQUE" : "STRUCT") + ";\n";
    }

    protected String getMembers() throws SQLException, JPubException {
	String res = "\n";
	// SQLData classes keep attributes in fields, so the struct, type-code and factory arrays are
	// written only for the other forms.
	if (!m_sqlData) {
	    Field[] fields = m_fields;
	    String sqlTypes = "";
	    String factories = "";
	    for (int i = 0; i < fields.length; i++) {
		Type t = fields[i].getType();
		// A number class receives NUMBER from MutableStruct, so such an attribute is listed as
		// Types.NUMERIC (2) unless it is DECIMAL (3), which keeps its own code. An INTEGER
		// attribute mapped to the number class therefore appears as 2.
		int javaTypecode = m_map.getJavaTypecode(t.getJdbcTypecode());
		// a number class holds every numeric attribute, as MutableStruct gives NUMBER
		sqlTypes += (i == 0 ? "" : ",") +
		    (javaTypecode == Map.JAVA_NUMBER_CLASS && t.getJdbcTypecode() != Types.DECIMAL ? Types.NUMERIC
		     : t.getJdbcTypecode());
		// Only attributes mapped to ORAData classes get a factory, set by index in a static block,
		// e.g. "_factory[1] = Address.getORADataFactory();". Every other slot stays null.
		if (javaTypecode == Map.JAVA_ORADATA)
		    factories += "    _factory[" + i + "] = " + m_map.writeTypeName(t) + "." +
			m_factoryGetter + "();\n";
	    }
	    // Only the root class declares the struct, transient under serialization because
	    // readObject rebuilds it. _sqlType and _factory are declared in every class of the
	    // hierarchy, each sized for all of its attributes.
	    res += (m_hasSupertype ? "" : " protected " +
		    (JavaPublisher.isSerializable() ? "transient " : "") + "MutableStruct _struct;\n\n") +
		" protected static int[] _sqlType =  { " + sqlTypes + " };\n" +
		" protected static " + m_oracleInterface + "Factory[] _factory = new " +
		m_oracleInterface + "Factory[" + fields.length + "];\n" +
		(factories.equals("") ? "" : " static\n {\n" + factories + " }\n");
	}
	// Connection management is written only in the root class of a type with methods.
	return res + m_interfaceWriter.getMembersForInterface(this) +
	    (m_genMethod && !m_hasSupertype ?
	     m_connectionWriter.getConnectionManagement(m_genMethod, isConnScope(),
							m_options.isConnScopeStateful()) : "");
    }

    protected String getConstructors() throws SQLException, JPubException {
	return m_interfaceWriter.getConstructorsForInterface(this);
    }

    protected String getUserConstructors() throws SQLException, JPubException {
	return m_interfaceWriter.getUserConstructorsForInterface(this);
    }

    /**
     * The no-argument constructor, the Connection one when methods keep a connection, and the one
     * that takes every attribute. body is the first statement of each, after the super call.
     */
    private String constructors(String className, String superCall, String body) {
	String access = m_options.getJavaAccess();
	String res = "\n /* constructors */\n" +
	    " " + access + className + "()\n { " + (superCall.equals("") ? "" : superCall + "(); ") +
	    body + "}\n";
	// Under connection scope there is no Connection constructor. In the base class it runs body
	// and then stores c in the connection field; in the user subclass it calls super(c).
	if (m_genMethod && !isConnScope())
	    res += " " + access + className + "(Connection c)\n { " +
		(superCall.equals("") ? body + m_connectionWriter.connectionField() + " = c; "
		 : "super(c); ") + "}\n";
	Field[] fields = m_fields;
	String params = "";
	String args = "";
	String sets = "";
	for (int i = 0; i < fields.length; i++) {
	    String javaName = m_map.getMemberName(fields[i].getName(), m_name);
	    // Attributes named "null" are left out of the all-attribute constructor; when every
	    // attribute is left out, that constructor is not written at all.
	    if (javaName.equals("null"))
		continue;
	    params += (params.equals("") ? "" : ", ") + m_map.writeTypeName(fields[i].getType()) +
		" " + javaName;
	    args += (args.equals("") ? "" : ", ") + javaName;
	    // Values are assigned through the generated setters, e.g. setName(name), so the same text
	    // works whether attributes live in a struct or in fields.
	    sets += "  " + m_name.renameJavaMethodPrefix() + "set" +
		m_map.getMemberNameAsSuffix(fields[i].getName()) + "(" + javaName + ");\n";
	}
	if (!params.equals(""))
	    res += " " + access + className + "(" + params + ") throws SQLException\n { " +
		(superCall.equals("") ? body + "\n" + sets : "super(" + args + ");\n") + " }\n";
	return res;
    }

    protected String getCustomDatumConstructors() throws SQLException, JPubException {
	String className = getGenerateName();
	// The same toDatum body, converting the struct with the connection and _SQL_NAME, is reused
	// for each extra toDatum overload the two-interface modes add.
	String toDatum = "    return _struct.toDatum(c, _SQL_NAME);\n  }\n";
	// _init_struct(true) allocates an empty struct with one slot per attribute. The text after
	// beginCustomDatumFactory reuses the given o or makes a new base instance, wraps the datum in
	// a MutableStruct and, when methods keep a connection, copies the STRUCT's connection into it.
	return
	    "\n /* initialization */\n" +
	    " protected void _init_struct(boolean init)\n" +
	    " { if (init) _struct = new MutableStruct(new Object[" + m_fields.length +
	    "], _sqlType, _factory); }\n" +
	    constructors(className, "", "_init_struct(true); ") +
	    beginCustomDatum() + toDatum +
	    (m_bothOracleInterface ?
	     " public Datum toDatum(oracle.jdbc.driver.OracleConnection c) throws SQLException\n  {\n" + toDatum :
	     m_both8iOracleInterface ?
	     " public Datum toDatum(java.sql.Connection c) throws SQLException\n  {\n" + toDatum : "") +
	    beginCustomDatumFactory(className, m_genMethod && !isConnScope()) +
	    "if (o == null) o = new " + className + "();\n" +
	    "    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);\n" +
	    (m_genMethod && !isConnScope() ? "    o." + m_connectionWriter.connectionField() +
	     " = ((STRUCT) d).getJavaSqlConnection();\n" : "") +
	    "    return o;\n" +
	    "  }\n";
    }

    protected String getCustomDatumUserConstructors() throws SQLException, JPubException {
	String useClass = m_name.getUseClass();
	// The user subclass keeps one static instance of itself as the factory. Its create hands a
	// fresh user instance to the base create, so values come back as the user class.
	return
	    " private static final " + useClass + " _" + useClass + "Factory = new " +
	    useClass + "();\n" +
	    " public static " + m_oracleInterface + "Factory " + m_factoryGetter + "()\n" +
	    "  { return _" + useClass + "Factory; }\n" +
	    constructors(useClass, "super", "") +
	    "\n /* " + m_oracleInterface + "Factory interface */\n" +
	    " public " + m_oracleInterface + " create(Datum d, int sqlType) throws SQLException\n" +
	    " { return create(new " + useClass + "(), d, sqlType); }\n";
    }

    String getSqlDataConstructors() {
	String readSql = "";
	String writeSql = "";
	// readSQL and writeSQL run the accessor statements in the same order, and a subtype calls the
	// supertype's method first, so both directions walk the stream in the same attribute order.
	for (int i = 0; i < m_accs.size(); i++) {
	    readSql += ((Accessor) m_accs.elementAt(i)).getSerializableReadDecl();
	    writeSql += ((Accessor) m_accs.elementAt(i)).getSerializableWriteDecl();
	}
	return constructors(getGenerateName(), "", "") +
	    "\n /* SQLData interface */\n" +
	    " public String getSQLTypeName() throws SQLException\n { return _SQL_NAME; }\n" +
	    " public void readSQL(SQLInput stream, String type) throws SQLException\n {\n" +
	    (m_hasSupertype ? "    super.readSQL(stream, type);\n" : "") + readSql + " }\n" +
	    " public void writeSQL(SQLOutput stream) throws SQLException\n {\n" +
	    (m_hasSupertype ? "    super.writeSQL(stream);\n" : "") + writeSql + " }\n";
    }

    String getSqlDataUserConstructors() {
	return constructors(m_name.getUseClass(), "super", "");
    }

    /**
     * Under -serializable, writeObject writes each declared attribute by its accessor's write
     * fragment; readObject reads them into o by the read fragments, takes the inherited ones from
     * the struct the supertype's readObject rebuilt, and rebuilds the transient struct from o;
     * restoreConnection runs the connect fragments. SQLData fields serialize by default.
     */
    public String getAttributeSerialization() {
	if (!JavaPublisher.isSerializable() || m_sqlData)
	    return "";
	String write = "";
	String read = "";
	String connect = "";
	for (int i = 0; i < m_accs.size(); i++) {
	    Accessor acc = (Accessor) m_accs.elementAt(i);
	    write += acc.getSerializableWriteDecl() + "\n";
	    read += acc.getSerializableReadDecl() + "\n";
	    connect += acc.getSerializableConnectDecl();
	}
	// inherited counts attributes this class does not declare. For example, 5 fields with 3
	// accessors copies slots 0 and 1 from the struct the supertype's readObject rebuilt, before
	// this class replaces that struct.
	int inherited = m_fields.length - m_accs.size();
	return
	    "\n /* Serialization interface */\n" +
	    " public void restoreConnection(Connection conn) throws SQLException\n {" +
	    (m_hasSupertype ? " super.restoreConnection(conn);" : "") + connect + " }\n" +
	    " private void writeObject(java.io.ObjectOutputStream oos)\n" +
	    " throws java.io.IOException, SQLException\n" +
	    "  { oos.defaultWriteObject();\n" + write + "  }\n" +
	    " private void readObject(java.io.ObjectInputStream ois)\n" +
	    " throws java.io.IOException, ClassNotFoundException, SQLException\n" +
	    "  { ois.defaultReadObject();\n" +
	    "    Object[] o = new Object[" + m_fields.length + "];\n" + read +
	    (inherited == 0 ? "" : "    for (int i = 0; i < " + inherited +
	     "; i++) o[i] = _struct.getAttribute(i);\n") +
	    "    _struct = new MutableStruct(o, _sqlType, _factory);\n" +
	    "  }\n";
    }

    public String getAttributeToString() throws SQLException, JPubException {
	if (!JavaPublisher.hasToString())
	    return "";
	Field[] fields = m_fields;
	String values = "";
	// Attributes named "null" are skipped. The rest are joined with commas through their getters,
	// producing text like the quoted SQL name followed by (Main St,Paris). Any exception from a
	// getter makes toString return that exception's text instead.
	for (int i = 0; i < fields.length; i++)
	    if (!m_map.getMemberName(fields[i].getName(), m_name).equals("null"))
		values += (values.equals("") ? "" : " + \",\"") + " + " + m_name.renameJavaMethodPrefix() + "get" +
		    m_map.getMemberNameAsSuffix(fields[i].getName()) + "()";
	return
	    "\n public String toString()\n" +
	    " { try {\n" +
	    "  return " + getQuotedSqlName() + " + \"(\"" + values + " + \")\";\n" +
	    " } catch (Exception e) { return e.toString(); }\n" +
	    " }\n";
    }
}

/*
 * Abstract base for writers that emit the Java source of a class standing for a SQL type. The
 * constructor turns the requested Oracle interface into m_oracleInterface plus two dual-mode
 * flags, and the generated signatures, factory names and toDatum parameters are built from these.
 * getProlog fixes the order as static type strings, then members, then constructors, with the last
 * two supplied by subclasses. The begin helpers emit only the opening of toDatum or create, so
 * their callers must write the body and the closing brace.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public abstract class SqlTypeWriter extends Writer {
    boolean m_omitSchemaNames;
    String m_oracleInterface;
    boolean m_bothOracleInterface;
    boolean m_both8iOracleInterface;

    protected SqlTypeWriter(String objTypeName, SqlType sqlType,
			    InterfaceWriter interfaceWriter,
			    boolean omitSchemaNames, String appInterface,
			    ConnectionWriter connectionWriter,
			    Options options)
	throws SQLException, JPubException {
      super(sqlType, connectionWriter, options);
	m_generateType = objTypeName;
	m_interfaceWriter = interfaceWriter;
	m_omitSchemaNames = omitSchemaNames;
	m_oracleInterface = appInterface;
	m_bothOracleInterface = false;
	m_both8iOracleInterface = false;
	// "both" makes ORAData the primary interface with CustomDatum added, and "both8i" does the
	// reverse. Any other value is used as the interface name unchanged.
	if (appInterface.equals("both")) {
	    m_oracleInterface = "ORAData";
	    m_bothOracleInterface = true;
	}
	if (appInterface.equals("both8i")) {
	    m_oracleInterface = "CustomDatum";
	    m_both8iOracleInterface = true;
	}
    }

    /**
     * Each of these accessors casts m_name to SqlName, so a name of any other class throws
     * ClassCastException.
     */
    public String getDBName() { return ((SqlName) m_name).getTypeName(); }
    public String getSchemaName() { return ((SqlName) m_name).getSchemaName(); }
    public boolean isQuoted() { return ((SqlName) m_name).isQuoted(); }
    public boolean getFromDB() { return ((SqlName) m_name).getFromDB(); }
    public Enumeration getTranslations() {
	return ((SqlType) m_type)
	    .getNamedTranslations().elements();
    }

    public Hashtable getAnnotation() {
	return (Hashtable)((SqlType)m_type).getAnnotation();
    }

    String getQuotedSqlName() {
	return ((SqlName) m_name).toQuotedString(m_omitSchemaNames);
    }

    /**
     * A null package gives the bare class name, and so does an empty package, with no dot; package
     * hr and class Emp give hr.Emp.
     */
    String getFullClassName() {
	String usePackage = m_name.getUsePackage();
	String useClass = m_name.getUseClass();
	if (usePackage == null) return useClass;
	return usePackage + (usePackage.equals("")? "" : ".") + useClass;
    }
    
    /**
     * Only ORAData takes a plain Connection; CustomDatum and any other interface name get
     * OracleConnection. The text ends after the opening brace.
     */
    String beginCustomDatum() {
	String connType =
	    (m_oracleInterface.equals("ORAData")? "Connection" :
	     "OracleConnection");
	return
	    "\n /* " + m_oracleInterface + " interface */\n" +
	    " public Datum toDatum(" + connType + " c) throws SQLException\n" +
	    "  {\n";
    }

    String beginCustomDatumFactory() {
	    return beginCustomDatumFactory(null, false);
    }
    /**
     * There are three shapes. No class name gives a single create with a null check. A class name
     * with isObj false adds a protected create(o, d, sqlType) that the public create delegates to.
     * With isObj true it also emits setFrom, setContextFrom and setValueFrom for _struct, and its
     * create releases o before returning null for a null Datum.
     */
    String beginCustomDatumFactory(String className,
				   boolean isObj) {
	if (className == null) {
	    return
		"\n  /* " + m_oracleInterface + "Factory interface */\n" +
		"  public " + m_oracleInterface + " create(Datum d, int sqlType) " +
		"throws SQLException\n" +
		"  {\n" +
		"    if (d == null) return null; \n" +
		"    ";
	}
	if (!isObj) {
	    return "\n /* " + m_oracleInterface + "Factory interface */\n" +
		" public " + m_oracleInterface + " create(Datum d, int sqlType) " +
		"throws SQLException\n" +
		" { return create(null, d, sqlType); }\n" +
		" protected " + m_oracleInterface + " create(" + className + " o, Datum d, int sqlType) " +
		"throws SQLException\n" +
		"  {\n" +
		" if (d == null) return null; \n" +
		"    ";
	    
	}
	return "\n /* " + m_oracleInterface + "Factory interface */\n" +
	    " public " + m_oracleInterface + " create(Datum d, int sqlType) " +
	    "throws SQLException\n" +
	    " { return create(null, d, sqlType); }\n" +

	    " " + m_options.getJavaAccess() + "void " + 
	    (m_options.getGenerateBean() ? "_" : "") + "setFrom(" + className  + " o) " +
	    "throws SQLException\n" +
	    " { setContextFrom(o); setValueFrom(o); }\n" +

	    " protected void setContextFrom(" + className  + " o) " +
	    "throws SQLException\n" +
	    " { release(); " + m_connectionWriter.connectionField() + " = o." + 
	    m_connectionWriter.connectionField() + "; }\n" +

	    " protected void setValueFrom(" + className  + " o) " +
	    "{ _struct = o._struct; }\n" +

	    " protected " + m_oracleInterface + " create(" + className + " o, Datum d, int sqlType) " +
	    "throws SQLException\n" +
	    "  {\n" +
	    " if (d == null) { if (o!=null) { o.release(); }; return null; }\n" +
	    "    ";
    }

    /**
     * The typecode line stops after "OracleTypes.", so the caller must append the constant name
     * and the semicolon.
     */
    String getStaticTypeStrings() {
	return
	    " public static final String _SQL_NAME = " + getQuotedSqlName() + ";\n" +
	    "  public static final int _SQL_TYPECODE = OracleTypes.";
    }

    String getUseStatic() { return ""; }

    protected String getProlog() throws SQLException, JPubException {
        return getStaticTypeStrings() + getMembers() + getConstructors();
    }

    protected abstract String getMembers() throws SQLException, JPubException;

    String getCustomDatumMembers()
	throws SQLException, JPubException {
	return getCustomDatumMembers(false);
    }

    /**
     * The factory field is named _<Class>Factory, for example _EmpFactory, and is protected when
     * isJ and private otherwise. With isJ under 9i compatibility it is built by passing false. In
     * "both" mode, an extra CustomDatumFactory forwards to getORADataFactory().create and casts
     * the result.
     */
    String getCustomDatumMembers(boolean isJ)
	throws SQLException, JPubException {
	String className = getGenerateName();

	String res =
	    (isJ ? " protected" : "private") + " static final " + className +
                      " _" + className + "Factory" +
	    " = new " + className + "(" + (isJ && m_options.is9iCompatible() ? "false" : "") + ");" + 
            "\n\n" +
	    " public static " + m_oracleInterface + "Factory " + 
            (m_oracleInterface.equals("CustomDatum") ? "getFactory" : "getORADataFactory") + "()\n" +
	    "  { return _" + className + "Factory; }\n";
	if (m_bothOracleInterface)
	    res +=
		" public static CustomDatumFactory getFactory()\n" +
		" { return _" + className + "CustomDatumFactory; }\n" +
		(isJ ? "protected" : "private") + " static final " +
		                 "CustomDatumFactory _" + className + "CustomDatumFactory" +
		" = new CustomDatumFactory()\n" +		
		" { \n" +
		" public CustomDatum create(Datum d, int sqlType) throws SQLException \n" +
		" { return (CustomDatum) " + className + ".getORADataFactory().create(d, sqlType); }\n " +
		"  };\n";
	    
	
	return res;
    }
    private String get8iCustomDatumMembers()
	throws SQLException, JPubException {
	String className = getGenerateName();

	String res = " static final " + className +
	    " _" + className + "Factory" +
	    " = new " + className + "();\n" +
	    " public static " + m_oracleInterface + "Factory " + 
            (m_oracleInterface.equals("CustomDatum") ? "getFactory" : "getORADataFactory") + "()\n" +
	    " {\n" +
	    " return _" + className + "Factory;\n" +
	    "  }\n" +
	    "\n";
	return res;
    }

    String getSqlDataMembers() { return ""; }

    protected abstract String getConstructors() throws SQLException, JPubException;

    protected abstract String getUserConstructors() throws SQLException, JPubException;
    protected abstract String getCustomDatumConstructors()
	throws SQLException, JPubException;
    protected abstract String getCustomDatumUserConstructors()
	throws SQLException, JPubException;

    /**
     * The result is a pattern rather than finished source: {0} marks the class name, and literal
     * braces are quoted as '{' and '}' in java.text.MessageFormat style. The no-argument
     * constructor always appears, the Connection one is left out when isConnScope() is true, and
     * the DataSource one appears only with that option.
     */
    protected String getPackageConstructors() {
	boolean isConnScopeMethod = isConnScope();
	String res = "\n /* constructors */\n " + m_options.getJavaAccess() + "{0}() throws SQLException\n" +
	    "  '{' ";
	if (m_options.getDataSourceLocation() != null)
	    res += getDataSourceInitializer();
	res += " '}'\n";
	if (!isConnScopeMethod) {
	    res +=
		" " + m_options.getJavaAccess() + "{0}(Connection c) throws SQLException\n" +
		" '{'" +
		m_connectionWriter.connectionField() + " = c; " +
		" '}'\n";
		
	}
	if (m_options.getDataSource()) {
	    res += 
		" " + m_options.getJavaAccess() + "{0}(javax.sql.DataSource ds) throws SQLException" +
		" '{' " +
		m_connectionWriter.dataSource() + " = ds; '}'\n";
	}
	return res;
    }
    
    protected String getDataSourceInitializer() {
	// Written in the same quoted-brace pattern style; any exception from the JNDI lookup is
	// rethrown as an SQLException that names the location.
	if (m_options.getDataSourceLocation() == null) return "";
	String initialContext = "javax.naming.InitialContext";
	return " try '{'\n " +
	    initialContext + " __initCtx = new " + initialContext + "();\n" +
	    " " + m_connectionWriter.dataSource() + " = (javax.sql.DataSource) __initCtx.lookup(\"" +
	    m_options.getDataSourceLocation() + "\");\n" +
	    " '}' catch (Exception __jndie) '{' \n" +
	    " throw new java.sql.SQLException(\"Error looking up <" +
	    m_options.getDataSourceLocation()+ ">: \" + __jndie.getMessage()); \n" +
	    "   '}'\n";
    }

    String getSqlDataConstructors() { return ""; }
    String getSqlDataUserConstructors() { return ""; }


}

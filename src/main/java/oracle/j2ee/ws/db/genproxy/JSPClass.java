/*
 * Maps a Java type name to a JSPClass that pairs it with a SqlType and produces Java source
 * fragments for converting values to and from an intermediate "OS" object type. addClass is the
 * entry point. It normalises the name and checks the context's cache. It then tries, in order:
 * holder, array, a built-in JDBC scalar, a class with _SQL_NAME (or XMLType), a bean, an enum-like
 * class and a Serializable class, and stores each result in the context. getOSType, getCast, toOS
 * and getter then turn the mapping into code text, and the static unsupported instance marks any
 * type that cannot be handled.
 */
package oracle.j2ee.ws.db.genproxy;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SerializableType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.util.Orderable;
import oracle.j2ee.ws.db.util.Util;



/**
 * Instances built directly stand for scalar or named SQL types; subclasses such as JSPHolder and
 * JSPEnum override generation, dependency and OS-type behaviour.
 */
public class JSPClass implements Orderable {
    JSPClass(String javaName, SqlType sqlType) {
	m_javaName=javaName;
	m_sqlType=sqlType;
    }
    /**
     * Built-in types write no code of their own; they are only recorded as declared in the
     * context.
     */
    void generate(JSPWriterContext context) throws SQLException {
	context.markDeclared(this);
    }

    boolean isBuiltin() { return true;}

    /**
     * Returns null only for a null name. Results are cached under the printed name, so a repeated
     * or recursive request for the same type gets the same instance.
     */
    static JSPClass addClass(String javaName, JSPWriterContext context) throws SQLException {
	if (javaName==null) return null;
	javaName = Util.printClass(javaName);

	if(context.getJava2JSPClass(javaName)!=null) return context.getJava2JSPClass(javaName);
	JSPClass cls = null;

	// test if the javaName is a holder 
	String heldName = javaName;
	// detectHolder returns its argument unchanged for a non-holder, so a different string means a
	// holder. The held type is resolved recursively before the JSPHolder is built around it.
	heldName = detectHolder(javaName, context);
	if (!heldName.equals(javaName)) {
	    cls = new JSPHolder(javaName, addClass(heldName, context));
	    context.putJava2JSPClass(javaName, cls);
	    return cls;
	}

	// byte[] is left out here so that it reaches the RAW mapping below. Otherwise one "[]" is
	// stripped and the element resolved recursively, e.g. "int[][]" resolves "int[]", which
	// resolves "int".
	if (javaName.endsWith("[]") && !javaName.equals("byte[]")) {
	    String elemName = javaName.substring(0, javaName.length()-2);

	    JSPClass eleCls = addClass(elemName, context);
	    if (eleCls.unsupported()) {
		context.getMessages().printError("WARNING: Parameter type not supported: "+javaName+" .");
		// This unsupported result is returned without being put in the cache.
		cls = JSPClass.unsupported;
	    } else {
		// When the element resolved to a serializable type, the whole array becomes one
		// serializable value instead of a JSPArray of elements.
		if(eleCls.getSqlType() instanceof SerializableType) {
		    cls= new JSPSerializable(javaName, 
					     new SerializableType(javaName, context.getReflector()));
		} else {
		    cls = new JSPArray(javaName, eleCls, context);
		}
    		context.putJava2JSPClass(javaName, cls);
	    }
	    return cls;
	} 

	// The tests below compare the JDBC-style IN target type, not javaName itself.
	String jdbcName = StyleMapFactory.getJdbcStyleMap().getTargetType(javaName, "IN");
	SqlType sqlType = null;
	// Every numeric-like name, boolean and byte included, maps to NUMBER.
	if (jdbcName.equals("boolean") || jdbcName.equals("Boolean") || jdbcName.equals("java.lang.Boolean")
	    || jdbcName.equals("byte") || jdbcName.equals("Byte") || jdbcName.equals("java.lang.Byte")
	    || jdbcName.equals("short") || jdbcName.equals("Short") || jdbcName.equals("java.lang.Short")
	    || jdbcName.equals("int") || jdbcName.equals("Integer") || jdbcName.equals("java.lang.Integer")
	    || jdbcName.equals("long") || jdbcName.equals("Long") || jdbcName.equals("java.lang.Long")
	    || jdbcName.equals("float") || jdbcName.equals("Float") || jdbcName.equals("java.lang.Float")
	    || jdbcName.equals("double") || jdbcName.equals("Double") || jdbcName.equals("java.lang.Double")
	    || jdbcName.equals("java.math.BigDecimal") || jdbcName.equals("oracle.sql.NUMBER") || jdbcName.equals("java.math.BigInteger")) {
	    sqlType = SqlReflector.NUMBER_TYPE;
	} else if (jdbcName.equals("char") || jdbcName.equals("java.lang.Character") || jdbcName.equals("java.lang.String")|| jdbcName.equals("oracle.sql.CHAR")) {
	    sqlType = SqlReflector.VARCHAR2_TYPE;
	} else if (jdbcName.equals("byte[]") || jdbcName.equals("oracle.sql.RAW")) {
	    sqlType = SqlReflector.RAW_TYPE;
	} else if (jdbcName.equals("java.sql.Blob") || jdbcName.equals("oracle.sql.BLOB")) {
	    sqlType = SqlReflector.BLOB_TYPE;
	} else if (jdbcName.equals("java.sql.Clob") || jdbcName.equals("oracle.sql.CLOB")) {
	    sqlType = SqlReflector.CLOB_TYPE;
	} else if (jdbcName.equals("java.sql.Time") || jdbcName.equals("java.sql.Timestamp")
		   || jdbcName.equals("java.util.Calendar") || jdbcName.equals("java.util.Date")
		   || jdbcName.equals("java.sql.Date")  || jdbcName.equals("oracle.sql.DATE")) {
	    sqlType = SqlReflector.DATE_TYPE;
	} else if (jdbcName.equals("oracle.sql.TIMESTAMP")){sqlType = SqlReflector.TIMESTAMP_TYPE;}
	else if (jdbcName.equals("oracle.sql.TIMESTAMPTZ")){sqlType = SqlReflector.TIMESTAMPTZ_TYPE;}
	else if (jdbcName.equals("oracle.sql.TIMESTAMPLTZ")){sqlType = SqlReflector.TIMESTAMPLTZ_TYPE;}

	else if (jdbcName.equals("javax.xml.namespace.QName")){sqlType = SqlReflector.VARCHAR2_TYPE;
	} else if (jdbcName.equals("java.net.URI")){sqlType = SqlReflector.VARCHAR2_TYPE;
	} else { 
	    boolean isORAData = false; 
	    try {
		// Any failure to load the class leaves sqlType null, so the name continues to the bean,
		// enum and serializable checks.
		Class javaType = Class.forName(jdbcName);
		Field sqlNameField = null;
		String sqlNameFieldValue = null;
		if (jdbcName.equals("oracle.xdb.XMLType")) {
		    sqlNameFieldValue = "SYS.XMLTYPE";
		} else {
		    try { 
			// _SQL_NAME is read as a static String; if it is missing or of another type, the value
			// stays null.
			sqlNameField = javaType.getField("_SQL_NAME");
			sqlNameFieldValue = (String)sqlNameField.get(null);

		    } catch (Throwable thr) {}
		}
                if (context.getReflector() != null) {
                    sqlType = context.getReflector().findType(sqlNameFieldValue);
                }
		// Without a reflector or a match, a SqlType is built from the name; a class without
		// _SQL_NAME gets none and goes on to the bean, enum and serializable handling.
		if (sqlType == null && sqlNameFieldValue != null) {
		    sqlType = new SqlType(sqlNameFieldValue, SqlType.TBD);
		}
	    } catch (Throwable he) {
	    }
	}
	// A type with a SqlType from the chain above becomes a plain JSPClass.
	if (sqlType != null) {
	    cls = new JSPClass(javaName, sqlType);
	    context.putJava2JSPClass(javaName, cls);
	    return cls;

	} else {
	    boolean isSerializable = false;
	    String enumTypeName = null;
	    String [] attrNames=null, attrTypeNames=null;

	    try {
		try {
		    // The resolver is tried first; a null answer is turned into ClassNotFoundException so
		    // the reflection branch below handles the class instead.
		    SClass sc = context.getResolver().getClass(javaName, null);
		    if (sc==null) {
			throw new ClassNotFoundException(javaName+" by "+context.getResolver());
		    }	else {
			isSerializable = sc.isSerializable();
			enumTypeName = sc.getEnumTypeName();
		    }

                    boolean hasEmptyConstructor = false;
                    // An identity match with the shared EMPTY_CONSTRUCTORS array on a
                    // non-interface counts as an implicit no-arg constructor.
                    if (!sc.isInterface() && sc.getDeclaredConstructors()==SClass.EMPTY_CONSTRUCTORS) {
                        hasEmptyConstructor = true;
                    }
                    try{
                        SConstructor[] ctors = sc.getDeclaredConstructors();
                        for (int ci=0; ci<ctors.length; ci++) {
                            if(ctors[ci].getParameterTypes().length==0) {
                                hasEmptyConstructor = true;
                                break;
                            }
                        }
                    } catch(Exception emptye) {}

                    // Bean properties are collected only when a no-arg constructor exists;
                    // otherwise attrNames stays null and the enum and serializable checks decide.
                    if (hasEmptyConstructor) {
                        attrNames=sc.getBeanPropNames();
			attrTypeNames = sc.getBeanPropTypes();
                    }
		} catch (ClassNotFoundException e1) { //reflection pattern
		    Class javaClass = Util.classForName(javaName);
		    isSerializable=Serializable.class.isAssignableFrom(javaClass);
		    enumTypeName = getEnumTypeName(javaClass);

                    boolean hasEmptyConstructor = false;
                    try{
                        Constructor ctor = javaClass.getConstructor();
                        // getConstructor finds only a public no-arg constructor; if there is none,
                        // the exception leaves hasEmptyConstructor false.
                        hasEmptyConstructor = Modifier.isPublic(ctor.getModifiers());
                    } catch(Exception emptye) {}

                    if (hasEmptyConstructor) {
                        attrNames = getBeanPropNames(javaClass);			
			attrTypeNames = getBeanPropTypes(javaClass);
                    }
		}
		if (attrNames!=null) {
		    JSPClass[] attrTypes = null;
		    attrTypes = new JSPClass[attrNames.length];

		    // The bean is cached with empty fields before its property types are resolved. A
		    // property whose type leads back to this class then gets this placeholder from the
		    // cache instead of recursing.
		    cls = new JSPBean(javaName, context, new String[0], new JSPClass[0]);
		    // to avoid infinite recursion in addClass
		    context.putJava2JSPClass(javaName, cls);
		    for(int ii=0; attrNames!=null && ii<attrNames.length; ii++) {
			attrTypes[ii]=addClass(attrTypeNames[ii], context);
			// An unsupported property type keeps a Serializable class as a bean with no fields;
			// for any other class the whole type is reported unsupported.
			if(attrTypes[ii].unsupported()){
			    if(isSerializable){
				attrNames=null; // no need of filling fields
				break; // Serializable
			    }
			    context.getMessages().printError("WARNING: Parameter type not supported: "+javaName+" .");
			    return JSPClass.unsupported;
			}
		    }
		    // Fields are set only when properties remain, so a bean with zero properties keeps the
		    // empty arrays it was built with.
		    if (attrNames!=null && attrNames.length!=0) {
			((JSPBean) cls).setFields(attrNames, attrTypes);
		    }
		} else if (enumTypeName!=null) {
		    // An enum-like class becomes a JSPEnum with a single attribute "value", typed by its
		    // getValue return type.
		    JSPClass enumType = addClass(enumTypeName, context);
		    cls = new JSPEnum(javaName, context, new String[] {"value"}, new JSPClass[] {enumType});
		} else if (isSerializable) {
		    sqlType = new SerializableType(javaName, context.getReflector());
		    cls= new JSPSerializable(javaName, sqlType);
		} else {
		    context.getMessages().printError("WARNING: "+javaName+" not supported. Supported types are primitive types, beans, arrays, and ORAData.");
		    cls = JSPClass.unsupported;
		} 
	    } catch (ClassNotFoundException cnfe) {
		context.getMessages().printError("WARNING: Cannot resolve Java type "+javaName+". Make sure it is present in the classpath or loaded in the database. ");
		cls = JSPClass.unsupported;
	    }
	    // Every result of this branch is cached, unsupported ones included.
	    context.putJava2JSPClass(javaName, cls);
	    return cls;
	} 
    }

    /**
     * Detects if <code>javaName</code> is a holder type and returns
     * its value type. If not a holder type, returns same javaName.
     */
    static String detectHolder(String javaName, JSPWriterContext context) {
	String valueType = getHolderValueType(javaName, context.getResolver());
	if (valueType != null) {
	    javaName = valueType;
	}
	return javaName;
    }

    /**
     * The resolver is tried first: a class assignable to the JAX-RPC Holder gives the type of its
     * first bean property. Otherwise reflection loads the class and uses the declared type of its
     * "value" field. Any exception leaves null, which is still passed through printClass.
     */
    static String getHolderValueType(String javaName, Resolver resolver) {
	String valueType = null;

SClass sc = null; 
sc = resolver.getClass(javaName,null); 
if (sc!=null && sc.isAssignableTo("javax.xml.rpc.holders.Holder")) { 
    String[] pTypes = sc.getBeanPropTypes();
    if (pTypes != null && pTypes.length > 0) valueType= pTypes[0]; 
}
if(valueType ==null) {
	  try { 
	Class javaType = Util.classForName(javaName);
	Class jaxrpcHolder = Class.forName("javax.xml.rpc.holders.Holder");
	if (jaxrpcHolder.isAssignableFrom(javaType)) {
	    Field valueField = javaType.getDeclaredField("value");
	    valueType = valueField.getType().getName();
        }
	  } catch (Exception he) {
}
}
return Util.printClass(valueType);
    }

    /// The cyclic check of JSPStructs:
    /// to tell if "this" depends on the "cls"
    public boolean dependsOn(Orderable cls, Hashtable checked) {
        // Base types refer to no other type, so they never depend on anything.
        return false;
    }

    static String [] getBeanPropNames(Class javaClass){
        return getBeanProps(javaClass, true);
    }
    static String [] getBeanPropTypes(Class javaClass){
        return getBeanProps(javaClass, false);
    }

    /**
     * Both wrappers call this, so each introspects the class separately. The two arrays are built
     * in step, so index i names the same property in both. A property is kept only if it has setX
     * taking the property type and a no-arg getX or isX, e.g. "age" needs setAge(int) plus
     * getAge() or isAge(). Introspection failure gives empty arrays.
     */
    static String [] getBeanProps(Class javaClass, boolean name){
        BeanInfo bi = null; PropertyDescriptor pds [] = null;
        try {
            bi = Introspector.getBeanInfo(javaClass);
            pds=bi.getPropertyDescriptors();
        } catch (IntrospectionException ie){}
        Vector attNamesV = new Vector(); Vector javaNamesV = new Vector();
        for(int ii=0; pds!=null && ii<pds.length; ii++) {
            String attname= pds[ii].getName();
            // The first letter is upper-cased to form method names, e.g. "age" becomes "Age".
            String attName=attname.substring(0,1).toUpperCase()+attname.substring(1);
            String javaName=pds[ii].getPropertyType().getName();
            if (!("class".equals(attname))) {
                try { // "set..." and a getter must exist
                    javaClass.getMethod("set"+attName,
                                        new Class[] {pds[ii].getPropertyType()});
                    try {
                        javaClass.getMethod("get"+attName, new Class[0]);
                    } catch (Exception e) {
                        javaClass.getMethod("is"+attName, new Class[0]);
                    }
                    attNamesV.addElement(attname);
                    javaNamesV.addElement(Util.printClass(javaName));
                } catch (Exception e) {}
            }
        }
        String [] attNames = new String[attNamesV.size()];
        String [] javaNames = new String[javaNamesV.size()];
        for(int ii=0; ii<attNamesV.size(); ii++) {
            attNames[ii]=(String) attNamesV.elementAt(ii);
            javaNames[ii]=(String) javaNamesV.elementAt(ii);
        }
        if (name) return attNames;
        else return javaNames;
    }

    /**
     * Returns the value type T when a public no-arg getValue() returns T and a public fromValue(T)
     * returns the class itself; otherwise null.
     */
    static String getEnumTypeName(Class cls) {
        String enumTypeName = null;

        try {
            Method getValue = cls.getMethod("getValue", new Class[0]);
            // Example: a class with String getValue() and fromValue(String) returning that class
            // yields "java.lang.String"; any missing method leaves null.
            if (cls.equals(cls.getMethod("fromValue", new Class[] {getValue.getReturnType()}).getReturnType())) enumTypeName = getValue.getReturnType().getName();
        } catch (Exception ie){}
        return enumTypeName;
    }

    static public void initStaticVariables(){
    }

    SqlType getSqlType(){return m_sqlType;}
    String getJavaName() {return m_javaName;}
    /**
     * Falls back to the Java name until setTargetJavaName is called.
     */
    String getTargetJavaName() {return m_targetJavaName==null? m_javaName: m_targetJavaName;}
    void setTargetJavaName(String target) {m_targetJavaName=target;}
    String getSqlTypeName() {
        return m_sqlType.getSqlName().getSimpleName();
    }

    boolean unsupported() {return m_unsupported;}

    String getMapOSParamHelper(){return m_mapOSParamHelper;}
    void setMapOSParamHelper(String mapOSParamHelper){m_mapOSParamHelper=mapOSParamHelper;}

    /**
     * Example: for "int" the OS type is java.math.BigDecimal, so the cast is
     * "(java.math.BigDecimal)".
     */
    String getCast() {
	if (getOSType()!=null && !getOSType().equals("")) return "("+getOSType()+")";
	return "";
    }
    // numerics map to BigDecimal, dates to Timestamp, characters to String
    String getOSType() { //a map for inner Java type --> OS type
	String os = m_javaName;
	if(!m_javaName.equals("int")
	   && !m_javaName.equals("short") && !m_javaName.equals("long")  
	   && !m_javaName.equals("float") && !m_javaName.equals("double")
	   && !m_javaName.equals("boolean")
	   && !m_javaName.equals("byte")
	   && !m_javaName.equals("java.lang.Boolean") && !m_javaName.equals("java.lang.Integer") && !m_javaName.equals("java.math.BigInteger")
	   && !m_javaName.equals("java.math.BigDecimal") && !m_javaName.equals("java.lang.Long") && !m_javaName.equals("java.lang.Short") 
	   && !m_javaName.equals("java.lang.Float") && !m_javaName.equals("java.lang.Double") && !m_javaName.equals("java.lang.Byte")  && !m_javaName.equals("oracle.sql.NUMBER")) {
	    if (m_javaName.equals("java.sql.Date")
		|| m_javaName.equals("java.util.Date")) {
		os = "java.sql.Timestamp";
	    } else if (m_javaName.equals("char") || m_javaName.equals("Character") || m_javaName.equals("java.lang.Character") || m_javaName.equals("String") || m_javaName.equals("java.lang.String")) {
		os = "java.lang.String";
	    }
	} else {
	    os = "java.math.BigDecimal";
	}
	return os;
    }

    /**
     * Builds an expression that turns the OS value named by callee back into the Java type.
     * Examples with callee "x": int gives "x.intValue()", short gives "(short)x.intValue()",
     * java.lang.Integer gives new java.lang.Integer(""+x). Names without a special case get a
     * plain cast "(T) x".
     */
    String getter(String callee) { //a map for OS type --> inner Java type
	String getter = "("+m_javaName+") "+callee;
	if(!m_javaName.equals("int")
	   && !m_javaName.equals("long")  
	   && !m_javaName.equals("float") && !m_javaName.equals("double")
	   ) { 
	    if (m_javaName.equals("short")) { 
		getter = "(short)"+callee+".intValue()"; 
	    } else if (m_javaName.equals("byte")) { 
		getter = "(byte)"+callee+".intValue()"; 
	    } else if (m_javaName.equals("boolean")) { 
		getter = "("+callee+".intValue()!=0)"; 
	    } else if (m_javaName.equals("Boolean") || m_javaName.equals("java.lang.Boolean")) { 
		getter = "new Boolean("+callee+".intValue()!=0)"; 
	    } else if 
		(m_javaName.equals("java.lang.Integer") 
		 || m_javaName.equals("java.math.BigInteger")
		 || m_javaName.equals("java.lang.Long") 
		 || m_javaName.equals("java.lang.Short") 
		 || m_javaName.equals("java.lang.Float") 
		 || m_javaName.equals("java.lang.Double") 
		 || m_javaName.equals("java.lang.Byte")) {
		// The wrapper is built from the decimal string of the OS value.
		getter = "new "+m_javaName+"(\"\"+"+callee+")"; 
	    } else if (
		       m_javaName.equals("oracle.sql.NUMBER")) {
		getter = "new "+m_javaName+"("+callee+")"; 
	    } else if (m_javaName.equals("java.sql.Date")
		       || m_javaName.equals("java.util.Date")) {
		getter = "new "+m_javaName+"("+callee+".getTime())";
	    } else if (m_javaName.equals("char")) { 
		getter = callee+".charAt(0)"; 
	    } else if (m_javaName.equals("java.lang.Character")) { 
		getter = "new "+m_javaName+"("+callee+".charAt(0))"; 
	    } else if (m_javaName.equals("java.lang.Character")) { 
		getter = "new "+m_javaName+"("+callee+".charAt(0))"; 
	    }
	} else {
	    getter = callee+"."+m_javaName+"Value()";
	}
	return getter;
    }

    /**
     * Reverse of getter: builds an expression turning the Java value named name into its OS type,
     * defaulting to getCast plus name. Example: int "v" gives new java.math.BigDecimal(""+v);
     * boolean "v" gives new java.math.BigDecimal(v?"1":"0").
     */
    String toOS(String name) { //a map for inner Java type --> OS type
	String to = getCast()+name;
	if(m_javaName.equals("int")
	   || m_javaName.equals("short") || m_javaName.equals("long")  
	   || m_javaName.equals("float") || m_javaName.equals("double")
	   || m_javaName.equals("byte")
	   || m_javaName.equals("java.lang.Integer") 
	   || m_javaName.equals("java.math.BigInteger") 
	   || m_javaName.equals("java.lang.Long") || m_javaName.equals("java.lang.Short") 
	   || m_javaName.equals("java.lang.Float") || m_javaName.equals("java.lang.Double") || m_javaName.equals("java.lang.Byte")) {
	    to = "new "+getOSType()+"(\"\"+"+name+")";
	} else if (
		   m_javaName.equals("oracle.sql.NUMBER")) {
	    to = name+".bigDecimalValue()";
	} else if 
	    (m_javaName.equals("boolean")) { 
	    to = "new "+getOSType()+"("+name+"?\"1\":\"0\")"; 
	} else if 
	    (m_javaName.equals("Boolean")) { 
	    to = "new "+getOSType()+"("+name+".booleanValue()?\"1\":\"0\")"; 
	} else if 
	    (m_javaName.equals("java.lang.Boolean")) { 
	    to = "new "+getOSType()+"("+name+".booleanValue()?\"1\":\"0\")"; 
	} else if (m_javaName.equals("java.sql.Date")
		   || m_javaName.equals("java.util.Date")) {
	    to = "new "+getOSType()+"("+name+".getTime())";
	} else if (m_javaName.equals("char") 
		   || m_javaName.equals("java.lang.Character")) { 
	    to = "new "+getOSType()+"(\"\"+"+name+")"; 
	}

	return to;
    }

    /**
     * Listed wrapper classes are returned as they are; any other non-null wrapper maps to
     * BigDecimal, and a null wrapper keeps the Java name.
     */
    String getOSObjectWrapper() { //a map for inner Java type --> OS object wrapper
	String wrapper = m_javaName;
	String wrap = Util.getObjectWrapper(m_javaName);
	if (wrap!=null){
	    if (wrap.equals("java.lang.Double") || wrap.equals("java.lang.Float")
		|| wrap.equals("java.lang.Integer") || wrap.equals("java.lang.Long")
		|| wrap.equals("java.lang.Boolean")
		|| wrap.equals("java.lang.Short") || wrap.equals("java.lang.Byte") ) {
		wrapper = wrap;
	    } else if (wrap.equals("java.lang.Boolean")
		       || wrap.equals("java.lang.Byte") || wrap.equals("java.lang.Short") ) {
		wrapper = "java.math.BigDecimal"; 
	    } else {
		wrapper = "java.math.BigDecimal";
	    }
	}
	return wrapper;
    }

    /**
     * Only boxed and number-object names count; primitive names and java.math.BigDecimal return
     * false.
     */
    boolean isNumeric() {
	boolean is = false;
	if (m_javaName.equals("java.lang.Double") || m_javaName.equals("java.lang.Boolean")
	    || m_javaName.equals("java.lang.Integer") || m_javaName.equals("java.math.BigInteger")
	    || m_javaName.equals("java.lang.Long") 
	    || m_javaName.equals("java.lang.Short") || m_javaName.equals("java.lang.Float") || m_javaName.equals("java.lang.Byte") || m_javaName.equals("oracle.sql.NUMBER")) {
	    is = true;
	}
	return is;
    }

    /**
     * Two instances are equal if their SqlTypes are equal or their Java names match, so "int" and
     * "long" compare equal, since both carry NUMBER_TYPE.
     */
    public boolean equals(Object obj) {
	boolean eq = false;
	if(obj==this) eq=true;
	else if(obj instanceof JSPClass) {
	    if(getSqlType().equals(((JSPClass)obj).getSqlType())) eq=true;
	    else if (getJavaName().equals(((JSPClass)obj).getJavaName())) eq=true;
	}
	return eq;
    }

    public String toString(){
	return getClass().getName()+"<"+getJavaName()+", "+getSqlTypeName()+">";
    }

    static {
	// The shared unsupported instance is the only one whose m_unsupported flag is set.
	unsupported = new JSPClass("<unsupported type>", SqlReflector.UNKNOWN_TYPE );
	JSPClass.unsupported.m_unsupported=true;
    }

    /**
     * Returned for any type that cannot be mapped; callers test it through unsupported().
     */
    protected static JSPClass unsupported;
    protected SqlType m_sqlType;
    protected String m_javaName;
    protected String m_targetJavaName;
    private boolean m_unsupported = false;
    /**
     * Only stored and returned here.
     */
    private String m_mapOSParamHelper;
}

package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.JavaBaseType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.util.Util;

/**
 * Writes the class of the SQL statements: a method for each statement, run on the connection
 * the instance keeps (or, with -connscope=method, on the one each method takes), and a nested
 * row class for each query that returns beans of several columns.
 */
public class SqlStmtWriter extends Writer {
    protected Map m_map;

    public SqlStmtWriter(String declClass, SqlType type, Map map, MethodWriter methodWriter,
                boolean omitSchemaNames, String appInterface,
                ConnectionWriter connectionWriter, Options options)
        throws SQLException, JPubException {
        super(type, connectionWriter, options);
        m_generateType = declClass;
        m_map = map;
        // Without a method writer no methods or row classes are written, and m_methodDeclarations
        // stays null; writeDeclaration then writes nothing for it.
        if (methodWriter != null) {
            setMethodDeclarations(methodWriter, ((SqlStmtType) type).getDeclaredMethods(), false, map);
            // This must follow setMethodDeclarations, which assigns the field. Appending places
            // the row classes after the methods, nested inside the generated class body.
            m_methodDeclarations += getRowClasses(((SqlStmtType) type).getRowTypes());
        }
    }

    /**
     * The class header, implementing the interface the declaration names.
     */
    String getPublicClass() {
        // The interface is qualified only when its package is given and differs from the
        // declaration's package.
        String itf = m_name.getDeclItfPackage() == null ||
            m_name.getDeclItfPackage().equals(m_name.getDeclPackage()) ? m_name.getDeclItf()
            : m_name.getDeclItfPackage() + "." + m_name.getDeclItf();
        return "\npublic class " + getGenerateName() +
            (m_name.hasDeclItf() ? " implements " + itf : "") + "\n{\n";
    }

    protected String getProlog() {
        // The connection management comes before the constructors, which assign its connection
        // field.
        return m_connectionWriter.getConnectionManagement(true, isConnScope(),
                                                          m_options.isConnScopeStateful()) +
            constructors(getGenerateName(), false);
    }

    protected String getUserConstructors() {
        return constructors(m_name.getUseClass(), true);
    }

    /**
     * The no-argument constructor, and the one that takes the connection to keep.
     */
    private String constructors(String className, boolean callSuper) {
        String access = m_options.getJavaAccess();
        // With method connection scope, no constructor takes a connection, because each method
        // takes its own. The user class passes the connection to super; the generated class stores
        // it.
        return "\n  /* constructors */\n" +
            "  " + access + className + "() { }\n" +
            (isConnScope() ? "" :
             "  " + access + className + "(Connection c) { " +
             (callSuper ? "super(c); }\n" : m_connectionWriter.connectionField() + " = c; }\n"));
    }

    /**
     * A bean for each row type, with a field, a getter and a setter for each column. The
     * methods create rows with the connection they read them on, which the fields do not need.
     */
    private String getRowClasses(JavaBaseType[] rows) throws SQLException, JPubException {
        String res = "";
        for (int i = 0; i < rows.length; i++) {
            String rowClass = Util.getClassName(m_map.writeTypeName(rows[i]));
            res += "\n  public static class " + rowClass + "\n  {\n" +
                "    public " + rowClass + "() { }\n" +
                "    public " + rowClass + "(Connection c) { }\n";
            // The true flag leaves out inherited columns (see Writer.getFields).
            Field[] fields = rows[i].getDeclaredFields(true);
            for (int j = 0; j < fields.length; j++) {
                String type = m_map.writeTypeName(fields[j].getType());
                String field = SqlName.sqlIdToJavaId(fields[j].getName(), false);
                // For example, the field ename gives getEname and setEname.
                String suffix = Character.toUpperCase(field.charAt(0)) + field.substring(1);
                res += "\n    private " + type + " " + field + ";\n" +
                    "    public " + type + " get" + suffix + "() { return " + field + "; }\n" +
                    "    public void set" + suffix + "(" + type + " " + field + ") { this." +
                    field + " = " + field + "; }\n";
            }
            res += "  }\n";
        }
        return res;
    }
}

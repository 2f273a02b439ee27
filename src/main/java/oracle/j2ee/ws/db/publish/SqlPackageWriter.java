package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.SqlTypeWithMethods;

/**
 * Writes the class of a PL/SQL package or of the top-level subprograms: its connection
 * management, its constructors and a method per subprogram, which calls it through JDBC.
 */
public class SqlPackageWriter extends SqlTypeWriter {
    public SqlPackageWriter(String declClass, SqlType type, Map map, MethodWriter methodWriter,
                boolean omitSchemaNames, String appInterface,
                ConnectionWriter connectionWriter, Options options)
        throws SQLException, JPubException {
        // No interface writer is passed: a package implements no datum interface.
        super(declClass, type, null, omitSchemaNames, appInterface, connectionWriter, options);
        // a package holds only methods: without them there is no class
        if (methodWriter == null)
            throw new JPubException(((JPubMessages) Messages.getMessages()).methodsFalse(m_name.toString()));
        // The type is cast to SqlTypeWithMethods, so any other SqlType throws ClassCastException
        // here.
        setMethodDeclarations(methodWriter, ((SqlTypeWithMethods) type).getDeclaredMethods(),
                              false, map);
    }

    protected String getProlog() throws SQLException, JPubException {
        return getMembers() + getConstructors();
    }

    protected String getMembers() {
        // Connection management is requested unconditionally, unlike object types, which request
        // it only when methods are generated.
        return m_connectionWriter.getConnectionManagement(true, isConnScope(),
                                                          m_options.isConnScopeStateful());
    }

    protected String getConstructors() {
        // getPackageConstructors() is a MessageFormat pattern: {0} becomes the generated class
        // name, and single quotes in it act as MessageFormat quoting.
        return MessageFormat.format(getPackageConstructors(), new Object[] {getGenerateName()});
    }

    protected String getUserConstructors() {
        String className = m_name.getUseClass();
        String access = m_options.getJavaAccess();
        // These mirror the generated constructors: the Connection one appears only outside
        // connection scope, and the DataSource one only under the data-source option.
        return "\n /* constructors */\n " + access + className +
            "() throws SQLException { super(); }\n" +
            (isConnScope() ? "" : " " + access + className +
             "(Connection c) throws SQLException { super(c); }\n") +
            (!m_options.getDataSource() ? "" : " " + access + className +
             "(javax.sql.DataSource ds) throws SQLException { super(ds); }\n");
    }

    // a package is no SQL value: it has no datum to convert
    protected String getCustomDatumConstructors() { return ""; }
    protected String getCustomDatumUserConstructors() { return ""; }
}

package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * Writes the class of PL/SQL packages; that job is not built yet.
 */
public class SqlPackageWriter extends Writer {
    public SqlPackageWriter(String declClass, SqlType type, Map map, MethodWriter methodWriter,
                boolean omitSchemaNames, String appInterface,
                ConnectionWriter connectionWriter, Options options)
        throws SQLException, JPubException {
        super(type, connectionWriter, options);
        throw new UnsupportedOperationException("publishing PL/SQL packages: not built yet");
    }
}

package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;

/**
 * Writes the class of a Java type. No command reaches it: the reflector puts only SQL types among
 * the types to publish, and SqlStmtWriter writes the row types of statements.
 */
public class JavaTypeWriter extends Writer {
    public JavaTypeWriter(JavaType type, Map map, Accessor accessor, MethodWriter methodWriter,
                          String appInterface, ConnectionWriter connectionWriter,
                          Options options)
        throws SQLException, JPubException {
        super(type, connectionWriter, options);
        // The super call must come first in Java, so this throw always follows it and no
        // JavaTypeWriter is ever built; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException("publishing Java types: no command puts a Java type among the types to publish");
    }
}

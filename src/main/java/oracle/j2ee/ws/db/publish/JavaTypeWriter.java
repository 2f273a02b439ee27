package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;

/**
 * Writes the class of a Java type; the job that publishes Java types is not built yet.
 */
public class JavaTypeWriter extends Writer {
    public JavaTypeWriter(JavaType type, Map map, Accessor accessor, MethodWriter methodWriter,
                          String appInterface, ConnectionWriter connectionWriter,
                          Options options)
        throws SQLException, JPubException {
        super(type, connectionWriter, options);
        throw new UnsupportedOperationException("publishing Java types: not built yet");
    }
}

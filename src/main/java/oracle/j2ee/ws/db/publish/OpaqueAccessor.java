package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The accessors of the generated classes of opaque types; that job is not built yet.
 */
public class OpaqueAccessor extends Accessor {
    public OpaqueAccessor(Map map, Options options) {
        super(options);
        throw new UnsupportedOperationException("publishing opaque types: not built yet");
    }

    protected Accessor newAccessor(Type javaType, int typecode, int columnIndex,
                                   String attName, Name name, Map map, Options options) {
        throw new UnsupportedOperationException("publishing opaque types: not built yet");
    }
}

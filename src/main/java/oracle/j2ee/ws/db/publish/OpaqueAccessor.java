/*
 * Supplies the single fixed accessor pair for a class that wraps an opaque value. Both declaration
 * texts are built from the options, one with bodies and one with signatures only. newAccessor
 * ignores the attribute it is given and returns another accessor of the same kind.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The accessors of the class of an opaque type: getOpaque and setOpaque, which read and write
 * the oracle.sql.OPAQUE value _opaque that the class wraps.
 */
public class OpaqueAccessor extends Accessor {
    public OpaqueAccessor(Map map, Options options) {
        super(OPAQUE, declaration(options, false), declaration(options, true), null, "", "", null,
              "", "", "", "", map, options);
    }

    private static final String OPAQUE = "oracle.sql.OPAQUE";

    protected Accessor newAccessor(Type javaType, int typecode, int columnIndex,
                                   String attName, Name name, Map map, Options options) {
        return new OpaqueAccessor(map, options);
    }

    /**
     * With sigOnly each signature ends in a semicolon, as in an interface; otherwise each is
     * followed by a one-statement body on _opaque. The access text sits directly before the type,
     * so a non-empty value needs its own trailing space.
     */
    private static String declaration(Options options, boolean sigOnly) {
        String getter = " " + options.getJavaAccess() + OPAQUE + " getOpaque() throws SQLException";
        String setter = " " + options.getJavaAccess() + "void setOpaque(" + OPAQUE + " o) throws SQLException";
        return sigOnly ? getter + ";\n" + setter + ";\n"
            : getter + "\n { return _opaque; }\n\n" + setter + "\n { _opaque = o; }\n";
    }
}

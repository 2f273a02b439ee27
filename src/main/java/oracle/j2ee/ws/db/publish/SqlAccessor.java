/*
 * Builds the Java text of a SQLData class for each object attribute: a private field with its
 * getter and setter, plus one statement for readSQL and one for writeSQL. newAccessor picks the
 * SQLInput and SQLOutput calls by matching the Java type name against two tables, falling back to
 * a cast readObject and a plain writeObject. When the type's name carries a method prefix, the
 * user subclass declarations come from a CustomAccessor built for the same attribute; otherwise
 * the user subclass gets no body text, only the getter and setter signatures.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The attributes of a SQLData class (-usertypes=jdbc): a field with its getter and setter, and
 * the statements of readSQL and writeSQL, which take the place of the serialization fragments.
 */
public class SqlAccessor extends Accessor {

    public SqlAccessor(Options options) {
        super(options);
    }

    private SqlAccessor(String javaType, String decl, String declSig, String readDecl,
                        String writeDecl, Accessor sub, Map map, Options options) {
        super(javaType, decl, declSig, null, sub == null ? "" : sub.getSubclassDeclaration(false),
              sub == null ? declSig : sub.getSubclassDeclaration(true), null, writeDecl, readDecl,
              "", "", map, options);
    }

    /** Java type, then the SQLInput/SQLOutput method suffix; wrapped types use readObject. */
    static final String[][] STREAM_TYPES = {
        {"String", "String"}, {"java.lang.String", "String"},
        {"java.math.BigDecimal", "BigDecimal"}, {"java.sql.Timestamp", "Timestamp"},
        {"java.sql.Date", "Date"}, {"java.sql.Time", "Time"}, {"byte[]", "Bytes"},
        {"java.sql.Blob", "Blob"}, {"java.sql.Clob", "Clob"}, {"int", "Int"},
        {"short", "Short"}, {"long", "Long"}, {"double", "Double"}, {"float", "Float"},
        {"boolean", "Boolean"}, {"java.sql.Array", "Array"}, {"java.sql.Ref", "Ref"},
    };

    /** Wrapped Java type, then its JDBCType for writeObject. */
    static final String[][] WRAPPED_TYPES = {
        {"Integer", "INTEGER"}, {"Short", "SMALLINT"}, {"Long", "BIGINT"},
        {"Double", "DOUBLE"}, {"Float", "REAL"}, {"Boolean", "BOOLEAN"}, {"Object", "OTHER"},
    };

    protected Accessor newAccessor(Type javaType, int typecode, int columnIndex,
                                   String attName, Name name, Map map, Options options) {
        String javaTypeName = map.writeTypeName(javaType);
        String javaName = map.getMemberName(attName, name);
        // An attribute whose member name maps to "null" gets an accessor with empty text, so it
        // adds no field, no methods and no stream statement.
        if (javaName.equals("null"))
            return new SqlAccessor(javaTypeName, "", "", "", "", null, map, options);
        String suffix = map.getMemberNameAsSuffix(attName);
        String field = "_" + javaName;
        String prefix = name.renameJavaMethodPrefix();
        String access = getJavaAccess(prefix);
        // The getter and setter are named prefix + get/set + suffix. For example, with an empty
        // prefix, suffix Name and type String, they become getName() and setName(String name),
        // storing into the field _name.
        String getter = " " + access + javaTypeName + " " + prefix + "get" + suffix +
            "() throws SQLException";
        String setter = " " + access + "void " + prefix + "set" + suffix + "(" + javaTypeName + " " +
            javaName + ") throws SQLException";
        String decl = " private " + javaTypeName + " " + field + ";\n" +
            getter + "\n { return " + field + "; }\n" +
            setter + "\n { " + field + " = " + javaName + "; }\n\n";

        // These are the defaults for a type found in neither table, e.g. a generated object class
        // gives (Address) stream.readObject().
        String read = "(" + javaTypeName + ") stream.readObject()";
        String write = "stream.writeObject(" + field + ")";
        // Wrapped types match with or without java.lang. They read through readObject(Class) and
        // write with an explicit JDBCType. For example, Integer gives
        // stream.readObject(Integer.class) and stream.writeObject(_x, java.sql.JDBCType.INTEGER).
        for (int i = 0; i < WRAPPED_TYPES.length; i++)
            if (javaTypeName.equals(WRAPPED_TYPES[i][0]) ||
                javaTypeName.equals("java.lang." + WRAPPED_TYPES[i][0])) {
                read = "stream.readObject(" + javaTypeName + ".class)";
                write = "stream.writeObject(" + field + ", java.sql.JDBCType." +
                    WRAPPED_TYPES[i][1] + ")";
            }
        // Primitive, String and JDBC types map to the typed calls, e.g. int gives stream.readInt()
        // and stream.writeInt(_x). This loop runs after the wrapped-type loop, so a match here is
        // the one kept.
        for (int i = 0; i < STREAM_TYPES.length; i++)
            if (javaTypeName.equals(STREAM_TYPES[i][0])) {
                read = "stream.read" + STREAM_TYPES[i][1] + "()";
                write = "stream.write" + STREAM_TYPES[i][1] + "(" + field + ")";
            }
        // under a style's prefix the user subclass converts as it does for ORAData classes
        Accessor sub = prefix.equals("") ? null : new CustomAccessor(options)
            .newAccessor(javaType, typecode, columnIndex, attName, name, map, options);
        // The read and write statements are indented and end with a semicolon and newline, ready
        // to be joined in attribute order into the readSQL and writeSQL bodies, e.g. "    _x =
        // stream.readInt();".
        return new SqlAccessor(javaTypeName, decl, getter + ";\n" + setter + ";\n",
                               "    " + field + " = " + read + ";\n", "    " + write + ";\n",
                               sub, map, options);
    }
}

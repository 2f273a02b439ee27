package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The accessors of the class of a collection type: getArray and setArray, which read and write
 * the elements held in the MutableArray _array as an array of the element's Java type. With
 * -generatebean the elements are kept in the field array, of the style's target type, and
 * _setArray hands them to _array.
 */
public class ArrayAccessor extends Accessor {
    public ArrayAccessor(String javaTypeName, String targetType, int javaTypecode, int mapping, Map map, Options options) {
        // The first declaration is the full code, the second only the two signatures (sigOnly);
        // both come from the same two type names.
        super(javaTypeName, declaration(javaTypeName, targetType, options, false),
              declaration(javaTypeName, targetType, options, true), null, "", "", null, "", "", "",
              "", map, options);
    }

    /**
     * The accessor of the elements of type javaType.
     */
    protected Accessor newAccessor(Type javaType, int typecode, int columnIndex,
                                   String attName, Name name, Map map, Options options) {
        // The element type is passed as both base and target, so even with -generatebean no
        // per-element conversion is written.
        return new ArrayAccessor(map.writeTypeName(javaType), map.writeTypeName(javaType), typecode,
                                 map.getMapping(), map, options);
    }

    /**
     * For example, base "java.math.BigDecimal" and target "Double" with -generatebean: getArray
     * returns Double[], built once from _array by toTargetArray.
     */
    private static String declaration(String base, String target, Options options, boolean sigOnly) {
        boolean bean = options.getGenerateBean();
        String type = bean ? target : base;
        // getJavaAccess is joined to the type with no space between, so it must be empty or end in
        // a space.
        String getter = " " + options.getJavaAccess() + type + "[] getArray() throws SQLException";
        String setter = " " + options.getJavaAccess() + "void setArray(" + type + "[] a) throws SQLException";
        if (sigOnly)
            return getter + ";\n" + setter + ";\n";
        String get = "(" + base + "[]) _array.getArray(" + base + ".class)";
        if (!bean)
            return getter + "\n { return " + get + "; }\n\n" +
                setter + "\n { _array.setArray(a); }\n";
        // The field caches the elements: getArray reads _array only while array is null, and
        // setArray only sets the field, so _array changes only through _setArray.
        String res = " " + target + "[] array;\n\n" +
            getter + "\n { if (array == null) array = " +
            (base.equals(target) ? get : "toTargetArray(" + get + ")") + ";\n   return array; }\n\n" +
            setter + "\n { array = a; }\n\n" +
            " void _setArray(" + target + "[] a) throws SQLException\n";
        // With equal types no per-element conversion is needed.
        if (base.equals(target))
            return res + " { _array.setArray(a); }\n";
        // the style's conversions of one element: IN from the target type, OUT to it
        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        // The generated _setArray reads a.length, so a must not be null, while toTargetArray
        // passes null through. The variable names handed to findProp must be the ones declared in
        // each loop.
        return res +
            " { " + base + "[] b = new " + base + "[a.length];\n" +
            "   for (int i = 0; i < a.length; i++) { " + base + " __jPt_0; " + target + " __jPt_1 = a[i];\n" +
            styleMap.findProp(base, "IN", "__jPt_0", "__jPt_1", null, base, target, false) +
            " b[i] = __jPt_0; }\n" +
            "   _array.setArray(b); }\n\n" +
            " " + target + "[] toTargetArray(" + base + "[] a) throws SQLException\n" +
            " { if (a == null) return null;\n" +
            "   " + target + "[] t = new " + target + "[a.length];\n" +
            "   for (int i = 0; i < a.length; i++) { " + base + " __jRt_0 = a[i]; " + target + " __jRt_1;\n" +
            styleMap.findProp(base, "OUT", "__jRt_0", "__jRt_1", null, base, target, false) +
            " t[i] = __jRt_1; }\n" +
            "   return t; }\n";
    }
}

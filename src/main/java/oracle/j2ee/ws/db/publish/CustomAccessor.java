/*
 * Generates Java source text for one attribute of a database object type. The generated code
 * includes a getter and a setter that read or write `_struct` by column index, override methods
 * for a subclass, and fragments for serialization read, write and connection restore. newAccessor
 * gets the Java type name, member name and name suffix from the Map, and stores the Map in m_map
 * for the private helpers. It then calls getterDecl, setterDecl and subclassDecl, which add
 * signatures to one-element String arrays and Vectors that the caller supplies. The helpers pick a
 * code shape from the typecode and from StyleMap entries, and all the text and signature arrays go
 * to the Accessor superclass constructor.
 */
package oracle.j2ee.ws.db.publish;

import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

/**
 * Customized Accessor for soap service
 */

public class CustomAccessor extends Accessor {

    /*---------------------------------------------------------------\
     | Constructors
     \---------------------------------------------------------------*/

    public CustomAccessor
            (Options options)
    {
        // An instance built this way carries no attribute text; its newAccessor method builds the
        // per-attribute instances through the private constructor.
        super(options);
    }

    private CustomAccessor
            (String javaType,
    String decl,
    String declSig,
            String[][] declSigArr,
    String subclassDecl,
    String subclassDeclSig,
            String[][] subclassDeclSigArr,
    String subclassDeclHelper,
    String writeDecl,
    String readDecl,
    String connectDecl,
    Map map,
    Options options) {
        // The superclass constructor receives subclassDeclHelper after connectDecl, which is a
        // different position from the one it has in this constructor's parameter list.
        super(javaType, decl, declSig, declSigArr, subclassDecl, subclassDeclSig, subclassDeclSigArr, writeDecl,
                readDecl, connectDecl, subclassDeclHelper, map, options);
    }


    /*---------------------------------------------------------------\
     | Abstract Methods
     \---------------------------------------------------------------*/

    protected Accessor newAccessor
            (Type javaType,
    int typecode, int columnIndex, String attName, Name name,
    Map map,
    Options options) {
        // Builds the accessor for one attribute: getter and setter text, subclass overrides, and
        // the serialization read, write and connect fragments. The helpers receive storageMapping
        // as their mapping parameter.
        String renameJavaMethodPrefix = name.renameJavaMethodPrefix();
        // The written type name is the text placed in casts and signatures; the suffix forms
        // method names, so suffix "Name" gives getName and setName.
        String javaTypeName = map.writeTypeName(javaType);
        String javaName = map.getMemberName(attName, name);
        String javaNameSuffix = map.getMemberNameAsSuffix(attName);
        int storageMapping = map.getMapping();

        // This must be set before the helpers below run, because getterDecl, setterDecl and
        // subclassDecl all call m_map.writeTypeName.
        m_map = map;                      // needed by all protected methods

        // A member name of the literal string "null" produces an accessor with empty text for
        // every fragment and null signature arrays; only the type name, map and options are kept.
        if (javaName.equals("null"))      // skip dropped columns
            return new CustomAccessor(javaTypeName,
                    "", "", null, "", "", null, "", "", "", "", map, options);

        // declSig works as an output parameter: each helper appends its signature plus ";\n" to
        // declSig[0]. declSigV gets one String[] per renamed method, and only when the rename
        // prefix is non-empty.
        String[] declSig = {""};
        Vector declSigV = new Vector();
        String decl = getterDecl(javaType, typecode, javaName, javaNameSuffix,
                storageMapping, columnIndex, renameJavaMethodPrefix,
                declSig, declSigV);
        // The getter and setter are separated by a blank line, and another blank line follows the
        // setter.
        decl = decl + "\n\n";
        decl = decl + setterDecl(javaType, typecode, javaName, javaNameSuffix,
                storageMapping, columnIndex, renameJavaMethodPrefix,
                declSig, declSigV);
        decl = decl + "\n\n";
        // Copies each String[] row from the Vector into a jagged array in insertion order, getter
        // entry first.
        String declSigArr[][] = new String[declSigV.size()][];
        for (int j = 0; j < declSigV.size(); j++)
            declSigArr[j] = (String[]) declSigV.elementAt(j);
        // subclassDeclHelper[0] stays "" unless subclassDecl defers a setter conversion in bean
        // mode.
        String[] subclassDeclSig = {""};
        Vector subclassDeclSigV = new Vector();
        String[] subclassDeclHelper = {""};
        String subclassDecl =
                subclassDecl(javaType, javaName, javaNameSuffix,
                        renameJavaMethodPrefix, subclassDeclSig,
                        subclassDeclSigV, subclassDeclHelper);
        String subclassDeclSigArr[][] = new String[subclassDeclSigV.size()][];
        for (int j = 0; j < subclassDeclSigV.size(); j++)
            subclassDeclSigArr[j] =
                    (String[]) subclassDeclSigV.elementAt(j);

        // The three serialization fragments depend on the written type name and the typecode, not
        // on the Type object.
        return new CustomAccessor
                (javaTypeName, decl, declSig[0],
                        declSigArr, subclassDecl, subclassDeclSig[0],
                        subclassDeclSigArr, subclassDeclHelper[0],
                        serializableWriteDecl(javaTypeName, typecode,
                                javaName, javaNameSuffix,
                                storageMapping, columnIndex),
                        serializableReadDecl(javaTypeName, typecode,
                                javaName, javaNameSuffix,
                                storageMapping, columnIndex),
                        serializableConnectDecl(javaTypeName, typecode,
                                javaName, javaNameSuffix,
                                storageMapping, columnIndex),
                        map, options);
    }

    /*---------------------------------------------------------------\
     | Overriding Objects Methods for Subclass
     \---------------------------------------------------------------*/

    private String subclassDecl(Type attrType, String attrName,
                                String nameSuffix, String renameJavaMethodPrefix,
                                String[] subclassDeclSig, Vector subclassDeclSigV,
                                String[] subclassDeclHelper) {
        // Builds public set/get methods that call super with the rename prefix. With an empty
        // prefix the bodies only delegate. With a prefix, the style map's IN and RETURN/OUT
        // entries change the public parameter and return types and supply conversion code. The
        // result is active code or a block comment, depending on the options.
        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        StyleMapEntry entry;

        String setParamType = m_map.writeTypeName(attrType);
        // For prefix "_", suffix "Name" and attrName "name", this gives " { super._setName(name);
        // }\n".
        String setBodyBase = " { super." + renameJavaMethodPrefix + "set" +
                nameSuffix + "(" + attrName + "); }\n";
        String setBody = setBodyBase;
        String nameHelper = null;
        String nameHelperSet = null;

        /*
         * Get the type conversion code if renaming methods.
         */
        if (!renameJavaMethodPrefix.equals("")) {
            // An IN entry makes the public setter take the entry's target type; findProp returns
            // statements that convert the parameter into the local __jPt_0 of the attribute's own
            // type.
            entry = styleMap.getEntry(attrType, "IN");
            if (entry != null) {
                setParamType = entry.getTargetType(attrType);

                String setConversionBase =
                        styleMap.findProp(attrType, "IN", "__jPt_0",
                                attrName, null,
                                m_map.writeTypeName(attrType),
                                setParamType, false);
                String setConversion = setConversionBase;

                // Deferral applies only in bean mode and only when the conversion text contains
                // "_getConnection()".
                if (m_options.getGenerateBean() &&
                        setConversionBase.indexOf("_getConnection()") > -1) {

                    // The conversion needs a connection, so the setter only
                    // stores the value in a helper field; the conversion and
                    // the call to the superclass setter happen later.
                    nameHelper = "_" + attrName + "Helper";
                    // For attrName "name" the helper field is _nameHelper and the flag is
                    // _nameHelperSet.
                    nameHelperSet = "_" + attrName + "HelperSet";

                    // The generated text closes the setter and then declares the helper field and
                    // its false-initialized flag, so these fields appear right after the setter in
                    // the generated class.
                    setBody = " {" +
                            " \n " +
                            nameHelper + " = " +
                            attrName + ";\n" +
                            " " +
                            nameHelperSet +
                            " = true;\n" +
                            " }\n" +
                            " " +
                            setParamType +
                            " " + nameHelper + ";\n" +
                            "  boolean " + nameHelperSet + " = false;\n";

                    // The conversion is generated again to read from the helper field instead of
                    // the setter parameter.
                    setConversion = styleMap.findProp(attrType, "IN",
                            "__jPt_0",
                            nameHelper, null,
                            m_map.writeTypeName(attrType),
                            setParamType, false);

                    // This block converts the pending helper value into __jPt_0, passes it to the
                    // renamed superclass setter, and clears the flag. Nothing happens while the
                    // flag is false.
                    subclassDeclHelper[0] = " if (" + nameHelperSet + ")\n" +
                            " { " + m_map.writeTypeName(attrType) +
                            " __jPt_0;\n" +
                            " " + setConversion +
                            " super." + renameJavaMethodPrefix +
                            "set" + nameSuffix + "(__jPt_0); \n" +
                            " " + nameHelperSet + " = false;\n" +
                            "   };\n";

                } else {
                    // Without deferral, the setter converts its argument and calls the renamed
                    // superclass setter straight away.
                    setBody = " { \n " + m_map.writeTypeName(attrType) +
                            " __jPt_0;\n" + setConversion + "   super." +
                            renameJavaMethodPrefix + "set" + nameSuffix +
                            "(__jPt_0); \n  }\n";

                }

            }
        }

        String getReturnType = m_map.writeTypeName(attrType);
        String getBodyBase = " { return super." + renameJavaMethodPrefix + "get" +
                nameSuffix + "(); }\n";
        String getBody = getBodyBase;

        if (!renameJavaMethodPrefix.equals("")) {
            // A RETURN entry is preferred and OUT is the fallback; key keeps whichever matched, so
            // findProp reads the conversion from the same entry.
            String key = "RETURN";
            entry = styleMap.getEntry(attrType, key);
            if (entry == null) {
                key = "OUT";
                entry = styleMap.getEntry(attrType, key);
            }
            if (entry != null) {
                getReturnType = entry.getTargetType(attrType);

                // In bean mode, with a deferred setter and matching setter and getter types, the
                // getter first returns the pending helper value while the flag is set. A value
                // that has been set but not yet pushed to super is therefore read back unchanged.
                getBodyBase =

                        " { \n" +


                                ((m_options.getGenerateBean() &&
                                        nameHelperSet != null &&
                                        setParamType.equals(getReturnType))
                                        ? "   if (" + nameHelperSet + ") return " + nameHelper +
                                        ";\n" :
                                        "") +

                                " " + m_map.writeTypeName(attrType) + " __jRt_0;\n" +

                                " __jRt_0 = super." +
                                renameJavaMethodPrefix +
                                "get" + nameSuffix + "(); \n" +

                                " " + getReturnType + " __jRt_1;\n" +
                                styleMap.findProp(attrType, key, "__jRt_0", "__jRt_1",
                                        null, m_map.writeTypeName(attrType),
                                        getReturnType, false) +
                                "    return __jRt_1; \n" +
                                "  }\n";
                getBody = getBodyBase;
            }
        }

        // Required for getters and setters
        String inErrorMesg = styleMap.findProp(attrType, "IN_ERROR", null, null,
                null, m_map.writeTypeName(attrType),
                setParamType, false);

        // A non-null IN_ERROR or OUT_ERROR message leaves out the setter or the getter. Both
        // lookups pass setParamType as the target type.
        String outErrorMesg = styleMap.findProp(attrType, "OUT_ERROR",
                null, null, null, m_map.writeTypeName(attrType),
                setParamType, false);

        // Publish Setter Method
        String setMethodName = "set" + nameSuffix;
        // The access string from the options is concatenated directly before the return type, with
        // no separator added.
        String setSignature =
                " " + m_options.getJavaUserAccess() + "void " + setMethodName + "("
                        + setParamType + " " + attrName + ")"
                        + " throws SQLException";
        String subclassDecl = "";

        // The setter is emitted only when IN_ERROR gives no message; its Vector entry is {name,
        // parameter type}.
        if (inErrorMesg == null) {
            subclassDecl = setSignature + setBody ;
            subclassDeclSig[0] =  subclassDeclSig[0] + setSignature + ";\n";
            subclassDeclSigV.addElement(new String[]{setMethodName, setParamType});
        }

        // Get field method
        String getMethodName = "get" + nameSuffix;
        String getSignature =
                " " + m_options.getJavaUserAccess() + getReturnType + " " + getMethodName + "()"
                        + " throws SQLException";

        boolean wrapAccessors = false;
        // The getter's Vector entry holds only the method name, because it takes no parameters.
        if (outErrorMesg == null) {
            subclassDecl = subclassDecl + getSignature + getBody ;
            subclassDeclSig[0] =  subclassDeclSig[0] + getSignature + ";\n";
            subclassDeclSigV.addElement(new String[]{getMethodName});
            // In bean mode a boolean return type adds an is<Suffix> method that calls the getter,
            // and this also makes the whole block active code below.
            if (m_options.getGenerateBean() && isBoolean(getReturnType)) {
                String isMethodName = "is" + nameSuffix;
                String isSignature =
                        " " + m_options.getJavaUserAccess() + getReturnType + " " + isMethodName + "()"
                                + " throws SQLException";

                subclassDecl = subclassDecl + isSignature + " { return "
                        + getMethodName + "(); }\n";
                subclassDeclSig[0] =  subclassDeclSig[0] + isSignature + ";\n";
                subclassDeclSigV.addElement(new String[]{isMethodName});
                wrapAccessors = true;
            }
        }

        String start, end;
        if (JavaPublisher.getGenerateSubclass() == Options.GENERATE_SUBCLASS_CALL_SUPER || renameJavaMethodPrefix.length() > 0 || wrapAccessors) {
            start = "";
            end = "\n";
        } else {
            start = "/*\n";
            end = "*/\n";
        }

        return start + subclassDecl + end;
    }

    /*
     * END OF SUBCLASS METHODS
     */

    private String getterDecl(Type attrType, int typecode, String attrName,
                              String nameSuffix, int mapping, int columnIndex,
                              String renameJavaMethodPrefix,
                              String[] declSig, Vector declSigV)
    {
        // When OUT_ERROR gives a message, the getter is replaced by a single Java line comment and
        // no signature is recorded.
        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        String errorMesg = styleMap.findProp(attrType, "OUT_ERROR", null, null,
                null, m_map.writeTypeName(attrType), null, false);
        if (errorMesg != null)
            return "// " + JPubMessages.getterOutError(attrType.toString(), errorMesg);

        if (renameJavaMethodPrefix != null && renameJavaMethodPrefix.length() > 0)
            declSigV.addElement(new String[]{renameJavaMethodPrefix + "get" + nameSuffix});

        // Typecodes 7 through 21 inclusive use the Oracle variant of the struct accessors, before
        // any of the primitive checks below.
        if (typecode >= 7 && typecode <= 21)
            return getterDeclHelper(attrType, nameSuffix, columnIndex,
                    renameJavaMethodPrefix, declSig, "Oracle");

        // Only double, float or int typecodes whose written type name is not wrapped reach
        // jdbcGetterDecl. Any JAVA_SHORT typecode that gets here goes to shortGetterDecl, wrapped
        // or not.
        if ((typecode != Map.JAVA_DOUBLE && typecode != Map.JAVA_FLOAT && typecode != Map.JAVA_INT)
                || Util.isWrappedType(m_map.writeTypeName(attrType))) {
            if (typecode == Map.JAVA_SHORT)
                return shortGetterDecl(nameSuffix, columnIndex,
                        renameJavaMethodPrefix, declSig);
            return getterDeclHelper(attrType, nameSuffix, columnIndex,
                    renameJavaMethodPrefix, declSig, "");
        }
        return jdbcGetterDecl(attrType, typecode, nameSuffix, columnIndex,
                renameJavaMethodPrefix, declSig);
    }

    private String getterDeclHelper(Type attrType, String nameSuffix,
                                    int columnIndex, String renameJavaMethodPrefix,
                                    String[] declSig, String oracle)
    {
        // With no OUTOF_JDBC_TYPE entry, the body is a plain cast. For oracle "Oracle", column 2
        // and type T it gives "{ return (T) _struct.getOracleAttribute(2); }". With an entry, the
        // body reads the JDBC type into __jPt_0 and converts it into __jRt_0, which Util.nullify
        // initializes.
        String getterBase = " " + getJavaAccess(renameJavaMethodPrefix)
                + m_map.writeTypeName(attrType) + " "
                + renameJavaMethodPrefix + "get" + nameSuffix
                + "() throws SQLException";
        declSig[0] = declSig[0] + getterBase + ";\n";

        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        StyleMapEntry entry = styleMap.getEntry(attrType, "OUTOF_JDBC_TYPE");
        if (entry == null)
            return getterBase + "\n { return (" + m_map.writeTypeName(attrType)
                    + ") _struct.get" + oracle + "Attribute(" + columnIndex + "); }";

        String jdbcType = entry.getTargetType(attrType);
        return getterBase + "\n" +
                " { \n" +
                " " + m_map.writeTypeName(attrType) + " __jRt_0 = "
                + Util.nullify(m_map.writeTypeName(attrType)) + "; \n" +
                " " + jdbcType + " __jPt_0 =(" + jdbcType + ") _struct.get"
                + oracle + "Attribute(" + columnIndex + ");\n" +
                " " + styleMap.findProp(attrType, "OUTOF_JDBC_TYPE", "__jRt_0", "__jPt_0",
                        null, m_map.writeTypeName(attrType), jdbcType, false) + "\n" +
                " return __jRt_0; \n" +
                "  }";
    }

    private String jdbcGetterDecl(Type attrType, int typecode, String nameSuffix,
                                  int columnIndex, String renameJavaMethodPrefix,
                                  String[] declSig)
    {
        // Picks the boxed class to unbox from. A double attribute at column 3 whose type name is
        // "double" yields "((Double) _struct.getAttribute(3)).doubleValue()"; any typecode other
        // than double or float uses Integer.
        String wrapperType = typecode == Map.JAVA_DOUBLE ? "Double"
                : (typecode == Map.JAVA_FLOAT ? "Float" : "Integer");
        String getterBase = " " + getJavaAccess(renameJavaMethodPrefix)
                + m_map.writeTypeName(attrType) + " "
                + renameJavaMethodPrefix + "get" + nameSuffix
                + "() throws SQLException";
        declSig[0] = declSig[0] + getterBase + ";\n";
        return getterBase + "\n { return ((" + wrapperType + ") _struct.getAttribute("
                + columnIndex + "))." + m_map.writeTypeName(attrType) + "Value(); }";
    }

    private String shortGetterDecl(String nameSuffix, int columnIndex,
                                   String renameJavaMethodPrefix, String[] declSig)
    {
        String getterBase = " " + getJavaAccess(renameJavaMethodPrefix) + "short "
                + renameJavaMethodPrefix + "get" + nameSuffix
                + "() throws SQLException";
        declSig[0] = declSig[0] + getterBase + ";\n";
        // The attribute is read as an Integer and narrowed to short with a cast.
        return getterBase + "\n { return (short) ((Integer) _struct.getAttribute("
                + columnIndex + ")).intValue(); }";
    }

    private String setterDecl(Type attrType, int typecode, String attrName,
                              String nameSuffix, int mapping, int columnIndex,
                              String renameJavaMethodPrefix,
                              String[] declSig, Vector declSigV)
    {
        // Routing matches getterDecl, except that JAVA_SHORT joins double, float and int on the
        // jdbcSetterDecl path instead of having a helper of its own.
        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        styleMap.getEntry(attrType, "OUTOF_JDBC_TYPE");
        String errorMesg = styleMap.findProp(attrType, "IN_ERROR", null, null,
                null, m_map.writeTypeName(attrType), null, false);
        if (errorMesg != null)
            return "// " + JPubMessages.setterInError(attrType.toString(), errorMesg);

        // Unlike the getter entry, the renamed setter's entry also holds the parameter type.
        if (renameJavaMethodPrefix != null && renameJavaMethodPrefix.length() > 0)
            declSigV.addElement(new String[]{renameJavaMethodPrefix + "set" + nameSuffix,
                    m_map.writeTypeName(attrType)});

        if (typecode >= 7 && typecode <= 21)
            return setterDeclHelper(attrType, attrName, nameSuffix, columnIndex,
                    renameJavaMethodPrefix, declSig, "Oracle");

        if ((typecode != Map.JAVA_DOUBLE && typecode != Map.JAVA_FLOAT && typecode != Map.JAVA_INT
             && typecode != Map.JAVA_SHORT)
                || Util.isWrappedType(m_map.writeTypeName(attrType)))
            return setterDeclHelper(attrType, attrName, nameSuffix, columnIndex,
                    renameJavaMethodPrefix, declSig, "");

        return jdbcSetterDecl(attrType, typecode, attrName, nameSuffix, columnIndex,
                renameJavaMethodPrefix, declSig);
    }

    private String setterDeclHelper(Type attrType, String attrName, String nameSuffix,
                                    int columnIndex, String renameJavaMethodPrefix,
                                    String[] declSig, String oracle)
    {
        String setterBase = " " + getJavaAccess(renameJavaMethodPrefix) + "void "
                + renameJavaMethodPrefix + "set" + nameSuffix
                + "(" + m_map.writeTypeName(attrType) + " " + attrName
                + ") throws SQLException";
        declSig[0] = declSig[0] + setterBase + ";\n";

        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        // An INTO_JDBC_TYPE entry converts the parameter into a __jPt_0 of the JDBC type before it
        // is stored. Without one, the parameter is stored directly.
        StyleMapEntry entry = styleMap.getEntry(attrType, "INTO_JDBC_TYPE");
        if (entry == null)
            return setterBase + "\n  { _struct.set" + oracle + "Attribute("
                    + columnIndex + ", " + attrName + "); }";

        String jdbcType = entry.getTargetType(attrType);
        return setterBase + "\n" +
                " { \n" +
                " " + jdbcType + " __jPt_0 = " + Util.nullify(jdbcType) + "; \n" +
                " " + styleMap.findProp(attrType, "INTO_JDBC_TYPE", attrName, "__jPt_0",
                        null, m_map.writeTypeName(attrType), jdbcType, false) + "\n" +
                " _struct.set" + oracle + "Attribute(" + columnIndex + ", __jPt_0); \n" +
                "  }";
    }

    private String jdbcSetterDecl(Type attrType, int typecode, String attrName,
                                  String nameSuffix, int columnIndex,
                                  String renameJavaMethodPrefix, String[] declSig)
    {
        // A short attribute gets "Integer" here, so its value is boxed with new Integer(...)
        // through widening.
        String wrapperType = typecode == Map.JAVA_DOUBLE ? "Double"
                : (typecode == Map.JAVA_FLOAT ? "Float" : "Integer");
        String setterBase = " " + getJavaAccess(renameJavaMethodPrefix) + "void "
                + renameJavaMethodPrefix + "set" + nameSuffix
                + "(" + m_map.writeTypeName(attrType) + " " + attrName
                + ") throws SQLException";
        declSig[0] = declSig[0] + setterBase + ";\n";
        return setterBase + "\n { _struct.setAttribute(" + columnIndex + ", new "
                + wrapperType + "(" + attrName + ")); }";
    }

    private static String tempDecl(String type, String nameSuffix)
    {
        return "  private " + type + " " + tempName(nameSuffix) + ";";
    }

    private static String tempName(String nameSuffix)
    {
        // Suffix "Name" gives the field name __OtName.
        return "__Ot" + nameSuffix;
    }

    protected String serializableReadDecl(String javaTypeName,
                                            int sqlAttrType,
                                            String javaAttrName,
                                            String attrNameSuffix,
                                            int mapping,
                                            int columnIndex)
    {

        // Each branch produces one statement that stores into o[columnIndex] from ois; types bound
        // to a connection produce only a line comment. The branches mirror serializableWriteDecl:
        // byte-based types are rebuilt from byte[], and CHAR/NCHAR from a String with
        // DEFAULT_CHARSET. java.sql.Blob/Clob reach the generic readObject branch. The fragment is
        // empty when serialization is off.
        if (JavaPublisher.isSerializable()) {

            String getter = "";

            if (       javaTypeName.equals("oracle.sql.RAW")
                    || javaTypeName.equals("oracle.sql.ROWID")
                    || isGetBytesSerializable(javaTypeName) ) {
                getter += "    " + "o[" + columnIndex + "] = new "
                        + javaTypeName + "((byte[])ois.readObject());";
            }
            else if (      javaTypeName.equals ("oracle.sql.CHAR")
                        || javaTypeName.equals ("oracle.sql.NCHAR") ) {
                getter += "    " + "o[" + columnIndex + "] = new "
                        + javaTypeName + "((String)ois.readObject(),"
                        + javaTypeName + ".DEFAULT_CHARSET);";
            }
            else if ( javaTypeName.equals("oracle.sql.BFILE")   ||
                    javaTypeName.equals("oracle.sql.BLOB")    ||
                    javaTypeName.equals("oracle.sql.CLOB")    ||
                    javaTypeName.equals("oracle.sql.ARRAY")   ||
                    javaTypeName.equals("oracle.sql.OPAQUE")  ||
                    javaTypeName.equals("oracle.sql.STRUCT")  ||
                    javaTypeName.equals("oracle.sql.JAVA_STRUCT") ) {
                getter = "    // unable to deserialize o[" + columnIndex +
                        "] for get" + attrNameSuffix + ": " +
                        javaTypeName + " requires a connection";
            }
            else {
                getter += "    " + "o[" + columnIndex + "] =" +
                        " ois.readObject();";
            }

            return getter;
        }
        return "";
    }


    protected String serializableWriteDecl(String javaTypeName,
                                             int sqlAttrType,
                                             String javaAttrName,
                                             String attrNameSuffix,
    int mapping,
    int columnIndex)
    {

        if (JavaPublisher.isSerializable()) {

            String setter;

            // The getBytes check comes first, so NUMBER, DATE and the timestamp types are written
            // as their byte arrays.
            if ( isGetBytesSerializable(javaTypeName)  ) {
                setter = "    oos.writeObject(get" + attrNameSuffix +"().getBytes());";
            }
            else if (       javaTypeName.equals("oracle.sql.RAW")
                    ) {
                setter = "    oos.writeObject(get" + attrNameSuffix +"().toJdbc());";
            }
            else if( javaTypeName.equals("oracle.sql.ROWID") ) {
                setter = "    oos.writeObject(get" + attrNameSuffix +"().stringValue().getBytes());";
            }
            else if (      javaTypeName.equals ("oracle.sql.CHAR")
                        || javaTypeName.equals ("oracle.sql.NCHAR") ) {
                setter = "    oos.writeObject(get" + attrNameSuffix +"().stringValue());";
            }
            else if ( javaTypeName.equals ("java.sql.Blob") ||
                    javaTypeName.equals ("java.sql.Clob")
                    ) {
                // A lob that is already Serializable is written as-is; otherwise it is wrapped in
                // OracleSerialBlob or OracleSerialClob. The fragment declares a local named lob.
                String lobName = javaTypeName.equals("java.sql.Clob") ? "Clob" : "Blob";
                setter = "java.sql." + lobName + " lob = get"+ attrNameSuffix +"(); " +
                        "oos.writeObject( (lob instanceof java.io.Serializable) ? lob : " +
                        "(new oracle.jdbc.rowset.OracleSerial" + lobName + "(lob)) );";
            }
            else if ( javaTypeName.equals("oracle.sql.BFILE")   ||
                    javaTypeName.equals("oracle.sql.BLOB")    ||
                    javaTypeName.equals("oracle.sql.CLOB")    ||
                    javaTypeName.equals("oracle.sql.ARRAY")   ||
                    javaTypeName.equals("oracle.sql.OPAQUE")  ||
                    javaTypeName.equals("oracle.sql.STRUCT")  ||
                    javaTypeName.equals("oracle.sql.JAVA_STRUCT") ) {
                setter = "    // unable to serialize get" + attrNameSuffix +
                        "(): " + javaTypeName + " requires a connection";
            }
            else {
                setter = "    oos.writeObject(get" + attrNameSuffix +"());";
            }


            return setter;
        }

        return "";
    }

    protected String serializableConnectDecl(String javaTypeName,
                                             int sqlAttrType,
                                             String javaAttrName,
                                             String attrNameSuffix,
    int mapping,
    int columnIndex)
    {
        if (JavaPublisher.isSerializable()) {
            String conn = "";
            // Only a JAVA_ORADATA typecode emits code: a null-guarded restoreConnection(conn) call
            // on the attribute. Every other typecode gives "".
            if (sqlAttrType == Map.JAVA_ORADATA)  {
                conn = " if " + "(get" + attrNameSuffix +"()!=null) " +
                        "get" + attrNameSuffix + "().restoreConnection(conn);"  ;
            }
            return conn;
        }
        return "";
    }

    /**
     * Both serializableReadDecl and serializableWriteDecl use this list of five type names, which
     * keeps the byte[] encoding on write matched with the byte[] constructor on read.
     */
    static public boolean isGetBytesSerializable( String javaTypeName )
    {
        return ( javaTypeName.equals("oracle.sql.NUMBER") ||
                javaTypeName.equals("oracle.sql.DATE") ||
                javaTypeName.equals("oracle.sql.TIMESTAMP") ||
                javaTypeName.equals("oracle.sql.TIMESTAMPTZ") ||
                javaTypeName.equals("oracle.sql.TIMESTAMPLTZ") ) ;
    }


} // CustomAccessor class

/*
 * Generates Java source for private static helper methods that convert between Oracle JDBC
 * database values (ARRAY, STRUCT, and one-element arrays that carry a holder's value) and the Java
 * array, holder and struct classes described by JSPClass models. generateInMappings and
 * generateOutMappings walk the types the context has recorded for each direction and hand each
 * one, by kind, to a generator that writes a whole method into the context through appendJavaCode.
 * Generated bodies call one another by name: when a generator needs a nested type's helper, it
 * gets the name from getOSParamInMappingName or getOSParamOutMappingName, which also records that
 * nested type with the context. Element and attribute types go through the JDBC style map for
 * their direction, and where an entry exists, its conversion code is spliced in between the
 * database value and the Java value. The emitted code calls _defConn() for the connection, so it
 * relies on the surrounding generated class to supply that method.
 */
package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.util.Util;

/**
 * Writes the conversion helpers for one generation run, keeping no state of its own beyond the
 * shared context.
 */
public class JSPMethodHelperWriter {
    /**
     * Shared sink for all emitted source, and the registry of which types need in or out helpers,
     * read by the generate methods and written by the name methods.
     */
    protected JSPWriterContext m_context;
    
    /**
     * Package-private, so writers are created only from this package, each bound to one context.
     */
    JSPMethodHelperWriter(JSPWriterContext context) {
        m_context= context;
    }
    
    /**
     * Emits one database-to-Java helper for each distinct array, holder or struct type the context
     * lists as an IN mapping.
     */
    void generateInMappings() throws SQLException {
        Enumeration mappedTypes= m_context.getOSParamInMappings();
        Hashtable generated= new Hashtable();
        while (mappedTypes.hasMoreElements()) {
            JSPClass javaType= (JSPClass) mappedTypes.nextElement();
            // Skips a type already handled in this pass, judged by Hashtable key lookup on the
            // JSPClass, so a type listed twice yields one method and not a duplicate definition.
            if (generated.get(javaType)!=null) continue;
            generated.put(javaType,javaType);
            // Types that are none of the three kinds produce no helper at all.
            if (javaType instanceof JSPArray) {
                generateInArrayMapping((JSPArray)javaType);
            } else if (javaType instanceof JSPHolder) {
                generateInHolderMapping((JSPHolder)javaType);
            } else if (javaType instanceof JSPStruct) {
                generateInStructMapping((JSPStruct) javaType);
            }
        }
    }
    
    /**
     * Emits a helper that turns a database array into a Java array, converting each element either
     * through the element's own IN helper, through the style map, or through the element's getter.
     */
    private void generateInArrayMapping(JSPArray javaType) throws SQLException {
        int level= 1;
        String methodName= getOSParamInMappingName(javaType);
        String javaTypeName= Util.printClass(javaType.getTargetJavaName());
        String javaName= "javaArg";
        String osName= "osArg";
        String osTypeName= javaType.getOSType();
        javaType.getCast();
        // The emitted signature takes the database type from getOSType and returns the printed
        // Java array type, so callers of the helper must pass the matching database object.
        m_context.appendJavaCode(pre(level)+" private static "+javaTypeName+" "+methodName+"("+osTypeName+" "+osName+") " +
                "throws java.sql.SQLException {\n");
        // A null database array maps to a null Java array before anything else is read.
        m_context.appendJavaCode(pre(level)+"if ("+osName+"==null) return null;\n");
        // The element type is the Java array name minus its last "[]": for "Foo[][]" the element
        // is "Foo[]", for "int[]" it is "int".
        String javaEleTypeName= javaTypeName.substring(0,javaTypeName.length()-"[]".length());
        JSPClass javaEleType= JSPClass.addClass(javaEleTypeName,m_context);
        String javaEleTgTypeName= javaEleTypeName;
        JSPClass javaEleTgType= javaEleType;
        // A style-map entry for direction "IN" replaces the element type with its target type, and
        // that target's class is registered so its own helper name can be built.
        StyleMapEntry smEntry= StyleMapFactory.getJdbcStyleMap().getEntry(javaEleTypeName,"IN");
        if (smEntry!=null) {
            javaEleTgTypeName= smEntry.getTargetType(javaEleTypeName);
            javaEleTgType= JSPClass.addClass(javaEleTgTypeName,m_context);
        }
        // Setting the element's target name makes later name derivation for the element use the
        // mapped type.
        javaType.getElem().setTargetJavaName(javaEleTgTypeName);
        // Loop index for the non-builtin loop, e.g. "javaArgi" for the default name.
        String idx= javaName+"i";
        // For nested arrays the length goes into the first dimension only: element "int[]" gives
        // "new int[osArg.length()][]", leaving inner arrays to be filled per element.
        if (javaEleTypeName.endsWith("[]")) {
            m_context.appendJavaCode(pre(level)+javaTypeName+" "+javaName+" = new "+
                    javaEleTypeName.substring(0,javaEleTypeName.indexOf("[]"))+"["+osName+".length()]"+
                    javaEleTypeName.substring(javaEleTypeName.indexOf("[]"))+";\n");
        } else {
            m_context.appendJavaCode(pre(level)+javaTypeName+" "+
                  javaName+" = new "+javaEleTypeName+"["+osName+".length()];\n");
        }
        // Non-builtin elements are read from getOracleArray and each passed to the element's IN
        // helper, whose name is registered here as a side effect.
        if (!javaType.getElem().isBuiltin()) {
          m_context.appendJavaCode(pre(level)+"for("+
            "int "+idx+"=0; "+idx+"<"+osName+".length(); "+idx+"++) {\n"); 
          // Null slots are skipped, so those Java elements keep their default null.
          m_context.appendJavaCode(pre(level)+"  if ("+osName+".getOracleArray()["+idx+"]!=null) {\n");
          // Reference elements are dereferenced with java.sql.Ref.getObject before the cast and
          // conversion.
          if (javaType.isRefElem()) {
          m_context.appendJavaCode(pre(level)+" "+javaEleTgTypeName+" "+javaName
              +"_X = "+getOSParamInMappingName(javaEleTgType)+
              "("+javaEleTgType.getCast()+" ((java.sql.Ref)"+osName+".getOracleArray()["+idx+"]).getObject());\n");
          } else {
          m_context.appendJavaCode(pre(level)+" "+javaEleTgTypeName+" "+javaName
              +"_X = "+getOSParamInMappingName(javaEleTgType)+
              "("+javaEleTgType.getCast()+" "+osName+".getOracleArray()["+idx+"]);\n");
          }
          // With a style mapping, the map supplies the statement that converts javaArg_X into
          // javaArg[i]; without one, the converted value is stored as is.
          if (smEntry!=null) {
            m_context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().
              findProp(javaEleTypeName,"IN",javaName+"["+idx+"]",javaName+"_X",null,null,null, false));
          } else {
            m_context.appendJavaCode(pre(level)+"   "+javaName+"["+idx+"] = "+javaName+"_X; \n");
          }
          m_context.appendJavaCode(pre(level)+"  }\n");
          m_context.appendJavaCode(pre(level)+"}\n");
        } else {
            // Builtin elements with a style mapping are fetched in bulk with getArray as the
            // target type array, then converted one by one by the style-map code.
            if (smEntry!=null){
                m_context.appendJavaCode(pre(level)+javaEleTgTypeName+"[] "+javaName+"_X = ("+osName+
                        "==null)?null:("+javaEleTgTypeName+"[]) "+osName+".getArray();\n");
                m_context.appendJavaCode(pre(level)+"for ("+"int "+idx+"=0; "+idx+"<"+javaName+"_X.length; "+idx+"++) {\n");
                m_context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().
                    findProp(javaEleTypeName,"IN",javaName+"["+idx+"]",javaName+"_X["+idx+"]",null,null,null, false));
                m_context.appendJavaCode(pre(level)+"}\n");
            } else {
                // Builtin elements without a mapping are fetched in bulk as the element's database
                // type array into javaArg_BD, then unwrapped through the element's getter.
                m_context.appendJavaCode(pre(level)+javaEleType.getOSType()+
                  "[]"+ " "+idify(javaName)+"_BD = ("+osName+
                  "==null)?null:("+javaEleType.getOSType()+"[]) "+osName+".getArray();\n");
                // A separate index name keeps this loop's variable distinct from the one built at
                // the start.
                idx= idify(javaName)+"BDi";
                m_context.appendJavaCode(pre(level)+"for("+
                  "int "+idx+"=0;"+idx+"<"+idify(javaName)+"_BD.length;"+idx+"++) {\n");
                m_context.appendJavaCode(pre(level)+"  if ("+idify(javaName)+"_BD["+idx+"]"+
                  "!="+"null) {\n");
                // Only non-null entries are unwrapped, so null database values leave the Java slot
                // at its default.
                m_context.appendJavaCode(pre(level)+" "+javaName+"["+idx+"] = "+
                  javaEleType.getter(idify(javaName)+"_BD["+idx+"]")+";\n");
                m_context.appendJavaCode(pre(level)+"  }\n");
                m_context.appendJavaCode(pre(level)+"}\n");
            }
        }
        // The helper returns the filled Java array.
        m_context.appendJavaCode(pre(level)+"return "+javaName+";\n");
        m_context.appendJavaCode(pre(level)+"}\n");
    }
    
    /**
     * Emits a helper that builds a holder from a one-element database array, putting element 0
     * into the holder's value field.
     */
    private void generateInHolderMapping(JSPHolder javaType) throws SQLException {
      int level= 1;
      String osName= "osArg";
      String methodName= getOSParamInMappingName(javaType);
      String javaTypeName= Util.printClass(javaType.getTargetJavaName());
      String javaName= "javaArg";
      javaType.getCast();
      JSPClass javaEleType= javaType.getValue();
      String javaEleTypeName= javaEleType.getJavaName();
      JSPClass javaEleTgType= javaEleType;
      String javaEleTgTypeName= javaEleTypeName;
      StyleMapEntry smEntry= StyleMapFactory.getJdbcStyleMap().getEntry(javaEleTypeName,"IN");
      if (smEntry!=null) {
          javaEleTgTypeName= smEntry.getTargetType(javaEleTypeName);
          javaEleTgType= JSPClass.addClass(javaEleTgTypeName,m_context);
      }
      // The parameter type is the target type array for builtin values and the value's database
      // type array otherwise.
      String osTypeName= javaEleTgTypeName+"[]";
      if (!javaEleType.isBuiltin()) {
          osTypeName= javaEleTgType.getOSType()+"[]";
      }
      // Recording the mapped target name on the value makes its helper name and type follow the
      // style mapping.
      javaType.getValue().setTargetJavaName(javaEleTgTypeName);
      m_context.appendJavaCode(pre(level)+" private static "+javaTypeName+" "+methodName+"("+osTypeName+" "+osName+") " +
                "throws java.sql.SQLException {\n"); level++;
      // A null array yields whatever Util.nullify produces for the holder type instead of reading
      // index 0.
      m_context.appendJavaCode(pre(level)+"if ("+osName+"==null) return "+Util.nullify(javaTypeName)+";\n");
      // Non-builtin values are converted by the value type's own IN helper, which is registered by
      // the name lookup.
      if (!javaType.getValue().isBuiltin()) {
        m_context.appendJavaCode(pre(level)+javaTypeName+" "+javaName+" = new "+javaTypeName+"();\n");
        m_context.appendJavaCode(pre(level)+javaName+".value = "+
            getOSParamInMappingName(javaEleTgType)+"("+osName+"[0]);\n");
      } else {
        m_context.appendJavaCode(pre(level)+javaTypeName+" "+javaName+" = new "+javaTypeName+"();\n");
        // Builtin values use the style-map conversion when one exists, otherwise element 0 is
        // assigned directly.
        if (smEntry!=null) {
          m_context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(
                  javaEleTypeName,"IN",javaName+".value",osName+"[0]",null,null,null, false));
        } else {            
          m_context.appendJavaCode(pre(level)+javaName+".value = "+osName+"[0];\n");
        }
      }
      m_context.appendJavaCode(pre(level)+"return "+javaName+";\n");
      m_context.appendJavaCode(pre(--level)+"}\n");
    }
    
    /**
     * Emits a helper that builds a Java struct object from a database struct, attribute by
     * attribute, with each attribute wrapped in its own try block.
     */
    private void generateInStructMapping(JSPStruct javaType) throws SQLException {
        int level= 1;
        String methodName= getOSParamInMappingName(javaType);
        String javaTypeName= Util.printClass(javaType.getTargetJavaName());
        String javaName= "javaArg";
        String osName= "osArg";
        String osTypeName= javaType.getOSType();
        javaType.getCast();
        m_context.appendJavaCode(pre(level)+" private static "+javaTypeName+" "+methodName+"("+osTypeName+" "+osName+") " +
                "throws java.sql.SQLException {\n"); level++;
        m_context.appendJavaCode(pre(level)+"if ("+osName+"==null) return null;\n");
        // The struct's constructor expression creates the object that each attribute setter then
        // fills.
        m_context.appendJavaCode(pre(level)+javaTypeName+" "+javaName+" = "+javaType.constructor(javaTypeName)+";\n");
        try {
            String[] attNames= javaType.getAttrNames();
            JSPClass[] attTypes= javaType.getAttrTypes();
            // A null attribute name list emits no attribute code, so the helper returns a freshly
            // constructed object; attTypes is read at the same indexes as attNames.
            for (int i= 0; attNames!=null&&i<attNames.length; i++){
                String attType=attTypes[i].getJavaName();
                // Types with an object wrapper are unwrapped from the cast attribute through the
                // attribute type's getter, and only when the database attribute is non-null.
                if (Util.getObjectWrapper(attType)!=null) {
                    m_context.appendJavaCode(pre(level)+"try {\n"); 
                    m_context.appendJavaCode(pre(level)+" if ("+osName+".getAttributes()["+i+"]!=null) {\n");
                    // Reference attributes are dereferenced through java.sql.Ref.getObject before
                    // the cast.
                    if (javaType.isRefAttr(i)) {
                        m_context.appendJavaCode(pre(level)+" "+
                                javaType.setter(javaType.getTargetJavaName(),javaName,i,
                                attTypes[i].getter("((" + attTypes[i].getOSType() + ")((java.sql.Ref)"+osName+".getAttributes()["+i+"]).getObject())")
                                )+";\n");
                    } else {
                        m_context.appendJavaCode(pre(level)+" "+
                                javaType.setter(javaType.getTargetJavaName(),javaName,i,
                                attTypes[i].getter("(("+attTypes[i].getOSType()+")"+osName+".getAttributes()["+i+"])"))+";\n");
                    }
                    m_context.appendJavaCode(pre(level)+"  }\n");
                    // If the cast fails at run time, the emitted code reads the attribute again as
                    // java.math.BigDecimal through an oracle.sql.STRUCT cast and converts it with
                    // the same getter.
                    m_context.appendJavaCode(pre(level)+"} catch(java.lang.ClassCastException cce) {\n");
                    m_context.appendJavaCode(pre(level)+" "+
                            javaType.setter(javaType.getTargetJavaName(),javaName,i,
                            attTypes[i].getter("((java.math.BigDecimal) ((oracle.sql.STRUCT)"+osName+").getAttributes()["+i+"])"))+";\n");
                    m_context.appendJavaCode(pre(level)+"}\n");
                } else {
                    // Attributes without a wrapper get a target type from the style map; when it
                    // equals the Java type, no mapping applies.
                    m_context.appendJavaCode(pre(level)+"try {\n");
                    String attTgTypeName= attType;
                    JSPClass attTgType= attTypes[i];
                    String attTgname= attNames[i];
                    attTgTypeName= StyleMapFactory.getJdbcStyleMap().getTargetType(attType,"IN");
                    // A mapped attribute uses a local named with "_X" so the mapped value and the
                    // final Java value get separate variables, e.g. attribute "addr" uses
                    // "addr_X".
                    if (!attTgTypeName.equals(attType)) {
                        attTgname= attTgname+"_X";
                        attTgType= JSPClass.addClass(attTgTypeName,m_context);
                    }
                    // The attribute's target name is set before its helper name is derived, so the
                    // helper matches the mapped type.
                    attTypes[i].setTargetJavaName(attTgTypeName);
                    // Non-builtin attributes are converted by the target type's IN helper into a
                    // local that stays null when the database attribute is null.
                    if (!attTypes[i].isBuiltin()) {
                        m_context.appendJavaCode(pre(level)+attTgTypeName+" "+attTgname+"=null;\n");
                        m_context.appendJavaCode(pre(level)+"if ("+osName+".getAttributes()["+i+"]!=null) {\n");
                        if (javaType.isRefAttr(i)) {
                            m_context.appendJavaCode(pre(level)+" "+attTgname+" = "+
                                    this.getOSParamInMappingName(attTgType)+"("+
                                    attTgType.getCast()+"((java.sql.Ref) "+osName+".getAttributes()["+i+"]).getObject());\n");
                        } else {
                            m_context.appendJavaCode(pre(level)+" "+attTgname+" = "+
                                    this.getOSParamInMappingName(attTgType)+"("+attTgType.getCast()+osName+".getAttributes()["+i+"]);\n");
                        }
                        m_context.appendJavaCode(pre(level)+"}\n");
                        // When mapped, the style-map code converts the helper's result into a
                        // "_XX" local of the original type, which the setter then stores.
                        if (!attTgTypeName.equals(attType)) {
                            m_context.appendJavaCode(pre(level)+attType+" "+attNames[i]+"_XX = "+Util.nullify(attType)+";\n");
                            m_context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(attType,"IN",attNames[i]+"_XX",attTgname,null,null,null, false));
                            m_context.appendJavaCode(pre(level)+javaType.setter(javaType.getTargetJavaName(),javaName,i,attNames[i]+"_XX")+";\n");
                        } else {
                            m_context.appendJavaCode(pre(level)+javaType.setter(javaType.getTargetJavaName(),javaName,i,attTgname)+";\n");
                        }
                    } else {
                        // Builtin attributes are cast straight from getAttributes, either through
                        // the style-map conversion, through a Ref dereference, or as a plain cast.
                        if (!attTgTypeName.equals(attType)) {
                            m_context.appendJavaCode(pre(level)+attType+" "+attNames[i]+"_X = "+Util.nullify(attType)+";\n");
                            m_context.appendJavaCode(StyleMapFactory.getJdbcStyleMap().findProp(attType,"IN",attNames[i]+"_X","((" + attTgTypeName + ")" + osName + ".getAttributes()[" + i + "])",null,null,null, false));
                            m_context.appendJavaCode(pre(level)+javaType.setter(javaType.getTargetJavaName(),javaName,i,attNames[i]+"_X")+";\n");
                        } else if (javaType.isRefAttr(i)) {
                            m_context.appendJavaCode(pre(level)+
                                    javaType.setter(javaType.getTargetJavaName(),
                                    javaName,i,"((" + attTgTypeName + ")((java.sql.Ref)" + osName + ".getAttributes()[" + i + "]).getObject())")+";\n");
                        } else {
                            m_context.appendJavaCode(pre(level)+
                                    javaType.setter(javaType.getTargetJavaName(),
                                    javaName,i,"((" + attTgTypeName + ")"+ osName + ".getAttributes()["+i+"])")+";\n");
                        }
                    }
                    // The emitted catch covers a ClassCastException from any of the casts above
                    // for this attribute.
                    m_context.appendJavaCode(pre(level)+"} catch(java.lang.ClassCastException cce) {\n");
                    // Numeric attributes retry by reading the value as java.math.BigDecimal and
                    // converting it with the type's getter, skipping nulls.
                    if (attTypes[i].isNumeric()) {
                        m_context.appendJavaCode(pre(level)+" if ("+osName+".getAttributes()["+i+"]!=null) {\n");
                        m_context.appendJavaCode(pre(level)+" "+
                                javaType.setter(javaType.getTargetJavaName(),
                                javaName,i,attTypes[i].getter(
                                "((java.math.BigDecimal) "+osName+".getAttributes()["+i+"])")
                                )+";\n");
                        m_context.appendJavaCode(pre(level)+"  }\n");
                    } else {
                        // Other types turn the cast failure into a java.sql.SQLException with the
                        // same message, which the helper's signature declares.
                        m_context.appendJavaCode(pre(level)+"  java.sql.SQLException cce_ = new java.sql.SQLException(cce.getMessage());\n");
                        m_context.appendJavaCode(pre(level)+"  cce.printStackTrace();\n");
                        m_context.appendJavaCode(pre(level)+"  throw cce_;\n");
                    }
                    m_context.appendJavaCode(pre(level)+"}\n");
                }
            }
        } catch(Exception ce) {
            throw ce;
        }
        m_context.appendJavaCode(pre(level)+"return "+javaName+";\n");
        m_context.appendJavaCode(pre(--level)+"}\n");
    }

    /**
     * Emits one Java-to-database helper for each distinct array, holder or struct type listed as
     * an OUT mapping, deduplicated the same way as the IN pass.
     */
    void generateOutMappings() throws SQLException {
        Enumeration mappedTypes = m_context.getOSParamOutMappings();
        Hashtable generated = new Hashtable();
        while (mappedTypes.hasMoreElements()) {
            JSPClass javaType = (JSPClass) mappedTypes.nextElement();
            if (generated.get(javaType) != null)
                continue;
            generated.put(javaType, javaType);
            if (javaType instanceof JSPArray) {
                generateOutArrayMapping((JSPArray)javaType);
            } else if (javaType instanceof JSPHolder) {
                generateOutHolderMapping((JSPHolder)javaType);
            } else if (javaType instanceof JSPStruct) {
                generateOutStructMapping((JSPStruct)javaType);
            }
        }
    }
    
    /**
     * Emits a helper that turns a Java array into an oracle.sql.ARRAY built from a descriptor
     * named after the SQL type.
     */
    void generateOutArrayMapping(JSPArray javaType) throws SQLException {
        int level= 1;
        String methodName= getOSParamOutMappingName(javaType);
        String javaTypeName= Util.printClass(javaType.getTargetJavaName());
        String javaName= "javaArg";
        String osName= "osArg";
        String osTypeName= javaType.getOSType();
        javaType.getCast();
        m_context.appendJavaCode(pre(level)+" private static "+osTypeName+" "+methodName+"("+javaTypeName+" "+javaName+
            ") throws java.sql.SQLException {\n");level++; // Out mapping
        m_context.appendJavaCode(pre(level)+"if ("+javaName+"==null) return null;\n");
        m_context.appendJavaCode(pre(level)+"oracle.sql.ARRAY "+osName+" = null;\n");
        
        JSPClass eleType= javaType.getElem();
        String eleTypeName= eleType.getJavaName();
        JSPClass eleTgType= eleType;
        String eleTgTypeName= eleTypeName;
        // With an OUT style mapping, every element is first converted into a javaArg_X array of
        // the target type, and the rest of the helper reads from that array.
        StyleMapEntry smEntry= StyleMapFactory.getJdbcStyleMap().getEntry(eleTypeName,"OUT");
        if (smEntry!=null) {
            eleTgTypeName= smEntry.getTargetType(eleTypeName);
            eleTgType= JSPClass.addClass(eleTgTypeName,m_context);
            m_context.appendJavaCode(pre(level)+" "+
                    eleTgTypeName+"[] "+javaName+"_X = new "+eleTgTypeName+"["+javaName+".length];\n");
            m_context.appendJavaCode(pre(level)+"  for (int i=0; i<"+javaName+".length; i++) {\n");
            m_context.appendJavaCode(pre(level)+" "+
                    StyleMapFactory.getJdbcStyleMap().findProp(eleTypeName,"OUT",javaName+"[i]",javaName+"_X[i]",null,null,null, false));
            m_context.appendJavaCode(pre(level)+"  }\n");
            // Later code uses this name, so the descriptor and element conversions see the mapped
            // values.
            javaName= javaName+"_X";
            eleTypeName= eleTgTypeName;
        }
        // The descriptor is looked up by the upper-cased printed SQL type name on the default
        // connection.
        m_context.appendJavaCode(pre(level)+" oracle.sql.ArrayDescriptor adesc= oracle.sql.ArrayDescriptor.createDescriptor(\""+Util.printClass(javaType.getSqlTypeName()).toUpperCase()+"\", _defConn());\n");
        // Non-builtin elements are converted by the element type's OUT helper into an array of its
        // database type, then wrapped in the ARRAY.
        if (!eleType.isBuiltin()) {
            methodName= getOSParamOutMappingName(eleType);
            m_context.appendJavaCode(pre(level)+" "+eleType.getOSType()+"[]"+" "+osName+"2SA = new "+eleType.getOSType()+"["+javaName+".length];\n");
            m_context.appendJavaCode(pre(level)+"  for (int i"+"=0; i"+"<"+javaName+".length; i"+"++) {\n");
            m_context.appendJavaCode(pre(level)+" "+osName+"2SA[i] = "+methodName+"("+javaName+"[i]);\n");
            m_context.appendJavaCode(pre(level)+"  }\n");
            m_context.appendJavaCode(pre(level)+" "+osName+" = new oracle.sql.ARRAY(adesc"+", _defConn(), "+osName+"2SA);\n");
        } else {
            // Builtin elements are converted with toOS into a "_BD" array; idify keeps the name a
            // valid identifier even if it holds brackets.
            m_context.appendJavaCode(pre(level)+eleType.getOSType()+"[]"+" "+idify(javaName)+"_BD = new "+eleType.getOSType()+"["+javaName+".length];\n");
            String idx= idify(javaName)+"_BDi";
            m_context.appendJavaCode(pre(level)+"for("+
                    "int "+idx+"=0;"+idx+"<"+idify(javaName)+"_BD.length;"+idx+"++) {\n");
            m_context.appendJavaCode(pre(level)+" "+idify(javaName)+"_BD["+idx+"] = "+
                    eleType.toOS(javaName+"["+idx+"]")+";\n");
            m_context.appendJavaCode(pre(level)+"}\n");
            // The ARRAY is then built from the converted "_BD" array and not from the Java source
            // array.
            javaName= idify(javaName)+"_BD";
            m_context.appendJavaCode(pre(level)+" "+osName+" = new oracle.sql.ARRAY(adesc"+", _defConn(), "+javaName+");\n");
        }
        m_context.appendJavaCode(pre(level)+"return "+osName+";\n");
        m_context.appendJavaCode(pre(--level)+"}\n");
    }
    
    /**
     * Emits a helper that builds an oracle.sql.STRUCT from a Java object, one array entry for each
     * attribute.
     */
    void generateOutStructMapping(JSPStruct javaType) throws SQLException {
        int level= 1;
        String methodName= getOSParamOutMappingName(javaType);
        String javaTypeName= Util.printClass(javaType.getTargetJavaName());
        String javaName= "javaArg";
        String osName= "osArg";
        String osTypeName= javaType.getOSType();
        javaType.getCast();
        m_context.appendJavaCode(pre(level)+" private static "+osTypeName+" "+methodName+"("+javaTypeName+" "+javaName+") " +
                "throws java.sql.SQLException {\n");level++;
        m_context.appendJavaCode(pre(level)+"if ("+javaName+"==null) return null;\n");
        m_context.appendJavaCode(pre(level)+"oracle.sql.STRUCT "+osName+" = null;\n");
        // newStruct holds the descriptor lookup and the STRUCT constructor with its attribute
        // list, while beforeNewStruct gathers the statements that declare locals the list refers
        // to; the latter is emitted first so those locals exist before the constructor runs.
        StringBuffer newStruct= new StringBuffer();
        StringBuffer beforeNewStruct= new StringBuffer();
        newStruct.append(pre(level)+" oracle.sql.StructDescriptor sdesc"+
                " = oracle.sql.StructDescriptor.createDescriptor(\""+Util.printClass(javaType.getSqlTypeName()).toUpperCase()+"\", _defConn());\n");
        newStruct.append(pre(level)+"  "+osName+" = new oracle.sql.STRUCT(sdesc"+", _defConn(), new Object[]{");
        try {
            String[] attNames= javaType.getAttrNames();
            JSPClass[] attTypes= javaType.getAttrTypes();
            // With a null name list the emitted attribute list is empty, giving "new Object[]{}".
            for (int i= 0; attNames!=null&&i<attNames.length; i++){
                String attNameUpper= ""+Character.toUpperCase(attNames[i].charAt(0))+
                attNames[i].substring(1);
                // The attribute's getter expression on javaArg is the source value unless a style
                // mapping replaces it with a local.
                String getAttName= javaType.getter(javaName,i);
                StyleMapEntry smEntry= StyleMapFactory.getJdbcStyleMap().getEntry(attTypes[i].getJavaName(),"OUT");
                String attTgTypeName= attTypes[i].getJavaName();
                JSPClass attTgType= attTypes[i];
                // A mapped attribute is converted into an "_X" local ahead of the constructor, and
                // that local becomes the value placed in the list.
                if (smEntry!=null) {
                    attTgTypeName= smEntry.getTargetType(attTypes[i].getJavaName());
                    attTgType= JSPClass.addClass(attTgTypeName,m_context);
                    beforeNewStruct.append(pre(level)+" "+
                            attTgTypeName+" "+attNames[i]+"_X = "+Util.nullify(attTgTypeName)+";\n");
                    beforeNewStruct.append(pre(level)+" "+
                            StyleMapFactory.getJdbcStyleMap().findProp(
                            attTypes[i].getJavaName(),
                            "OUT",
                            getAttName,
                            attNames[i]+"_X",null,null,null, false));
                    getAttName= attNames[i]+"_X";
                }
                // Entries are joined by commas, so entry i lines up with attribute i of the SQL
                // type.
                if (i>0) newStruct.append(",");
                // Types with an object wrapper are boxed with "new Wrapper(value)" so they fit in
                // the Object array.
                String wrap= Util.getObjectWrapper(attTypes[i].getJavaName());
                if (wrap!=null) {
                    newStruct.append("new "+wrap+"("+getAttName+")");
                } else {
                    StringBuffer tmpBeforeNewStruct= new StringBuffer();
                    // Builtin attributes are placed in the list as they are; others go through the
                    // target type's OUT helper into an "2SA" local, e.g. "addr2SA".
                    if (attTgType.isBuiltin()){
                        newStruct.append(getAttName);
                    } else {
                        // Looking up the helper name also records the attribute type, so its OUT
                        // helper is listed with the context.
                        methodName= getOSParamOutMappingName(attTgType);
                        beforeNewStruct.append(pre(level)+" "+attTypes[i].getOSType()+" "+
                                attNames[i]+"2SA = "+methodName+"("+getAttName+");\n");
                        beforeNewStruct.append(tmpBeforeNewStruct.toString());
                        newStruct.append(attNames[i]+"2SA");
                    }
                }
            }
            // Statements are emitted before the constructor line that refers to their locals.
            m_context.appendJavaCode(beforeNewStruct.toString());
            m_context.appendJavaCode(newStruct.toString());
        } catch(Exception ce) {
            throw ce;
        }
        // Closes the Object array and the STRUCT constructor opened in newStruct.
        m_context.appendJavaCode("});\n");
        m_context.appendJavaCode(pre(level)+"return "+osName+";\n");
        m_context.appendJavaCode(pre(--level)+"}\n");        
    }

    /**
     * Emits a helper that turns a holder into a one-element database array holding the converted
     * value.
     */
    void generateOutHolderMapping(JSPHolder javaType) throws SQLException {
        int level= 1;
        String methodName= getOSParamOutMappingName(javaType);
        String javaTypeName= Util.printClass(javaType.getTargetJavaName());
        String javaName= "javaArg";
        String osName= "osArg";
        String osTypeName= javaType.getOSType();
        javaType.getCast();
        JSPClass valueType= javaType.getValue();
        String valueTypeName= valueType.getJavaName();
        JSPClass valueTgType= valueType;
        String valueTgTypeName= valueTypeName;
        String valueTgName= "javaValueArg";
        m_context.appendJavaCode(pre(level)+" private static "+osTypeName+" "+methodName+"("+javaTypeName+" "+javaName+") " +
                "throws java.sql.SQLException {\n"); level++;
        // A null holder returns Util.nullify of the database type instead of an array.
        m_context.appendJavaCode(pre(level)+"if ("+javaName+"==null) return "+Util.nullify(osTypeName)+";\n");
        // The returned array always has length one; the holder's value goes at index 0.
        m_context.appendJavaCode(pre(level)+osTypeName+" "+osName+" = new "+valueType.getOSType()+"[1];\n");
        StyleMapEntry smEntry= StyleMapFactory.getJdbcStyleMap().getEntry(valueTypeName,"OUT");
        // With an OUT style mapping, javaArg.value is first converted into javaValueArg of the
        // target type.
        if (smEntry!=null) {
            valueTgTypeName= smEntry.getTargetType(valueTypeName);
            valueTgType= JSPClass.addClass(valueTgTypeName,m_context);
            m_context.appendJavaCode(pre(level)+" "+valueTgTypeName+" "+valueTgName+" = "+
                    Util.nullify(valueTgTypeName)+";\n");
            m_context.appendJavaCode(pre(level)+" "+
                    StyleMapFactory.getJdbcStyleMap().findProp(valueTypeName,"OUT",javaName+".value",valueTgName,null,null,null, false));
        } else {
            // Without a mapping the holder's value field is read directly.
            valueTgName= javaName+".value";
        }
        // Non-builtin holder values are converted by their own out helper. Builtin values are
        // converted to their database form and stored directly.
        if (!valueType.isBuiltin()) {
            methodName= getOSParamOutMappingName(valueTgType);
            m_context.appendJavaCode(pre(level)+"  "+osName+"[0] ="+methodName+"("+valueTgName+");\n");
        } else {
            m_context.appendJavaCode(pre(level)+" "+osName+"[0] = "+valueTgType.toOS(valueTgName)+";\n");
        }
        m_context.appendJavaCode(pre(level)+"  return "+osName+";\n");
        m_context.appendJavaCode(pre(--level)+"}\n");        
    }
    
    /**
     * Derives the IN helper name for a type and registers the type and name with the context, so
     * any reference to a nested helper also records that type as needing an IN helper.
     */
    String getOSParamInMappingName(JSPClass javaType) {
        String name= getOSParamMappingName(javaType,true);
        this.m_context.addOSParamInMapping(javaType,name);
        return name;
    }
    
    /**
     * Same as the IN form for the OUT direction, registering the type for an OUT helper.
     */
    String getOSParamOutMappingName(JSPClass javaType) {
        String name= getOSParamMappingName(javaType,false);
        this.m_context.addOSParamOutMapping(javaType,name);
        return name;
    }
    
    /**
     * Builds a helper name from the type's printed target name, so two types with the same target
     * name get the same helper.
     */
    protected String getOSParamMappingName(JSPClass javaType, 
        boolean in) {
        String osParamMapping= Util.printClass(javaType.getTargetJavaName());
        // Each "[]" becomes "Array" from left to right: "a.b.C[][]" becomes "a.b.CArrayArray".
        while (osParamMapping.indexOf("[]") >-1) {
            int idx= osParamMapping.indexOf("[]");
            osParamMapping= osParamMapping.substring(0,idx)+"Array"+
                osParamMapping.substring(idx+2);
        }
        // Dots and the platform file separator become underscores and a direction suffix is added,
        // e.g. "a_b_CArrayArrayOSParamIn".
        osParamMapping= osParamMapping.replace('.','_').replace(File.separatorChar,'_')+
            "OSParam"+(in?"In":"Out");
        return osParamMapping;
    }
    
    /**
     * Indent for emitted lines: six spaces plus two per level, so level 1 gives eight spaces and
     * level 2 gives ten.
     */
    protected static String pre(int level) {
        String pre="      ";
        for (int i=0; i<level; i++) {
            pre= pre+"  ";
        }
        return pre;
    }

    /**
     * Turns brackets into underscores so an expression can be used in a variable name:
     * "javaArg[i]" gives "javaArg_i_"; null stays null.
     */
    protected static String idify(String name) {
        if (name==null) return null;
        return name.replace('[','_').replace(']','_');
    }
    
    /**
     * plsqlSig is not used; the name depends only on javaName as resolved by the context.
     */
    protected String getPlsqlMethodName(String javaName, String plsqlSig) {
        return m_context.getPlsqlIdentifier(javaName);

    }
}

package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 *
 * Class inherits from Accessor.
 * Generates Java getter methods like getXXXX()
 * and Java setter methods like setXXXX()
 *
 */
public class JavaAccessor extends Accessor
{

  /**
   * Just calls Accessor's constructor
   */
  public JavaAccessor(Options options)
  {
    super(options);
  }

  /**
   * Just calls Accessor's constructor
   */
  private JavaAccessor(String javaTypeName, String getterDecl,
                       String getterDeclSig, String setterDecl,
                       String setterDeclSig, String [] subclassDecl,
                       String [] subclassDeclSig, String serializableWriteDecl,
                       String serializableReadDecl, String serializableConnectDecl,
                       Map map, Options options)
  {
    // The getter and setter are joined with blank lines, and their signatures are concatenated.
    // Only element 0 of each subclass array becomes the subclass text, and element 1 of the full
    // array is passed on separately, so both arrays need at least two elements.
    super(javaTypeName, getterDecl+"\n\n"+setterDecl+"\n\n",
          getterDeclSig+setterDeclSig, null, subclassDecl[0],
          subclassDeclSig[0], null, serializableWriteDecl,
          serializableReadDecl, serializableConnectDecl, subclassDecl[1], map, options);
  }


  /**
   * helper function that returns an instance of a new JavaAccessor.
   * The returned JavaAccessor has all the declaration and decl. signature
   * Strings set correctly , and the JavaTypeName set in member variables
   */
  protected Accessor newAccessor(Type javaType, int typecode, int index,
                                 String attName, Name name, Map map, Options options)
  {
    String renameJavaMethodPrefix = name.renameJavaMethodPrefix();
    String javaTypeName = map.writeTypeName(javaType);
    String javaName = (this instanceof JavaAccessor ? attName : map.getMemberName(attName, name)); // java name for input and output parameters
    String javaSuffix = map.getMemberNameAsSuffix(attName); // java name as suffix for set and get methods
    int mapping = map.getMapping();

    // Every declaration is empty, so nothing is generated for this attribute. m_map is also not
    // assigned on this path.
    if (javaName.equals("null")) // skip methods with SKIP as renamed value
      return new JavaAccessor(
          javaTypeName,
          "",
          "",
          "",
          "",
          new String [] {"",""},
          new String [] {"",""},
          "",
          "",
          "",
          map, options);
    else
    {
      // This must happen before the helper calls below, because getterDecl, setterDecl and
      // subclassDecl all read m_map.
      m_map = map;                  // set this out here so we don't have to pass it all over the place
      // Each generator runs twice: false gives the full method text and true gives the signature
      // only, ending in ";\n".
      return new JavaAccessor(
          javaTypeName,
          getterDecl(javaType,typecode,javaName,javaSuffix,mapping,index,false,
                     renameJavaMethodPrefix),
          getterDecl(javaType,typecode,javaName,javaSuffix,mapping,index,true,
                     renameJavaMethodPrefix),
          setterDecl(javaType,typecode,javaName,javaSuffix,mapping,index,false,
                     renameJavaMethodPrefix),
          setterDecl(javaType,typecode,javaName,javaSuffix,mapping,index,true,
                     renameJavaMethodPrefix),
          subclassDecl(javaType,javaName,javaSuffix,false,
                       renameJavaMethodPrefix),
          subclassDecl(javaType,javaName,javaSuffix,true,
                       renameJavaMethodPrefix),
          serializableWriteDecl(javaTypeName,typecode,javaName,javaSuffix,mapping,index),
          serializableReadDecl(javaTypeName,typecode,javaName,javaSuffix,mapping,index),
          serializableConnectDecl(javaTypeName,typecode,javaName,javaSuffix,mapping,index),
          map, options
      );
    }
  }

  /**
   * Generates subclass methods.
   */
  private String [] subclassDecl(Type type, String name,String nameSuffix,
                                 boolean signatureOnly,
                                 String renameJavaMethodPrefix)
  {
    StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

    String getType = m_map.writeTypeName(type);
    String getBody = " { return super."+renameJavaMethodPrefix+"get"+nameSuffix+"(); }\n";

    // Conversion only applies when there is a rename prefix. The base accessors then have the name
    // prefix+get/set, so the subclass can expose a different type under the plain name. Without a
    // prefix, the subclass method just delegates with the same type.
    if (!renameJavaMethodPrefix.equals(""))
    {
      // get getter style map entry
      String smEntryKey = "RETURN";
      // A RETURN mapping is preferred, and OUT is the fallback. smEntryKey keeps whichever key was
      // found, so findProp below uses the same entry.
      StyleMapEntry smEntry = styleMap.getEntry(type, smEntryKey);
      if (smEntry == null)
      {
        smEntryKey = "OUT";
        smEntry = styleMap.getEntry(type, smEntryKey);
      }

      // construct getter method bodies from above style map entry
      if (smEntry != null)
      {
        // get target type
        getType = smEntry.getTargetType(type);
        // With prefix "_" and suffix "Foo", the body calls super._getFoo() into __jRt_0 of the
        // base type. The style map's code converts that into __jRt_1 of the target type, which is
        // then returned.
        getBody =
                " { \n " +
                m_map.writeTypeName(type) + " __jRt_0;\n" +
                " __jRt_0 = super." + renameJavaMethodPrefix+"get" + nameSuffix + "(); \n" +
                " " + getType + " __jRt_1;\n" +
                styleMap.findProp(type, smEntryKey, "__jRt_0", "__jRt_1", null, m_map.writeTypeName(type), getType, false) +
                "    return __jRt_1; \n" +
                "  }\n";
      }
    }

    String setType = m_map.writeTypeName(type);
    String setBody = " { super."+renameJavaMethodPrefix+"set"+nameSuffix+"("+name+"); }";

    if (!renameJavaMethodPrefix.equals(""))
    {
      // get setter style map entry
      StyleMapEntry smEntry = styleMap.getEntry(type, "IN");

      // construct setter method bodies from above style map entry
      if (smEntry != null)
      {
        // get target type
        setType = smEntry.getTargetType(type);
        // The setter goes the other way: the incoming target-type parameter is converted into
        // __jRt_0 of the base type before it is passed to the prefixed super setter.
        setBody =
                " { \n " +
                m_map.writeTypeName(type)+" __jRt_0;\n" +
                styleMap.findProp(type, "IN", "__jRt_0", name, null, m_map.writeTypeName(type),setType,false) +
                "     super."+ renameJavaMethodPrefix+"set"+nameSuffix+"(__jRt_0); " +
                "\n  }\n";
      }
    }

    // A non-null error means the type cannot be handled in that direction. IN_ERROR drops the
    // setter, and OUT_ERROR drops both the getter and the is-method.
    String inError = styleMap.findProp(type, "IN_ERROR", null, null, null, null, null, false);
    String outError = styleMap.findProp(type, "OUT_ERROR", null, null, null, null, null, false);

    String subSetter = " "+m_options.getJavaUserAccess()+"void set"+nameSuffix+"("+setType+" "+name+") throws java.sql.SQLException"
        + (signatureOnly ? ";\n" : setBody);
    if (inError != null)
      subSetter = "";

    String subGetter = " "+m_options.getJavaUserAccess()+getType+" get"+nameSuffix+"() throws java.sql.SQLException"
        + (signatureOnly  ? ";\n" : getBody);
    String subIs = "";
    // An is-method is generated only in bean mode, and only when the exposed getter type is
    // boolean. It delegates to the plain getter.
    if (m_options.getGenerateBean() && isBoolean(getType))
    {
      subIs = " "+m_options.getJavaUserAccess()+getType+" "+"is"+nameSuffix+"() throws SQLException"
              + (signatureOnly ? ";\n" : (" { return get"+nameSuffix+"(); }\n"));
    }

    if (outError != null)
    {
      subGetter = "";
      subIs = "";
    }

    // plain delegating subclass methods are emitted inside a comment block
    String start, end;
    // The methods are emitted as live code under -gensubclass=call-super, when only signatures are
    // wanted, or when a rename or bean method gives them a purpose. Any other subclass method
    // would only forward to super unchanged.
    if (JavaPublisher.getGenerateSubclass()==Options.GENERATE_SUBCLASS_CALL_SUPER || signatureOnly ||     // these are signatures -> normal
        renameJavaMethodPrefix.length()>0 || subIs.length()>0)    // we are renaming or making a bean
    {
      start = "";
      end   = "\n";
    }
    else                                                                // commented out
    {
      start = "/*\n";
      end   = "\n */\n";
    }

    String subclassDecl = start + subGetter + subIs + subSetter + end;
    // The second element is always empty here. The constructor passes it on as a separate
    // argument.
    return new String [] {subclassDecl, ""};
  }

  /**
   * Generates Java getter methods for a particular Java attribute
   */
  private String getterDecl(Type type, int typecode, String name,
                            String nameSuffix,
                            int mapping, int index,
                            boolean signatureOnly,
                            String renameJavaMethodPrefix)
  {
    String outError = StyleMapFactory.getSubclassStyleMap().findProp(type, "OUT_ERROR", null, null,
                                                                     null, null, null, false);
    // When the type cannot be returned, a Java line comment carrying the message replaces the
    // getter, in both the full and the signature form.
    if (outError != null)
      return "// " + JPubMessages.getterOutError(type.toString(), outError);
    else
      return
        " " + getJavaAccess(renameJavaMethodPrefix) +
        m_map.writeTypeName(type) + " " + renameJavaMethodPrefix+"get"+nameSuffix + "() throws java.sql.SQLException"
        + (signatureOnly ? ";\n" : "\n  { return " + name + "; }");
  }

  /**
   * Generates Java setter methods for a particular Java attribute
   */
  private String setterDecl(Type type, int typecode, String name,
                            String nameSuffix,
                            int mapping, int index,
                            boolean signatureOnly,
                            String renameJavaMethodPrefix)
  {
    String inError = StyleMapFactory.getSubclassStyleMap().findProp(type, "IN_ERROR", null, null,
                                                                     null, null, null, false);
    // When the type cannot be accepted, a Java line comment carrying the message replaces the
    // setter, in both forms.
    if (inError != null)
      return "// " + JPubMessages.setterInError(type.toString(), inError);
    else
      return
        " " + getJavaAccess(renameJavaMethodPrefix) +
        "void " + renameJavaMethodPrefix+"set"+nameSuffix + "(" +
        m_map.writeTypeName(type) + " " + name +
        ") throws java.sql.SQLException" + (signatureOnly ? ";\n" : "\n  { this." + name + " = " + name + "; }");
  }


  /**
   * Generates the de-serialization code for one attribute.
   */
  protected String serializableReadDecl(String type, int typecode, String name,
                                        String nameSuffix,
                                        int mapping, int index)
  {
    if (!JavaPublisher.isSerializable()) return "";

    String res;
    // Each branch must read back exactly what serializableWriteDecl wrote for the same type,
    // because every readObject consumes one writeObject. RAW, ROWID and the getBytes types were
    // written as byte[] and are rebuilt through a byte[] constructor.
    if ((type.equals("oracle.sql.RAW")) ||
            (type.equals("oracle.sql.ROWID")) ||
            (isGetBytesSerializable(type))
            )
    {
      res= "    o["+index+"] = new "+type+"((byte[])ois.readObject());";
    }
    else if ((type.equals("oracle.sql.CHAR")) ||
            (type.equals("oracle.sql.NCHAR")) )
    {
      // CHAR and NCHAR were written as String. They are rebuilt with the class's DEFAULT_CHARSET.
      res= "    o["+index+"] = new "+type+"((String)ois.readObject(),"+type+".DEFAULT_CHARSET);";
    }
    else if ((type.equals("oracle.sql.BFILE")) ||
            (type.equals("oracle.sql.BLOB")) ||
            (type.equals("oracle.sql.CLOB")) ||
            (type.equals("oracle.sql.ARRAY")) ||
            (type.equals("oracle.sql.OPAQUE")) ||
            (type.equals("oracle.sql.STRUCT")) ||
            (type.equals("oracle.sql.JAVA_STRUCT"))      )
    {
      // These types are neither written nor read. Skipping them on both sides keeps the stream
      // aligned.
      res= "    // unable to deserialize o["+index+"] for get" + nameSuffix + ": "+type+" requires a connection";
    }
    else // everything else is read back as a plain Object
    {
      // java.sql.Blob and java.sql.Clob also land here, so o[index] receives either the lob itself
      // or its OracleSerial wrapper.
      res = "    o["+index+"] = ois.readObject();";
    }

    return res;
  }


  /**
   * Generates the serialization code for one attribute.
   */
  protected String serializableWriteDecl(String type, int typecode, String name,
                                         String nameSuffix,
                                         int mapping, int index)
  {
    if (!JavaPublisher.isSerializable()) return "";

    String res;
    if (isGetBytesSerializable(type))
      res= "    oos.writeObject(get" + nameSuffix + "().getBytes());";
    else if (type.equals("oracle.sql.RAW"))
      res= "    oos.writeObject(get" + nameSuffix + "().toJdbc());";
    else if (type.equals("oracle.sql.ROWID"))
      res= "    oos.writeObject(get" + nameSuffix + "().stringValue().getBytes());";
    else if ((type.equals("oracle.sql.CHAR")) ||
            (type.equals("oracle.sql.NCHAR")))
      res= "    oos.writeObject(get" + nameSuffix + "().stringValue());";
    else if ((type.equals("java.sql.Blob")) ||
            (type.equals("java.sql.Clob")))
    {
      // a lob that is not serializable itself is wrapped in a serializable rowset class
      String lob = type.equals("java.sql.Clob") ? "Clob" : "Blob";
      // A lob that is not Serializable is written as an oracle.jdbc.rowset OracleSerialBlob or
      // OracleSerialClob wrapper. One that is Serializable is written as is.
      res= "java.sql." + lob + " lob = get" + nameSuffix + "(); " +
           "oos.writeObject( (lob instanceof java.io.Serializable) ? lob : " +
           "(new oracle.jdbc.rowset.OracleSerial" + lob + "(lob)) );";
    }
    else if ((type.equals("oracle.sql.BFILE")) ||
            (type.equals("oracle.sql.BLOB")) ||
            (type.equals("oracle.sql.CLOB")) ||
            (type.equals("oracle.sql.ARRAY")) ||
            (type.equals("oracle.sql.OPAQUE")) ||
            (type.equals("oracle.sql.STRUCT")) ||
            (type.equals("oracle.sql.JAVA_STRUCT"))      )
    {
      res= "    // unable to serialize get" + nameSuffix + "(): "+type+" requires a connection";
    }
    else // other stuff that is supposedly serializable
    {
      res= "    oos.writeObject(get" + nameSuffix + "());";
    }

    return res;
  }


  /**
   * Generates reconnection code that hands the connection back to
   * an attribute after deserialization.
   */
  protected String serializableConnectDecl(String type, int typecode, String name,
                                           String nameSuffix,
                                           int mapping, int index)
  {
    if (!JavaPublisher.isSerializable()) return "";
    String res = "";                        // not all types participate in the      ...
    // Only attributes with typecode 22 receive restoreConnection(conn) after deserialization. It
    // is guarded against a null getter result. Every other typecode yields an empty string.
    if (typecode==Map.JAVA_ORADATA)         // streaming sub-class serialization chain
      res= " if (get" + nameSuffix + "()!=null) get" + nameSuffix + "()."
              + "restoreConnection" + "(conn);" ;

    return res;
  }

  /**
  * Checks if we can serialize using just a getBytes() API, so that we
  * can deserialize via an equivalent constructor.
  */
  public static boolean isGetBytesSerializable(String type)
  {
    // These types are written with getBytes() and rebuilt in serializableReadDecl through a
    // constructor that takes byte[].
    return (
     type.equals("oracle.sql.NUMBER")  ||
     type.equals("oracle.sql.DATE")    ||
     type.equals("oracle.sql.TIMESTAMP") ||
     type.equals("oracle.sql.TIMESTAMPTZ") ||
     type.equals("oracle.sql.TIMESTAMPLTZ")
    );
  }
}

/*
 * Produces the Java source text of a wrapper class for a SQL collection type. The constructor
 * works out three things for the component type: its Java name, the factory expression and the
 * JDBC typecode. The get* methods then return string fragments of the generated class: imports,
 * members, constructors, serialization and toString. In the generated code, elements live in a
 * MutableArray field `_array`. That field is built by newMutableArray, whose argument order
 * depends on JavaPublisher.hasReorderedMutableArraySig(), and can be followed by the setNChar
 * reflection snippet. User constructors are not produced; requesting them throws a JPubException.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.sql.Types;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class SqlArrayWriter extends SqlTypeWriter
{
  /**
   * Starts as the component type's Java name and is replaced by the subclass style map's "IN"
   * target when an entry exists. getCustomDatumConstructors compares it with getBaseTypeName() to
   * decide whether bean mode needs toTargetArray(a).
   */
  String        targetType = null;

// constructor
  public SqlArrayWriter
  (
    String             genName, 
    SqlType            type, 
    Map                map, 
    InterfaceWriter    interfaceWriter,
    boolean            omitSchemaNames, 
    String             oracleInterface, 
    ConnectionWriter   connWriter,
    Options            options
  ) 
  throws SQLException, JPubException
  {
    // The superclass must set m_type, m_options and m_oracleInterface first, because the steps
    // below read them.
    super(genName, type, interfaceWriter, omitSchemaNames, oracleInterface, connWriter, options);

    StyleMap subclassStyleMap = StyleMapFactory.getSubclassStyleMap();
    StyleMapEntry smEntry;
    targetType = map.writeTypeName(type.getComponentType());
    smEntry = (subclassStyleMap.getEntry(targetType,"IN"));
    if (smEntry!=null)
      targetType = smEntry.getTargetType(targetType);
    // The accessor gets the unmapped component name as its Java type and the style-mapped name as
    // its target, so getBaseTypeName() can differ from targetType.
    m_accessor = new ArrayAccessor(map.writeTypeName(type.getComponentType()),
                                   targetType,map.getJavaTypecode(type.getComponentType().
                                   getJdbcTypecode()), map.getMapping(), map, m_options);
    // Casting to SqlCollectionType assumes the published type is a collection; m_isNChar later
    // decides whether setNChar snippets are emitted.
    m_isNChar = ((SqlCollectionType)type).isNChar();
    m_hasPrimitiveComponentType = type.getComponentType().isPrimitive();
    // Primitive components have no factory object, so the generated MutableArray receives a null
    // factory.
    if (m_hasPrimitiveComponentType)
    {
        String cast;
        if (JavaPublisher.hasReorderedMutableArraySig())
        {
            cast = "";
        }
        else
        {
            // With the older MutableArray signature the null literal is cast to the factory
            // interface in use, e.g. "(oracle.sql.ORADataFactory)null"; with the reordered
            // signature it stays a bare "null".
            cast = m_oracleInterface.equals("CustomDatum")
                ? "(oracle.sql.CustomDatumFactory)"
                : "(oracle.sql.ORADataFactory)";
        }

        m_factory = cast + "null";
    }
    else
      m_factory = getBaseTypeName() + (m_oracleInterface.equals("CustomDatum") ? ".getFactory()"
                                                                               : ".getORADataFactory()");
    // m_baseTypecode is the typecode literal written into every generated MutableArray constructor
    // call.
    m_baseTypecode   = ((SqlType)m_type).getComponentType().getJdbcTypecode();
    int javaTypecode = map.getJavaTypecode(m_baseTypecode);
    // remap the component typecode used by the generated MutableArray
    if ((javaTypecode == Map.JAVA_NUMBER_CLASS) && (m_baseTypecode != Types.DECIMAL))
        m_baseTypecode = Types.NUMERIC;
  }

  String getBaseTypeName()
  {
    // Used as the element type of every array the generated code declares, casts and rebuilds.
    return m_accessor.getJavaTypeName();
  }

  String getFactoryName()
  {
    return m_factory;
  }
  
  protected String getImports()
  {
    // ARRAY, ArrayDescriptor and MutableArray are referenced by the members, constructors and
    // factory method emitted below.
    return super.getImports() +
           "import oracle.sql.ARRAY;\n" + 
           "import oracle.sql.ArrayDescriptor;\n" + 
           "import oracle.jpub.runtime.MutableArray;\n";  
  }

  String getStaticTypeStrings()
  {
    return 
      super.getStaticTypeStrings() 
      + "ARRAY;\n";
  }

  //----- variables ----------------------------------
  Accessor m_accessor;
  String   m_factory;
  int      m_baseTypecode;
  boolean  m_hasPrimitiveComponentType;

  public String getAttributeDeclarations(boolean signatureOnly)
  {
    return
      "\n /* array accessor methods */\n" +
      m_accessor.getDeclaration(signatureOnly);
  }

  /**
   * `_array` is transient in serializable mode because getAttributeSerialization emits
   * writeObject/readObject that store its elements explicitly; `con` is always transient.
   */
  protected String getMembers()
  throws SQLException, JPubException
  {
    return
      "\n " + (JavaPublisher.isSerializable() ?
                 "transient " : "") + "MutableArray _array;\n\n" +
      "transient Connection con;\n\n" +
      getCustomDatumMembers();
  }

  //--- constructors ---
  protected String getConstructors()
  throws SQLException, JPubException
  {
    return
          getCustomDatumConstructors();
  }
  
  protected String getUserConstructors()
  throws SQLException, JPubException
  {
    return
          getCustomDatumUserConstructors();
  }

  protected String getCustomDatumConstructors()
  throws SQLException, JPubException
  {
    String generateName = getGenerateName();
    String baseTypeName = getBaseTypeName();
    // When the style map changed the target type, the bean-mode constructor stores a converted
    // copy of its argument instead of the argument itself.
    String aTargetType = getBaseTypeName().equals(targetType) ? "a" : "toTargetArray(a)";
    // In bean mode the no-arg constructor passes an empty array rather than null. In the toDatum
    // methods, bean mode first passes a pending `array` to _setArray and clears it. With omitted
    // schema names, a set __schemaName is prefixed to _SQL_NAME. The factory method wraps the
    // incoming ARRAY d in a fresh MutableArray.
    String decl =
      " /* constructors */\n " + 
        m_options.getJavaAccess() + generateName + "()\n" +
      " {\n"  +
         ( m_options.getGenerateBean() ?  
          "    this(new " + baseTypeName + "[0]);\n" :
          " this((" + baseTypeName + "[])null);\n" ) +
      " }\n" +
      "\n" +
      " " + m_options.getJavaAccess() + generateName + "(" + baseTypeName + "[] a)\n" +
      " {\n" +
      "    try {\n"  +
           newMutableArrayCall(baseTypeName, "a") +
             (m_options.getGenerateBean() ?
          " array = "+aTargetType+";\n" : "") +
     "    } catch (Exception ex) {\n"+
           "      ex.printStackTrace();\n"+
     "    }\n"+
      " }\n" +  beginCustomDatum() +
      "this.con = c;" +
      (m_options.getGenerateBean() ?
        " if (array!=null) _setArray(array);\n" : "") +
      (m_options.getGenerateBean() ?
          " if (array!=null) array = null;\n" : "") +
      (m_omitSchemaNames
       ? "    if (__schemaName!=null) return _array.toDatum(c,__schemaName + \".\" + _SQL_NAME);\n"
       : ""
      ) +
      "    return _array.toDatum(c, _SQL_NAME);\n" +
      " }\n" +
      ( m_omitSchemaNames
        ? (
          " private String __schemaName = null;\n" +
          "  public void __setSchemaName(String schemaName) { __schemaName = schemaName; }\n"
          )
        : ""
      ) +
      ( (!m_bothOracleInterface && !m_both8iOracleInterface)
        ? ("")
        : ("\n" +
           ( m_bothOracleInterface
             ? (
               " /* CustomDatum interface */\n" +
               "  public Datum toDatum(oracle.jdbc.driver.OracleConnection c) throws SQLException\n"
               )
             : (
                 " /* ORAData interface */\n" +
                 " public Datum toDatum(java.sql.Connection c) throws SQLException\n"
                 )
             )  +
           " {\n" +
           (m_options.getGenerateBean() ?
             " if (array!=null) _setArray(array);\n" : "") +
           (m_options.getGenerateBean() ?
              " if (array!=null) array = null;\n" : "") +
           " return _array.toDatum(c, _SQL_NAME);\n" +
           "  }\n"  )
        ) +
      beginCustomDatumFactory() +
        generateName + " a = new " + generateName + "();\n" +
        " a._array = " + newMutableArray("(ARRAY) d") + setNChar("a._array")+
        (m_options.getGenerateBean() ?
           " a.array = null;\n" : "") +
        "    return a;\n" +
      " }\n" +
      "\n" +
      " "+  m_options.getJavaAccess() + "int length() throws SQLException\n" +
      " {\n" +
        " return _array.length();\n" +
      " }\n" +
      "\n" +
      " "+  m_options.getJavaAccess() + "int " +
           (m_options.getGenerateBean() ? "_" : "") +
           "getBaseType() throws SQLException\n" +
      " {\n" +
        " return _array.getBaseType();\n" +
      " }\n" +
      "\n" +
      " "+  m_options.getJavaAccess() + "String " +
           (m_options.getGenerateBean() ? "_" : "") +
           "getBaseTypeName() throws SQLException\n" +
      " {\n" +
        " return _array.getBaseTypeName();\n" +
      " }\n" +
       "\n" +
      " private Connection _getConnection() {return con;}\n" +
      "\n";

    // getDescriptor is emitted only outside bean mode.
    if (!m_options.getGenerateBean()) {
       decl = decl +
      " "+  m_options.getJavaAccess() + "ArrayDescriptor " +
             "getDescriptor() throws SQLException\n" +
      " {\n" +
      " return _array.getDescriptor();\n" +
      "  }\n" ;
    }
    return decl;
  }

  private String newMutableArrayCall(String baseTypeName, String arg)
  {
    // This is the default statement, which hands arg straight to MutableArray.
    String call = "    _array = "  + newMutableArray(arg) + setNChar("_array");
    StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
    // If the style map has an INTO_JDBC_TYPE entry for the base type, the elements are first
    // converted one by one. For arg "a" this emits a __jPt_0 array of the JDBC type, sized to
    // a.length, filled by the findProp conversion snippet, and passed to MutableArray. A null a
    // leaves __jPt_0 null and the loop never runs.
    StyleMapEntry smEntry = styleMap.getEntry(baseTypeName,"INTO_JDBC_TYPE");
    if (smEntry != null)
    {
      String jdbcType = smEntry.getTargetType(baseTypeName);
      call = " " + jdbcType + "[] __jPt_0 = null; \n" +
             " if (" + arg + "!=null) __jPt_0 = new " + jdbcType + "[" + arg + ".length];\n" +
             " for (int i=0; " + arg + "!=null && i<" + arg + ".length; i++) \n" +
             " { \n" +
             " " + styleMap.findProp(baseTypeName,"INTO_JDBC_TYPE",(arg + "[i]"),
                                     ("__jPt_0[i]"),null,baseTypeName,jdbcType,false) + "\n" +
             " } \n" +
             " _array = " + newMutableArray("__jPt_0") + setNChar("_array");
    }
    return call;
  }

  protected String getCustomDatumUserConstructors()
  throws SQLException, JPubException
  {
    String generateName = getGenerateName();

    // Always throws, whatever the options are.
    throw new JPubException(JPubMessages.overrideCollectionType(generateName));
  }

  private String newMutableArray(String array)
  {
    // The reordered signature applies only together with ORAData. Example: typecode 2, array "a",
    // factory "null" gives "new MutableArray(2, a, null);\n"; otherwise the array comes first.
    return JavaPublisher.hasReorderedMutableArraySig() && m_oracleInterface.equals("ORAData")
      ? "new MutableArray(" + m_baseTypecode + ", " + array + ", " + getFactoryName() + ");\n"
      : "new MutableArray(" + array + ", " + m_baseTypecode + ", " + getFactoryName() + ");\n";
  }

  //--- serialization ---
  public String getAttributeSerialization()
  {
    if (JavaPublisher.isSerializable())
    {
      // restoreConnection forwards the connection to each element; for primitive components its
      // body is empty.
      String res = "\n /* Serialization interface */\n" +
                   " public void restoreConnection(Connection conn) throws SQLException\n" +
                   " { " + (m_hasPrimitiveComponentType ? "" :
                   getBaseTypeName() + "[] a = " +
                   "("+getBaseTypeName()+"[])getArray();\n" +
                   " for (int i=0; i<a.length; i++) { a[i]." +
                     "restoreConnection" + "(conn); }\n  ") +
                   "}\n";
      res +=
      " private void writeObject(java.io.ObjectOutputStream oos)\n" +
      " throws java.io.IOException, SQLException\n" +
      "  { oos.defaultWriteObject();\n";
      // Types without a byte or string form take this branch. Blob/Clob elements are written as
      // OracleSerialBlob/OracleSerialClob copies. The listed connection-bound oracle.sql types
      // write nothing beyond the default fields. Any other type writes getArray() as it is.
      if (!CustomAccessor.isGetBytesSerializable(getBaseTypeName()) && !getBaseTypeName().equals("oracle.sql.RAW") && !getBaseTypeName().equals("oracle.sql.ROWID") && !getBaseTypeName().equals("oracle.sql.CHAR") && !getBaseTypeName().equals("oracle.sql.NCHAR"))
      {
        if (getBaseTypeName().equals("java.sql.Blob") || getBaseTypeName().equals("java.sql.Clob"))
        {
          String lob = getBaseTypeName().equals("java.sql.Clob") ? "Clob" : "Blob";
          String sertyp = "oracle.jdbc.rowset.OracleSerial" + lob;
          res +=
                  " " + getBaseTypeName() + "[] a = getArray();\n" +
                  " " + sertyp + "[] b = new " + sertyp + "[a.length];\n" +
                  " for (int i=0; i<a.length; i++) {\n" +
                  " b[i] = (a[i] instanceof " + sertyp + 
                          ") " + "? ((" + sertyp + ")a[i]) " +
                          ": (new oracle.jdbc.rowset.OracleSerial" + lob + "(a[i])); }\n" +
                  "    oos.writeObject(b);\n";
        }
        else if (getBaseTypeName().equals("oracle.sql.BFILE") || getBaseTypeName().equals("oracle.sql.BLOB")
                 || getBaseTypeName().equals("oracle.sql.CLOB") || getBaseTypeName().equals("oracle.sql.ARRAY")
                 || getBaseTypeName().equals("oracle.sql.OPAQUE") || getBaseTypeName().equals("oracle.sql.STRUCT") 
                 || getBaseTypeName().equals("oracle.sql.JAVA_STRUCT"))
        {
          res+= "    // unable to serialize " + getBaseTypeName() +
               ": this type requires a connection\n";
        }
        else res += "    oos.writeObject(getArray());\n";
      }
      else
      {
        // RAW is written as byte[][] via getBytes() and ROWID via stringValue().getBytes(). CHAR
        // and NCHAR become a String[] via stringValue().
        String getter = "getBytes";
        String sertyp = "byte";
        String sertyp2 = "[]";
        if (getBaseTypeName().equals("oracle.sql.RAW"))
        {
          getter = "getBytes";
        }
        else if (getBaseTypeName().equals("oracle.sql.ROWID"))
        {
          getter = "stringValue().getBytes";
        }
        else if (getBaseTypeName().equals("oracle.sql.CHAR") || getBaseTypeName().equals("oracle.sql.NCHAR"))
        {
          getter = "stringValue";
          sertyp = "String";
          sertyp2 = "";
        }
                // sertyp2 places the second dimension, e.g. "byte[][] b = new byte[a.length][];"
                // versus "String[] b = new String[a.length];".
                res +=
                " " + getBaseTypeName() + "[] a = getArray();\n" +
                " " + sertyp + "[]"+sertyp2+" b = new "+ sertyp + "[a.length]"+sertyp2+";\n" +
                " for (int i=0; i<b.length; i++) b[i] = a[i]." + getter + "();\n" +
                "    oos.writeObject(b);\n";
      }
      res += " }\n" +
      " private void readObject(java.io.ObjectInputStream ois)\n" +
      " throws java.io.IOException, ClassNotFoundException, java.sql.SQLException\n" +
      "  { ois.defaultReadObject();\n";
      if (!CustomAccessor.isGetBytesSerializable(getBaseTypeName()) && !getBaseTypeName().equals("oracle.sql.RAW") && !getBaseTypeName().equals("oracle.sql.ROWID") && !getBaseTypeName().equals("oracle.sql.CHAR") && !getBaseTypeName().equals("oracle.sql.NCHAR"))
      {
        // readObject mirrors writeObject. The connection-bound types were never written, so they
        // come back as an empty array.
        if (getBaseTypeName().equals("oracle.sql.BFILE") || getBaseTypeName().equals("oracle.sql.BLOB")
                 || getBaseTypeName().equals("oracle.sql.CLOB") || getBaseTypeName().equals("oracle.sql.ARRAY")
                 || getBaseTypeName().equals("oracle.sql.OPAQUE") || getBaseTypeName().equals("oracle.sql.STRUCT") 
                 || getBaseTypeName().equals("oracle.sql.JAVA_STRUCT"))
          res+=
          "    // unable to serialize "+getBaseTypeName()+": this type requires a connection\n" +
          "    "+getBaseTypeName()+"[] a = new "+getBaseTypeName()+"[0];\n" ;
        else
          res+= "    "+getBaseTypeName()+"[] a = ("+getBaseTypeName()+"[]) ois.readObject();\n";
      }
      else
      {
        String constr_args = "";
        String sertyp = "byte[]";
        if (getBaseTypeName().equals("oracle.sql.CHAR") || getBaseTypeName().equals("oracle.sql.NCHAR"))
        {
          // CHAR and NCHAR are rebuilt from their String with DEFAULT_CHARSET as the second
          // constructor argument; other types use the single byte[] constructor.
          constr_args = "," + getBaseTypeName() + ".DEFAULT_CHARSET";
          sertyp = "String";
        }
        res += " " + sertyp +"[] b = (" + sertyp + "[]) ois.readObject();\n" +
               " "+ getBaseTypeName() +"[] a = new "+ getBaseTypeName() +"[b.length];\n" +
               "    for (int i=0; i<b.length; i++) a[i] = new "+ getBaseTypeName()+
                 "(b[i]"+constr_args+");\n";
      }
      
      // `_array` is rebuilt from the restored elements through the same path as the array
      // constructor, including any INTO_JDBC_TYPE conversion and setNChar.
      res += newMutableArrayCall(getBaseTypeName(), "a") +
            "  }\n\n";
    return res;
    }
    else
    {
      return "";
    }

  }

  public String getAttributeToString()
  {
    if (JavaPublisher.hasToString())
    {
      // The writer registered for m_type supplies the quoted SQL name that prefixes the output.
      SqlTypeWriter stwriter = (SqlTypeWriter)JavaPublisher.getTypeWriter(m_type); // get quotedSqlName
      String res = " public String toString()\n" +
      "  { try { String r = " + stwriter.getQuotedSqlName() + " + \"(\";\n" +
               " " + getBaseTypeName() + "[] a = (" + getBaseTypeName() + "[])getArray();\n" +
               "     for (int i=0; i<a.length; ) {\n";
      // Example: a String collection holding "x" and null prints as NAME('x',null). NUMBER, DATE,
      // ROWID and RAW print stringValue(), and other types rely on string concatenation.
      if (getBaseTypeName().equals("oracle.sql.NUMBER") || getBaseTypeName().equals("oracle.sql.DATE") ||
           getBaseTypeName().equals("oracle.sql.ROWID") || getBaseTypeName().equals("oracle.sql.RAW"))
        res += "       r = r + ((a[i]==null)?\"null\": a[i].stringValue());\n";
      else if (getBaseTypeName().equals("String") || getBaseTypeName().equals("oracle.sql.CHAR") ||
                getBaseTypeName().equals("oracle.sql.NCHAR"))
        res += "       r = r + ((a[i]==null)?\"null\": \"'\"+ a[i] +\"'\");\n";
      else
        res += "       r = r + a[i];\n";

      // The counter is incremented inside the body so a comma is added only between elements,
      // never after the last.
      res += " i++; if (i<a.length) r = r + \",\"; }\n" +
             " r = r + \")\"; return r;\n" +
             " } catch (SQLException e) { return e.toString(); }\n" +
             "  }\n\n";

      return res;
    }
    else
    {
      return "";
    }
  }
  
  /**
   * setNChar is looked up by reflection, so a MutableArray without that method fails at run time
   * inside the try and only prints a message to System.err.
   */
  private String setNChar(String array) {
     String set = "";
     if (m_isNChar) {
       set += " try {\n java.lang.reflect.Method m = oracle.jpub.runtime.MutableArray.class.getMethod(\"setNChar\", new Class[0]);\n"+
              "      m.invoke("+array+", new Object[0]);\n";
       set += " } catch (Exception e) {\n System.err.println(\"Oracle JDBC 11 is recommended to NCHAR properly\");\n    }\n";     
     }
     return set;
   }
  
  /**
   * Set once in the constructor from the collection type.
   */
  private boolean m_isNChar = false;
}

/*
 * Holds one type-mapping rule: the source type names it matches, a target type template, and named
 * code-text properties such as IN, OUT and RETURN kept in a hashtable. Callers first test a type
 * with isSourceType, then ask getTargetType or getProp for text, with type-name macros filled in
 * through StyleMap. Array types of the first source type are recognised by a "[]" suffix, and
 * their properties are wrapped in per-element loops. The shared StyleMap also records each entry
 * whose target type is requested. setSourceType must run before the lookups, because they read the
 * first source type.
 */
package oracle.j2ee.ws.db.publish;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

public class StyleMapEntry
{

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------
  public StyleMapEntry(StyleMap sm, Map map)
  {
    m_props = new MyHashtable();
    m_styleMap = sm;
    m_map = map;
  }

  // ---------------------------------------------------------------------------
  // Public Members
  // ---------------------------------------------------------------------------
  public void setSourceType(String sourceType, boolean isInterface)
  {
    // Commas become spaces so the whitespace tokenizer splits "A, B,C" into the three names A, B
    // and C; the first name is the primary one returned by getSourceType.
    sourceType = sourceType.replace(',' , ' ');
    StringTokenizer stnz = new StringTokenizer(sourceType);
    m_sourceTypes = new String[stnz.countTokens()];
    int i=0;
    while(stnz.hasMoreTokens())
      m_sourceTypes[i++] = stnz.nextToken();
      
    m_isSourceTypeInterface = isInterface;
  }

  /**
   * Only the first listed name is returned; it is the prefix used for array detection and the
   * interface name in the interface check.
   */
  public String getSourceType()
  {
    if (m_sourceTypes!=null)
      return m_sourceTypes[0];
    else 
      return null;
  }
  
  public boolean isUnwrapSqlCollection() {return m_isUnwrapSqlCollection;}
  
  public void setUnwrapSqlCollection(boolean isUnwrap) {m_isUnwrapSqlCollection = isUnwrap;}
  
  String[] getSourceTypes() 
  { 
    return m_sourceTypes; 
  }
  
  /**
   * A null argument, or an entry with no source types, never matches. Spaces are stripped before
   * comparing, and an unqualified name also matches its java.lang form, so "Integer" matches a
   * stored "java.lang.Integer".
   */
  public boolean isSourceType(String sourceType)
  {
    if (m_sourceTypes==null) {
      return false;
    }
    if (sourceType==null) {
      return false;
    }
    // remove white spaces in the source type string
    sourceType = StyleMap.substitute(sourceType, " ", "");
    for (int i=0;i<m_sourceTypes.length;i++)
    {
      if (m_sourceTypes[i].equals(sourceType)) return true;
      if (sourceType.indexOf(".")==-1)
      {
        // define might be like java.lang.XXXX, but map returns XXXX only.
        if (m_sourceTypes[i].equals("java.lang." + sourceType)) return true;
      }
    }

    // Class.getInterfaces returns only the interfaces the class declares directly, so interfaces
    // inherited from a superclass do not match; any load failure yields false.
    if (m_isSourceTypeInterface)
    {
      try
      {
        Class sourceClass = Class.forName(sourceType);
        Class sourceInterface = Class.forName(getSourceType());
        Class[] interfaces = sourceClass.getInterfaces();
        for (int i=0; i<interfaces.length; i++)
        {
          if (interfaces[i].equals(sourceInterface)) return true;
        }
      }
      catch (Exception e)
      {
        return false;
      }
    }

    return false;
  }

  public boolean isSourceType(Type sourceType)
  {
    // first, let's do the normal check
    String sourceTypeName = m_map.writeTypeName(sourceType);
    if (isSourceType(sourceTypeName)) 
      return true;
    
    // an unwrapping entry matches any SQL collection type
    if (isUnwrapSqlCollection() && sourceType instanceof SqlCollectionType)
      return true;
      
    // second, a generic ORAData/CustomDatum entry matches any SQL type instance.
    if ( ("oracle.sql.ORAData".equals(getSourceType()) ||
          "oracle.sql.CustomDatum".equals(getSourceType()) ) &&
          (sourceType instanceof SqlType)
        )
      return true;
      
    return false;
    
  }

  /**
   * Unwrapping entries map a collection to its component type name plus "[]"; the cast expects a
   * SqlCollectionType, which is what isSourceType(Type) accepts for such entries. If the component
   * lookup throws, an error is printed and the plain name-based target is used instead.
   */
  public String getTargetType(Type sourceType)
  {
    if (isUnwrapSqlCollection())
    {
      SqlCollectionType coll = (SqlCollectionType)sourceType;
      try {
        Type elem = coll.getComponentType();
        return m_map.writeTypeName(elem)+"[]";
      } catch (Exception e) {
        System.err.println("Error unwrap SQL collection type "+m_map.writeTypeName(sourceType));
      }
    }
    return getTargetType(m_map.writeTypeName(sourceType));
  }


  String getProp(String key, Type sourceType)
  {
    return getProp(key, m_map.writeTypeName(sourceType));
  }

  /**
   * The property text is resolved for the type's written name, then StyleMap.propSubstitute fills
   * in the five values.
   */
  public String getProp(Type javaType, String key, String v1, 
                        String v2, String v3, String v4, String v5, 
                        boolean isConnScopeMethod)
  {
    String text = getProp(key, javaType);
    return m_styleMap.propSubstitute(text, v1, v2, v3, v4, v5, isConnScopeMethod);
  }

  public boolean isSourceTypeInterface()
  {
    return m_isSourceTypeInterface;
  }

  public void setTargetType(String t)
  {
    m_targetType=t;
  }
  
  /**
   * Registering the entry here also happens when getProp builds array code, since that path calls
   * this method too.
   */
  public String getTargetType(String sourceType){
    m_styleMap.addUsedEntry(this);
    int dimension = 0;
    
    if (sourceType.endsWith("[]") && sourceType.startsWith(getSourceType()))
    {
      // Each "[]" adds two characters, so source "int" with query "int[][]" gives (7-3)/2 = 2; the
      // template is then resolved against "int" and "[][]" is appended.
      dimension = (sourceType.length()-getSourceType().length())/2;
    }
    
    if (dimension>0)
    {
    
      return StyleMap.replaceTypeNameMacros(m_targetType, getSourceType()) + sourceType.substring(getSourceType().length());
    }
    else
      return StyleMap.replaceTypeNameMacros(m_targetType, sourceType);
  }

  public void setTargetSuffix(String t)
  {
    m_targetSuffix=t;
  }

  public String getTargetSuffix()
  {
    return m_targetSuffix;
  }

  /**
   * The condition stays true only if every listed class loads; any Throwable, linkage errors
   * included, clears it. A null argument leaves the earlier value untouched.
   */
  public void setCondition(String s)
  {
    if (s==null) return;
    m_condition = true;
    s = s.replace(',' , ' ');
    StringTokenizer stnz = new StringTokenizer(s);
    while(stnz.hasMoreTokens())
    {
      try {
        String nextToken = stnz.nextToken();
        Class.forName(nextToken);
      } catch (java.lang.Throwable e) { 
        m_condition=false;
      } 
    }
  }

  public boolean getCondition()
  {
    return m_condition;
  }

  public void setHolderType(String t)
  {
    m_holderType = t;
  }

  public String getHolderType()
  {
    return m_holderType;
  }

  public void setHolderFileName(String f)
  {
    m_holderFileName = f;
  }

  public String getHolderFileName()
  {
    return m_holderFileName;
  }

  public void setHolderText(String t)
  {
    m_props.put("HOLDER", t);
  }

  public void setInText(String t)
  {
    m_props.put("IN", t);
  }

  public void setOutText(String t)
  {
    m_props.put("OUT", t);
  }

  public void setInAfterCallText(String t)
  {
    m_props.put("IN_AFTER_CALL", t);
  }

  public void setOutBeforeCallText(String t)
  {
    m_props.put("OUT_BEFORE_CALL", t);
  }

  public void setInoutBeforeCallText(String t)
  {
    m_props.put("INOUT_BEFORE_CALL", t);
  }

  public void setInoutAfterCallText(String t)
  {
    m_props.put("INOUT_AFTER_CALL", t);
  }

  public void setReturnText(String t)
  {
    m_props.put("RETURN", t);
  }

  public void setStaticText(String t)
  {
    m_props.put("STATIC", t);
  }

  public void setInError(String t)
  {
    m_props.put("IN_ERROR", t);
  }

  public void setOutError(String t)
  {
    m_props.put("OUT_ERROR", t);
  }

  public void setReturnError(String t)
  {
    m_props.put("RETURN_ERROR", t);
  }

  public void setNeedConnection()
  {
    m_props.put("NEED_CONNECTION", Boolean.TRUE);
  }

  /**
   * The flag lives in the property table as a Boolean, and an absent key means false.
   */
  public boolean needConnection()
  {
    Boolean b = (Boolean)m_props.get("NEED_CONNECTION");
    if (b!=null) return b.booleanValue();
    return false;
  }

  public void setProp(String k, String v)
  {
    m_props.put(k, v);
  }

  /**
   * The dimension is computed as in getTargetType, from the first source type.
   */
  String getProp(String propName, String typeName)
  {
    int dimension = 0;
    
    if (typeName.endsWith("[]") && (typeName.startsWith(getSourceType())))
    {
      dimension = (typeName.length()-getSourceType().length())/2;
    }

    //special handler for arrays
    if ((dimension>0) && ("OUT".equals(propName) || "RETURN".equals(propName)))
    {
      String idx = "__jAt_i";
      return
        "    if (%1!=null) %2 = new "+getTargetType(getSourceType())+"[%1.length];\n"+
        "    for (int " + idx + "=0; %1!=null && " + idx + "<" + "%1.length;" + idx + "++)\n"+
        "    {\n"+addArrayAccess(StyleMap.replaceTypeNameMacros((String)m_props.get(propName), getSourceType()), idx)+"    }\n";
    }

    //special handler for arrays
    if ((dimension>0) && ("IN".equals(propName)))
    {
      String idx = "__jAt_i";
      return
        "    if (%2!=null) %1 = new "+getSourceType()+"[%2.length];\n"+
        "    for (int " + idx + "=0; %2!=null && " + idx + "<" + "%2.length; " + idx + "++)\n"+
        "    {\n"+addArrayAccess(StyleMap.replaceTypeNameMacros((String)m_props.get(propName), getSourceType()), idx)+"    }\n";
    }

    //default implementation
    return StyleMap.replaceTypeNameMacros((String)m_props.get(propName), typeName);
  }


  /**
   * The list is created on first use; getUses returns null until something is added, and otherwise
   * returns a new array in insertion order.
   */
  public void addUse(String type)
  {
    if (m_uses==null) m_uses=new Vector();
    m_uses.addElement(type);
  }

  public String[] getUses()
  {
    if (m_uses==null) return null;
    String[] result = new String[m_uses.size()];
    for (int i=0; i<m_uses.size(); i++)
      result[i] = (String)m_uses.elementAt(i);
    return result;
  }

  /**
   * Any key other than the two JDBC conversion keys counts, including NEED_CONNECTION and HOLDER.
   */
  boolean hasSubclassTypeConv()
  {
    // just check if it has other items besides "INTO_JDBC_TYPE" and
    // "OUTOF_JDBC_TYPE".
    if (m_props==null) return false;
    for (Enumeration e=m_props.keys(); e.hasMoreElements(); )
    {
      String ele=(String)e.nextElement();
      if (!"INTO_JDBC_TYPE".equals(ele)&&!"OUTOF_JDBC_TYPE".equals(ele))
        return true;
    }
    return false;
  }

  /**
   * Only delegates to Hashtable, so Hashtable's rules hold: a null key or value passed to put
   * throws NullPointerException.
   */
  class MyHashtable extends Hashtable
  {
    @Override
    public Object put(Object key, Object val)
    {
      return super.put(key, val);
    }

    @Override
    public Object get(Object key)
    {
      return super.get(key);
    }
  }

  public String getProp(String javaTypeName, String key, String v1,
                        String v2, String v3, String v4, String v5,
                        boolean isConnScopeMethod)
  {
    String text = getProp(key, javaTypeName);
    return m_styleMap.propSubstitute(text, v1, v2, v3, v4, v5, isConnScopeMethod);
  }

  /**
   * Two passes turn every %1 into %1[idx] and then every %2 into %2[idx], so "%2=%1;" becomes
   * "%2[idx]=%1[idx];". The first pass adds no %2, so nothing is indexed twice, and null passes
   * through unchanged.
   */
  private static String addArrayAccess(String expr, String idx)
  {
    if (expr==null) return expr;
    String result="";
    while (expr.indexOf("%1")>-1)
    {
      int i = expr.indexOf("%1");
      result += expr.substring(0, i) + "%1[" + idx + "]";
      expr = expr.substring(i+2);
    }
    result += expr;

    expr=result;
    result="";
    
    while (expr.indexOf("%2")>-1)
    {
      int i = expr.indexOf("%2");
      result += expr.substring(0, i) + "%2[" + idx + "]";
      expr = expr.substring(i+2);
    }
    result += expr;

    return result;
  }


  // ---------------------------------------------------------------------------
  // Private Members
  // ---------------------------------------------------------------------------

  private StyleMap m_styleMap;
  private Map m_map;

  private String[] m_sourceTypes;
  private boolean m_isSourceTypeInterface;  // false   
  private String m_targetType;
  /**
   * The suffix defaults to an empty string rather than null.
   */
  private String m_targetSuffix="";
  
  // Unwrap the collection into an array
  private boolean m_isUnwrapSqlCollection=false;
  
  
  /**
   * The default is true, so an entry with no condition set counts as satisfied.
   */
  private boolean m_condition=true;


  private String m_holderType;
  private String m_holderFileName;

  private MyHashtable m_props;

  /**
   * Type names added through addUse, kept in insertion order.
   */
  private Vector m_uses; //Vector of Strings
}

/*
 * Recovers the declared parameter names of one method by scanning its Java source text. The public
 * entry reads the whole file. The private overload splits the text at each declaration of the
 * method with the given return type and passes the text after each opening parenthesis to
 * foundAndSavedMethod. That method accepts a candidate only if its parameter count and types
 * match. The first match wins; null means no source file, an unreadable file, no parameters or no
 * match.
 */
package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;

public class ParameterNameParser
{
  public static String[] getParameterNames(String returnType, String method, String[] paramTypes, File javaSrc)
  {
    String codeString = null;
    try
    {
      if(javaSrc != null && javaSrc.exists())
      {
        FileInputStream fis = new FileInputStream(javaSrc);
        // The whole file is read into one buffer and decoded with the platform default charset;
        // any I/O failure is swallowed here and ends as a null result.
        int length = (int) javaSrc.length();
        byte[] b = new byte[length];
        try { fis.read(b, 0, length); } finally { fis.close(); }
        codeString = new String(b);
      }
    }
    catch(Exception e)
    {}
    
    if(codeString != null)
      return getParameterNames(returnType, method, paramTypes, codeString);
    else
      return null;
  }
  
  private static String[] getParameterNames(String returnType, String method, String[] paramTypes, String codeString)
  {
    String[] paramNames = null;
    HashSet lineNumbers = new HashSet();

    String javaSignature = SMethod.getSignature(method, paramTypes);
    
    // A method with no parameters has no names to find, so it yields null.
    if ( codeString != null && paramTypes.length > 0 )
    {
      // Escape array brackets so the return type can be used in a regex
      returnType = returnType.replaceAll("\\[", "\\\\[");
      returnType = returnType.replaceAll("\\]", "\\\\]");
      String pattern = returnType + "\\s+" + method + "\\s*\\(\\s*" ;
      // tokens[0] is the text before the first declaration; each later token starts just after the
      // opening parenthesis of one candidate, overloads included.
      String[] tokens = codeString.split(pattern);
      if(tokens.length == 1)
      {
        // Partial match failed - try removal of package
        // qualification in return type
        int index = returnType.lastIndexOf(".");       
        // lastIndexOf gives -1 for an unqualified type, so substring(0) keeps it whole;
        // java.lang.String becomes String.
        String className = returnType.substring(index + 1);
        pattern = className + "\\s+" + method + "\\s*\\(\\s*" ;
        tokens = codeString.split(pattern);
      }

      for ( int j = 1; j < tokens.length; j++ )
      {
        paramNames = foundAndSavedMethod(tokens[j],method,paramTypes);
        if ( paramNames != null )
          return paramNames;
      }
    }
    return paramNames;
  }

  private static String[] foundAndSavedMethod(String code, String method, 
    String[] paramTypes)
  {
    int end = code.indexOf(')');
    if(end == -1)
      return null;
    String declaration = code.substring(0,end);
    // Type arguments go, innermost first, as the class file's types have none: "Map<K, List<V>> m"
    // becomes "Map m".
    for (String erased = null; !declaration.equals(erased); )
      declaration = (erased = declaration).replaceAll("<[^<>]*>", "");
    // Type arguments are stripped before splitting so that commas inside them don't count as
    // parameter separators.
    String[] parameters = declaration.split(",");
    int paramNum = parameters.length;
    if(paramNum != paramTypes.length)
      return null;
    String[] paramNames = new String[paramNum];
    
    for(int i = 0; i < parameters.length; i++)
    {
      String nvpair = parameters[i].trim();
      // The type is the text before the first space and the name is the text after the last space,
      // so a declaration such as "String s" yields type String and name s.
      int sp = nvpair.indexOf(' ');
      String type = null, name = null;
      if(sp == -1) // no type
      {
        type = "";
        name = "";
      }
      else // type and name
      {
        type = nvpair.substring(0, sp);
        sp = nvpair.lastIndexOf(' ');
        name = nvpair.substring(sp + 1);
      }

      String paramType = paramTypes[i];
      if(type.equals(paramType))
        paramNames[i] = name;
      else
      {
        // partial match failed - try removal of package
        // qualification in javaparam type
        int index = paramType.lastIndexOf(".");       
        String className = paramType.substring(index + 1);
        if(type.equals(className))
          paramNames[i] =  name;
        // complete match failed, try another signature
        else
          return null;
      }
    }

    return paramNames;      
  }
}

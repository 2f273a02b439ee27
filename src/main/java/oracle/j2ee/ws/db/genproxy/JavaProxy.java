package oracle.j2ee.ws.db.genproxy;

import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.util.Util;

/**
 ****************************************************************************
 * Mediates proxy class (and optional javastub interface) generation.
 ****************************************************************************/
public class JavaProxy 
{
  /**
  ******************************************************************************
  * Create a <code>JavaProxy</code> for generating proxy classes.
  *
  * @param classDescription the class for which to generate proxy classes.
  * @param pakkage the package name which precedes the classname.
  * @param overwrite <code>true</code> if any existing files should be
  *                  overwritten.
  * @param options an <code>Options</code> object describing a <code>Properties
  *                </code> definition.
  * @param mesg the <code>Messages</code> object associated with this run.
  */
  public JavaProxy(String classDescription, // force line break
    String pakkage, boolean overwrite, 
    Options options, AbstractMessages mesg)
  {
    m_package = pakkage;
    m_mesg = mesg;
    // Any output directory option forces overwriting, whatever the caller passed.
    m_overwrite = overwrite || options.getDir() != null;
    m_options = options;
    m_resolver = new DbResolver(mesg, options);
    m_resolver.addResolution(classDescription);
  } // JavaProxy ctor (String, String, boolean, Options, AbstractMessages)

  /**
  ******************************************************************************
  * Perform the work of proxy class generation.
  *
  * @param writer A <code>WriteFile</code> file writer object.
  *
  * @return <code>true</code> if any classes resolved. <code>false</code>
  *         otherwise.
  */
  public boolean generate(WriteFile writer)
  {
    m_writer = writer;

    SClass[] classes = m_resolver.getClassList();
    for (int i = 0; i < classes.length; i++)
    {
      // A class without a declared name falls back to its reflected name, so the declared name
      // used below for the package, class name and output file is never null.
      if (classes[i].getDeclName() == null)
        classes[i].setDeclName(classes[i].getName());
      generateClass(classes[i]);
    }
    return classes.length != 0;
  } // generate ()

  // ==========================================================================
  private void generateClass(SClass klasse)
  {

    String itsInterface = klasse.getDeclInterface();

    // The interface is written as its own file before the class. Both generators reset the
    // method-name table, so the interface and the class get the same generated method names.
    if (itsInterface != null)
      generateInterface(klasse);

    StringBuffer cb = new StringBuffer();
    emitPackage(cb, klasse.getDeclName());
    
    cb.append("public class " + Util.getClassName(klasse.getDeclName()));
    
    if(itsInterface != null)
      cb.append(" implements " + itsInterface);

    // The subclass interface joins the implements clause. The separator depends on whether the
    // class's own interface already opened it, giving " implements I, S" or " implements S".
    String subclassInterface = StyleMapFactory.getSubclassStyleMap().getSubclassInterface();
    if(subclassInterface != null)
    {
      cb.append(itsInterface != null ? ", " : " implements ");
      cb.append(subclassInterface);
    }

    cb.append("\n");
    
    SMethod[] sm = klasse.getDeclaredMethods();

    // A class with no declared methods gets no connection members and no newInstance methods, even
    // if it has constructors; only a placeholder comment is written.
    if (sm.length > 0)
    {
      cb.append("{\n");

      cb.append(" public " + Util.getClassName(klasse.getDeclName())+
        "(java.sql.Connection conn) throws java.sql.SQLException\n");
      cb.append("   { m_conn = conn; }\n\n");

      cb.append(" public " + Util.getClassName(klasse.getDeclName())+
        "() throws java.sql.SQLException\n");
      cb.append("   {} \n\n");


      cb.append("   public void _setConnection(java.sql.Connection conn)\n");
      cb.append("   { m_conn = conn; }\n\n");
      cb.append("   protected java.sql.Connection _connection()\n");
      cb.append("   { return m_conn; }\n\n");
      cb.append("   public void _close(boolean closeJdbcConnection) throws java.sql.SQLException\n");
      cb.append("   { if (closeJdbcConnection) m_conn.close(); }\n");
      cb.append("   private java.sql.Connection m_conn;\n\n");
      cb.append("   // newInstance methods \n");

      SConstructor[] sc = klasse.getDeclaredConstructors();
      // Records whether a publishable no-argument constructor exists. If none does, a no-argument
      // newInstance is synthesized below.
      boolean defaultSeen = false;
      if (sc.length > 0)
      {
        for (int i = 0; i < sc.length; i++ )
        {
          // Null constructor slots are skipped entirely.
          if (sc[i] != null)
          { 
            try
            { 
              // Parameter classes are checked before anything is appended. A constructor with an
              // unresolvable type therefore leaves only the commented-out signature.
              sc[i].checkParameterClasses();
              // Only a no-argument constructor that passes the check counts as the default.
              if (sc[i].getParameterTypes().length == 0)
                defaultSeen = true;
              generateMethod(cb, klasse, sc[i], false /* in a class?*/,
                true /* is constructor */);
            } catch (ClassNotFoundException cnf)
            {
              cb.append("   // The following constructor was not published\n");
              cb.append("   //    " + sc[i].getReturnType() + " " +
                klasse + "(");
                String[] pty = sc[i].getParameterTypes();
                for(int j = 0; j < pty.length; j++)
                {
                  cb.append(pty[j]);
                  if(j < (pty.length - 1))
                    cb.append(",");
                }
                cb.append(")\n");
                cb.append("   // Error: " +  cnf + "\n");
                cb.append("\n");
              }
          
          }
        }
      }
      // Synthesized newInstance passes the schema-qualified name as both class and method name,
      // with empty argument arrays. The result is cast to Long to get the handle, and any failure
      // surfaces as an SQLException carrying only the message.
      if (sc.length == 0 || defaultSeen == false)
      {
        String consName = Util.stringize(klasse.getSchemaQualifiedName());
        cb.append("   public long newInstance() throws java.sql.SQLException \n");
        cb.append("   { \n");
        cb.append("      long longHandle = -1;\n");
        cb.append("      try {\n");
        cb.append("        Object handle = oracle.j2ee.ws.db.reflect.Client.invoke(_connection(),");
        cb.append(consName+", "+consName+",");
        cb.append(" new Class[]{}, new Object[]{});\n");
        cb.append("        longHandle = ((Long) handle).longValue();\n");
        cb.append("      } catch (Throwable _thr) {\n");
        cb.append("        throw new java.sql.SQLException(_thr.getMessage());\n");
        cb.append("      }\n");
        cb.append("      return longHandle;\n");
        cb.append("   } \n");
      }

      // Reset per class, so collision-based renaming of overloads starts fresh for each generated
      // file.
      resetGeneratedMethods();
      for (int i = 0; i < sm.length; i++ )
      { 
        try
        { 
          sm[i].checkParameterClasses();
          generateMethod(cb, klasse, sm[i], false /* in a class?*/,
            false /* not a constructor */);
        } catch (ClassNotFoundException cnf)
        {
          cb.append("   // The following method was not published\n");
          cb.append("   //    " + sm[i].getReturnType() + " " +
            sm[i].getName() + "(");
          String[] pty = sm[i].getParameterTypes();
          for(int j = 0; j < pty.length; j++)
          {
            cb.append(pty[j]);
            if(j < (pty.length - 1))
              cb.append(",");
          }
          cb.append(")\n");
          cb.append("   // Error: " +  cnf + "\n");
          cb.append("\n");
        }
      } //for (i = 0; i < sm.length; i++ )
    }
    else
    {
      cb.append("{\n");
      cb.append("   // No publishable methods in class\n");
    }

    cb.append("}\n");
    m_writer.writeJavaFile(klasse.getDeclName(), cb, null, m_package, m_overwrite);

  } // generateClass (SClass)

  /** Starts the overload names of a class or interface afresh. */
  private void resetGeneratedMethods()
  {
    m_generatedMethods = new Hashtable();
    // Object.wait(long) is final, so an instance wait() with its handle parameter is renamed
    m_generatedMethods.put("wait", "wait");
  }

  private Hashtable m_generatedMethods = new Hashtable();
  private String m_package;
  private WriteFile m_writer;
  private boolean m_overwrite;
  private AbstractMessages m_mesg;
  private DbResolver m_resolver;
  private Options    m_options;

  private static final String DEFAULT_EXCEPTION = "Throwable";


  private void generateMethod(StringBuffer cb, SClass klasse, SMethod sm,
     boolean inInterface, boolean isConstructor) throws ClassNotFoundException
  {
    // Get the method's return type
    String returnType = null; 
    // Constructors are published as newInstance returning the long handle of the created object.
    if(isConstructor)
      returnType = Util.printClass("long");
    else
      returnType = Util.printClass(sm.getReturnType());
    
    String returnTargetType = returnType; // same as 'returnType' if no StyleMap
    String returnWrapper = returnType;    // same as 'returnType' if not an Object type
    String returnName = "__jRt_0";        // name of the 'return' variable (varies if StyleMap)
    String declReturn = "";               // declaration of the return temp var. (before method)
    String beforeReturn = "";             // code after method invoke, before return
    String beforeCall = "";               // code before method call
    
    // Get the declared exceptions of this method
    String[] declaredExceptions = sm.getExceptionTypes();

    // Check for primitive types corresponding to Object wrappers
    if(Util.getObjectWrapper(returnType) != null)
      returnWrapper = Util.getObjectWrapper(returnType);
    // Stays the source wrapper unless an OUT style map changes the target type.
    String returnTargetWrapper = returnWrapper;

    // By default, declare a temporary variable for the return value
    declReturn = "\n         Object __jRt_0 = null; ";
    declReturn = declReturn + "\n         ";

    // Find out if a custom StyleMap is to be used for this method laterals
    StyleMapEntry smEntry = StyleMapFactory.getSubclassStyleMap().getEntry(returnType, "OUT");
    // With an OUT mapping, the raw result in __jRt_0 is cast to its source wrapper and converted
    // into __jRt_1, which becomes the returned value. For an int return the source expression is
    // "((Integer)__jRt_0)".
    if(smEntry != null) // Custom StyleMap method laterals 
    {
      // The 'return type' of the method changes!
      returnTargetType = smEntry.getTargetType(returnType);

      if(Util.getObjectWrapper(returnTargetType) != null)
        returnTargetWrapper = Util.getObjectWrapper(returnTargetType);

      // Declare 'temporary' variable for the 'target converted' return value
      declReturn = declReturn + returnTargetType + " __jRt_1 = " + Util.nullify(returnTargetType) + ";\n";
      declReturn = declReturn + "\n         ";

      // Custom conversion code to be run between user code result and method result
      beforeReturn = smEntry.getProp(returnType, "OUT", "((" + returnWrapper + ")__jRt_0)", "__jRt_1", null, returnType, returnTargetType, false);

      // Name of the variable used in the 'return' statement in the generated (caller) method
      returnName = "__jRt_1";
    }
    
    // Get the parameter types of this method
    StringBuffer paramList = new StringBuffer();
    String[] paramTypes = sm.getParameterTypes();
    String[] paramTargetTypes = new String[paramTypes.length]; // same as 'paramTypes' if no StyleMap
    String[] paramWrappers = new String[paramTypes.length];  // same as 'paramTypes' if not an Object type
    String[] paramTargetWrappers = new String[paramTypes.length];
    String[] paramNames = new String[paramTypes.length];
    String[] paramTargetNames = new String[paramTypes.length]; // same as 'paramNames' if no StyleMap

    // Instance methods take a leading long _handle that identifies the server-side object. Static
    // methods and constructors do not.
    if(!sm.isStatic() && !isConstructor)
      paramList.append("long _handle" + (paramTypes.length > 0 ? ", " : ""));

    for(int i = 0; i < paramTypes.length; i++)
    {
      // Convert SQLJ Type to fully qualified Java Type
      paramTypes[i] = Util.printClass(paramTypes[i]);
      paramTargetTypes[i] = paramTypes[i];

      paramNames[i] = "p" + i;
      paramTargetNames[i] = paramNames[i];

      // Check for primitive types corresponding to Object wrappers
      paramWrappers[i] = paramTypes[i];
      if(Util.getObjectWrapper(paramTypes[i]) != null)
        paramWrappers[i] = Util.getObjectWrapper(paramTypes[i]);
      paramTargetWrappers[i] = paramWrappers[i];

      // With an IN mapping, the generated method exposes "pN" of the target type. Converted code
      // fills "__jPt_N" of the source wrapper type, and that is what gets passed to invoke. For
      // parameter 1 the signature shows p1 while invoke receives __jPt_1.
      smEntry = StyleMapFactory.getSubclassStyleMap().getEntry(paramTypes[i], "IN");
      if(smEntry != null) // Custom StyleMap method laterals 
      {
        paramTargetTypes[i] = smEntry.getTargetType(paramTypes[i]);
        if(Util.getObjectWrapper(paramTargetTypes[i]) != null)
          paramTargetWrappers[i] = Util.getObjectWrapper(paramTargetTypes[i]);
        paramTargetNames[i] = "p" + i;
        paramNames[i] = "__jPt_" + i;
        
        beforeCall = beforeCall + "\n " + paramWrappers[i] + 
          " " + paramNames[i] + " = " + Util.nullify(paramWrappers[i])+";\n";
        
        // Custom conversion code to be run between method parameters (source/target)
        beforeCall = beforeCall + smEntry.getProp(paramTypes[i], "IN", paramNames[i], 
          paramTargetNames[i], null, paramTypes[i], paramTargetTypes[i], false);
        beforeCall = beforeCall + "\n         ";
      }

      // Build parameter list for generated (caller) method
      paramList.append(paramTargetTypes[i] + " " + paramTargetNames[i]);

      // Comma-separated, with no trailing comma after the last parameter.
      if(i < paramTypes.length - 1)
        paramList.append(",");
    }

    // Append generated method name (after  method name has
    // been constructed to test for collision/overloading)
    if(isConstructor)
      cb.append("   public " + returnTargetType + " newInstance(");
    else
      cb.append(" public " + returnTargetType + 
        " " + sm.getName(paramTypes, paramTargetTypes, m_generatedMethods) + "(");

    // Append generated method parameters
    cb.append(paramList);
    cb.append(")\n");

    // Method signature for overload resolution
    // Actual 'caller' method includes an additional 'long' parameter
    // as the first parameter to identify the 'referent'
    String[] fullParamTargetTypes = paramTargetTypes;
    // Exception renaming must see the same signature as the emitted method, so the leading long
    // handle is prepended here too.
    if(!sm.isStatic() && !isConstructor)
    {
      fullParamTargetTypes = new String[paramTargetTypes.length + 1];
      fullParamTargetTypes[0] = "long";
      for(int fi = 0 ; fi < paramTargetTypes.length; fi++)
        fullParamTargetTypes[fi + 1] = paramTargetTypes[fi];
    }

    // Rename User exceptions (which can't be unpublished), and
    // avoid conflicts with propagated, internal, exceptions
    String[] userExceptions = Util.renameUserExceptions(sm.getName(), fullParamTargetTypes, declaredExceptions);

    // Method header exceptions
    if(userExceptions.length > 0)
      cb.append("      throws ");

    for(int i = 0; i < userExceptions.length; i++)
    {
      if(i > 0)
        cb.append(", ");
      cb.append(Util.printClass(userExceptions[i]));
    }

    // Interface members are signatures only, with no body.
    if (inInterface) // its an interface so end with a semicolon
    {
      cb.append(";\n");
    } else // its a class so finish the signature with a brace
    {
      cb.append("\n   {\n");
      cb.append("      ");
      cb.append(declReturn); // Final var. declaration 
      cb.append("try {\n         ");
      cb.append(beforeCall); // Pre-method call code 
      cb.append("__jRt_0 = ");
      // Generated method calls oracle.j2ee.ws.db.reflect.Client.invoke() to invoke
      // the 'actual' method on the server.
      cb.append("oracle.j2ee.ws.db.reflect.Client.invoke(_connection(),");
      // The handle is boxed for instance methods; static methods and constructors pass null.
      cb.append((!sm.isStatic() && !isConstructor) ?  "new Long(_handle), " : "null, ");
      cb.append(Util.stringize(klasse.getSchemaQualifiedName()));
      cb.append(",");
      // Constructors are invoked using the class name, with its schema, as the method name.
      if(isConstructor)
        cb.append(Util.stringize(klasse.getSchemaQualifiedName()));
      else
        cb.append(Util.stringize(sm.getName()));
      cb.append(",");
      cb.append(Util.stringize(sm.getSignature()));
      cb.append(",new Object[]{");

      // Construct the temporary variables for the arguments
      // of the 'Object' method signature call
      for(int i = 0; i < paramTypes.length; i++)
      {
        // Primitive arguments are boxed using the source type's wrapper. Mapped parameters pass
        // their converted __jPt_ variable.
        String wrap = Util.getObjectWrapper(paramTypes[i]);
        if(wrap != null)
        {
          cb.append("new " + wrap + "(" + paramNames[i] + ")");
        }
        else
          cb.append(paramNames[i]);

        if(i < paramTypes.length - 1)
          cb.append(",");
      }

      cb.append("});\n");
      cb.append(beforeReturn); // code after method returns
      cb.append("      }\n");

      // Identity comparison: getting the same array back means no exception was renamed. In that
      // case each declared exception is caught and rethrown unchanged.
      if(userExceptions == declaredExceptions)
      {
        for(int i = 0; i < declaredExceptions.length; i ++)
        {
          cb.append("      catch (" + declaredExceptions[i] + " e) {\n");
          // Rethrow declared exceptions unchanged.
          cb.append("         throw e;\n");
          cb.append("      }\n");

        }

        // Catch any other Throwable and dump its stack trace,
        // unless Throwable itself is declared.
        boolean found = false;
        // Throwable already declared means a second catch (Throwable) would be an unreachable
        // duplicate in the generated code.
        for(int i = 0; i < declaredExceptions.length; i++)
        {
          if(declaredExceptions[i].equals(DEFAULT_EXCEPTION))
            found = true;
        }

        if(!found)
        {
          cb.append("      catch (" + DEFAULT_EXCEPTION + " e) {\n");
          cb.append("         e.printStackTrace();\n");
          cb.append("      }\n");
        }

      }
      // Wrap any failure in the first renamed user exception
      else if((userExceptions.length > 0) && 
      (!userExceptions[0].equals(DEFAULT_EXCEPTION)))
      {
        cb.append("      catch (" + DEFAULT_EXCEPTION + " e) {\n");
        cb.append("         e.printStackTrace();\n");
        cb.append(" throw new " + userExceptions[0] + 
          "(e.getClass().getName() + \": \" + e.getMessage());\n");
        cb.append("      }\n");
      }
      // If the method declares Throwable, rethrow
      // the exception from the 'actual' method
      else if(userExceptions.length > 0)
      {
        cb.append("      catch (" + DEFAULT_EXCEPTION + " e) {\n");
        cb.append("         throw e;\n");
        cb.append("      }\n");
      }
      else // if no declared user exception gobble any unexpected Throwable.
      {
        // With no declared exceptions, failures are printed and swallowed, and execution falls
        // through to the return.
        cb.append("      catch (" + DEFAULT_EXCEPTION + " " + " e) {\n");
        cb.append("         e.printStackTrace();\n");
        cb.append("      }\n");
      }

      // Void methods return nothing. Primitive targets are unwrapped through the wrapper's getter
      // rather than cast directly.
      if(returnType != null && !returnType.equals("void"))
      {
        cb.append("         return "); 
        String wrap = Util.getObjectWrapper(returnTargetType);
        if(wrap == null)
          cb.append("(" + returnTargetType + ")"+ returnName + ";\n");
        else
          cb.append("((" + wrap + ")" + returnName + ")." + 
            Util.getPrimitiveGetter(returnTargetType) + "();\n");
      }
      cb.append("   }\n\n");
    } // else
  } // generateMethod (StringBuffer, SClass, SMethod)

  // ==========================================================================
  private void generateInterface(SClass klasse)
  {

    String itsInterface = klasse.getDeclInterface();

    StringBuffer cb = new StringBuffer();
    // The interface's package comes from the interface name, not the class name.
    emitPackage(cb, itsInterface);

    cb.append("public interface " + Util.getClassName(itsInterface));

    String subclassInterface = StyleMapFactory.getSubclassStyleMap().getSubclassInterface();
    if(subclassInterface != null)
    {
      cb.append(" extends " + subclassInterface);
    }
    
    cb.append("\n{\n");
    // Mirrors the class's constructor handling so the interface declares the same newInstance
    // methods the class implements.
    SConstructor[] sc = klasse.getDeclaredConstructors();
    boolean defaultSeen = false;
    if (sc.length > 0)
    {
      for (int i = 0; i < sc.length; i++ )
      {
        if (sc[i] != null)
        { 
          try
          { 
            sc[i].checkParameterClasses();
            if (sc[i].getParameterTypes().length == 0)
              defaultSeen = true;
            generateMethod(cb, klasse, sc[i], true /*in interface*/,
               true /* is constructor */);
          } catch (ClassNotFoundException cnf)
          {
            cb.append("   // The following constructor was not published\n");
            cb.append("   //    " + sc[i].getReturnType() + " " +
              klasse + "(");
              String[] pty = sc[i].getParameterTypes();
              for(int j = 0; j < pty.length; j++)
              {
                cb.append(pty[j]);
                if(j < (pty.length - 1))
                  cb.append(",");
              }
              cb.append(")\n");
              cb.append("   // Error: " +  cnf + "\n");
              cb.append("\n");
            }
        }
      }
    }
    if (sc.length == 0 || defaultSeen == false)
    {
      Util.stringize(klasse.getSchemaQualifiedName());
      cb.append("   public long newInstance() throws java.sql.SQLException;\n");
    }
    SMethod[] sm = klasse.getDeclaredMethods();


    if (sm.length > 0)
    {
      // Reset before naming, so overload names match those the class generation produces
      // afterwards.
      resetGeneratedMethods();
      for (int i = 0; i < sm.length; i++ )
      { 
        try
        { 
          sm[i].checkParameterClasses();
          generateMethod(cb, klasse, sm[i], true /*in interface*/,
            false /* not a constructor */);
        } catch (ClassNotFoundException cnf)
        {
          cb.append("   // The following method was not published\n");
          cb.append("   //    " + sm[i].getReturnType() + " " +
            sm[i].getName() + "(");
          String[] pty = sm[i].getParameterTypes();
          for(int j = 0; j < pty.length; j++)
          {
            cb.append(pty[j]);
            if(j < (pty.length - 1))
              cb.append(",");
          }
          cb.append(")\n");
          cb.append("   // Error: " +  cnf + "\n");
          cb.append("\n");
        }
      } //for (i = 0; i < sm.length; i++ )
    }
    else
    {
      cb.append("   // No publishable methods in class\n");
    }

    cb.append("}\n");
    m_writer.writeJavaFile(klasse.getDeclInterface(), cb, null, m_package,
                 m_overwrite);

  } // generateInterface (SClass)

  // ==========================================================================
  private void emitPackage(StringBuffer cb, String itsName)
  {
    // If the caller has explicitly specified a package name, use it.
    // Or if the package is accessible in 'itsName', use it.

    if(m_package != null)
    {
      // An explicit package overrides any package in the name. An empty string means the default
      // package, with no package line.
      if(!m_package.equals(""))
        cb.append("package " + m_package + ";\n");
    }
    else
    {
      String pak = Util.getPackage(itsName);
      if (pak!=null && !pak.equals(""))
      { 
        cb.append("package " + pak + ";\n");
      }
    }
    // A blank line always follows, whether or not a package line was written.
    cb.append("\n");
  } // emitPackage (StringBuffer, String)
}

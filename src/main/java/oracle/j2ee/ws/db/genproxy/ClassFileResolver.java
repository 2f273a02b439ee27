package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.util.JarUtil;

/**
 ****************************************************************************
 * Resolves client-side classes from their class files, read without loading
 * them. Parameter names come from the Java source, when one is given.
 ****************************************************************************/
public class ClassFileResolver extends Resolver
{
  /**
   * The class-file access flag of methods a compiler adds without a source counterpart.
   */
  private static final int ACC_SYNTHETIC = 0x1000;

  // ==========================================================================
  public ClassFileResolver(Options options)
  {
    super(options);
  } // ClassFileResolver (Options)

  /**
   * Reads the class file and registers the class under className. Its methods
   * include the constructors as methods named &lt;init&gt;; compiler-made
   * methods are left out. A class file that cannot be read registers nothing.
   */
  public void putClass(String className, InputStream classBytes, File srcJava)
  {
    JarUtil reader = new JarUtil();
    try
    {
      // Reads the stream through; the stream is closed in finally below, whatever the outcome.
      reader.readClass(classBytes);
      Vector methods = new Vector();
      for (int i = 0; i < reader.getMethods().size(); i++)
      {
        Object[] method = (Object[]) reader.getMethods().elementAt(i);
        // Element 0 of each method entry holds its access flags.
        int mods = ((Integer) method[0]).intValue();
        if ((mods & ACC_SYNTHETIC) == 0)
          methods.addElement(new SMethod(mods, (String) method[1], (String) method[2], (String[]) method[3], srcJava));
      }
      SMethod[] sm = new SMethod[methods.size()];
      methods.copyInto(sm);
      // The key is className as given, not the name read from the class file.
      putClass(className, new SClass(this, reader.getClassName(), reader.getSuperclassName(),
                                     reader.getModifiers(), sm, reader.getInterfaces()));
    }
    catch (IOException | IllegalArgumentException e) // IllegalArgumentException: an unknown constant pool tag
    {
      // Goes straight to standard error rather than a messages sink, and registers nothing for the
      // class.
      System.err.println("ERROR: cannot read the class file of " + className + ": " + e.getMessage());
    }
    finally
    {
      // Ownership of the stream passes to this method, which always closes it.
      try { classBytes.close(); } catch (IOException e) {}
    }
  } // putClass (String, InputStream, File)
} // ClassFileResolver

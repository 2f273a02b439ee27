package oracle.j2ee.ws.db.genproxy;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.ClassFileConstants;

/**
 ****************************************************************************
 * Resolves client-side classes from their class files, read without loading
 * them. Parameter names come from the Java source, when one is given.
 ****************************************************************************/
public class ClassFileResolver extends Resolver implements ClassFileConstants
{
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
    DataInputStream in = new DataInputStream(classBytes);
    try
    {
      skip(in, 8); // magic, minor and major version
      int count = in.readUnsignedShort();
      String[] utf8 = new String[count];
      int[] classNames = new int[count];
      for (int i = 1; i < count; i++)
      {
        int tag = in.readUnsignedByte();
        switch (tag)
        {
          case CONSTANT_Utf8: utf8[i] = in.readUTF(); break;
          case CONSTANT_Class: classNames[i] = in.readUnsignedShort(); break;
          case CONSTANT_String: case CONSTANT_MethodType: case CONSTANT_Module:
          case CONSTANT_Package: skip(in, 2); break;
          case CONSTANT_MethodHandle: skip(in, 3); break;
          case CONSTANT_Long: case CONSTANT_Double: skip(in, 8); i++; break;
          case CONSTANT_Integer: case CONSTANT_Float: case CONSTANT_Fieldref:
          case CONSTANT_Methodref: case CONSTANT_InterfaceMethodref: case CONSTANT_NameAndType:
          case CONSTANT_Dynamic: case CONSTANT_InvokeDynamic: skip(in, 4); break;
          default: throw new IOException("constant pool tag " + tag);
        }
      }
      int modifiers = in.readUnsignedShort();
      String name = utf8[classNames[in.readUnsignedShort()]].replace('/', '.');
      int superIdx = in.readUnsignedShort();
      String superclass = superIdx == 0 ? null : utf8[classNames[superIdx]].replace('/', '.');
      String[] interfaces = new String[in.readUnsignedShort()];
      for (int i = 0; i < interfaces.length; i++)
        interfaces[i] = utf8[classNames[in.readUnsignedShort()]].replace('/', '.');
      count = in.readUnsignedShort();
      for (int i = 0; i < count; i++)
      {
        skip(in, 6);
        skipAttributes(in);
      }
      Vector methods = new Vector();
      count = in.readUnsignedShort();
      for (int i = 0; i < count; i++)
      {
        int mods = in.readUnsignedShort();
        String mName = utf8[in.readUnsignedShort()];
        String descriptor = utf8[in.readUnsignedShort()];
        Vector exceptions = new Vector();
        for (int attrs = in.readUnsignedShort(); attrs > 0; attrs--)
        {
          String attr = utf8[in.readUnsignedShort()];
          int length = in.readInt();
          if (attr.equals("Exceptions"))
            for (int n = in.readUnsignedShort(); n > 0; n--)
              exceptions.addElement(utf8[classNames[in.readUnsignedShort()]].replace('/', '.'));
          else
            skip(in, length);
        }
        if ((mods & ACC_SYNTHETIC) == 0)
          methods.addElement(new SMethod(mods, mName, descriptor,
                                         (String[]) exceptions.toArray(new String[0]), srcJava));
      }
      SMethod[] sm = new SMethod[methods.size()];
      methods.copyInto(sm);
      putClass(className, new SClass(this, name, superclass, modifiers, sm, interfaces));
    }
    catch (IOException e)
    {
      System.err.println("ERROR: cannot read the class file of " + className + ": " + e.getMessage());
    }
    finally
    {
      try { in.close(); } catch (IOException e) {}
    }
  } // putClass (String, InputStream, File)

  private static void skipAttributes(DataInputStream in) throws IOException
  {
    for (int attrs = in.readUnsignedShort(); attrs > 0; attrs--)
    {
      skip(in, 2);
      skip(in, in.readInt());
    }
  }

  // skipBytes may skip less on a compressed archive entry
  private static void skip(DataInputStream in, int n) throws IOException
  {
    in.readFully(new byte[n]);
  }
} // ClassFileResolver

/*
 * Numeric tags that open each constant pool entry of a class file, as the JVM class file format
 * defines them; the values run from 1 to 20, and 2, 13 and 14 have no name here.
 */
package oracle.j2ee.ws.db.javarefl;

/**
 * The tags of constant pool entries in a class file.
 */
public interface ClassFileConstants
{
  int CONSTANT_Utf8 = 1;
  int CONSTANT_Integer = 3;
  int CONSTANT_Float = 4;
  int CONSTANT_Long = 5;
  int CONSTANT_Double = 6;
  int CONSTANT_Class = 7;
  int CONSTANT_String = 8;
  int CONSTANT_Fieldref = 9;
  int CONSTANT_Methodref = 10;
  int CONSTANT_InterfaceMethodref = 11;
  int CONSTANT_NameAndType = 12;
  int CONSTANT_MethodHandle = 15;
  int CONSTANT_MethodType = 16;
  int CONSTANT_Dynamic = 17;
  int CONSTANT_InvokeDynamic = 18;
  int CONSTANT_Module = 19;
  int CONSTANT_Package = 20;
}

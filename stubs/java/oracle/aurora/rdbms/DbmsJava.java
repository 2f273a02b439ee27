/*
 * Stand-in for the database Java VM's oracle.aurora.rdbms.DbmsJava, which loads a class through a
 * schema's resolver. The stand-in's "classes in the database" are the classes on this JVM's class
 * path, the same for every schema.
 */
package oracle.aurora.rdbms;

public class DbmsJava {
  public static Class classForNameAndSchema(String name, String schema)
    throws ClassNotFoundException {
    return Class.forName(name);
  }
}

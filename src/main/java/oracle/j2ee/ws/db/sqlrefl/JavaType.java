package oracle.j2ee.ws.db.sqlrefl;

/**
 * A Java type the publisher writes or uses.
 */
public abstract class JavaType extends Type
{
  protected JavaType(String javaName)
  {
    // Every Java type has typecode 0, and its name is parsed as a Java class name.
    super(new JavaName(javaName), 0);
  }
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * Maps the types of one published type to the Java names the generated code uses.
 */
public abstract class Map
{
  /**
   * The Java name of t; "void" for null.
   */
  public abstract String writeTypeName(Type t);
}

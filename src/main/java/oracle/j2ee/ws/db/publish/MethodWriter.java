package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;

/**
 * Writes the Java methods of a published type: those of the generated class, and those of the
 * user subclass. signature[0] collects the methods' signatures.
 */
public interface MethodWriter
{
  /**
   * signature is an out parameter: element 0 receives the collected signatures, so callers must
   * pass an array with at least one element.
   */
  String methodDeclarations(Name name, Method[] methods, boolean instanceMethodsPossible,
                            Map map, String[] signature);

  String userMethodDeclarations(Name name, Method[] methods, boolean instanceMethodsPossible,
                                Map map, String[] signature);
}

package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.io.InputStream;

import oracle.j2ee.ws.db.Options;

/**
 * Resolves client-side classes from their class files.
 */
public class ClassFileResolver extends Resolver
{
  public ClassFileResolver(Options options)
  {
    super(options);
  }

  public void putClass(String className, InputStream classBytes, File srcJava)
  {
    throw new UnsupportedOperationException(
      "PL/SQL wrappers of client-side classes (-proxyclasses): not built yet");
  }
}

/*
 * Stand-in for Oracle's oracle.j2ee.ws.common.util.OracleOutputStreamWriter: a writer of
 * characters to a file in a named encoding.
 */
package oracle.j2ee.ws.common.util;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class OracleOutputStreamWriter extends OutputStreamWriter {
  public OracleOutputStreamWriter(FileOutputStream out, String encoding)
    throws UnsupportedEncodingException {
    super(out, encoding);
  }
}

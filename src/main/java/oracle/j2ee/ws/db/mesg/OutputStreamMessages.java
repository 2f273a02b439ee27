package oracle.j2ee.ws.db.mesg;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes messages, one a line, to a stream or to a log file.
 */
public class OutputStreamMessages extends AbstractMessages {
  private PrintStream m_out;

  public OutputStreamMessages(PrintStream out) {
    m_out = out;
  }

  /**
   * Appends to logFile; where it cannot be opened, messages go to standard error.
   */
  public OutputStreamMessages(String logFile) {
    try {
      // Opened for append; the second argument makes the stream flush on every println.
      m_out = new PrintStream(new FileOutputStream(logFile, true), true);
    }
    catch (FileNotFoundException e) {
      // The open error is printed to standard error, and later messages follow it there.
      m_out = System.err;
      m_out.println(e.getMessage());
    }
  }

  @Override
  public void printError(String err) {
    m_out.println(err);
    // Flushed here as well, since a stream passed to the other constructor may not flush by
    // itself.
    m_out.flush();
  }

  @Override
  public void handleException(Exception ex) {
    printError(ex.getMessage() == null ? ex.toString() : ex.getMessage());
  }
}

package oracle.j2ee.ws.db.publish;

import java.io.IOException;

/**
 * The characters a token manager reads: one at a time, with the start of the current token
 * marked so that its image can be taken, and backing up over characters read ahead.
 */
public interface CharStream
{
  char readChar() throws IOException;
  int getColumn();
  int getLine();
  int getEndColumn();
  int getEndLine();
  int getBeginColumn();
  int getBeginLine();
  /**
   * The characters backed over are read again, and the current token ends that much earlier.
   */
  void backup(int amount);

  /**
   * Marks the start of a token and reads its first character.
   */
  char BeginToken() throws IOException;
  /**
   * The text from the mark set by BeginToken to the last character read.
   */
  String GetImage();
  char[] GetSuffix(int len);
  void Done();
}

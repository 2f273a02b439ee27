package oracle.j2ee.ws.db.sql;

/**
 * A token of SQL text: its kind (SQLParserConstants), its text, and the offset in the text at
 * which it begins (kept in beginLine, as CharStream counts offsets as lines).
 */
public class Token
{
  public int kind;
  public String image;
  /**
   * Holds the offset of the token in the SQL text, not a line number.
   */
  public int beginLine;
}

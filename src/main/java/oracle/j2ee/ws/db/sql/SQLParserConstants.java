package oracle.j2ee.ws.db.sql;

/**
 * The kinds of the tokens of SQL text.
 */
public interface SQLParserConstants
{
  /**
   * Kinds are compared by number, so each must stay distinct; the gaps between them are unused.
   */
  int EOF = 0;
  int WHITESPACE = 1;
  int COMMENT = 2;
  /** a quoted string, such as 'KING' */
  int STRING_LITERAL = 5;
  int NUMBER_LITERAL = 6;
  /** a name or keyword */
  int IDENTIFIER = 19;
  /** a name in double quotes */
  int QUOTED_IDENTIFIER = 31;
  /** :name, or :{name TYPE} with the SQL type of the value */
  int HOSTVARIABLE = 36;
  /** an operator or punctuation */
  int OTHER = 40;
}

/*
 * Each getNextToken call starts a token at the stream's BeginToken and picks its kind from the
 * first character and the one after it. It then reads on through the CharStream until that kind
 * ends and takes the image and begin line from the stream. peek reads a character and backs up
 * over it, so looking ahead consumes nothing. END stands in for end of input. An IOException at
 * the start of a token gives an EOF token with an empty image.
 */
package oracle.j2ee.ws.db.sql;

import java.io.IOException;

/**
 * Splits SQL text into tokens: blanks, comments, quoted strings, numbers, names and quoted
 * names, host variables, and single characters of anything else.
 */
public class SQLParserTokenManager implements SQLParserConstants
{
  public SQLParserTokenManager(oracle.j2ee.ws.db.publish.CharStream stream)
  {
    m_input = stream;
  }

  public Token getNextToken()
  {
    Token t = new Token();
    char c;
    try {
      c = m_input.BeginToken();
    }
    catch (IOException e) {
      t.kind = EOF;
      t.image = "";
      t.beginLine = m_input.getEndLine();
      return t;
    }
    char next = peek();
    if (Character.isWhitespace(c)) {
      t.kind = WHITESPACE;
      while (Character.isWhitespace(peek()))
        read();
    }
    else if (c == '-' && next == '-') {
      t.kind = COMMENT;
      while (peek() != '\n' && peek() != END)
        read();
    }
    else if (c == '/' && next == '*') {
      t.kind = COMMENT;
      read();
      for (char p = ' '; !(p == '*' && peek() == '/') && peek() != END; )
        p = read();
      read();
    }
    else if (c == '\'' || c == '"') {
      t.kind = c == '\'' ? STRING_LITERAL : QUOTED_IDENTIFIER;
      // a doubled quote stands for the quote itself
      while (peek() != END && (read() != c || peek() == c))
        if (m_last == c)
          read();
    }
    else if (Character.isDigit(c) || c == '.' && Character.isDigit(next)) {
      t.kind = NUMBER_LITERAL;
      // Digits and dots are taken together, so "1.2.3" becomes one token and "1e5" becomes the
      // number "1" followed by the name "e5".
      while (Character.isDigit(peek()) || peek() == '.')
        read();
    }
    else if (isNamePart(c)) {
      t.kind = IDENTIFIER;
      while (isNamePart(peek()))
        read();
    }
    else if (c == ':' && next == '{') {
      t.kind = HOSTVARIABLE;
      // Reads up to and including the closing '}', or up to the end of the text.
      while (peek() != END && read() != '}')
        ;
    }
    else if (c == ':' && isNamePart(next)) {
      t.kind = HOSTVARIABLE;
      while (isNamePart(peek()))
        read();
    }
    else
      t.kind = OTHER;
    t.image = m_input.GetImage();
    t.beginLine = m_input.getBeginLine();
    return t;
  }

  private static boolean isNamePart(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  private char read()
  {
    try {
      m_last = m_input.readChar();
    }
    catch (IOException e) {
      m_last = END;
    }
    return m_last;
  }

  /**
   * The next character, not yet read; END at the end of the text.
   */
  private char peek()
  {
    char c = read();
    if (c != END)
      m_input.backup(1);
    return c;
  }

  private static final char END = '\uffff';
  private oracle.j2ee.ws.db.publish.CharStream m_input;
  /**
   * The character that read returned last; END after a failed read. The quote loop tests it to
   * spot a doubled quote.
   */
  private char m_last;
}

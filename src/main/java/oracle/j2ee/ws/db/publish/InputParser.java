package oracle.j2ee.ws.db.publish;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 Reads declarations, from the strings of Options.getTypes(), getSql() and getSqlStatements() or
 from the -input file, and hands them to a publisher.
 <pre>
 entry  ::= SQL sqlName clause* member*                   (any type or package)
          | TYPE sqlName clause* member*                  (object or collection type)
          | SQLSTATEMENTS_TYPE javaName clause*
          | SQLSTATEMENTS_METHOD "statement" AS methodName
 clause ::= GENERATE javaName | AS javaName | IMPLEMENTS javaName
 member ::= TRANSLATE sqlName AS javaName {, sqlName AS javaName} | VERSION version
 </pre>
 Keywords are case-insensitive; "--" starts a comment that runs to the end of the line. SQL
 names are handed on as written, double quotes included; "SCOTT.EMP_T" gives schema SCOTT.
 <p><strong>LIMITED TO INTERNAL USE.</strong></p>
 */
public class InputParser
{
  public InputParser(Publisher publisher, MethodFilter filter)
  {
    m_publisher = publisher;
    m_filter = filter;
  }

  // parse one of the option strings
  public void parse(String declarations)
  throws JPubException, SQLException
  {
    // A null option string means no declarations, not an error.
    if (declarations == null) return;
    // Without a file name, errors quote the declaration text instead of giving a line number.
    m_fileName = null;
    parseText(declarations);
  }

  // parse the -input file
  public void parseFile(String fileName)
  throws JPubException, SQLException, IOException
  {
    StringBuffer text = new StringBuffer();
    // Lines are joined again with '\n', so next() counts the file's lines whatever line ending the
    // file uses.
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    try
    {
      String line;
      while ((line = in.readLine()) != null)
        text.append(line).append('\n');
    }
    finally
    {
      in.close();
    }
    m_fileName = fileName;
    parseText(text.toString());
  }

  private void parseText(String text)
  throws JPubException, SQLException
  {
    m_text = text;
    // Lines count from 1 and advance only at the newlines that next() passes.
    m_pos = 0;
    m_line = 1;
    next();
    while (m_token != null)
    {
      if (isKeyword("SQL"))
        parseType(Publisher.IS_TYPE_OR_PACKAGE, false);
      else if (isKeyword("TYPE"))
        parseType(Publisher.IS_TYPE, false);
      else if (isKeyword("SQLSTATEMENTS_TYPE"))
        parseType(Publisher.IS_SQLSTATEMENTS, true);
      else if (isKeyword("SQLSTATEMENTS_METHOD"))
      {
        // The statement is a single token, so it must be double-quoted if it holds spaces or
        // commas; unquote strips only the outer quotes.
        String sql = unquote(nextName("SQLSTATEMENTS_METHOD"));
        next();
        if (!isKeyword("AS"))
          throw error("expected AS after the statement, found " + found());
        m_publisher.addSqlStatement(unquote(nextName("AS")), sql);
        next();
      }
      else
        throw error("unexpected token " + found());
    }
  }

  // one SQL, TYPE or SQLSTATEMENTS_TYPE entry; the current token is its keyword
  private void parseType(int whatIsIt, boolean isStatements)
  throws JPubException, SQLException
  {
    // The keyword is uppercased only for messages, as in "missing name after TYPE".
    String sqlName = nextName(m_token.toUpperCase());
    String schema = null;
    String name = sqlName;
    // A statements type is named by a Java class, whose dots are package separators, not a schema.
    // A dot at position 0 leaves no schema.
    int dot = isStatements ? -1 : schemaDot(sqlName);
    if (dot > 0)
    {
      schema = sqlName.substring(0, dot);
      name = sqlName.substring(dot + 1);
    }

    // The statements type is named by its Java class: "C AS D" declares C and uses D.
    String generate = isStatements ? unquote(sqlName) : null;
    String as = null;
    String declItf = null;
    String useItf = null;
    next();
    while (m_token != null)
    {
      // Clauses may come in any order and repeat; a later one overwrites an earlier one. For
      // example, "A AS B AS C" ends with generate B and as C.
      if (isKeyword("GENERATE"))
        generate = unquote(nextName("GENERATE"));
      else if (isKeyword("AS"))
      {
        // a second AS makes the first the generated class ("A AS B AS C")
        if (as != null)
          generate = as;
        as = unquote(nextName("AS"));
      }
      else if (isKeyword("IMPLEMENTS"))
      {
        // after "GENERATE a AS b" the interface is the user's, else the generated class's
        if (generate != null && as != null)
          useItf = unquote(nextName("IMPLEMENTS"));
        else
          declItf = unquote(nextName("IMPLEMENTS"));
      }
      else
        break;
      // A break leaves m_token on the first token that is not a clause, and the member loop below
      // starts from it.
      next();
    }
    // For a statements type, generate is already the class name, so AS is optional there.
    if (!isStatements && generate != null && as == null)
      throw error("missing AS <class> after GENERATE " + generate + ", found " + found());

    // A null type drops the clauses, but TRANSLATE and VERSION are still passed to the publisher.
    SqlType type = m_publisher.addTypeOrPackage(schema, name, whatIsIt, m_filter);
    if (type != null && (generate != null || as != null || declItf != null))
    {
      // With GENERATE, "GENERATE A AS B" gives setLangName("A", declItf, "B", useItf); with AS
      // alone, "AS B" gives setLangName("B", declItf, null, null).
      if (generate != null)
        type.setLangName(generate, declItf, as, useItf);
      else
        type.setLangName(as, declItf, null, null);
    }

    while (m_token != null)
    {
      if (isKeyword("TRANSLATE"))
      {
        String after = "TRANSLATE";
        // Each pair is "member AS name", and a comma repeats the pair, as in "TRANSLATE A AS a, B
        // AS b". The member name is passed on as written, quotes included.
        do
        {
          String member = nextName(after);
          next();
          if (!isKeyword("AS"))
            throw error("expected AS after TRANSLATE " + member + ", found " + found());
          m_publisher.addAttribute(member, unquote(nextName("AS")));
          // Error messages for the following name say it is missing after the comma.
          after = "\",\"";
          next();
        }
        while (",".equals(m_token));
      }
      else if (isKeyword("VERSION"))
      {
        // Keyed by the full name as written, schema and quotes included, not by the split name.
        m_publisher.setVersion(sqlName, unquote(nextName("VERSION")));
        next();
      }
      else
        break;
    }
  }

  // reads the name that must follow the keyword (or comma) "after"
  private String nextName(String after)
  throws JPubException
  {
    next();
    // A comma cannot be a name, so "TRANSLATE , x" fails here.
    if (m_token == null || m_token.equals(","))
      throw error("missing name after " + after + ", found " + found());
    return m_token;
  }

  // moves m_token to the next token: a comma, or a run of other non-blank characters in which
  // double-quoted parts may hold anything; null at the end
  private void next()
  throws JPubException
  {
    int len = m_text.length();
    // Skips whitespace and "--" comments. The comment loop stops on its '\n' without consuming it,
    // so that newline is counted on the next pass.
    while (m_pos < len)
    {
      char ch = m_text.charAt(m_pos);
      if (ch == '\n')
        m_line++;
      else if (ch == '-' && m_text.startsWith("--", m_pos))
      {
        while (m_pos < len && m_text.charAt(m_pos) != '\n')
          m_pos++;
        continue;
      }
      else if (!Character.isWhitespace(ch))
        break;
      m_pos++;
    }
    m_token = null;
    // Taken before the token is read, so a quoted token spanning lines reports the line it starts
    // on.
    m_tokenLine = m_line;
    if (m_pos >= len) return;

    int start = m_pos;
    // A comma is always a token of its own: "a,b" gives a, then the comma, then b.
    if (m_text.charAt(m_pos) == ',')
      m_pos++;
    else
    {
      while (m_pos < len && m_text.charAt(m_pos) != ','
             && !Character.isWhitespace(m_text.charAt(m_pos)))
      {
        // Inside double quotes, spaces and commas belong to the token. Quotes neither nest nor
        // escape; the next quote character closes one.
        if (m_text.charAt(m_pos++) == '"')
        {
          int close = m_text.indexOf('"', m_pos);
          if (close < 0)
          {
            // The error shows the token only up to the end of its first line.
            int eol = m_text.indexOf('\n', start);
            m_token = m_text.substring(start, (eol < 0) ? len : eol);
            throw error("unterminated quote: " + m_token);
          }
          // Newlines inside quotes are counted here, since the whitespace loop never sees them.
          for (; m_pos < close; m_pos++)
            if (m_text.charAt(m_pos) == '\n') m_line++;
          m_pos = close + 1;
        }
      }
    }
    m_token = m_text.substring(start, m_pos);
  }

  private boolean isKeyword(String keyword)
  {
    return m_token != null && m_token.equalsIgnoreCase(keyword);
  }

  private String found()
  {
    return (m_token == null) ? "end of input" : "\"" + m_token + "\"";
  }

  private JPubException error(String message)
  {
    // File errors give the token's line; option-string errors quote the whole declaration,
    // trimmed.
    if (m_fileName != null)
      return new JPubException(message + " at line " + m_tokenLine + " of " + m_fileName);
    return new JPubException(message + " in declaration: " + m_text.trim());
  }

  // position of the dot between schema and name, outside quotes; -1 if none
  private static int schemaDot(String name)
  {
    // Dots inside quotes belong to a quoted name: in "A.B".C the split is at index 5, giving
    // schema "A.B" with its quotes and name C. Only the first dot outside quotes splits, so A.B.C
    // gives schema A and name B.C.
    boolean quoting = false;
    for (int i = 0; i < name.length(); i++)
    {
      char ch = name.charAt(i);
      if (ch == '"')
        quoting = !quoting;
      else if (ch == '.' && !quoting)
        return i;
    }
    return -1;
  }

  // strips the double quotes around a whole token ("select ..." or a quoted Java name)
  private static String unquote(String s)
  {
    // Only a quote at both ends is stripped: "A".B keeps its quotes, and a lone quote character is
    // returned as it is.
    if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
      return s.substring(1, s.length() - 1);
    return s;
  }

  private Publisher m_publisher;
  private MethodFilter m_filter;

  private String m_fileName;    // the -input file, or null for an option string
  private String m_text;        // what is being parsed
  private int m_pos;            // position in m_text after the current token
  private int m_line;           // line at m_pos
  private String m_token;       // current token, null at the end
  private int m_tokenLine;      // line of the current token

} // (class InputParser)

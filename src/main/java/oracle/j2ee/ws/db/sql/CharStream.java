package oracle.j2ee.ws.db.sql;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a CharStream that reads from a string, or from the whole of a stream.
 */
public class CharStream implements oracle.j2ee.ws.db.publish.CharStream {
	/**
	 * Constructor. A null string is treated as an empty string.
	 */
	public CharStream(String s) {
		// A null argument becomes "", so later methods can index m_s with no null check.
		m_s = s;
		if (m_s == null) {
			m_s = "";
		}
		m_pos         = 0;
		m_begin_token = 0;
		m_length      = m_s.length();
	}

	/**
	 * Read a single character. 
	 * Throws an IOException when reading past the end of the string.
	 */
	public char readChar() throws IOException { 
		if (m_pos >= m_length) {
			throw new IOException("Reading past end of string");
		}
		return m_s.charAt(m_pos++);
	}

	/**
	 * Return the current column number, which is the value of getEndColumn().
	 */
	public int getColumn() {
		return getEndColumn();
	}

	/**
	 * Return the current line number, which is the value of getEndLine().
	 */
	public int getLine() {
		return getEndLine();
	}

	/**
	 * Columns are not tracked; always returns 0.
	 */
	public int getEndColumn() {
		return 0;
	}

	/**
	 * Return the current position in the string.
	 */
	public int getEndLine() {
		// Lines carry the character offset: after reading both characters of "ab" this returns 2.
		return m_pos;
	}

	/**
	 * Columns are not tracked; always returns 0.
	 */
	public int getBeginColumn() {
		return 0;
	}

	/** 
	 * Return the position in the string where the current token begins.
	 */
	public int getBeginLine() {
		return m_begin_token;
	}

	public void backup(int amount) {
		// Backing up past the start stops at offset 0.
		m_pos -= amount;
		if (m_pos < 0) {
			m_pos = 0;
		}
	}

	public char BeginToken() throws IOException {
		// The start is recorded before reading, so GetImage includes the first character:
		// BeginToken on "ab" followed by GetImage gives "a".
		m_begin_token = m_pos;
		return readChar();
	}

	public String GetImage() {
		return m_s.substring(m_begin_token, m_pos);
	}

	public char[] GetSuffix(int len) {
		// len must not exceed the current offset, or substring throws.
		return m_s.substring(m_pos - len, m_pos).toCharArray();
	}

	public void Done() {}

	private String m_s;
	private int m_length;
	private int m_pos;
	private int m_begin_token;

	public CharStream(String s, ErrorLog el) {
		this(s);
	}

	public CharStream(InputStream is, String encoding, ErrorLog el) throws IOException {
		this(new String(is.readAllBytes(), encoding));
	}
}

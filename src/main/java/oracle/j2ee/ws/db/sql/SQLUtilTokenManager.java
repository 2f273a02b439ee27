package oracle.j2ee.ws.db.sql;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A token manager that stops quietly on errors instead of propagating them.
 * It is used by SQLTokenizer.
 */
class SQLUtilTokenManager extends SQLParserTokenManager {
	/**
	 * A constructor that takes both a CharStream and an ErrorLog.
	 */
	public SQLUtilTokenManager(ErrorLog el, CharStream stream) {
		super(stream);
		m_el = el;
		m_errcount = 0;
		m_got_tokens = false;
	}

	/**
	 * A constructor that takes both a string and an ErrorLog.
	 */
	public SQLUtilTokenManager(ErrorLog el, String s) {
		this(el, new CharStream(s));
	}

	/**
	 * The way SQLUtilTokenManager is used involves calling getTokens() once, then
	 * calling nextElement() on the resulting object until hasMoreElements() returns false. 
	 * Trying to call getTokens() a second time will raise an exception.
	 */
	public Enumeration getTokens() {
		// Reading consumes the underlying stream, so only one enumeration per manager is allowed.
		if (m_got_tokens)
			throw new IllegalArgumentException("SQLUtilTokenManager: tried to call getTokens() more than once.");
		m_got_tokens = true;
		return new TokenEnum();
	}

	class TokenEnum implements Enumeration {
		TokenEnum() {
			// This first read is not guarded. An exception here escapes from getTokens, while a
			// failure on a later read just ends the enumeration.
			m_next_token = getNextToken();
			// skip whitespace tokens
			while (m_next_token != null && m_next_token.kind == WHITESPACE)
				m_next_token = getNextToken();
			m_seen_eof   = m_next_token == null || m_next_token.kind == EOF;
		}

		public boolean hasMoreElements() {
			// Once the end is seen, the enumeration stays finished and no further reads happen.
			if (m_seen_eof)
				return false;
			if (m_next_token != null)
				return true;
			// Any exception while reading is treated as the end of input, not rethrown.
			try {
				m_next_token = getNextToken();
				while (m_next_token != null && m_next_token.kind == WHITESPACE)
					m_next_token = getNextToken();
			} catch (Exception e) {
				m_next_token = null;
			}
			// No token or EOF: the enumeration is finished
			if (m_next_token == null || m_next_token.kind == EOF) {
				m_next_token = null;
				m_seen_eof   = true;
			}
			return !m_seen_eof;
		}

		public Object nextElement() {
			if (hasMoreElements()) {
				Token t = m_next_token;
				// Clearing the slot makes the next hasMoreElements call fetch a new token.
				m_next_token = null;
				return t;
			}
			throw new NoSuchElementException("SQLUtilTokenManager.getTokens().nextElement()");
		}

		private Token m_next_token;
		private boolean m_seen_eof;
	}

	/**
	 * Return the error count.
	 */
	public int getErrorCount() {
		return m_errcount;
	}

	private ErrorLog m_el;
	private int m_errcount;
	private boolean m_got_tokens;
}

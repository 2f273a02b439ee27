package oracle.j2ee.ws.db.sql;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to tokenize a SQL expression into a set of SQL tokens.
 * The interface is very similar to StringTokenizer:
 * <ol>
 *   <li>Constructor: takes the string as an argument, as well as an ErrorLog.
 *   <li>hasMoreElements(): tests if there are additional elements.
 *   <li>nextElement(): get the next element of the enumeration. Returns an SQLToken.
 * </ol>
 * This class implements an Enumeration that gives you the SQLToken object. SQLToken
 * objects can then be queried to give you the token's image, type & position. The position is
 * the offset in the string at which the token begins.
 */
public class SQLTokenizer implements Enumeration, SQLParserConstants {
	/**
	 * The constructor. The initial string should be passed here.
	 */
	public SQLTokenizer(ErrorLog el, String s) {
		this(el, s, false);
	}

	/**
	 * With cacheing, every token is wrapped as an SQLToken up front and kept in one static cache
	 * entry. Without it, each Token is wrapped when nextElement is called.
	 */
	public SQLTokenizer(ErrorLog el, String s, boolean cacheing) {
		m_cacheing = cacheing;
		if (m_cacheing) {
			// A cache hit compares references, so only the same String instance reuses its tokens.
			// An equal string built separately is tokenized again and replaces the entry.
			if ((m_cachedTokens = getTokenVector(s)) == null) {
				Enumeration e = new SQLUtilTokenManager(el, s).getTokens();
				m_cachedTokens = new Vector();
				while (e.hasMoreElements()) {
					m_cachedTokens.addElement(new SQLToken((Token)e.nextElement()));
				}
				setTokenVector(s, m_cachedTokens);
			}
			// Each tokenizer gets its own enumeration over the shared vector, so several
			// tokenizers can walk the same cached tokens.
			m_tokens = m_cachedTokens.elements();
		} else {
			m_tokens = new SQLUtilTokenManager(el, s).getTokens();
		}
	}

	/**
	 * Are there more tokens.
	 */
	public boolean hasMoreElements() {
		return m_tokens.hasMoreElements();
	}

	/**
	 * Return the next SQLToken.
	 */
	public Object nextElement() {
		// Cached elements are already SQLToken objects and must not be wrapped again.
		return m_cacheing ? m_tokens.nextElement() : new SQLToken((Token)m_tokens.nextElement());
	}

	public class SQLToken {
		SQLToken(Token token) {
			m_tt = token;
			// Any kind not listed here becomes "other".
			m_ttype = m_tt.kind == COMMENT ? "comment" :
						(m_tt.kind == HOSTVARIABLE ? "hostvariable" :
							(m_tt.kind == STRING_LITERAL ? "string" :
								((m_tt.kind == QUOTED_IDENTIFIER ||
									m_tt.kind == IDENTIFIER ||
									m_tt.kind == 20 ||
									m_tt.kind == 21 ||
									m_tt.kind == 22 ||
									m_tt.kind == 23 ||
									m_tt.kind == 24 ||
									m_tt.kind == 25 ||
									m_tt.kind == 26 ||
									m_tt.kind == 27 ||
									m_tt.kind == 28 ||
									m_tt.kind == 29 ||
									m_tt.kind == 30) ?
										"identifier" : "other")));
		}

		/** 
		 * Return the token's textual image.
		 */
		public String tokenText() {
			return m_tt.image;
		}

		/**
		 * Return the offset in the string at which the token begins.
		 */
		public int tokenPosition() {
			return m_tt.beginLine;
		}

		/**
		 * Return the token type, which is one of:
		 * <ol>
		 *  <li>comment
		 *  <li>hostvariable
		 *  <li>string: a quoted string
		 *  <li>identifier: a SQL identifier
		 *  <li>other: anything not recognized above 
		 * </ol>
		 */
		public String tokenType() {
			return m_ttype;
		}

		private Token m_tt;
		private String m_ttype;
	}

	private Enumeration m_tokens;
	private Vector m_cachedTokens;
	private boolean m_cacheing;
	private static synchronized Vector getTokenVector(String s) {
		return (s == lastSQL) ? lastTokens : null;
	}
	private static synchronized void setTokenVector(String s, Vector v) {
		lastSQL    = s;
		lastTokens = v;
	}
	/**
	 * Releases the static references to the last string and its tokens. The next cacheing
	 * tokenizer builds them again.
	 */
	public static synchronized void free() {
		lastSQL    = null;
		lastTokens = null;
	}

	private static String lastSQL = null;
	private static Vector lastTokens = null;
}

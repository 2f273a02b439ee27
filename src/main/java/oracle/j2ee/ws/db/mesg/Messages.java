package oracle.j2ee.ws.db.mesg;

/**
 * Base of the message sources. getMessages answers the first one constructed, or the one the
 * program's start names with setMessages.
 */
public abstract class Messages extends AbstractMessages {
  /**
   * Static, so each constructor overwrites it and every instance uses the prefix of the last one
   * constructed.
   */
  protected static String m_errorPrefix;
  private static Messages m_messages = null;

  protected Messages(String errorPrefix) {
    m_errorPrefix = errorPrefix;
    // Only the first instance registers itself; later ones are reached only through setMessages.
    if (m_messages == null)
      m_messages = this;
  }

  public static Messages getMessages() {
    return m_messages;
  }

  /**
   * Makes msgs the source that getMessages answers.
   */
  public static void setMessages(Messages msgs) {
    // After setMessages(null), the next instance constructed registers itself again.
    m_messages = msgs;
  }

  public abstract String regErr(String mess, String driver);

  public abstract String cannotReg(String driver);

  public String badOption(String option) {
    return m_errorPrefix + "bad option: " + option;
  }

  public String cantGetSchemaName() {
    return m_errorPrefix + "cannot determine the schema name of the connected user";
  }

  public String memberWOType(String member) {
    return m_errorPrefix + "member " + member + " is given without a type to belong to";
  }

  public String cantOpenForOutput(String file) {
    return m_errorPrefix + "cannot open file " + file + " for output";
  }
}

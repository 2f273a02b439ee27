/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsAgent: a recipient of a message, by its name.
 */
package oracle.jms;

public class AQjmsAgent {
  private final String m_name;

  /** The address (of a remote queue) is not used: all recipients are local. */
  public AQjmsAgent(String name, String address) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }
}

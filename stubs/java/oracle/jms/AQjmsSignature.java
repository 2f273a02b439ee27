/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsSignature, the signature a topic receiver checks on
 * the messages it receives. The generated wrappers pass none (null), so it has no members.
 */
package oracle.jms;

public class AQjmsSignature {
}

/*
 * Stand-in for Oracle's logging severity (oracle.annotation.logging): the levels the project's
 * messages name.
 */
package oracle.annotation.logging;

public enum Severity {
  SEVERE
}

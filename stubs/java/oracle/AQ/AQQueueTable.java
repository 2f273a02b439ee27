/*
 * Stand-in for Oracle AQ's oracle.AQ.AQQueueTable: a queue table of the database, as the
 * oracle.jms stand-in opens it.
 */
package oracle.AQ;

public interface AQQueueTable {
  String getOwner();

  String getName();
}

/*
 * Stand-in for Oracle AQ's oracle.jms.AQjmsDestinationProperty, the properties of a queue or
 * topic being created. The generated wrappers take the defaults, so it has no members.
 */
package oracle.jms;

public class AQjmsDestinationProperty {
}

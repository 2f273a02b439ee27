/*
 * Stand-in for Oracle JDBC's oracle.sql.CustomDatum: the older form of ORAData. Its classes
 * declare toDatum(oracle.jdbc.driver.OracleConnection), a class this stand-in does not have, so
 * the interface names no method.
 */
package oracle.sql;

public interface CustomDatum {
}

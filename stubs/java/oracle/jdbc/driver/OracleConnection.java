/*
 * Stand-in for Oracle JDBC's oracle.jdbc.driver.OracleConnection: the driver's connection class,
 * which the toDatum of -compatible=CustomDatum classes takes. Here an interface over
 * oracle.jdbc.OracleConnection that the stand-in driver's connections implement.
 */
package oracle.jdbc.driver;

public interface OracleConnection extends oracle.jdbc.OracleConnection {
}

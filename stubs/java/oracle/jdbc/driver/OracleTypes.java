/*
 * Stand-in for Oracle JDBC's oracle.jdbc.driver.OracleTypes: the older name of
 * oracle.jdbc.OracleTypes, imported by -compatible=CustomDatum classes.
 */
package oracle.jdbc.driver;

public class OracleTypes extends oracle.jdbc.OracleTypes {
}

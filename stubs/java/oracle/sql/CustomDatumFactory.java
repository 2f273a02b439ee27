/*
 * Stand-in for Oracle JDBC's oracle.sql.CustomDatumFactory: the older form of ORADataFactory,
 * creating a Java object from a SQL value.
 */
package oracle.sql;

import java.sql.SQLException;

public interface CustomDatumFactory {
  CustomDatum create(Datum d, int sqlType) throws SQLException;
}

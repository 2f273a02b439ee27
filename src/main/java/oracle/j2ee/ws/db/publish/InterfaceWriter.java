package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * Writes what the interface a generated class implements needs: ORAData or CustomDatum
 * (CustomInterfaceWriter), or SQLData under -usertypes=jdbc (SqlDataInterfaceWriter).
 */
public abstract class InterfaceWriter
{
  static InterfaceWriter createInterfaceWriter(int mappingUserTypes, String oracleInterface)
  {
    // Only -usertypes=jdbc selects SQLData; every other mapping gets CustomInterfaceWriter, which
    // is given the oracleInterface name.
    if (mappingUserTypes == Publisher.JDBC_USERTYPES)
      return new SqlDataInterfaceWriter();
    return new CustomInterfaceWriter(oracleInterface);
  }

  /**
   * Publisher.IMPLEMENTS_CUSTOMDATUM or IMPLEMENTS_SQLDATA.
   */
  abstract int getImplements();

  abstract String getImportsForInterface();

  /**
   * The implements clause of the class header, with the user's interface when not empty.
   */
  abstract String getImplementsExtends(String userDeclItf);

  abstract String getMembersForInterface(SqlTypeWriter typeWriter)
    throws SQLException, JPubException;

  abstract String getConstructorsForInterface(SqlTypeWriter typeWriter)
    throws SQLException, JPubException;

  abstract String getUserConstructorsForInterface(SqlTypeWriter typeWriter)
    throws SQLException, JPubException;
}

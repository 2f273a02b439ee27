/*
 * Supplies the interface-specific parts of a generated class to InterfaceWriter: import lines, the
 * implements clause, and member and constructor text taken from SqlTypeWriter. The constructor
 * chooses the JDBC package and connection class from the interface name, and the other methods
 * branch on that same string.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * Customized interface writer for soap service
 */
public class CustomInterfaceWriter extends InterfaceWriter {

    private String m_oracleInterface;
    private String m_jdbcPackage;
    private String m_jdbcConnection;

    /**
     * "ORAData" and "both" select java.sql.Connection with oracle.jdbc; any other value, including
     * "both8i", selects the oracle.jdbc.driver classes.
     */
    CustomInterfaceWriter (String oracleInterface)
    {
        m_oracleInterface = oracleInterface;

        if (oracleInterface.equals("ORAData") ||
                oracleInterface.equals("both"))
        {
            m_jdbcConnection = "java.sql.Connection";
            m_jdbcPackage = "oracle.jdbc";
        }
        else {
            m_jdbcConnection = "oracle.jdbc.driver.OracleConnection";
            m_jdbcPackage = "oracle.jdbc.driver";
        }
    }


    /*------------------------------------------------------\
   | Abstract methods from InterfaceWriter
   \------------------------------------------------------*/

    int getImplements() { return Publisher.IMPLEMENTS_CUSTOMDATUM; }

    String getImportsForInterface()
    {
        String oraConn = "";
        // Only the driver connection class gets an explicit import line.
        if (m_jdbcConnection.equals("oracle.jdbc.driver.OracleConnection"))
            oraConn = "import " + m_jdbcConnection +";\n";

        // "both" and "both8i" import both interface families. Any other name imports that
        // interface and its Factory, so "ORAData" gives oracle.sql.ORAData and
        // oracle.sql.ORADataFactory.
        if (m_oracleInterface.equals("both") || m_oracleInterface.equals("both8i")) {
            return
                    oraConn
                    + "import " + m_jdbcPackage +".OracleTypes;\n"
                    + "import oracle.sql.CustomDatum;\n"
                    + "import oracle.sql.CustomDatumFactory;\n"
                    + "import oracle.sql.ORAData;\n"
                    + "import oracle.sql.ORADataFactory;\n"
                    + "import oracle.sql.Datum;\n";
        }
        else
        {
            return
                    oraConn
                    + "import " + m_jdbcPackage +".OracleTypes;\n"
                    + "import oracle.sql." + m_oracleInterface + ";\n"
                    + "import oracle.sql." + m_oracleInterface + "Factory;\n"
                    + "import oracle.sql.Datum;\n";
        }

    }

    String getImplementsExtends(String userDeclItf)
    {
        String publishableImpl =
                (JavaPublisher.isSerializable() ?
                        ", java.io.Serializable" : "");
        // java.io.Serializable is added when JavaPublisher.isSerializable() is true. userDeclItf
        // is appended only in the final branch, so "both" and "both8i" ignore it.
        if (m_oracleInterface.equals("both"))
            return " implements ORAData, ORADataFactory, CustomDatum"
                    + publishableImpl
                    + "\n";
        if (m_oracleInterface.equals("both8i"))
            return " implements ORAData, CustomDatum, CustomDatumFactory"
                    + publishableImpl
                    +"\n";
        else
            return " implements " + m_oracleInterface
                    + ", " + m_oracleInterface + "Factory"
                    + publishableImpl
                    + (userDeclItf != null && userDeclItf.length() != 0 ? ", " + userDeclItf :"")
                    + "\n";

    }

    /**
     * Member and constructor text comes from SqlTypeWriter's CustomDatum methods whichever
     * interface was chosen.
     */
    String getMembersForInterface (SqlTypeWriter typeWriter)
            throws SQLException, JPubException
    { return typeWriter.getCustomDatumMembers(); }


    String getConstructorsForInterface (SqlTypeWriter typeWriter)
            throws SQLException, JPubException
    { return typeWriter.getCustomDatumConstructors(); }

    String getUserConstructorsForInterface (SqlTypeWriter typeWriter)
            throws SQLException, JPubException
    { return typeWriter.getCustomDatumUserConstructors(); }


} // CustomInterfaceWriter class

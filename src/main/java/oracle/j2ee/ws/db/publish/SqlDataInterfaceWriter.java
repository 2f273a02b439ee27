/*
 * Supplies the SQLData-specific pieces of a generated class: the code that marks the form, its
 * imports and its implements clause. Members and constructors are delegated back to the type
 * writer's SQLData methods.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * The java.sql.SQLData form of the generated classes, for -usertypes=jdbc.
 */
public class SqlDataInterfaceWriter extends InterfaceWriter
{
  /**
   * SqlObjectWriter compares this code to choose plain fields with readSQL and writeSQL instead of
   * a MutableStruct.
   */
  int getImplements() { return Publisher.IMPLEMENTS_SQLDATA; }

  String getImportsForInterface()
  {
    return
      "import java.sql.SQLData;\n" +
      "import java.sql.SQLInput;\n" +
      "import java.sql.SQLOutput;\n" +
      "import oracle.jdbc.OracleTypes;\n";
  }

  String getImplementsExtends(String userDeclItf)
  {
    // The clause is " implements SQLData", then java.io.Serializable when
    // JavaPublisher.isSerializable(), then the user interface if non-null and non-empty. For
    // example, with both it gives " implements SQLData, java.io.Serializable, MyItf" and a
    // newline.
    return " implements SQLData" +
      (JavaPublisher.isSerializable() ? ", java.io.Serializable" : "") +
      (userDeclItf != null && userDeclItf.length() != 0 ? ", " + userDeclItf : "") + "\n";
  }

  String getMembersForInterface(SqlTypeWriter typeWriter)
  {
    return typeWriter.getSqlDataMembers();
  }

  String getConstructorsForInterface(SqlTypeWriter typeWriter)
  {
    return typeWriter.getSqlDataConstructors();
  }

  String getUserConstructorsForInterface(SqlTypeWriter typeWriter)
  {
    return typeWriter.getSqlDataUserConstructors();
  }
}

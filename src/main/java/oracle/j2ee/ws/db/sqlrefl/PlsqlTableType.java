package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

/**
 * A PL/SQL index-by table type of a package. It is published as the class of the SQL nested
 * table type that stands for it in the calls of the PL/SQL wrapper package.
 */
public class PlsqlTableType extends SqlCollectionType
{
  public PlsqlTableType(SqlName name, Field element, SqlReflector reflector) throws SQLException
  {
    // The nested table's element type is the SQL form of the index-by element type.
    super(name, SqlReflector.sqlMemberType(element.getType()), reflector);
    m_element = element;
  }

  @Override
  public boolean isPlsqlTable() { return true; }

  @Override
  public String getSqlTypeDecl() { return sqlTypeDecl("TABLE OF " + memberSqlType(m_element)); }

  @Override
  public String getSqlTypeDrop() { return sqlTypeDrop(); }

  @Override
  public String getConversionFunDecl() { return conversionFunDecl(); }

  /**
   * The index-by table may be sparse: its elements go to the nested table in index order.
   */
  @Override
  public String getConversionFunBody()
  {
    Type t = m_element.getType();
    // Walking FIRST and NEXT copies only the set entries, so indexes 2, 5 and 9 become 1, 2 and 3.
    // The way back fills indexes from 1, not the old ones.
    return conversionFunBody(
      "   I PLS_INTEGER;\n   BEGIN\n      aSqlItem := " + getSqlName().getTargetTypeName() + "();\n" +
      "      I := aPlsqlItem.FIRST;\n      WHILE I IS NOT NULL LOOP\n" +
      "         aSqlItem.EXTEND;\n         aSqlItem(aSqlItem.COUNT) := " +
      convert(t, "aPlsqlItem(I)", false) + ";\n         I := aPlsqlItem.NEXT(I);\n" +
      "      END LOOP;\n",
      "         FOR I IN 1..aSqlItem.COUNT LOOP\n            aPlsqlItem(I) := " +
      convert(t, "aSqlItem(I)", true) + ";\n         END LOOP;\n");
  }

  private Field m_element;
}

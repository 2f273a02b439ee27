package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

/**
 * A PL/SQL record type of a package. It is published as the class of the SQL object type that
 * stands for it in the calls of the PL/SQL wrapper package, whose attributes have the SQL types of
 * the fields.
 */
public class PlsqlRecordType extends SqlObjectType
{
  public PlsqlRecordType(SqlName name, Field[] fields, SqlReflector reflector) throws SQLException
  {
    // The fields are set after the super constructor, because they are built from sqlMemberType of
    // each record field.
    super(name, null, reflector);
    m_fields = fields;
    Field[] sqlFields = new Field[fields.length];
    // Each attribute keeps the record field's name, length, precision and scale; only its type is
    // mapped to a SQL type.
    for (int i = 0; i < fields.length; i++)
      sqlFields[i] = new Field(fields[i].getName(), SqlReflector.sqlMemberType(fields[i].getType()),
                               fields[i].getLength(), fields[i].getPrecision(),
                               fields[i].getScale(), null, reflector);
    setFields(sqlFields);
    m_methods = new Method[0];
  }

  @Override
  public boolean isPlsqlRecord() { return true; }

  @Override
  public String getSqlTypeDecl()
  {
    String attrs = "";
    // Uses the record's own fields. Two fields A and B give "OBJECT (\n  A ...,\n  B ...\n)".
    for (int i = 0; i < m_fields.length; i++)
      attrs += (i > 0 ? ",\n" : "\n") + "  " + m_fields[i].getName() + " " + memberSqlType(m_fields[i]);
    return sqlTypeDecl("OBJECT (" + attrs + "\n)");
  }

  @Override
  public String getSqlTypeDrop() { return sqlTypeDrop(); }

  @Override
  public String getConversionFunDecl() { return conversionFunDecl(); }

  @Override
  public String getConversionFunBody()
  {
    // the object type's constructor takes a value for each attribute
    String nulls = "";
    String plToSql = "", sqlToPl = "";
    for (int i = 0; i < m_fields.length; i++) {
      String f = m_fields[i].getName();
      Type t = m_fields[i].getType();
      // One NULL per attribute: three fields give T(NULL, NULL, NULL). The object must exist
      // before its attributes are assigned.
      nulls += (i > 0 ? ", " : "") + "NULL";
      plToSql += "      aSqlItem." + f + " := " + convert(t, "aPlsqlItem." + f, false) + ";\n";
      sqlToPl += "         aPlsqlItem." + f + " := " + convert(t, "aSqlItem." + f, true) + ";\n";
    }
    // Only the PL/SQL-to-SQL direction builds the object; the other direction gets just the field
    // assignments.
    return conversionFunBody("   BEGIN\n      aSqlItem := " + getSqlName().getTargetTypeName() +
                             "(" + nulls + ");\n" + plToSql, sqlToPl);
  }

  private Field[] m_fields;
}

/*
 * Models a struct-like Java class as an SQL object type and writes its DDL into a shared
 * JSPWriterContext. The constructor derives the SQL name from OBJ_ plus the class name and turns
 * attribute names into PL/SQL identifiers. When attribute names are known, it also builds a
 * SqlObjectType from sorted fields. generate first emits incomplete forward type declarations for
 * attribute types not yet declared, then the object type itself. In it, each still undeclared
 * attribute type becomes a REF attribute recorded in m_isRefAttr, and a DROP goes into the drop
 * script. Subclasses supply the per-attribute code fragments through setter, constructor and
 * getter.
 */
package oracle.j2ee.ws.db.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlObjectType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Orderable;
import oracle.j2ee.ws.db.util.Util;

public abstract class JSPStruct
  extends JSPClass
{
    public static final String OBJ_PREFIX = "OBJ_";

    /**
     * Parallel arrays indexed by attribute position: m_attrTypes[i] is the type of m_attrNames[i],
     * and m_plsqlAttrNames[i] is its PL/SQL column name.
     */
    protected JSPClass[] m_attrTypes;
    protected String[] m_attrNames;
    protected String[] m_plsqlAttrNames;
    protected JSPWriterContext m_context;
    protected SqlReflector m_reflector;

    //--------------------------------
    // JSPStruct
    //--------------------------------
    JSPStruct(String javaName, JSPWriterContext context, 
      String[] attrNames, JSPClass[] attrTypes)
        throws SQLException
    {
        super(javaName, null);
        m_context = context;
        // The context and reflector must be set before setAttrNames and makeFields run, since both
        // call into them.
        m_reflector = m_context.getReflector();
        setAttrNames(attrNames);
        setAttrTypes(attrTypes);
        String pakkage = null;
        // Derive the SQL type name from the prefixed Java class name.
        String sqlNameString = 
          m_reflector.determineSqlName(pakkage,
            new String[] {OBJ_PREFIX + Util.getClassName(m_javaName)},
            null, new boolean[] {false},
            null, null, null, 0, 0, 0);

        // We want to proceed only if there are statically known attributes.
        if (m_attrNames != null) 
        {
            Field[] fields = makeFields(m_attrNames, m_attrTypes);
            SqlName sqlName = new SqlName(null, sqlNameString, false, m_reflector);
            // Strip the package, so a.b.Point becomes Point for the SQL name's language name.
            String javaNameNoPkg = m_javaName; 
            if (javaNameNoPkg.indexOf(".") > -1)
              javaNameNoPkg = javaNameNoPkg.substring(javaNameNoPkg.lastIndexOf(".")+1);
            sqlName.setLangName(null, null, null, javaNameNoPkg, 
                                null, null, null, null, false);
            // Only built when attribute names are known; setFields casts m_sqlType to
            // SqlObjectType and so needs it.
            m_sqlType = new SqlObjectType(sqlName, fields, m_reflector);
        }
    } // JSPStruct


    void setAttrNames(String[] attrNames)
    {
        m_attrNames = attrNames;
        // Change attrNames to their Plsql verions.
        if (m_attrNames != null)
        {
            m_plsqlAttrNames = new String[m_attrNames.length];
            // Each name gets a trailing underscore before shortening, e.g. x becomes x_; names
            // still over 30 characters are truncated and numbered by the context.
            for (int i=0; i<m_attrNames.length; i++)
                m_plsqlAttrNames[i] = m_context.getPlsqlIdentifier(m_attrNames[i]+"_");
        }
    } // setAttrNames()

    void setAttrTypes(JSPClass[] attrTypes)
    {
        m_attrTypes = attrTypes;
    } // setAttrTypes()

    String[] getAttrNames()
    {
        return m_attrNames;
    } // getAttrNames()

    JSPClass[] getAttrTypes()
    {
        return m_attrTypes;
    } // getAttrTypes()

    private Field[] makeFields(String[] attrNames, JSPClass[] attrTypes)
    {
        // Re-running setAttrNames recomputes the PL/SQL names, and each truncated name draws a
        // fresh counter value from the context every time.
        setAttrNames(attrNames);
        m_attrTypes = attrTypes;
        // attrTypes must have at least as many entries as attrNames.
        Field[] fields = new Field[attrNames.length];
        for (int i=0; i<fields.length; i++)
        {
            fields[i] = new Field(
                attrNames[i], attrTypes[i].getSqlType(),
                0, 0, 0, null, m_reflector);
        }
        // After sorting, field order in the SqlObjectType can differ from the order of
        // m_attrNames, which generate still walks.
        return (Field[])Util.sort(fields);
    } // makeFields()

    /**
     * Replaces the fields of the SqlObjectType built in the constructor and also resets the
     * attribute names and types.
     */
    void setFields(String[] attrNames, JSPClass[] attrTypes)
    {
        ((SqlObjectType)m_sqlType).setFields(makeFields(attrNames, attrTypes));
    } // setFields()

    void generate(JSPWriterContext context) 
      throws SQLException
    {
        super.generate(context);

        // Create dependent structs to which we have incomplete references
        // in the plsql, so our spec can be complete.
        for (int i=0; m_attrTypes != null && i<m_attrTypes.length; i++)
        {
            // Each attribute type that is neither declared nor already forward-declared gets a
            // bare CREATE TYPE and is then marked incomplete, so later structs do not repeat it.
            if (!context.isDeclared(m_attrTypes[i]) && 
                !context.isDeclaredIncomplete(m_attrTypes[i]))
            {
                context.appendSqlDecl("-- Create incomplete SQL type for " + 
                    m_attrTypes[i].getJavaName() + "\n");
                context.appendSqlDecl("CREATE OR REPLACE TYPE " + 
                    m_attrTypes[i].getSqlTypeName() + ";\n");
                context.appendSqlDecl("/\n");
                context.appendSqlDecl("show errors\n");
                context.setDeclaredIncomplete(m_attrTypes[i]);
            }
        } 
 
        context.appendSqlDecl("-- Create SQL type for " + m_javaName + "\n");
        context.appendSqlDecl("CREATE OR REPLACE TYPE " + 
            getSqlTypeName() + " AS OBJECT (");
        for (int i=0; m_attrTypes != null && i<m_attrTypes.length; i++)
        {
            if (i > 0)
                context.appendSqlDecl(", ");
            // Types that are only forward-declared still count as undeclared, so the attribute is
            // written as a REF and its index is recorded for isRefAttr.
            if (!context.isDeclared(m_attrTypes[i]))
            {
                context.appendSqlDecl("\n" + m_plsqlAttrNames[i] + " REF " + 
                  context.getOptions().printTypeWithLength(
                    m_attrTypes[i].getSqlTypeName()));
                setRefAttr(i);
            }
            else
                context.appendSqlDecl("\n" + m_plsqlAttrNames[i] + " " + 
                  context.getOptions().printTypeWithLength(
                    m_attrTypes[i].getSqlTypeName()));
        }
        context.appendSqlDecl("); \n");
        context.appendSqlDecl("/\n");
        context.appendSqlDecl("show errors\n");        
        // FORCE lets the type drop even while other types still reference it.
        context.appendSqlDrop("DROP TYPE " + getSqlTypeName() + " FORCE;\n");
    } // generate()

    boolean isBuiltin()
    {
        return false;
    } // isBuiltin() 

    public boolean dependsOn(Orderable other, Hashtable checked)
    {
        boolean dep = false;
        JSPClass cls = (JSPClass)other;
        // A null other is never a dependency, while the struct itself always is.
        if (cls == null)
            dep = false;
        else if (this.equals(cls))
            dep = true;
        else
        {
            // checked is shared across the whole recursion, so each attribute type is visited once
            // and cyclic references terminate; a type already in checked is skipped rather than
            // re-examined.
            for (int i=0; i<m_attrTypes.length; i++)
            {
                if (checked.get(m_attrTypes[i]) == null)
                {
                    checked.put(m_attrTypes[i], Boolean.TRUE);
                    if (m_attrTypes[i].dependsOn(cls, checked))
                        dep = true;
                }
            }
        }
        return dep;
    } // dependsOn()

    abstract String setter(String callerType, String caller, int i, String value); 

    abstract String constructor(String callerType); 

    abstract String getter(String caller, int i); 

    // Distinguish REF attributes.
    boolean isRefAttr(int i)
    {
        boolean is = false;
        // Indexes never passed to setRefAttr are absent from the table and read as false.
        if (m_isRefAttr.get(new Integer(i)) != null)
            is = ((Boolean)m_isRefAttr.get(new Integer(i))).booleanValue();
        return is;
    }
    void setRefAttr(int i)
    {
        m_isRefAttr.put(new Integer(i), Boolean.TRUE);
    }

    String getOSType() 
    {
        return "oracle.sql.STRUCT";
    }
    /**
     * Maps attribute indexes to Boolean.TRUE for REF attributes; it is filled by generate.
     */
    protected Hashtable m_isRefAttr = new Hashtable();
} // JSPStruct

/*
 * Builds the Java source of a published type by joining strings in a fixed order; each part comes
 * from a hook that returns an empty string here and that subclasses override. The constructor
 * takes the type, its name object, the connection writer and the options. Subclasses set
 * m_generateType, add accessors to m_accs, and may call setMethodDeclarations, all before any
 * write method runs; a method string left null is written as nothing. writeDeclaration and
 * writeUserDeclaration write full classes, while writeItfDeclaration and writeUserItfDeclaration
 * write only signatures. The user class and its interface also take the subclass style map's
 * import text, static text and extra interface.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Writes the Java source of one published type: the generated class, the user's subclass, and
 * their interfaces. Subclasses supply the parts; the order of the parts is fixed here.
 */
public abstract class Writer
{
  protected Writer(Type t, ConnectionWriter connectionWriter, Options options)
    throws SQLException, JPubException
  {
    m_type = t;
    // The name object supplies the package, class and interface names that every write method
    // uses.
    m_name = t.getNameObject();
    m_connectionWriter = connectionWriter;
    m_options = options;
  }

  public String getGenerateName() { return m_generateType; }

  protected String getImports()
  {
    return
      "import java.sql.SQLException;\n" +
      "import java.sql.Connection;\n" +
      (m_interfaceWriter == null ? "" : m_interfaceWriter.getImportsForInterface());
  }

  String getPublicClass() throws SQLException, JPubException
  {
    // the interface of the generated class is written only when the user class has none
    String itf = m_name.hasUseItf() ? null : m_name.getDeclItf();
    // With an interface writer, that writer builds the implements or extends clause. Otherwise
    // implementsItf builds it, so the generated class gets "implements" only when the user class
    // has no interface of its own.
    return "\n" +
      "public class " + getGenerateName() + getSupertypeDeclaration() +
      (m_interfaceWriter == null ? implementsItf(itf) : m_interfaceWriter.getImplementsExtends(itf)) +
      "{\n";
  }

  private static String implementsItf(String itf)
  {
    // The newline is always added, so the opening brace starts its own line even when there is no
    // clause: a null itf gives "\n", and "EmpItf" gives " implements EmpItf\n".
    return (itf == null ? "" : " implements " + itf) + "\n";
  }

  /**
   * The extends clause of the generated class; none unless the type has a supertype.
   */
  String getSupertypeDeclaration() throws SQLException, JPubException { return ""; }

  /**
   * The attributes, the inherited ones too when withInherited.
   */
  Field[] getFields(boolean withInherited) throws SQLException, JPubException
  {
    // The flag passed is the negation of withInherited, so asking for inherited attributes passes
    // false.
    return m_type.getDeclaredFields(!withInherited);
  }

  protected String getProlog() throws SQLException, JPubException { return ""; }

  protected String getUserConstructors() throws SQLException, JPubException { return ""; }

  public String getAttributeDeclarations(boolean printSignaturesOnly)
  {
    String res = "";
    for (int i = 0; i < m_accs.size(); i++)
      res += ((Accessor) m_accs.elementAt(i)).getDeclaration(printSignaturesOnly);
    // The section header is added only to full declarations that have at least one accessor;
    // interface signatures never get it.
    return res.equals("") || printSignaturesOnly ? res : "\n /* accessor methods */\n" + res;
  }

  public String getAttributeSerialization() throws SQLException, JPubException { return ""; }

  public String getAttributeToString() throws SQLException, JPubException { return ""; }

  /**
   * The accessor overrides of the user's subclass.
   */
  String getUserAttributeDeclarations(boolean printSignaturesOnly)
  {
    String res = "";
    for (int i = 0; i < m_accs.size(); i++)
      res += ((Accessor) m_accs.elementAt(i)).getSubclassDeclaration(printSignaturesOnly);
    return res;
  }

  public String writeDeclaration() throws SQLException, JPubException
  {
    // Parts are joined in this order: imports, class header, prolog, accessors, methods,
    // serialization, toString, then the closing brace.
    return getImports() + getPublicClass() + getProlog() +
      getAttributeDeclarations(false) +
      (m_methodDeclarations == null ? "" : m_methodDeclarations) +
      getAttributeSerialization() + getAttributeToString() +
      "}\n";
  }

  public String writeUserDeclaration() throws SQLException, JPubException
  {
    String declPackage = m_name.getDeclPackage();
    // The superclass is qualified only when the two packages differ. For example, declared package
    // "p", use package "q" and class "EmpBase" give "p.EmpBase"; an empty or shared package gives
    // "EmpBase".
    String base = declPackage == null || declPackage.equals("") ||
      declPackage.equals(m_name.getUsePackage()) ? m_name.getDeclClass()
                                                 : declPackage + "." + m_name.getDeclClass();
    StyleMap style = StyleMapFactory.getSubclassStyleMap();
    String implementsClause = m_interfaceWriter == null ? implementsItf(m_name.getUseItf()) :
      m_interfaceWriter.getImplementsExtends(m_name.getUseItf());
    // The style's interface is added unless the clause already names it after a space. For
    // example, " implements EmpItf\n" plus "Ser" becomes " implements EmpItf, Ser\n", and a blank
    // clause "\n" becomes " implements Ser\n".
    if (style.getSubclassInterface() != null &&
        implementsClause.indexOf(" " + style.getSubclassInterface().trim()) < 0)
      implementsClause = (implementsClause.trim().equals("") ? " implements "
                          : " " + implementsClause.trim() + ", ") +
        style.getSubclassInterface() + "\n";
    // The style's import text follows the common imports, and its static text opens the class body
    // before the constructors.
    return getImports() + (style.getImportText() == null ? "" : style.getImportText()) + "\n" +
      "public class " + m_name.getUseClass() + " extends " + base + implementsClause +
      "{\n" +
      (style.getTransStaticText() == null ? "" : style.getTransStaticText()) +
      getUserConstructors() +
      getUserAttributeDeclarations(false) +
      (m_userMethodDeclarations == null ? "" : m_userMethodDeclarations) +
      "}\n";
  }

  public String writeItfDeclaration() throws SQLException, JPubException
  {
    // methods renamed for a style's subclass are protected: no interface lists them
    boolean renamed = !m_name.renameJavaMethodPrefix().equals("");
    // When the methods are renamed, the interface keeps only its header and braces.
    return getImports() + "\n" +
      "public interface " + m_name.getDeclItf() + "\n{\n" +
      (renamed ? "" : getAttributeDeclarations(true)) +
      (m_methodDeclarationsSig == null || renamed ? "" : m_methodDeclarationsSig) +
      "}\n";
  }

  public String writeUserItfDeclaration() throws SQLException, JPubException
  {
    String importText = StyleMapFactory.getSubclassStyleMap().getImportText();
    return getImports() + (importText == null ? "" : importText) + "\n" +
      "public interface " + m_name.getUseItf() + "\n{\n" +
      getUserAttributeDeclarations(true) +
      (m_userMethodDeclarationsSig == null ? "" : m_userMethodDeclarationsSig) +
      "}\n";
  }

  /**
   * The methods of the generated class and of the user's subclass, and their signatures.
   */
  void setMethodDeclarations(MethodWriter methodWriter, Method[] methods,
                             boolean instanceMethodsPossible, Map map)
  {
    // Each one-element array acts as an out-parameter: the writer returns the method bodies and
    // puts their signatures in sig[0]. The user call gets a fresh array, so its signatures start
    // from "" and not from the generated ones.
    String[] sig = {""};
    m_methodDeclarations =
      methodWriter.methodDeclarations(m_name, methods, instanceMethodsPossible, map, sig);
    m_methodDeclarationsSig = sig[0];
    sig = new String[] {""};
    m_userMethodDeclarations =
      methodWriter.userMethodDeclarations(m_name, methods, instanceMethodsPossible, map, sig);
    m_userMethodDeclarationsSig = sig[0];
  }

  /**
   * True when the methods take their connection as a parameter; m_name must be a SqlName.
   */
  protected boolean isConnScope()
  {
    return ConnectionWriter.isConnScopeMethod((SqlName) m_name, m_options.isConnScopeMethod());
  }

  /**
   * The DEFINE texts that the style entries used so far name, for the user subclass.
   */
  protected String getDefineMethods()
  {
    Vector used = StyleMapFactory.getSubclassStyleMap().usedEntries();
    // Until an entry has been used, this returns null rather than an empty string.
    if (used == null)
      return null;
    StyleMapEntry[] entries = new StyleMapEntry[used.size()];
    used.copyInto(entries);
    // Each DEFINE text is written once, after the defines it uses.
    return StyleMapFactory.getSubclassStyleMap().getDefineMethods(entries, m_options);
  }

  /**
   * The simple name of the generated class, which subclasses set; getGenerateName returns it.
   */
  protected String m_generateType;
  /**
   * When null, plain implements clauses are written and no extra imports are added.
   */
  protected InterfaceWriter m_interfaceWriter;
  protected Name m_name;
  protected Type m_type;
  protected Options m_options;
  protected ConnectionWriter m_connectionWriter;
  /**
   * Holds Accessor objects; each adds its methods to the generated class, the user class and both
   * interfaces.
   */
  protected Vector m_accs = new Vector();
  protected String m_methodDeclarations;
  protected String m_methodDeclarationsSig;
  protected String m_userMethodDeclarations;
  protected String m_userMethodDeclarationsSig;
}

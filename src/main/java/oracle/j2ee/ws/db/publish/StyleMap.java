package oracle.j2ee.ws.db.publish;

import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.JavaName;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The mappings of one style: the entries of its TRANSFORMATION blocks, its DEFINEs and the texts
 * they add to generated classes. An entry matches a type when it names the type as a source type,
 * its condition holds and it has a text under the key asked for.
 */
public class StyleMap
{
  public void setOptions(Options options) { m_options = options; }

  public void setMap(Map map) { m_map = map; }

  public void define(String name, String text, Vector uses)
  {
    // Defining a name again replaces both its text and its uses.
    m_defines.put(name, text);
    // A null uses list is stored as an empty one, so appendDefine can iterate any name that has a
    // text.
    m_defineUses.put(name, uses == null ? new Vector() : uses);
  }

  public void addEntries(StyleMapEntry[] entries)
  {
    // Entries keep the order they were added in. The lookups return the first match, so earlier
    // entries win.
    for (int i = 0; i < entries.length; i++)
      m_entries.addElement(entries[i]);
  }

  /**
   * Drops the entries and the used ones before the styles are read again for the next type; the
   * holders used so far are kept for the end of the run.
   */
  void clearEntries()
  {
    // m_usedHolderFileNames and m_usedHolderTexts are left as they are.
    m_entries.removeAllElements();
    m_usedEntries = null;
  }

  /**
   * Whether an entry converts types between a generated class and its user subclass.
   */
  public boolean hasSubclassTypeConv()
  {
    for (int i = 0; i < m_entries.size(); i++) {
      StyleMapEntry e = (StyleMapEntry) m_entries.elementAt(i);
      if (e.getCondition() && e.hasSubclassTypeConv())
        return true;
    }
    return false;
  }

  public void setSubclassInterface(String s) { m_subclassInterface = s; }
  public String getSubclassInterface() { return m_subclassInterface; }
  public void setSubclassException(String s) { m_subclassException = s; }
  public void setImportText(String s) { m_importText = s; }
  public String getImportText() { return m_importText; }
  public void setTransStaticText(String s) { m_transStaticText = s; }
  public String getTransStaticText() { return m_transStaticText; }
  public void setDefaultHolderType(String s) { m_defaultHolderType = s; }
  public void setDefaultHolderFileName(String s) { m_defaultHolderFileName = s; }
  public void setDefaultHolderText(String s) { m_defaultHolderText = s; }
  public void setDefaultHolderProp(String key, String text) { m_defaultHolderProps.put(key, text); }

  /**
   * The first entry for typeName with a text under key; "X[]" also matches the entries of X.
   */
  public StyleMapEntry getEntry(String typeName, String key)
  {
    StyleMapEntry[] entries = getEntries(typeName, key);
    // getEntries never returns an empty array, so the first element exists whenever the array is
    // not null.
    return entries == null ? null : entries[0];
  }

  public StyleMapEntry getEntry(Type type, String key)
  {
    for (int i = 0; i < m_entries.size(); i++) {
      StyleMapEntry e = (StyleMapEntry) m_entries.elementAt(i);
      // Unlike the String overload, this one does not strip "[]".
      if (e.getCondition() && e.isSourceType(type) && e.getProp(key, type) != null)
        return e;
    }
    return null;
  }

  /**
   * All entries for typeName with a text under key, or null when there are none.
   */
  public StyleMapEntry[] getEntries(String typeName, String key)
  {
    if (typeName == null)
      return null;
    String base = typeName;
    // Every trailing "[]" is removed, so "int[][]" gives the base "int". The text is then looked
    // up under the base.
    while (base.endsWith("[]"))
      base = base.substring(0, base.length() - 2);
    Vector found = new Vector();
    for (int i = 0; i < m_entries.size(); i++) {
      StyleMapEntry e = (StyleMapEntry) m_entries.elementAt(i);
      if (e.getCondition() && (e.isSourceType(typeName) || e.isSourceType(base)) &&
          e.getProp(key, base) != null)
        found.addElement(e);
    }
    // A missing match gives null, not an empty array.
    if (found.size() == 0)
      return null;
    StyleMapEntry[] result = new StyleMapEntry[found.size()];
    found.copyInto(result);
    return result;
  }

  /**
   * The target type that the entry for type under key gives, or type itself when none.
   */
  public String getTargetType(String type, String key)
  {
    StyleMapEntry e = getEntry(type, key);
    return e == null ? type : e.getTargetType(type);
  }

  public String findProp(String type, String key, String v1, String v2, String v3,
                         String v4, String v5, boolean connScope)
  {
    StyleMapEntry e = getEntry(type, key);
    return e == null ? null : e.getProp(type, key, v1, v2, v3, v4, v5, connScope);
  }

  public String findProp(Type type, String key, String v1, String v2, String v3,
                         String v4, String v5, boolean connScope)
  {
    StyleMapEntry e = getEntry(type, key);
    return e == null ? null : e.getProp(type, key, v1, v2, v3, v4, v5, connScope);
  }

  /**
   * Fills a text's %1 .. %5 with the values given; a null value leaves its macro as written.
   */
  String propSubstitute(String text, String v1, String v2, String v3, String v4, String v5,
                        boolean connScope)
  {
    String[] values = {v1, v2, v3, v4, v5};
    // The macros are replaced from %1 to %5, so a value that contains "%3" is itself filled by a
    // later step. A null text is returned as null.
    for (int i = 0; text != null && i < values.length; i++)
      if (values[i] != null)
        text = substitute(text, "%" + (i + 1), values[i]);
    return text;
  }

  void addUsedEntry(StyleMapEntry e)
  {
    // The list is created on the first use after clearEntries. Until then usedEntries() returns
    // null, and Writer.getDefineMethods checks for that.
    if (m_usedEntries == null)
      m_usedEntries = new Vector();
    if (!m_usedEntries.contains(e))
      m_usedEntries.addElement(e);
    // the holder class an entry names, or the default holder, is written once at the end
    String file = e.getHolderFileName();
    // An entry that names a file gives its holder text from its HOLDER property, looked up under
    // its source type.
    String text = file == null ? null : e.getProp("HOLDER", e.getSourceType());
    // An entry with no file of its own, whose holder type is the default one, writes the default
    // holder.
    if (file == null && e.getHolderType() != null && e.getHolderType().equals(m_defaultHolderType)) {
      file = m_defaultHolderFileName;
      text = m_defaultHolderText;
    }
    // Names and texts are kept at the same index. The first text recorded for a file name stays;
    // later ones are ignored.
    if (file != null && !m_usedHolderFileNames.contains(file)) {
      m_usedHolderFileNames.addElement(file);
      m_usedHolderTexts.addElement(text);
    }
  }

  public Vector usedEntries() { return m_usedEntries; }

  /**
   * Writes the class className of the package holders (under the -package), whose declaration
   * goes on with body, with the used holders; a class of that name with another body gets a
   * number. Returns the qualified name used.
   */
  public String addHolder(String className, String body)
  {
    String pkg = JavaName.getDefaultPackage();
    // For example, a default package "a.b" gives "a.b.holders", and no default package gives
    // "holders".
    pkg = (pkg == null || pkg.equals("") ? "" : pkg + ".") + "holders";
    String[] fileNames = getUsedHolderFileNames();
    String[] texts = getUsedHolderTexts();
    // The names tried are className, className2, className3 and so on. The loop stops at the first
    // name that is unused or already holds the same text.
    for (int n = 1; ; n++) {
      String name = className + (n == 1 ? "" : String.valueOf(n));
      String text = "package " + pkg + ";\n\npublic class " + name + body;
      int i = 0;
      while (i < fileNames.length && !fileNames[i].equals(name + ".java"))
        i++;
      // The same name with the same text reuses the holder already recorded.
      if (i < fileNames.length && texts[i].equals(text))
        return pkg + "." + name;
      // The same name with a different text moves on to the next number.
      if (i < fileNames.length)
        continue;
      StyleMapEntry e = new StyleMapEntry(this, m_map);
      e.setSourceType(pkg + "." + name, false);
      e.setHolderType(pkg + "." + name);
      e.setHolderFileName(name + ".java");
      e.setHolderText(text);
      // Recording the entry lists its file and text, so the next addHolder call sees the name as
      // taken.
      addUsedEntry(e);
      return pkg + "." + name;
    }
  }

  /**
   * The DEFINE texts the entries USE, with the defines those use in turn, each once.
   */
  public String getDefineMethods(StyleMapEntry[] entries, Options options)
  {
    // done is shared by all the entries, so a define that several of them use is written once.
    Vector done = new Vector();
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < entries.length; i++) {
      String[] uses = entries[i].getUses();
      for (int j = 0; uses != null && j < uses.length; j++)
        appendDefine(uses[j], done, text);
    }
    return text.toString();
  }

  private void appendDefine(String name, Vector done, StringBuffer text)
  {
    // Unknown names are skipped. Marking a name done before its uses are visited also stops a
    // cycle of uses.
    if (done.contains(name) || m_defines.get(name) == null)
      return;
    done.addElement(name);
    Vector uses = (Vector) m_defineUses.get(name);
    for (int i = 0; i < uses.size(); i++)
      appendDefine((String) uses.elementAt(i), done, text);
    // A define's text follows the texts of the defines it uses.
    text.append((String) m_defines.get(name));
  }

  /**
   * The holder classes that the entries used so far name, and the default holder once an entry
   * uses it, each once.
   */
  public String[] getUsedHolderFileNames()
  {
    String[] result = new String[m_usedHolderFileNames.size()];
    m_usedHolderFileNames.copyInto(result);
    return result;
  }

  public String[] getUsedHolderTexts()
  {
    String[] result = new String[m_usedHolderTexts.size()];
    m_usedHolderTexts.copyInto(result);
    return result;
  }

  public static String substitute(String text, String from, String to)
  {
    StringBuffer result = new StringBuffer();
    int start = 0;
    int i;
    // Matches are replaced left to right without overlap, and the inserted text is not scanned
    // again. For example, ("%T[] a", "%T", "Foo") gives "Foo[] a".
    while ((i = text.indexOf(from, start)) >= 0) {
      result.append(text, start, i).append(to);
      start = i + from.length();
    }
    return result.append(text.substring(start)).toString();
  }

  /**
   * Replaces the type-name macro %T with typeName; null text stays null.
   */
  public static String replaceTypeNameMacros(String text, String typeName)
  {
    return text == null || typeName == null ? text : substitute(text, "%T", typeName);
  }

  private Options m_options;
  private Map m_map;
  private Hashtable m_defines = new Hashtable();
  private Hashtable m_defineUses = new Hashtable();
  private Vector m_entries = new Vector();
  private Vector m_usedEntries = null;
  private String m_subclassInterface;
  private String m_subclassException;
  private String m_importText;
  private String m_transStaticText;
  private String m_defaultHolderType;
  private String m_defaultHolderFileName;
  private String m_defaultHolderText;
  private Hashtable m_defaultHolderProps = new Hashtable();
  private Vector m_usedHolderFileNames = new Vector();
  private Vector m_usedHolderTexts = new Vector();
}

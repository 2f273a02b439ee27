package oracle.j2ee.ws.db.util;

/**
 * Helpers for the Java names the publisher generates.
 */
public class JavaUtil {
  /**
   * "_" is a keyword from Java 9 on, and true and false are literals, so none of them may be a
   * generated name either.
   */
  private static final String[] RESERVED = {
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
    "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
    "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
    "native", "new", "package", "private", "protected", "public", "return", "short", "static",
    "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
    "void", "volatile", "while", "_", "true", "false"
  };

  /**
   * A legal Java identifier for name: characters that cannot be part of one become '_', a leading
   * '_' is added when the first cannot start one, and '_' is appended while the result is a Java
   * keyword or literal or one of extraReserved (so "new" gives "new_"). null and "null", the name
   * Map.getMemberName gives for a method left out, come back unchanged.
   */
  public static String getIdentifier(String name, String[] extraReserved) {
    if (name == null || name.equals("null"))
      return name;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
    }
    // This also covers a name whose every character was replaced, and an empty name, which becomes
    // "_". Example: "1st" gives "_1st".
    if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
      sb.insert(0, '_');
    String id = sb.toString();
    // This loops because one '_' can land on another reserved word. With extraReserved {"x",
    // "x_"}, "x" gives "x__".
    while (isReserved(id, RESERVED) || isReserved(id, extraReserved))
      id = id + "_";
    return id;
  }

  private static boolean isReserved(String id, String[] reserved) {
    // A null list reserves nothing.
    for (int i = 0; reserved != null && i < reserved.length; i++)
      if (reserved[i].equals(id))
        return true;
    return false;
  }
}

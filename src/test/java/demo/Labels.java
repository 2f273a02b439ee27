package demo;

/**
 * A class "in the database" whose method takes a serializable value that is no bean.
 */
public class Labels {
  public static String label(java.util.Locale l) {
    // Names in English whatever the default locale: Locale.FRENCH gives "French".
    return l.getDisplayLanguage(java.util.Locale.ENGLISH);
  }
}

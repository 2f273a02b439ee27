package oracle.j2ee.ws.db.sqlrefl;

/**
 * Answers questions on names in the database's data dictionary.
 */
public class ViewCache
{
  /**
   * The name as the dictionary stores it: upper case, unless it is quoted.
   */
  public String dbifyName(String name)
  {
    if (name == null)
      return null;
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name.toUpperCase();
  }
}

package oracle.j2ee.ws.db.sqlrefl;

/**
 * Something Util.sort can order: by its sorting key.
 */
public interface Sortable
{
  /**
   * Field returns its name here, so fields sort by name.
   */
  String getSortingKey();
}

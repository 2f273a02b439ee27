package oracle.j2ee.ws.db.util;

import java.util.Hashtable;

/**
 * Something that must come after what it depends on; see Util.order.
 */
public interface Orderable
{
  /**
   * True when this depends on other; checked holds what the check has already visited.
   */
  boolean dependsOn(Orderable other, Hashtable checked);
}

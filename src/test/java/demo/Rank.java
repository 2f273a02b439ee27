package demo;

/**
 * A class for the tests of -j2j that implements a generic interface: its class file holds the
 * compiler's bridge method compareTo(Object) besides compareTo(Rank). above may return null.
 */
public class Rank implements Comparable<Rank> {
  private int m_n;

  public Rank(int n) {
    m_n = n;
  }

  /**
   * The bridge compareTo(Object) casts its argument to Rank before calling this.
   */
  public int compareTo(Rank o) {
    return Integer.compare(m_n, o.m_n);
  }

  /** The ranks given that are above this one, or null if none is. */
  public Rank[] above(Rank[] ranks) {
    java.util.List<Rank> above = new java.util.ArrayList<>();
    for (Rank r : ranks)
      if (r.compareTo(this) > 0)
        above.add(r);
    // When none is above, the result is null rather than an empty array. A null ranks argument
    // throws.
    return above.isEmpty() ? null : above.toArray(new Rank[0]);
  }
}

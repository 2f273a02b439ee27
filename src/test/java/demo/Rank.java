package demo;

/**
 * A class for the tests of -j2j that implements a generic interface: its class file holds the
 * compiler's bridge method compareTo(Object) besides compareTo(Rank).
 */
public class Rank implements Comparable<Rank> {
  private int m_n;

  public Rank(int n) {
    m_n = n;
  }

  public int compareTo(Rank o) {
    return Integer.compare(m_n, o.m_n);
  }
}

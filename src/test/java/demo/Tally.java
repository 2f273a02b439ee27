package demo;

import javax.xml.rpc.holders.IntHolder;

/**
 * A class whose methods return holders, for the tests of -proxyclasses.
 */
public class Tally {
  public static IntHolder count(int n) {
    return new IntHolder(n);
  }

  public static PointHolder origin() {
    PointHolder h = new PointHolder();
    // This holder always carries a Point, (0, 0).
    h.value = new Point();
    return h;
  }
}

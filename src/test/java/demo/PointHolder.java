package demo;

/**
 * A holder of a demo.Point, which demo.Tally returns.
 */
public class PointHolder implements javax.xml.rpc.holders.Holder {
  /**
   * The held value is in the public field value, as holder classes require.
   */
  public Point value;
}

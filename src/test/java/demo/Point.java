package demo;

/**
 * A serializable bean that demo.Calc takes and returns.
 */
public class Point implements java.io.Serializable {
  private int m_x;
  private int m_y;

  /**
   * The no-argument constructor and the get/set pairs make this a bean.
   */
  public Point() {
  }

  public Point(int x, int y) {
    m_x = x;
    m_y = y;
  }

  public int getX() {
    return m_x;
  }

  public void setX(int x) {
    m_x = x;
  }

  public int getY() {
    return m_y;
  }

  public void setY(int y) {
    m_y = y;
  }
}

/*
 * The static methods compute only from their arguments; accumulate alone uses m_total, which
 * starts at 0 or at the constructor's start.
 */
package demo;

/**
 * A class "in the database" for the tests of -java proxies.
 */
public class Calc {
  private int m_total;

  public Calc() {
  }

  public Calc(int start) {
    m_total = start;
  }

  public static int add(int a, int b) {
    return a + b;
  }

  public static char next(char c, int n) {
    // next('a', 2) gives 'c'; the char cast wraps a sum above 65535.
    return (char) (c + n);
  }

  public static String greet(String name) {
    return "Hello, " + name;
  }

  public static int[] reverse(int[] a) {
    int[] r = new int[a.length];
    for (int i = 0; i < a.length; i++)
      r[i] = a[a.length - 1 - i];
    return r;
  }

  public static Point scale(Point p, int factor) {
    return new Point(p.getX() * factor, p.getY() * factor);
  }

  public static void check(int n) throws java.io.IOException {
    if (n < 0)
      throw new java.io.IOException("negative: " + n);
  }

  public int accumulate(int n) {
    // Each call adds to the running total: after Calc(5), accumulate(3) returns 8.
    m_total += n;
    return m_total;
  }
}

/*
 * An Account keeps a balance and a demo.Point position; deposit and moveTo change them, the other
 * instance methods read them, and max stands apart.
 */
package demo;

import java.math.BigDecimal;

/**
 * A class for the tests of Java-to-Java wrappers (-j2j): amounts as BigDecimal, and demo.Point,
 * which -j2jtransitive wraps too.
 */
public class Account {
  private BigDecimal m_balance;
  private Point m_where = new Point(1, 2);

  public Account(BigDecimal balance) {
    m_balance = balance;
  }

  public BigDecimal deposit(BigDecimal amount) {
    m_balance = m_balance.add(amount);
    return m_balance;
  }

  public BigDecimal[] amounts() {
    return new BigDecimal[] {m_balance, m_balance.negate()};
  }

  public Point getWhere() {
    return m_where;
  }

  public void moveTo(Point[][] path) {
    // Takes the first point of the last row, so path and that row must both be non-empty.
    m_where = path[path.length - 1][0];
  }

  public BigDecimal total(BigDecimal[][] rows) {
    BigDecimal t = BigDecimal.ZERO;
    // A null rows gives ZERO, but a null row inside it throws NullPointerException.
    for (int i = 0; rows != null && i < rows.length; i++)
      for (BigDecimal x : rows[i])
        t = t.add(x);
    return t;
  }

  public static int max(int a, int b) {
    return Math.max(a, b);
  }

  public int sum(int... xs) {
    int s = 0;
    for (int x : xs) {
      s += x;
    }
    return s;
  }
}

package demo;

import java.math.BigDecimal;

/**
 * Overloads for the -java proxies' method names: with a style that maps BigDecimal to String,
 * both f take a String, and fB, the name that would tell them apart, is taken.
 */
public class Amounts {
  public static String fB(String s) {
    return "fB " + s;
  }

  public static String f(String s) {
    return "f " + s;
  }

  /**
   * new BigDecimal("1.50") gives "f 2".
   */
  public static String f(BigDecimal b) {
    return "f " + b.scale();
  }
}

/*
 * Rewrites the fractional part of a decimal string into Chinese digit characters, keeps the
 * integer part as written, and joins the two with "点"; for example, "12.05" becomes "12点零五".
 */
package com.gallano.djdriver.util;

public class ChineseNumberUtil {
  private static final String[] chineseDigits = new String[] { "零", "一", "二", "三", "四", "五", "六",
      "七", "八", "九" };

  public static String toChineseDigits(String number) {
    try {
      String[] arrays = number.split("\\."); //小数点
      // Input with no dot is returned unchanged, and so is input with more than one dot.
      if (arrays.length == 1) {
        return number;
      } else if (arrays.length == 2) {
        if (arrays[1].length() > 0) {
          StringBuilder sbChinese = new StringBuilder();
          for (int index = 0; index < arrays[1].length(); index++) {
            // Each fractional character must be 0 to 9. Otherwise parseInt throws, the catch below
            // swallows it, and the original string is returned; null input also ends there and
            // returns null.
            sbChinese.append(chineseDigits[Integer.parseInt(arrays[1].charAt(index) + "")]);
          }
          return arrays[0] + "点" + sbChinese;
        } else {
          return arrays[0] + "点";
        }
      } else {
        return number;
      }
    } catch (Exception e) {
    }
    return number;
  }

}

/*
 * Formats doubles as short decimal strings: values are rounded half up with BigDecimal, turned
 * back into a double, printed, and stripped of trailing zeros and a dangling dot.
 */
package com.gallano.djdriver.util;

import java.math.BigDecimal;

public class NumberFormatter {

    public static String formatPrice(double price) {
        try {
            // Example: 12.345 rounds to 12.35, while 3.0 prints as "3.0", loses its zero and then
            // its dot, giving "3".
            BigDecimal bigDecimal = BigDecimal.valueOf(price);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            double priceDouble = bigDecimal.doubleValue();
            String priceString = String.valueOf(priceDouble);
            if (priceString.indexOf(".")>0){
                // The lazy quantifier is anchored at the end, so the match starts at the earliest
                // zero that runs to the end: "10.0" drops only its last zero, never the one before
                // the dot.
                priceString = priceString.replaceAll("0+?$", "");
                priceString = priceString.replaceAll("[.]$", "");
            }
            return priceString ;
        } catch (Exception e) {
            // NaN or an infinity cannot become a BigDecimal, so the plain String.valueOf result is
            // returned.
            return String.valueOf(price) ;
        }
    }

    public static String formatDecimal(double floatNum, int decimalLength) {
        try {
            BigDecimal bigDecimal = BigDecimal.valueOf(floatNum);
            bigDecimal = bigDecimal.setScale(decimalLength, BigDecimal.ROUND_HALF_UP);
            double priceDouble = bigDecimal.doubleValue();
            String priceString = String.valueOf(priceDouble);
            if (priceString.indexOf(".")>0){
                priceString = priceString.replaceAll("0+?$", "");
                priceString = priceString.replaceAll("[.]$", "");
            }
            return priceString ;
        } catch (Exception e) {
            return String.valueOf(floatNum) ;
        }
    }

    public static String trimTrailingZeros(String floatNum) {
        try {
            // Strings without a dot, or with the dot at index 0, come back unchanged; null lands
            // in the catch and yields "0".
            if (floatNum.indexOf(".")>0){
                floatNum = floatNum.replaceAll("0+?$", "");
                floatNum = floatNum.replaceAll("[.]$", "");
            }
            return floatNum ;
        } catch (Exception e) {
            return "0";
        }
    }

    public static double roundTwoDecimals(double price) {
        BigDecimal bigDecimal = BigDecimal.valueOf(price);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        double priceDouble = bigDecimal.doubleValue();
        return priceDouble;
    }
}

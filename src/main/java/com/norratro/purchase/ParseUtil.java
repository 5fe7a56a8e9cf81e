/*
 * Lenient integer parsing for the purchase screens.
 */
package com.norratro.purchase;

/**
 * Number parsing of the purchase screens.
 */
public class ParseUtil {

    /** The int value of s, or -1 when s is null or not a number. */
    public static int toInt(String s) {
        // parseInt also throws NumberFormatException for null; a real "-1" gives the same -1 as
        // bad input.
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

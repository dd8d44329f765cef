/*
 * Parses a decimal int; null, malformed, padded or out-of-range text (such as "3000000000") yields
 * 0.
 */
package com.sellafen.catcher.utils;

public final class Utility {

    public static final int getIntValue(String value){
        int iVal = 0;
        try {
            iVal = Integer.valueOf(value);
        } catch (ClassCastException | NumberFormatException ex){
            // unparsable input falls back to 0
        }
        return iVal;
    }

}

package com.telvator.bfglib.bfgutils;

import java.util.regex.Pattern;

/**
 * Text helpers of the library.
 */
public class bfgTextUtils {

    /**
     * Splits at each occurrence of the literal delimiter (not a regex); null gives no parts.
     */
    public static String[] split(String s, String literalDelimiter) {
        if (s == null) {
            return new String[0];
        }
        return s.split(Pattern.quote(literalDelimiter));
    }
}

package com.telvator.bfglib.bfgutils;

import java.util.regex.Pattern;

/**
 * Text helpers of the library.
 */
public class bfgTextUtils {

    /** Splits at each literal delimiter (not a pattern); null gives no parts. */
    public static String[] split(String s, String literalDelim) {
        return s == null ? new String[0] : s.split(Pattern.quote(literalDelim));
    }
}

/*
 * Static helpers that turn attribute strings from XML scenes into values. Pairs are split at a
 * comma outside any nested braces, a bare '@' side becomes "100%", dimensions take an optional
 * leading '@' and trailing '%', and booleans are read from words or numbers. Unparsable numbers
 * fall back to 0 instead of throwing. A view-background setter picks the API that matches the
 * platform version.
 */
package co.midalor.xmlscene.attr;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;

public class AttrUtil {

    public static final String FULL_VALUE = "full";
    public static final String FULL_SCREEN_VALUE = "fullscreen";

    private static final char COMMA_CHAR = ',';

    private static final String HUNDRED_PERCENT_STRING = "100%";
    private static final int ZERO_VALUE = 0;
    private static final char OPEN_BRACE_CHAR = '{';
    private static final char CLOSE_BRACE_CHAR = '}';
    private static final int JELLY_BEAN_API_VERSION_NUMBER = 16;
    private static final char AT_CHAR = '@';
    // Size attribute matching the parent
    public static final PSizeAttribute MATCH_PARENT_SIZE_ATTRIBUTE = new PSizeAttribute() {
        {
            // Set in an instance initializer of an anonymous subclass, so the value is applied
            // once when the class loads, and the single instance is shared by every caller.
            setupValue("-1,-1");
        }
    };
    private static final char PERCENT_CHAR = '%';

    /**
     * Checks if in the string full screen value is present.
     *
     * @return Returns true if full screen value is present, false otherwise.
     */
    public static boolean isFullScreenValue(CharSequence value) {
        // The exact equals is only a fast path. The case-insensitive check alone would also accept
        // "FullScreen".
        return FULL_SCREEN_VALUE.equals(value) || FULL_SCREEN_VALUE.equalsIgnoreCase(value.toString());
    }

    /**
     * Checks if in the string full value is present.
     *
     * @return Returns true if full value is present, false otherwise.
     */
    public static boolean isFullValue(CharSequence value) {
        return FULL_VALUE.equalsIgnoreCase(value.toString());
    }

    /**
     * Checks value and parses it to pair of strings.
     */
    public static Pair<String, String> parseStringPairInBraces(String value) {
        // Null or empty input yields null before any brace removal.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // Remove current braces
        value = removeBraces(value);

        // Actual parsing
        final int length = value.length();
        StringBuilder stringBuilder = new StringBuilder(length);
        String stringOne = null;
        StringBuilder stringBuilderTwo = null;
        int openCloseBraceBalance = 0;
        // Example: "{x{1,2},y}" loses its outer braces to become "x{1,2},y". The comma inside the
        // nested braces has a balance of 1 and is kept as text, and the comma after '}' has a
        // balance of 0 and splits, giving ("x{1,2}", "y").
        for (int charIndex = 0; charIndex < length; ++charIndex) {
            char currentSymbol = value.charAt(charIndex);

            // Skip white spaces
            if (isWhiteSpace(currentSymbol)) {
                continue;
            }

            // Track brace balance
            if (currentSymbol == '{') {
                ++openCloseBraceBalance;
            }
            // A closing brace never takes the balance below zero, so a stray '}' does not stop
            // later commas from splitting.
            if (currentSymbol == '}' && openCloseBraceBalance > 0) {
                --openCloseBraceBalance;
            }


            if (currentSymbol == '@') {
                char prev = getPreviousChar(value, charIndex);
                char next = getNextChar(value, charIndex);
                // An '@' that stands alone as a whole side becomes "100%". Neighbours are found by
                // skipping whitespace, so "{10, @}" gives ("10", "100%"), while "@50,10" keeps
                // "@50" because the next character is '5'.
                if ((charIndex == 0 && next == ',') || (charIndex == length - 1 && prev == ',')
                        || (prev == '{' && next == ',') || (prev == ',' && next == '}')) {
                    stringBuilder.append(HUNDRED_PERCENT_STRING);
                } else {
                    stringBuilder.append(currentSymbol);
                }
            } else {
                // Each top-level comma starts a new second string, so with several commas the pair
                // holds the last two parts; for example, "a,b,c" gives ("b", "c").
                if (currentSymbol == COMMA_CHAR && openCloseBraceBalance == ZERO_VALUE) {
                    // Top-level separator: start the second string
                    stringOne = stringBuilder.toString();
                    stringBuilderTwo = new StringBuilder(length - charIndex);
                    stringBuilder = stringBuilderTwo;
                } else {
                    // Just value
                    stringBuilder.append(currentSymbol);
                }
            }
        }

        // No both string found
        if (stringBuilderTwo == null) {
            // Input without a comma outside nested braces, such as "{5}", yields null.
            return null;
        }

        return new Pair<String, String>(stringOne, stringBuilderTwo.toString());
    }

    private static char getNextChar(String value, int index) {
        char result;
        do {
            ++index;
            if (index >= value.length()) {
                // Returns 0 when no non-whitespace character follows. Callers compare the result
                // only with ',' and '}', so 0 never matches.
                return 0;
            }
            result = value.charAt(index);
        } while (isWhiteSpace(result));
        return result;
    }

    private static char getPreviousChar(String value, int index) {
        char result;
        for (index = index - 1; index >= 0; --index) {
            result = value.charAt(index);
            if (!isWhiteSpace(result)) {
                return result;
            }
        }
        return 0;
    }

    private static boolean isWhiteSpace(int charCode) {
        // isSpaceChar adds Unicode space separators such as the no-break space, which isWhitespace
        // excludes.
        return Character.isWhitespace(charCode) || Character.isSpaceChar(charCode);
    }

    /**
     * Strips at most one brace at each end, and each end independently: "{1,2" gives "1,2", "{}"
     * gives "", and null or empty gives null.
     */
    public static String removeBraces(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        final int length = value.length();
        int leftIndex = 0;
        int rightIndex = length;
        if (value.charAt(0) == OPEN_BRACE_CHAR) {
            leftIndex = 1;
        }
        if (value.charAt(length - 1) == CLOSE_BRACE_CHAR) {
            rightIndex = length - 1;
        }

        return value.substring(leftIndex, rightIndex);

    }

    public static PDimension parseDimension(PDimension.DimensionType dimensionType, String value) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            // Blank input gives a dimension carrying only its type.
            return new PDimension(dimensionType);
        }

        value = value.trim();
        final int length = value.length();
        int leftIndex = 0;
        int rightIndex = length;
        boolean isPercentage = false;
        boolean isActual = false;
        if (value.charAt(0) == AT_CHAR) {
            isActual = true;
            leftIndex = 1;
        }
        // Example: "@50%" sets both flags and leaves "50" to parse. A lone "@" or "%" leaves an
        // empty string, which parses to 0.
        if (value.charAt(length - 1) == PERCENT_CHAR) {
            isPercentage = true;
            rightIndex = length - 1;
        }

        // Number parsing
        value = value.substring(leftIndex, rightIndex);
        float numberValue = 0;
        try {
            // On failure numberValue stays 0, while the '@' and '%' flags found above still apply.
            numberValue = Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            /* No big deal */
        }

        return new PDimension(dimensionType, numberValue, isPercentage, isActual);

    }

    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable. The
        // NewApi suppression covers the newer call.
        if (Build.VERSION.SDK_INT < JELLY_BEAN_API_VERSION_NUMBER) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static boolean parseBoolean(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        for (BooleanValues booleanValue : BooleanValues.values()) {
            // Upper-casing the input makes the match case-insensitive, so "Yes" and "no" are
            // accepted.
            if (booleanValue.name().equals(value.toUpperCase())) {
                return booleanValue.value;
            }
        }

        try {
            float floatValue = Float.parseFloat(value);
            // A number is false only when it equals zero, so "0.0" is false and "-1" is true. Any
            // other unrecognized text, such as "off", reaches the catch and is true.
            return floatValue == ZERO_VALUE ? false : true;
        } catch (NumberFormatException nfe) {
            return true;
        }
    }

    public enum BooleanValues {
        TRUE(true),
        FALSE(false),
        YES(true),
        NO(false);

        private final boolean value;

        BooleanValues(boolean value) {
            this.value = value;
        }
    }
}

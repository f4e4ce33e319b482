package co.midalor.sdk.ui.util;

/**
 * Small helpers shared by the SDK.
 */
public class RaveUtils {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

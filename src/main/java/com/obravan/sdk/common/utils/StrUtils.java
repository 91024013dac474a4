/*
 * Null-tolerant string checks and number parsing that return a fixed value instead of throwing.
 * Whitespace counts as content for isNotEmpty but not for isBlank.
 */
package com.obravan.sdk.common.utils;

public class StrUtils {

    /**
     * True when every value is non-null and non-empty.
     */
    public static boolean isNotEmpty(String... values) {
        // A null array gives false. A call with no arguments skips the loop and gives true.
        if (values == null) return false;
        for (String value : values) {
            if (value == null || value.isEmpty()) return false;
        }
        return true;
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static int getInt(String value) {
        // Any failure gives 0, including the NullPointerException that trim throws on null and the
        // NumberFormatException for "12a". Spaces are trimmed first, so " 42 " gives 42.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(String value, long fallback) {
        // Works like getInt, but the caller picks the fallback, so "" with -1 gives -1.
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}

package com.solnonia.widget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of static utility methods for strings, lists and debug output.
 */
public final class TextUtil {

    // ── Number formatting ──────────────────────────────────────

    /**
     * Format the absolute value of a number for display:
     * plain below 10000, in 万 (10,000) below 100,000,000,
     * otherwise in 亿 (100,000,000) followed by the 万 remainder.
     */
    public static String formatNumber(long value) {
        // The sign is dropped, so -25000 and 25000 both format as "2万"; Long.MIN_VALUE stays
        // negative because its absolute value overflows.
        long abs = Math.abs(value);
        if (abs < 10000L) {
            return String.valueOf(abs);
        } else if (abs >= 100000000L) {
            long big = abs / 100000000L;
            long remainder = abs % 100000000L;
            StringBuilder sb = new StringBuilder(16);
            sb.append(big).append('亿');
            // Remainders below 10000 add nothing, so 100005000 formats as "1亿".
            if (remainder >= 10000L) {
                int wan = (int) (remainder / 10000L);
                // If the remaining portion < 4 digits, it means 零 prefix
                if (String.valueOf(wan).length() < 4) {
                    sb.append('零');
                    sb.append(wan).append('万');
                } else {
                    sb.append(wan).append('万');
                }
            }
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder(10);
            // Truncates toward zero: 15999 shows as "1万".
            sb.append(abs / 10000L).append('万');
            return sb.toString();
        }
    }

    // ── Debug dump ──────────────────────────────────────────────

    /**
     * Dump all fields of an object via reflection (up to optional superclasses).
     */
    public static String dumpFields(Object obj, boolean includeSuperclasses) {
        // Throws NullPointerException for a null obj.
        Class clazz = obj.getClass();
        String header = clazz.getSimpleName() + ":";
        ArrayList parts = new ArrayList();
        int totalLen = 0;

        while (clazz != null) {
            // Get declared fields and set accessible
            Field[] fields = clazz.getDeclaredFields();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                try {
                    // When access cannot be granted, the exception is reported for this field.
                    field.setAccessible(true);
                    Object fieldValue = field.get(obj);
                    Class fieldType = field.getType();
                    if (fieldType.isPrimitive() || fieldType == String.class ||
                            (fieldValue instanceof Number)) {
                        sb.append(field.getName()).append('=').append(fieldValue).append(' ');
                    } else {
                        String typeName = fieldType.getSimpleName();
                        // Null object fields print as typeName@0, since identityHashCode(null) is
                        // 0.
                        int identityHash = System.identityHashCode(fieldValue);
                        sb.append(field.getName()).append('=').append(typeName).append('@').append(identityHash).append(' ');
                    }
                } catch (Throwable ex) {
                    String className = ex.getClass().getSimpleName();
                    sb.append(field.getName()).append('=').append(className).append(' ');
                }
            }
            String chunk = sb.toString();
            parts.add(chunk);
            totalLen += chunk.length();

            if (!includeSuperclasses) {
                break;
            }
            clazz = clazz.getSuperclass();
        }

        StringBuilder result = new StringBuilder(totalLen);
        // Chunks are collected subclass first and appended in reverse, so superclass fields come
        // before subclass fields.
        for (int idx = parts.size() - 1; idx >= 0; idx--) {
            result.append((String) parts.get(idx));
        }
        return header + result.toString();
    }

    // ── List utility: swap element to head ─────────────────────

    /**
     * Swap an element in a List with the element at index 0.
     * If index is 0 or out of bounds, does nothing.
     */
    public static void swapWithFirst(List list, int index) {
        if (TextUtil.isEmpty(list) || index == 0) {
            return;
        }
        int size = list.size();
        // Indices outside 0..size-1 are silently ignored, as is a null or empty list.
        if (size - 1 >= 0 && index <= size - 1 && index >= 0) {
            Object first = list.get(0);
            Object target = list.get(index);
            list.set(0, target);
            list.set(index, first);
        }
    }

    // ── String checks ───────────────────────────────────────────

    /**
     * Returns true if the string is null or empty (length <= 0).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Returns true if the object is null or the list is empty.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Check if a string contains any character matching the given type.
     *
     * <ul>
     *   <li>1 = Chinese characters (UTF-16: 0x4E00 - 0x9FAF)</li>
     *   <li>4 = digits (0-9)</li>
     *   <li>32 = lowercase letters (a-z)</li>
     *   <li>16 = uppercase letters (A-Z)</li>
     *   <li>8 = other characters (fallback)</li>
     * </ul>
     */
    public static boolean hasCharKind(String str, int targetKind) {
        // Throws NullPointerException for a null str, unlike isEmpty.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            int kind;
            // These range checks are on UTF-16 chars, so surrogate halves of supplementary
            // characters count as 8 (other).
            if (c >= 0x4E00 && c <= 0x9FAF) {
                kind = 1;            // Chinese character range
            } else if (c >= '0' && c <= '9') {
                kind = 4;            // digit
            } else if (c >= 'a' && c <= 'z') {
                kind = 32;           // lowercase letter
            } else if (c >= 'A' && c <= 'Z') {
                kind = 16;           // uppercase letter
            } else {
                kind = 8;            // other
            }
            // targetKind must be one of 1, 4, 8, 16 or 32; any other value always returns false.
            if (kind == targetKind) {
                return true;
            }
        }
        return false;
    }

    // ── Other spellings callers use ────────────────────────────

    /** Same as {@link #dumpFields(Object, boolean)}. */
    public static String dump(Object obj, boolean includeSuperclasses) {
        return dumpFields(obj, includeSuperclasses);
    }

    /** Appends the text as a plain markup run; see HtmlTags.appendFont. */
    public static StringBuilder appendText(StringBuilder sb, String text) {
        return com.cyvolia.text.HtmlTags.appendFont(sb, text);
    }

    /** A markup line break followed by n spaces; see HtmlTags.indent. */
    public static String padding(int n) {
        return com.cyvolia.text.HtmlTags.indent(n);
    }
}

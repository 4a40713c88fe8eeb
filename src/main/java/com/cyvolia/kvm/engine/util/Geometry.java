/*
 * Static helpers shared by the widgets and the game: point and rectangle hit tests, a step toward
 * a target, a random index, and the lenient number parsers that read markup attributes. Every
 * parser takes the value to return when the text is missing or unreadable, so a caller can pass
 * the field's current value and leave it unchanged on bad input.
 */
package com.cyvolia.kvm.engine.util;

import java.util.Random;

public final class Geometry {

    private static final Random RANDOM = new Random();

    private Geometry() {
    }

    /**
     * True when the point lies in the rectangle. The left and top edges are inside and the right
     * and bottom edges are outside, so a 10-wide rectangle at x 0 holds x 0 to 9.
     */
    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * True when the two rectangles overlap or touch. Edges count, so a rectangle of size 0 is a
     * point and is reported when it lies inside or on the border of the other one.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    /**
     * A uniformly chosen value from 0 to bound - 1. A bound of 0 or less gives 0, so an empty list
     * yields index 0 instead of an exception.
     */
    public static int nextInt(int bound) {
        if (bound <= 0) {
            return 0;
        }
        synchronized (RANDOM) {
            return RANDOM.nextInt(bound);
        }
    }

    /**
     * Moves current toward target by at most step without passing it. The sign of step is
     * ignored and a step of 0 leaves current where it is. For example approach(10, 3, 4) gives 6,
     * and approach(5, 7, 4) gives 7.
     */
    public static int approach(int current, int target, int step) {
        step = Math.abs(step);
        if (current < target) {
            return target - current <= step ? target : current + step;
        }
        if (current > target) {
            return current - target <= step ? target : current - step;
        }
        return current;
    }

    /**
     * Reads a whole number. Decimal by default, with an optional sign; a "#" or "0x" prefix reads
     * up to 8 hex digits, so "#ff" and "0xff" both give 255 and "0xffffffff" gives -1. Missing
     * text, anything else, or a decimal outside the int range gives def.
     */
    public static int parse(String text, int def) {
        Long value = number(text, 8);
        if (value == null) {
            return def;
        }
        long v = value.longValue();
        if (isHex(text)) {
            return (int) v;
        }
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? def : (int) v;
    }

    /**
     * "true" or "false" in any case, or a number where any value but 0 means true; anything else
     * gives def.
     */
    public static boolean parse(String text, boolean def) {
        if (text == null) {
            return def;
        }
        String s = text.trim();
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        Long value = number(s, 16);
        return value == null ? def : value.longValue() != 0L;
    }

    /**
     * The long form of parse(String, int): decimal, or up to 16 hex digits after "#" or "0x".
     */
    public static long parseLong(String text, long def) {
        Long value = number(text, 16);
        return value == null ? def : value.longValue();
    }

    /**
     * Reads a colour written as hex digits, with or without a "#" or "0x" prefix, the way the
     * markup writes it: "ff00" is 0x00ff00 and "ffffffff" is -1. Missing or invalid text gives
     * def.
     */
    public static int parseColor(String text, int def) {
        if (text == null) {
            return def;
        }
        String s = text.trim();
        String digits = stripHexPrefix(s);
        Long value = hex(digits == null ? s : digits, 8);
        return value == null ? def : (int) value.longValue();
    }

    /**
     * Reads a size measured against base: a plain number is taken as it is, and a number ending
     * in "%" is that share of base, so "150%" of 20 is 30. Missing or invalid text gives base.
     */
    public static int parseLength(String text, int base) {
        if (text == null) {
            return base;
        }
        String s = text.trim();
        if (s.endsWith("%")) {
            Long percent = number(s.substring(0, s.length() - 1), 8);
            return percent == null ? base : (int) (percent.longValue() * base / 100L);
        }
        return parse(s, base);
    }

    /**
     * Decimal with an optional sign, or hex of at most maxHexDigits digits after "#" or "0x";
     * null when the text is missing or is not such a number.
     */
    private static Long number(String text, int maxHexDigits) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        String digits = stripHexPrefix(s);
        if (digits != null) {
            return hex(digits, maxHexDigits);
        }
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        try {
            return Long.valueOf(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 1 to maxDigits hex digits, no sign; null otherwise. */
    private static Long hex(String digits, int maxDigits) {
        if (digits.length() == 0 || digits.length() > maxDigits) {
            return null;
        }
        for (int i = 0; i < digits.length(); i++) {
            if (Character.digit(digits.charAt(i), 16) < 0) {
                return null;
            }
        }
        return Long.valueOf(Long.parseUnsignedLong(digits, 16));
    }

    private static boolean isHex(String text) {
        return text != null && stripHexPrefix(text.trim()) != null;
    }

    /** The digits after a "#" or "0x"/"0X" prefix, or null when there is no such prefix. */
    private static String stripHexPrefix(String s) {
        if (s.startsWith("#")) {
            return s.substring(1);
        }
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return s.substring(2);
        }
        return null;
    }

    // Other spellings the game calls
    public static int random(int bound) { return nextInt(bound); }
    public static int parseInt(String text, int def) { return parse(text, def); }
}

/*
 * Looks up the text shown to the player for a source text. The game is written and shipped in
 * Chinese only: neither the code nor the packed assets carry a translation table, so the source
 * text is itself the text to show and comes back unchanged. null gives "", so a caller can
 * concatenate the result directly.
 */
package com.cyvolia.text;

public final class Strings {

    private Strings() {
    }

    public static String translate(String text) {
        return text == null ? "" : text;
    }
}

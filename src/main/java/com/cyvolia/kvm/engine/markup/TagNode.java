/*
 * One element of rich-text markup: the tag name, its attributes, and the text that follows the tag
 * up to the next tag. The markup never closes its tags, so "<font fcolor=ff0000>Hi<br>" gives a
 * font node with text "Hi" and a br node with empty text. Nodes are built by TagDocument.parse.
 */
package com.cyvolia.kvm.engine.markup;

import java.util.ArrayList;
import java.util.List;

public final class TagNode {
    private final String name;
    /** Attribute names and values in source order, as alternating entries. */
    private final List attributes = new ArrayList(4);
    private final StringBuilder text = new StringBuilder();

    TagNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The value of the named attribute, matched case-sensitively, or null when the tag does not
     * have it. An attribute written without "=value" has the empty string as its value; when a name
     * repeats, the first one counts.
     */
    public String getAttribute(String key) {
        for (int i = 0; i < attributes.size(); i += 2) {
            if (attributes.get(i).equals(key)) {
                return (String) attributes.get(i + 1);
            }
        }
        return null;
    }

    /** The text after the tag, never null. */
    public String getText() {
        return text.toString();
    }

    void addAttribute(String key, String value) {
        attributes.add(key);
        attributes.add(value);
    }

    void appendText(String s) {
        text.append(s);
    }

    // Other spellings the game calls
    public String getContent() { return getText(); }
}

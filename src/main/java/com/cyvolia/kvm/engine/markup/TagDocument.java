/*
 * Parses the rich-text markup built by com.cyvolia.text.HtmlTags and sent by the server, such as
 * "<font fsize=14 fcolor=ffaa2f>Gold<br><font>x 3<png id=12 cindex=2>". Each opening tag starts a
 * TagNode; the text after it, up to the next tag, is that node's text. Tags are never closed in
 * this markup, so a closing tag such as "</font>" only ends the current node. Text that has no
 * tag in front of it (at the start, or after a closing tag) goes into a plain "font" node, which is
 * what "<font>" without attributes means. Attribute values may be bare (fcolor=ff0000) or quoted
 * with " or '. "<br/>" is read as "br". Parsing never fails: a "<" without a matching ">" is kept
 * as text.
 */
package com.cyvolia.kvm.engine.markup;

import java.util.ArrayList;
import java.util.List;

public final class TagDocument {
    private static final String TEXT_TAG = "font";

    private final List nodes = new ArrayList();

    private TagDocument() {
    }

    /** The nodes in source order; each element is a TagNode. */
    public List getNodes() {
        return nodes;
    }

    public static TagDocument parse(String markup) {
        TagDocument doc = new TagDocument();
        if (markup == null) {
            return doc;
        }
        TagNode current = null;
        int length = markup.length();
        int i = 0;
        while (i < length) {
            int end = markup.charAt(i) == '<' ? findTagEnd(markup, i) : -1;
            if (end < 0) {
                // Plain text up to the next '<' that is not this one.
                int next = markup.indexOf('<', i + 1);
                if (next < 0) {
                    next = length;
                }
                if (current == null) {
                    current = new TagNode(TEXT_TAG);
                    doc.nodes.add(current);
                }
                current.appendText(markup.substring(i, next));
                i = next;
                continue;
            }
            String body = markup.substring(i + 1, end).trim();
            i = end + 1;
            if (body.startsWith("/")) {
                current = null;
            } else if (body.startsWith("!") || body.startsWith("?")) {
                // Comments and declarations carry nothing to show.
            } else {
                current = readTag(body);
                doc.nodes.add(current);
            }
        }
        return doc;
    }

    /**
     * Index of the '>' closing the tag that opens at start, or -1 when there is none or the tag
     * is empty. A '>' inside a value quoted right after '=' does not close the tag.
     */
    private static int findTagEnd(String s, int start) {
        char quote = 0;
        char previous = 0;
        for (int k = start + 1; k < s.length(); k++) {
            char c = s.charAt(k);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if ((c == '"' || c == '\'') && previous == '=') {
                quote = c;
            } else if (c == '>') {
                return k == start + 1 ? -1 : k;
            } else if (c == '<') {
                return -1;
            }
            if (!Character.isWhitespace(c)) {
                previous = c;
            }
        }
        return -1;
    }

    /** Builds a node from the text between '<' and '>', for example "font fsize=14 fcolor=ff". */
    private static TagNode readTag(String body) {
        if (body.endsWith("/")) {
            body = body.substring(0, body.length() - 1).trim();
        }
        int n = body.length();
        int k = 0;
        while (k < n && !Character.isWhitespace(body.charAt(k))) {
            k++;
        }
        TagNode node = new TagNode(body.substring(0, k));
        while (k < n) {
            while (k < n && Character.isWhitespace(body.charAt(k))) {
                k++;
            }
            int keyStart = k;
            while (k < n && body.charAt(k) != '=' && !Character.isWhitespace(body.charAt(k))) {
                k++;
            }
            String key = body.substring(keyStart, k);
            while (k < n && Character.isWhitespace(body.charAt(k))) {
                k++;
            }
            String value = "";
            if (k < n && body.charAt(k) == '=') {
                k++;
                while (k < n && Character.isWhitespace(body.charAt(k))) {
                    k++;
                }
                if (k < n && (body.charAt(k) == '"' || body.charAt(k) == '\'')) {
                    char quote = body.charAt(k++);
                    int valueStart = k;
                    while (k < n && body.charAt(k) != quote) {
                        k++;
                    }
                    value = body.substring(valueStart, k);
                    if (k < n) {
                        k++;
                    }
                } else {
                    int valueStart = k;
                    while (k < n && !Character.isWhitespace(body.charAt(k))) {
                        k++;
                    }
                    value = body.substring(valueStart, k);
                }
            }
            if (key.length() > 0) {
                node.addAttribute(key, value);
            }
        }
        return node;
    }
}

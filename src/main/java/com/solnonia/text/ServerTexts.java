package com.solnonia.text;

/**
 * The three texts the server sends with the global tables on entering the game (8053). They are
 * kept here until the next 8053 replaces them.
 */
public final class ServerTexts {
    public static String primaryText = "";
    public static String secondaryText = "";
    public static String tertiaryText = "";

    private ServerTexts() {
    }
}

/*
 * A long and a string, passed by RomanceScreen to the player menu.
 */
package com.solnonia.friends;

final class MessageInfo {
    long time;
    String text;
}

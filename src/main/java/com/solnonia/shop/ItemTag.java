/*
 * One tag: an integer code with text that defaults to empty.
 */
package com.solnonia.shop;

final class ItemTag {
    int code;
    String text = "";
}

/*
 * One status line: text, color, draw flag, type key and an optional countdown that StatusOverlay
 * draws after the text.
 */
package com.solnonia.activity;

import com.solnonia.config.CountdownTimer;

final class StatusEntry {
    int color;
    String text;
    CountdownTimer timer = null;
    int type;
    boolean visible;

    final void setState(int t, boolean v, String text2, int color2) {
        this.type = t;
        this.visible = v;
        this.text = text2;
        this.color = color2;
    }
}

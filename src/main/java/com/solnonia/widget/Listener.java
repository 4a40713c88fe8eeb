package com.solnonia.widget;

/**
 * Listener attached to an {@link Oscillator}.
 */
public interface Listener {
}

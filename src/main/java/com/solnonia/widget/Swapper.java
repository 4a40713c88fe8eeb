package com.solnonia.widget;

import java.util.ArrayList;

/**
 * Simple swapper implementation: stores the given list and returns the previous one.
 */
final class Swapper implements Exchanger {
    private ArrayList value;

    @Override
    public final Object exchange(Object newValue) {
        // Starts out null, so the first exchange returns null.
        ArrayList old = this.value;
        // Throws ClassCastException for any non-ArrayList argument despite the Object signature.
        this.value = (ArrayList) newValue;
        return old;
    }
}

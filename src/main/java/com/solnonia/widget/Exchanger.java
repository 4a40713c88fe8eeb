package com.solnonia.widget;

/**
 * Interface for exchanging/swapping a single object.
 * Returns the old stored value and stores the new one in its place.
 */
public interface Exchanger {
    /**
     * Implementations return the previously stored value and keep the new one.
     */
    Object exchange(Object newValue);
}

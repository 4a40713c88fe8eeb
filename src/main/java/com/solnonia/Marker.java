/*
 * Declares an empty interface with no methods.
 */
package com.solnonia;

public interface Marker {
}

/*
 * Declares an empty final class implementing Marker, with no body.
 */
package com.solnonia.marker;

import com.solnonia.Marker;

public final class GameMarkerE implements Marker
{
    // Empty class

}

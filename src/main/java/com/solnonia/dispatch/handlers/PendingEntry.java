/*
 * Holds one deferred prompt: its message text and the scene code.
 */
package com.solnonia.dispatch.handlers;

public final class PendingEntry {
   String name;
   int code;
}

package com.solnonia.session;

/**
 * Session lifecycle callback interface, registered with GameSession.addListener().
 */
public interface SessionListener {
    /** Called after logging out back to the login screen. */
    void onSessionStart();

    /** Called after returning to server selection. */
    void onSessionStop();
}

/*
 * Background thread that tears down the engine of the registered app, doing nothing if
 * Platform.app is still null.
 */
package com.cyvolia.kvm.platform;

final class ExitThread extends Thread {
    public final void run() {
	if (Platform.app != null) {
	    Platform.app.destroyEngine();
	}
    }
}

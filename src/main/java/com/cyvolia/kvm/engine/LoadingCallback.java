/*
 * Hooks that LoadingState calls on entering loading, on each loading frame, and on leaving
 * loading.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.platform.Renderer;

public interface LoadingCallback {
	void onLoadStart();
	boolean drawOverlay(Renderer dt);
	void onLoadEnd();
}

package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Test host for the engine layer alone: an activity that starts the engine the way the game's
 * activity does (design resolution, frame rate, EngineDispatcher.start) and does nothing else.
 */
public class EngineHost extends AppLogic {
	static final LoadingCallback NO_LOADING = new LoadingCallback() {
		public void onLoadStart() {
		}

		public boolean drawOverlay(Renderer r) {
			return false;
		}

		public void onLoadEnd() {
		}
	};

	public void initEngine() {
		Platform.setDesignResolution();
	}

	public void initResources() {
		Platform.setFrameRate();
		Platform.setKeyboardType();
		EngineDispatcher.start(this, NO_LOADING);
	}

	public void pauseEngine() {
	}

	public void resumeEngine() {
	}

	public void cleanup() {
	}

	public void handleBack() {
	}

	public void onFrame(long ms) {
	}

	public void updateFrame() {
	}

	public void drawScene(Renderer d, int x, int y, int w, int h) {
	}

	public SimpleWidget getRootPanel() {
		return null;
	}

	public SpriteStore getSceneAt(int i) {
		return null;
	}
}

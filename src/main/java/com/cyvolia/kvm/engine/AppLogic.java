package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridSelector;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.App;
import com.cyvolia.kvm.platform.Renderer;

/**
 * destroyEngine is final here and performs one more updateFrame call instead of a separate
 * teardown.
 */
public abstract class AppLogic extends App {
	public abstract void updateFrame();
	
	public abstract void drawScene(Renderer d, int x, int y, int w, int h);
	
	public abstract SimpleWidget getRootPanel();
	
	public abstract SpriteStore getSceneAt(int i);
	
	/**
	 * Builds the widget for a layout part of type 82: a grid selector (the tavern's panel 32,
	 * part 300).
	 */
	public SimpleWidget createCharmatePart() {
		return new GridSelector();
	}

	/**
	 * Called by the draw thread after every frame: runs the cache's main-thread tasks, which
	 * finish sprite loads and sweep unused bitmaps.
	 */
	@Override
	public void gc() {
		ImageCache.runMainTasks();
	}

	@Override
	public final void destroyEngine() {
		updateFrame();
	}
}

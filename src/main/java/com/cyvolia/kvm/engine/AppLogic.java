package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.ui.Panel;
import com.cyvolia.kvm.platform.App;
import com.cyvolia.kvm.platform.Renderer;

/**
 * destroyEngine is final here and performs one more updateFrame call instead of a separate
 * teardown.
 */
public abstract class AppLogic extends App {
	public abstract void updateFrame();
	
	public abstract void drawScene(Renderer d, int x, int y, int w, int h);
	
	public abstract Panel getRootPanel();
	
	public abstract SpriteStore getSceneAt(int i);
	
	@Override
	public final void destroyEngine() {
		updateFrame();
	}
}

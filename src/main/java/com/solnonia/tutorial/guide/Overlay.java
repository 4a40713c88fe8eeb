/*
 * Draws a glow over its own bounds through the camera manager; SpeechBubble uses it as its touch
 * area.
 */
package com.solnonia.tutorial.guide;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;

final public class Overlay extends SimpleWidget {
	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		GameScreen.painter.drawGlow(g, x, y, width, height);
	}
}

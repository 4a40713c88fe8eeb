/*
 * Draws one bottom option of the task screen: the cached image for iconId, bottom-centred on the
 * paint point, with each text line drawn outlined above it. TaskListScreen sets iconId and lines
 * for each slot.
 */
package com.solnonia.task;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/** 底部动态选项按钮 */
final class OptionButton extends SimpleWidget {

	int iconId;

	/** 图标上方显示的文字行 */
	String[] lines;

	@Override
	public final void paintSelf(Renderer g, int x, int y, int anchor) {
		SpriteImage img = ImageCache.get(iconId);
		// When the cache holds no image for iconId, neither the icon nor the text is drawn.
		if (img != null) {
			// 图标居中
			img.drawFrame(g, x - img.getImageWidth() / 2, y - img.getImageHeight(), 0);
			// 文字描边
			if (lines != null ) {
				for (int i = 0; i < lines.length ; i++ ) {
					String s =  lines[i];
					TextMetrics fm = TextMetrics.forSize(16);
					g.setPalette(fm);
					// Line i sits i line heights above the icon's top edge, so lines[0] is the one
					// nearest the icon.
					KnightGameLogic.drawTextOutline(g, s,
						x, y - img.getImageHeight() - fm.getLineHeight() * i, 33, 0, -1);
				}
			}
		}
	}

	@Override
	public final void release() {
		super.release();
		int id = iconId;
		ImageCache.release();
	}
}

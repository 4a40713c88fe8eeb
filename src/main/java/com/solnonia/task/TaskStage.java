package com.solnonia.task;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/** 任务阶段按钮 */
final class TaskStage extends PartButton {

	/** 阶段步骤 */
	TaskStep[] steps;

	/** 阶段编号 */
	final int stageNumber;

	public TaskStage(int stageNumber, PartButtonGroup model) {
		this.stageNumber = stageNumber;
		setModel(model);
		setMode((byte) 2);

		SpriteImage bg = ImageCache.load(2920, true);
		setSize(bg.getImageWidth(), bg.getImageHeight());
		// Stages are laid side by side, each offset by width+10 times its 0-based index; the
		// clipped panel shows only part of the row.
		setPosition((width + 10) * (stageNumber - 1), 0);
	}

	/** 绘制阶段按钮
	 *
	 *    选中: 2920
	 *    否则 编号小于当前阶段: 2645, 其余: 2737
	 *    居中绘制 "N环" 文字 */
	@Override
	public final void paintSelf(Renderer g, int x, int y, int anchor) {
		super.paintSelf(g, x, y, anchor);
		SpriteImage image;
		if (isSelected()) {
			image = ImageCache.get(2920);
		} else if (stageNumber < GameScreen.taskListScreen.currentPage) {
			image = ImageCache.get(2645);
		} else {
			image = ImageCache.get(2737);
		}
		if (image != null) {
			image.drawFrame(g, x, y, 0);
		}
		g.setPalette(TextMetrics.forSize(24));
		KnightGameLogic.drawTextOutline(g, CampMatcher.numberText(stageNumber) + "环",
			x + width / 2, y + height / 2, 3, 0, 0xFFD9EF);
	}
}

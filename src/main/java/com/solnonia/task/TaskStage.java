package com.solnonia.task;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.resource.ResourceLoader;
import com.cyvolia.kvm.engine.widget.Button;
import com.cyvolia.kvm.engine.widget.ListModel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/** 任务阶段按钮 */
final class TaskStage extends Button {

	/** 阶段步骤 */
	TaskStep[] steps;

	/** 阶段编号 */
	final int stageNumber;

	public TaskStage(int stageNumber, ListModel model) {
		this.stageNumber = stageNumber;
		setModel(model);
		setState((byte) 2);

		SpriteImage bg = ResourceLoader.load(2920, true);
		setSize(bg.getImageWidth(), bg.getImageHeight());
		// Stages are laid side by side, each offset by screenWidth+10 times its 0-based index; the
		// clipped panel shows only part of the row.
		setPosition((screenWidth + 10) * (stageNumber - 1), 0);
	}

	/** 绘制阶段按钮
	 *
	 *    选中: 2920
	 *    否则 编号小于当前阶段: 2645, 其余: 2737
	 *    居中绘制 "N环" 文字 */
	@Override
	public final void paintStage(Renderer g, int x, int y, int anchor) {
		super.paintStage(g, x, y, anchor);
		if (isSelected()) {
			ResourceLoader.get(2920).drawFrame(g, x, y, 0);
		} else if (stageNumber < GameScreen.inputManager.currentStage) {
			ResourceLoader.get(2645).drawFrame(g, x, y, 0);
		} else {
			ResourceLoader.get(2737).drawFrame(g, x, y, 0);
		}
		g.setPalette(TextMetrics.forSize(24));
		KnightGameLogic.drawTextOutline(g, CampMatcher.numberText(stageNumber) + "环",
			x + screenWidth / 2, y + screenHeight / 2, 3, 0, 0xFFD9EF);
	}
}

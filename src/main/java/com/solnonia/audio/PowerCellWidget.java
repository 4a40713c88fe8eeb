/*
 * A 232-wide row showing a bar image, a name, an "Lv" rank and a "战力" combat power; its height
 * comes from the bar image. paintSelf fills a box behind the labels and adds a highlight image
 * while highlighted, which BattleListPanel toggles.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 战斗力单元格
 */
final class PowerCellWidget extends SimpleWidget {
	private final TextLabel nameLabel;
	private final TextLabel powerLabel;
	private TextLabel levelLabel;
	private final ImageView bar;
	/**
	 * The fourth constructor argument; it is also the bar's image id and what getPower returns.
	 */
	private int power;
	private int barX;
	boolean highlighted;

	public PowerCellWidget(String label, int combatPower, int rank, int power) {
		nameLabel = new TextLabel();
		powerLabel = new TextLabel();
		levelLabel = new TextLabel();
		bar = new ImageView();
		this.power = power;
		bar.setImageId(power);
		bar.setPosition(5, 10);
		// The text area starts after the bar plus 11: a 60-wide bar gives barX 71 and puts the
		// name at x 79.
		barX = ((bar.getWidth() + 6) + 5);
		nameLabel.setText(label);
		nameLabel.setPosition(barX + 8, 15);
		levelLabel.setText("Lv" + rank);
		levelLabel.color = 16774656;
		// The rank sits 8 right of the name, on the same line.
		levelLabel.setPosition(nameLabel.getX() + nameLabel.getWidth() + 8, nameLabel.getY());
		powerLabel.setText("战力：" + combatPower);
		powerLabel.color = -16738048;
		// The power line sits 6 below the name, aligned with it.
		powerLabel.setPosition(nameLabel.getX(), nameLabel.getY() + nameLabel.getHeight() + 6);
		add(bar);
		add(nameLabel);
		add(levelLabel);
		add(powerLabel);
		setSize(232, bar.getHeight());
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flag) {

		g.setColor(4075299);
		// The fill runs from barX to the right edge, behind the labels.
		g.fillRectEx(x + barX, y + 13, width - barX, height - 7, 7, 7);
		if (highlighted) {
			SpriteImage image = ImageCache.get(3617);
			if (image != null) {
				// The highlight starts 2 down and reaches 7 wider and 13 taller than the cell.
				image.drawFrameBasic(g, x, y + 2, width + 7, height + 13);
			}
		}
	}

	public final int getPower() {

		return power;
	}

}

/*
 * Fixed 440×315 centred dialog that lists LieutenantPanel rows in a vertical grid. It submits the
 * rows whose selectedIndex is positive through SoulPanel.sendCapture under ownerId. The points
 * label is driven by the static savedPoints and pendingRefresh. While pendingRefresh is set, the
 * next paint copies savedPoints into the label. On the first such refresh after showing, that
 * paint also moves the confirm button left and reveals the reset button. Every setShown call,
 * whether showing or hiding, restores the single centred button layout.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public final class PointAllocDialog extends com.cyvolia.kvm.engine.WidgetNode
{
	/**
	 * Rows are cast to LieutenantPanel in onHit, so every element must be one.
	 */
	public List items = new ArrayList();
	com.cyvolia.kvm.engine.widget.GridListView statList = null;
	com.cyvolia.kvm.engine.widget.GridListView secondList = null;
	com.cyvolia.kvm.engine.widget.SpriteWidget levelIcon = null;
	com.cyvolia.kvm.engine.widget.TextLabel levelText = null;
	com.cyvolia.kvm.engine.widget.TextLabel pointsText = null;
	com.cyvolia.kvm.engine.sprite2.SpritePlayer decorator;
	/**
	 * Static, so one value is shared by every instance; paintSelf copies it into pointsText only
	 * while pendingRefresh is true.
	 */
	public static int savedPoints = 0;
	/**
	 * Consumed by the next paintSelf call, so each time it is set the label is refreshed once.
	 */
	public static boolean pendingRefresh = false;
	long ownerId;
	TextLabel2 confirmButton;
	TextLabel2 resetButton;
	/**
	 * Value that reset restores savedPoints to.
	 */
	int currentPoints = 0;
	/**
	 * True until the first pending refresh after setShown, so the two-button layout switch happens
	 * once per showing.
	 */
	boolean resetPending = true;

	public PointAllocDialog()
	{
		setSize(440, 315);
		centerOnScreen();
		if (decorator == null)
			decorator = new com.cyvolia.kvm.engine.sprite2.SpritePlayer();
		if (confirmButton == null) {
			confirmButton = new TextLabel2("确定");
			// Centred horizontally, e.g. a 100-wide button gives x (440−100)/2 = 170; setShown
			// later moves it to y 265.
			confirmButton.setPosition((width - confirmButton.getWidth()) / 2, 250);
			add(confirmButton);
		}
		if (resetButton == null) {
			resetButton = new TextLabel2("重置");
			resetButton.setPosition(286, 265);
			resetButton.setVisible(false);
			add(resetButton);
		}
		if (statList == null) {
			statList = new com.cyvolia.kvm.engine.widget.GridListView();
			statList.setOrientation(1);
			statList.setPosition(158, 70);
			// The first argument is Integer.MAX_VALUE; setItems repeats the same call after
			// replacing rows.
			statList.arrangeGrid(2147483647, 1, 165, 3);
			statList.setSize(260, 172);
			add(statList);
		}
		if (levelIcon == null) {
			levelIcon = new com.cyvolia.kvm.engine.widget.SpriteWidget();
			levelIcon.setPosition(16, 10);
			add(levelIcon);
		}
		if (levelText == null) {
			levelText = new com.cyvolia.kvm.engine.widget.TextLabel();
			levelText.color = 16774656;
			// Placed 5 pixels right of the icon's drawn width at the icon's y; setLevel repeats
			// this after the text changes.
			levelText.setPosition(levelIcon.getX() + levelIcon.getDrawWidth() + 5, levelIcon.getY());
			add(levelText);
		}
		if (pointsText == null) {
			pointsText = new com.cyvolia.kvm.engine.widget.TextLabel();
			pointsText.color = 48648;
			pointsText.setPosition(350, 10);
			add(pointsText);
		}
	}

	@Override
	public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event)
	{
		// The close check does not return, so the component checks below still run for the same
		// hit.
		if (CampMatcher.isCloseHit(event, this, 38)) {
			setShown(false);
			GameScreen.soulPanel.showLoading = false;
		}
		if (component == confirmButton) {
			List selectedStats = new ArrayList();
			// Only rows with selectedIndex above zero are sent, and the count passed is the size
			// of that filtered list.
			for (int i = 0; i < items.size(); i++) {
				if (((LieutenantPanel)items.get(i)).selectedIndex > 0)
					selectedStats.add(items.get(i));
			}
			SoulPanel.sendCapture(ownerId, selectedStats.size(), selectedStats);
		}
		if (component == resetButton) {
			// Reset restores the point total to currentPoints and shows it at once, without
			// waiting for pendingRefresh.
			savedPoints = currentPoints;
			pointsText.setText(currentPoints + "");
			// Each row's selection is zeroed and refreshLevel is called so its display follows the
			// new value.
			for (int i = 0; i < items.size(); i++) {
				((LieutenantPanel)items.get(i)).selectedIndex = 0;
				((LieutenantPanel)items.get(i)).refreshLevel();
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer canvas, int offsetX, int offsetY, int alpha)
	{
		// The border is drawn only when its image is cached. The close and divider images are
		// likewise drawn only when cached.
		SpriteImage border = ImageCache.getImage(1852);
		if (border != null)
			border.drawStretched(canvas, offsetX, offsetY, width, height, 50, 50);
		canvas.setColor(11571807);
		canvas.drawString("可分配点数:", offsetX + 250, offsetY + 10, 0);
		decorator.draw(canvas, offsetX + 83, offsetY + 235);
		SpriteImage closeButton = ImageCache.getImage(3467);
		if (closeButton != null)
			closeButton.draw(canvas, width + offsetX - closeButton.getWidth() - 8, offsetY + 8, alpha);
		SpriteImage dividerImage = ImageCache.getImage(2977);
		if (dividerImage != null) {
			dividerImage.drawStretched(canvas, offsetX + 20, offsetY + 35, 160, dividerImage.getHeight(), 200, 1);
			dividerImage.drawStretched(canvas, offsetX + 20, offsetY + 250, 160, dividerImage.getHeight(), 200, 1);
		}
		// Clearing the flag here means a later paint does not overwrite the label set by reset.
		if (pendingRefresh) {
			pointsText.setText(savedPoints + "");
			pendingRefresh = false;
			// resetPending limits the move of confirm to y 265 with reset beside it to once per
			// showing.
			if (resetPending) {
				confirmButton.setPosition(80, 265);
				resetButton.setVisible(true);
				resetPending = false;
			}
		}
	}

	public final void setItems(List items)
	{
		// A null list leaves the grid untouched, while an empty list clears it.
		if (items != null) {
			statList.removeAll();
			if (!items.isEmpty()) {
				for (int i = 0; i < items.size(); i++) {
					statList.add((com.cyvolia.kvm.engine.widget.Widget)items.get(i));
				}
			}
			// Re-arranging after the rows change lays out the newly added children.
			statList.arrangeGrid(2147483647, 1, 165, 3);
		}
	}

	@Override
	public final void setShown(boolean visible)
	{
		// Both showing and hiding re-arm resetPending and hide reset, so every showing starts with
		// one centred confirm button.
		super.setShown(visible);
		resetButton.setVisible(false);
		// Uses y 265 here, against y 250 in the constructor.
		confirmButton.setPosition((width - confirmButton.getWidth()) / 2, 265);
		resetPending = true;
	}

	@Override
	public final void onHide()
	{
	}

	@Override
	protected final void onUpdate(int count)
	{
		// Advances the decorator animation one step per update, whatever the count.
		decorator.update();
	}

	public final void setLevel(int level)
	{
		levelText.setText("Lv" + level);
		// Repositioned after the text changes so the label keeps its 5-pixel gap from the icon.
		levelText.setPosition(levelIcon.getX() + levelIcon.getDrawWidth() + 5, levelIcon.getY());
	}
}

/*
 * Provides a singleton message box on the top layer, plus static helpers. showTipDialog fills the
 * shared instance with a title and wrapped text and shows it. onShow sizes the box around its
 * children and centres it. paintSelf draws the background, an icon and a spinner while busy, and
 * runs the countdown; dispatchEvent closes the box on a tap or a button hit. The show, hide and
 * message helpers act on GameSession.loadingScreen, not on this dialog, while hideAll hides both.
 */
package com.solnonia;

import com.solnonia.session.GameSession;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

public final class TipDialog extends WidgetNode {

	/**
	 * Shared instance used by every static helper that touches the dialog.
	 */
	private static TipDialog instance = new TipDialog();

	private static String tipTitle = "温馨提示";

	private TextLabel titleText = null;

	private RichTextView contentView = null;

	protected TextLabel2 okButton = null;

	protected PartButton buttons = null; // 确定按钮

	protected TextLabel2 cancelButton = null;

	protected PartButton cancelButtons = null; // 取消按钮

	protected SpritePlayer iconImage = null;

	/**
	 * Spacing unit for all of onShow's layout; changing it moves every child and resizes the box.
	 */
	protected int padding = 10;

	int gap = 0;

	/**
	 * Counts down to auto-hiding; at 0 no countdown runs.
	 */
	int countdown = 0;

	/**
	 * While set, input is ignored, onShow reserves a spinner row, and paintSelf draws the spinner
	 * if no buttons exist.
	 */
	boolean busy = false;

	boolean pending = false;

	public TipDialog() {
		active = true;
		titleText = new TextLabel();
		contentView = new RichTextView();
		okButton = new TextLabel2();
		// Ids 100 and 200 tell the ok and cancel labels apart; onShow positions them only when
		// buttons is set.
		okButton.setId(100);
		cancelButton = new TextLabel2();
		cancelButton.setId(200);
		setSize(300, 100);
		setLayerIndex(1);
		// The box starts at 300 by 100 on layer 1 and stays non-interactive until onShow resizes
		// it.
		topLevel = true;
		interactive = false;
	}

	public static void showMessage(String message) {
		GameSession.loadingScreen.showText(message);
	}

	public static void showTipDialog(String title, String content) {
		// A box already on screen is reset first, dropping buttons, countdown and busy state so a
		// new tip never inherits them.
		if (instance.isShown()) {
			instance.reset();
		}
		TipDialog td = instance;
		td.titleText.setText(title);
		td.addChild(td.titleText);
		// Text wraps at half the screen width, for example 240 pixels on a 480-wide screen, and
		// the view is sized to the wrapped text so onShow can measure it.
		td.contentView.setWrappedText(TextMetrics.getDefault(), content, EngineDispatcher.getScreenWidth() / 2);
		td.contentView.setSize(td.contentView.getContentWidth(), td.contentView.getContentHeight());
		td.addChild(td.contentView);
		td.busy = false;
		if (!instance.isShown()) {
			instance.setShown(true);
		}
	}

	public static boolean isShowing() {
		return GameSession.loadingScreen.isShown();
	}

	public static void show() {
		GameSession.loadingScreen.setShown(true);
	}

	public static void hideIfShown() {
		if (instance != null && instance.isShown()) {
			instance.setShown(false);
		}
	}

	public static void hideTip() {
		GameSession.loadingScreen.setShown(false);
	}

	public static void hideAll() {
		GameSession.loadingScreen.setShown(false);
		hideIfShown();
	}

	/**
	 * 绘制对话框
	 *
	 * @param g 图形接口
	 * @param x 绘制X坐标
	 * @param y 绘制Y坐标
	 */
	@Override
	public final void paintSelf(Renderer g, int x, int y, int w) {
		// Background and icon are drawn only when the image cache returns them, so a missing image
		// just skips that layer.
		SpriteImage bg = ImageCache.get(2888);
		if (bg != null) {
			bg.drawFrameBasic(g, x, y, width, height);
		}
		int iconY = titleText.getY() + y + titleText.getHeight() + padding;
		SpriteImage iconFrame = ImageCache.get(3066);
		if (null != iconFrame) {
			int iconX = (getWidth() - iconFrame.getImageWidth()) / 2 + x;
			// The icon sits one padding below the title, raised by 5 pixels.
			iconY -= 5;
			iconFrame.drawFrame(g, iconX, iconY, 0);
		}
		if (busy && buttons == null) {
			if (iconImage == null) {
				// The spinner sprite is created on the first busy paint and reused afterwards.
				iconImage = new SpritePlayer(112);
			}
			iconImage.update();
			iconImage.draw(g, EngineDispatcher.getLoadingX(), y + getHeight() - iconImage.getHeight() + 5);
		}
		// One countdown step is taken per paint with w equal to 0, and the box hides when the
		// count reaches 0.
		if (countdown > 0 && w == 0) {
			if (--countdown == 0) {
				setShown(false);
			}
		}
	}

	/**
	 * 处理用户操作
	 */
	@Override
	public final boolean dispatchEvent(TouchEvent event) {
		// Always returns true, so touches never reach widgets behind the box. When busy, input is
		// ignored; with buttons, a hit on a child closes it; without buttons, action 1 anywhere
		// closes it.
		if (busy) {
		} else if ((buttons != null || cancelButtons != null)) {
			if (super.dispatchEvent(event)) {
				if (super.getLastHitChild() != null) {
					setShown(false);
				}
			}
		} else {
			if (event.action == 1) {
				setShown(false);
			}
		}
		return true;
	}

	/**
	 * 计算对话框尺寸并布置子控件
	 */
	@Override
	public final void onShow() {
		// Width is content plus two paddings, at least 300. With padding 10, title 20 high and
		// content 100 by 40, the height is 10+20+20+40+10 = 100 when not busy, and 130 when busy
		// because of the extra 30+padding row.
		int dlgW = 0, dlgH = 0, buttonW = 0;
		if (busy) {
			dlgW = Math.max(contentView.getWidth() + padding * 2, 300);
			dlgH = Math.max(padding + // top
					titleText.getHeight() + padding + contentView.getHeight() + padding
							+ 30 + padding, // middle
					0);
		} else {
			dlgW = Math.max(contentView.getWidth() + padding * 2, 300);
			dlgH = Math.max(padding + // top
					titleText.getHeight() + padding * 2 + // middle
							contentView.getHeight() + padding, // bottom
					0);
		}
		// Two buttons need both widths plus three paddings and one needs two; either way the
		// height grows by a button plus two paddings.
		if (buttons != null) {
			if (cancelButtons != null) {// 是否为确定取消按钮
				buttonW = cancelButton.getWidth();
				dlgW = Math.max(okButton.getWidth() + padding * 3 + buttonW, dlgW);
			} else {// 只有确定
				dlgW = Math.max(okButton.getWidth() + padding * 2, dlgW);
			}
			dlgH += okButton.getHeight() + padding * 2;
		}
		if (buttons != null) {
			setSize(dlgW, dlgH);
		} else {
			// Without buttons, 10 extra pixels go under the content.
			dlgH += 10;
			setSize(dlgW, dlgH);
		}
		titleText.setPosition((getWidth() - titleText.getWidth()) / 2, padding);
		// Content starts three paddings plus the title height down, matching the title's top
		// padding and the two-padding gap counted in the height.
		contentView.setPosition((getWidth() - contentView.getWidth()) / 2, padding * 3
				+ titleText.getHeight());
		if (buttons != null) {
			if (cancelButtons != null) {
				okButton.setPosition((getWidth() - (okButton.getWidth() + padding + cancelButton
						.getWidth())) / 2, contentView.getY() + contentView.getHeight()
						+ padding * 2);
				// The cancel button is offset by the full padding gap that centring the pair
				// assumed.
				cancelButton.setPosition(okButton.getX() + okButton.getWidth() + padding,
						contentView.getY() + contentView.getHeight() + padding * 2);
			} else {
				okButton.setPosition(dlgW / 2 - okButton.getWidth() / 2, contentView.getY()
						+ contentView.getHeight() + padding * 2);
			}
		}
		refresh();
	}

	public final void reset() {
		super.resetState();
		// With button references cleared, the next onShow lays out a box without buttons that
		// closes on any action-1 touch.
		buttons = null;
		cancelButtons = null;
		countdown = 0;
		busy = false;
		pending = false;
	}

	/**
	 * Centres the dialog once onShow has sized it.
	 */
	private void refresh() {
		centerOnScreen();
	}

	/**
	 * These four aliases forward to the loading-screen helpers, not to the dialog instance.
	 */
	public static void showWaiting() {
		show();
	}

	public static void showLoading() {
		show();
	}

	public static void hideWaiting() {
		hideTip();
	}

	public static void closeAll() {
		hideAll();
	}
}

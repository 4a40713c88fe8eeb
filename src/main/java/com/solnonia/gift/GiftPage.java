/*
 * Runs the online gift screen. loadGift and handleClaimResponse read the gift state from a packet:
 * an availability flag, then a reward name, the seconds left and the gift text. Each one starts
 * the countdown with this page as its Callback, so onFinish runs when the countdown expires and
 * marks task module 102 selected. Claiming starts from the button or from the dialog's result. A
 * request is sent only once the countdown has finished; before that the remaining time is shown.
 * onShow must run before layout, and showMessage calls it first.
 */
package com.solnonia.gift;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Callback;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class GiftPage extends BaseScreen implements DialogCallback, Callback {

	/**
	 * Tapping this sprite hides the page. setSize keeps it 8 px from the right edge.
	 */
	private final SpriteWidget	titleText			= new SpriteWidget();
	private final TextLabel2	claimButton			= new TextLabel2();

	private final TextLabel		headerText			= new TextLabel();
	private final RichTextView	messageBox			= new RichTextView();

	/**
	 * Children are added only on the first onShow, so later calls do not add them twice.
	 */
	private boolean				needInit			= true;

	private boolean				canClaim;
	private String				giftCode;
	private String				rewardName;
	/**
	 * Counts down to when the current gift can be claimed. Each start passes this page, so its
	 * expiry calls onFinish.
	 */
	private CountdownTimer		countdown			= new CountdownTimer(false, true);
	/**
	 * Limits the remaining-time message to one every 5 seconds. For example, a second tap 2
	 * seconds after the first shows nothing.
	 */
	private CountdownTimer		pulseTimer			= new CountdownTimer();
	/**
	 * Fetched from TaskManager the first time any path needs it, then cached.
	 */
	private FeatureButton			claimPanel;

	/**
	 * Reused for every message and cleared with setLength(0) before each use.
	 */
	private StringBuilder		messageBuilder		= new StringBuilder();

	private Dialog				giftRequest			= new Dialog();

	/**
	 * Shows the remaining time while counting down. After that it shows the claim label if a gift
	 * is claimable, or an empty string if not.
	 */
	public final String getButtonLabel() {
		return countdown.isFinished() ? (canClaim ? "领取" : "") : countdown.display();
	}

	// Claims once the countdown has run out; otherwise shows the remaining time, at most once every 5 seconds.
	private void claimReward() {
		if (canClaim && (countdown.isFinished() || pulseTimer.isFinished())) {
			if (countdown.isFinished()) {
				// The reply arrives in handleClaimResponse.
				ProtocolHandler.sendRequest2(Entity.current().id);
			} else {
				pulseTimer.startSeconds(5);
				String message;
				if (!countdown.isFinished()) {
					messageBuilder.setLength(0);
					messageBuilder.append("还差");
					messageBuilder.append(countdown.display());
					messageBuilder.append("可领取");
					messageBuilder.append(rewardName);
					message = messageBuilder.toString();
				} else {
					messageBuilder.setLength(0);
					message = canClaim ? messageBuilder.append(rewardName).toString() : "没有礼包可以领取！";
				}
				MessageOverlay.show(message);
			}
		}
	}

	/**
	 * The packet holds a success flag and then a message. An empty message means the claim
	 * succeeded, and a next-gift block follows in loadGift's layout, then table updates. A
	 * non-empty message means the claim was refused, and only a new countdown value follows. On
	 * failure only a message follows.
	 */
	public final void handleClaimResponse(Packet data) {
		if (data.readBoolean()) {
			String message = data.readString();
			if (message.length() == 0) {
				MessageOverlay.show("成功领取" + rewardName);
				if (claimPanel == null) {
					claimPanel = TaskManager.INSTANCE.getTaskModule((short) 102);
					TaskManager.INSTANCE.activateModule(TaskManager.INSTANCE.getTaskModulePosition((short) 102));
				}
				// Undoes the selection that onFinish set when the countdown expired.
				claimPanel.setSelected(false);
				canClaim = data.readBoolean();
				if (canClaim) {
					rewardName = data.readString();
					long v = data.readLong();
					giftCode = data.readString();
					showMessage(giftCode);
					countdown.start(v, this);
				} else {
					// No further gift, so module 102 is removed from the task list.
					TaskManager.removeModule(TaskManager.INSTANCE.getTaskModulePosition((short) 102));
				}
				// Read last, because these bytes follow the gift block in the packet.
				ProtocolHandler.readTableUpdates(data);
			} else {
				MessageOverlay.show(message);
				long v = data.readLong();
				// Restarts the countdown with the remaining time sent by the server.
				countdown.start(v, this);
			}
		} else {
			MessageOverlay.show(data.readString());
		}
	}

	/**
	 * Calls onShow first so the children exist. It wraps the text to width minus 50 (350 px on a
	 * 400 px page), centres it at y 40, and puts the button 10 px below it.
	 */
	private void showMessage(String msg) {
		onShow();
		messageBox.setTextWithFont(msg, width - 50);
		messageBox.setPosition((width - messageBox.getWidth()) / 2, 40);
		claimButton.setPosition(claimButton.getX(), messageBox.getY() + messageBox.getContentHeight() + 10);
		CampMatcher.showScreen(this);
		setSize(width, height + 15);
	}

	@Override
	protected final void onUpdate(int frame) {
	}

	/**
	 * Centres the header and button horizontally and keeps the button's y. For example, a width of
	 * 400 and a button width of 100 gives x 150.
	 */
	@Override
	public final void setSize(int newWidth, int newHeight) {
		super.setSize(newWidth, newHeight);
		headerText.setPosition((width - headerText.getWidth()) / 2, 10);
		titleText.setPosition(width - titleText.getWidth() - 8, 6);
		claimButton.setPosition((width - claimButton.getWidth()) / 2, claimButton.getY());
	}

	/**
	 * Fields must be read in this order: flag, name, seconds, text. A false flag removes module
	 * 102 and skips the rest.
	 */
	public final void loadGift(Packet data) {
		if (claimPanel == null) {
			claimPanel = TaskManager.INSTANCE.getTaskModule((short) 102);
			TaskManager.INSTANCE.activateModule(TaskManager.INSTANCE.getTaskModulePosition((short) 102));
		}
		canClaim = data.readBoolean();
		if (canClaim) {
			rewardName = data.readString();
			long seconds = data.readLong();
			giftCode = data.readString();
			showMessage(giftCode);
			countdown.start(seconds, this);
		} else {
			TaskManager.removeModule(TaskManager.INSTANCE.getTaskModulePosition((short) 102));
		}
	}

	@Override
	public final void onHit(Widget widget, TouchEvent event) {
		if (titleText == widget) {
			setShown(false);
		}
		if (claimButton == widget) {
			claimReward();
			setShown(false);
		}
	}

	/**
	 * Draws nothing when peekSprite returns null.
	 */
	@Override
	protected final void paintSelf(Renderer canvas, int x, int y, int anchor) {
		ResourceManager.getInstance();
		SpriteImage sprite = ResourceManager.peekSprite(2888);
		if (sprite != null) {
			sprite.drawFrameBasic(canvas, x, y, width, height);
		}
	}

	/**
	 * Shows a choice dialog titled with the reward name. Its result arrives in onResult. A false
	 * argument does nothing.
	 */
	@Override
	public final void setShown(boolean visible) {
		if (visible) {
			giftRequest.setTitle(rewardName);
			giftRequest.showChoice(giftCode, "领取", this);
		}
	}

	/** Feature 102 shows the page with setVisible: the gift's dialog opens as setShown says. */
	@Override
	public final void setVisible(boolean visible) {
		setShown(visible);
	}

	/**
	 * Every choice leads to the same claim attempt.
	 */
	@Override
	public final boolean onResult(Dialog dialog, int choice) {
		claimReward();
		return true;
	}

	@Override
	public final void onShow() {
		if (needInit) {
			titleText.setSprite(3467, SpriteWidget.DEFAULT_MODE);
			addChild(titleText);
			claimButton.setText("领取");
			claimButton.setFrameIds(2593, 3268);
			claimButton.setSize(100, claimButton.getHeight());
			addChild(claimButton);
			headerText.setText("在线礼包");
			// Subtraction binds tighter than the shift, so this is (width - labelWidth) / 2 for
			// non-negative values.
			headerText.setPosition(width - headerText.getWidth() >> 1, 10);
			addChild(headerText);
			addChild(messageBox);
			// Triggers the setSize override, which positions the header, title and button.
			setSize(400, 130);
			needInit = false;
		}
		refresh();
	}

	@Override
	public final void onHide() {
	}

	/**
	 * The claim button shows the remaining time until the gift can be claimed.
	 */
	private void refresh() {
		claimButton.setText(getButtonLabel());
	}

	/**
	 * The text the HUD icon of function 102 draws under itself.
	 */
	public final String getCount() {
		return getButtonLabel();
	}

	/** Reply 8851: the current gift. */
	public final void handle8851(Packet data) {
		loadGift(data);
	}

	/** Reply 8852: the result of a claim. */
	public final void handle8852(Packet data) {
		handleClaimResponse(data);
	}

	/**
	 * Countdown expiry callback. It fetches module 102 if it is not cached yet.
	 */
	@Override
	public final void onFinish() {
		if (claimPanel == null) {
			claimPanel = TaskManager.INSTANCE.getTaskModule((short) 102);
			TaskManager.INSTANCE.activateModule(TaskManager.INSTANCE.getTaskModulePosition((short) 102));
		}
		if (claimPanel != null) {
			claimPanel.setSelected(true);
		}
	}
}

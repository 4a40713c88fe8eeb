/*
 * The worship panel: a follower list, an idol strip, counters, a faith bar, and refresh and
 * sacrifice buttons, all driven by server packets. initLayout builds the widgets once, clears both
 * selections and requests an overview. readStatus fills the followers, and on a full update also
 * the idols, tip text and reward text. readSacrificeResult and readSignInUpdate update the
 * counters and the selected entries in place. handleClick opens confirm or info dialogs, whose
 * onConfirm sends requests. selectedFollower and selectedIdol are shared by all of these and may
 * be null.
 */
package com.solnonia.legion;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.MessageOverlay;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.Collections;

public final class WorshipScreen extends SimpleWidget implements ConfirmCallback {
	private GridListView followerList;
	private GridListView idolList;
	private ImageView sectionGroup;
	private SpriteWidget exitButton;
	private SpriteWidget closeButton;
	private TextLabel2 refreshButton;
	private TextLabel2 sacrificeButton;
	private RichTextView faithLabel;
	private RichTextView sacrificeCountLabel;
	private RichTextView remainingLabel;
	private RichTextView rewardText;
	private ProgressBar progressBar;
	/**
	 * Text shown in the refresh confirm dialog; it is replaced by full status updates and by
	 * sign-in updates that carry an idol index.
	 */
	private String tipMessage;
	private ConfirmDialog tipDialog;
	private ConfirmDialog skillDialog;
	private Dialog noticeBox;
	private Follower selectedFollower;
	private Idol selectedIdol;
	/**
	 * Once a notice packet has arrived, taps on exit or close show it again instead of requesting
	 * the roster.
	 */
	private String lastNotice;
	private boolean initialized;
	/**
	 * One info box reused for both follower details and idol details.
	 */
	private final Dialog pointBox;

	public WorshipScreen() {
		super();
		this.followerList = new GridListView();
		this.idolList = new GridListView();
		this.sectionGroup = new ImageView();
		this.refreshButton = new TextLabel2("刷新");
		this.sacrificeButton = new TextLabel2("祭祀");
		this.exitButton = new SpriteWidget();
		this.closeButton = new SpriteWidget();
		this.faithLabel = new RichTextView();
		this.sacrificeCountLabel = new RichTextView();
		this.remainingLabel = new RichTextView();
		this.noticeBox = new Dialog();
		this.rewardText = new RichTextView();
		this.progressBar = new WorshipProgress(this);
		this.tipMessage = "";
		this.tipDialog = new ConfirmDialog();
		this.skillDialog = new ConfirmDialog();
		this.pointBox = new Dialog();
	}

	/**
	 * Does nothing when the idol list is empty. Otherwise the index sets the shared highlight slot
	 * and picks the idol to check, and that idol's rankIndex sets sectionGroup's step. The caller
	 * must pass an index below the item count.
	 */
	private void selectIdol(byte rawIdx) {
		if (this.idolList.getItemCount() > 0) {
			Idol.selectedIndex = rawIdx;
			this.selectedIdol = (Idol) this.idolList.getItem(rawIdx);
			this.selectedIdol.setChecked(true);
			this.sectionGroup.setStep(this.selectedIdol.rankIndex);
		}
	}

	@Override
	public final void onConfirm(ConfirmDialog dialog) {
		if (dialog == this.tipDialog) {
			LegionPacketHandler.requestSummary();
		} else if (dialog == this.skillDialog) {
			if (this.selectedFollower != null) {
				LegionPacketHandler.sendIndex(this.selectedFollower.order);
			} else {
				MessageOverlay.show(CampMatcher.format("请选择一个#s！", new Object[]{"技能"}));
			}
		}
	}

	public final void readNotice(Packet packet) {
		this.lastNotice = packet.readString();
		this.noticeBox.showMessage(this.lastNotice);
	}

	@Override
	protected final void paintSelf(Renderer g, int i, int j, int k) {
		// Draws the background stretched over the whole panel, then a panel stretched into the
		// left column inset by 20, then a fixed sprite at (290, 125).
		SpriteImage image = ImageCache.get(1852);
		if (image != null) {
			image.drawScaled(g, i, j, this.width, this.height);
		}
		image = ImageCache.get(4661);
		if (image != null) {
			image.drawScaled(g, i + 20, j + 20, 230, this.height - 40);
		}
		image = ImageCache.get(5153);
		if (image != null) {
			image.draw(g, i + 290, j + 125, 0);
		}
	}

	public final void readStatus(Packet packet) {
		// The first byte is a status code: 0 means a status body follows, and any other value
		// means a message string follows.
		if (packet.readByte() == 0) {
			// An action of 0 marks a full update, which adds icon, name and description for each
			// follower plus the idol strip, tip and reward text; other values carry only the
			// numbers and titles.
			byte action = packet.readByte();
			this.followerList.removeAll();
			PartButtonGroup layout = new PartButtonGroup();
			ArrayList followers = new ArrayList();
			byte size = packet.readByte();
			for (int i = 0; i < size; i++) {
				Follower follower = new Follower();
				follower.order = packet.readShort();
				follower.dormant = packet.readBoolean();
				// A title is present only for entries that are not dormant; the read order must
				// match the sender exactly, or every later field shifts.
				if (!follower.dormant) {
					follower.title = packet.readString();
				}
				follower.level = packet.readShort();
				follower.faith = packet.readInt();
				follower.maxFaith = packet.readInt();
				// On a partial update, the new Follower objects keep their default empty name and
				// icon 0, because they are not carried over from the earlier list.
				if (action == 0) {
					follower.iconId = packet.readInt();
					follower.name = packet.readString();
					follower.description = packet.readString();
				}

				follower.layoutIcon();
				follower.setGroup(layout);
				followers.add(follower);
			}

			// Sorting uses Follower.compareTo, so the first entry is a dormant one with the
			// highest level if any exists; it becomes the checked selection with its marker
			// hidden.
			Collections.sort(followers);
			if (followers.size() > 0) {
				this.selectedFollower = (Follower) followers.get(0);
				this.selectedFollower.showMarker = false;
				this.selectedFollower.setChecked(true);
			}

			for (Follower follower : (ArrayList<Follower>) followers) {
				this.followerList.add(follower);
			}

			if (action == 0) {
				this.idolList.removeAll();
				PartButtonGroup layout2 = new PartButtonGroup();
				byte idols = packet.readByte();
				for (int i = 0; i < idols; i++) {
					Idol idol = new Idol(i);
					idol.tier = packet.readByte();
					idol.label = packet.readString();
					idol.portraitId = packet.readInt();
					idol.rankIndex = packet.readInt();
					idol.detail = packet.readString();
					idol.resizeToContent();
					// Only slot 0 is drawn without the leading arrow.
					idol.notFirst = i != 0;
					idol.setGroup(layout2);
					this.idolList.add(idol);
				}

				this.tipMessage = packet.readString();
				String rewardDescription = packet.readString();
				this.rewardText.setContent(2147483647, HtmlTags.build(15, rewardDescription, 16755247));
			}

			// These trailing fields are read for both kinds of action, after the idol section when
			// action is 0.
			byte selectedIdolIdx = packet.readByte();
			long faithRate = packet.readLong();
			long currentFaith = packet.readLong();
			long maxFaith = packet.readLong();
			byte sacrificeCount = packet.readByte();
			byte maxSacrificeCount = packet.readByte();
			byte remaining = packet.readByte();
			// Runs after the idol strip is rebuilt, so on a full update it checks one of the newly
			// created idols.
			this.selectIdol(selectedIdolIdx);
			this.progressBar.setProgress(currentFaith, maxFaith);
			CampMatcher.setLabelValue(this.faithLabel, "个人信仰：", Long.valueOf(faithRate));
			CampMatcher.setLabelValue(this.sacrificeCountLabel, "今日祭祀：", sacrificeCount + "/" + maxSacrificeCount + "次");
			CampMatcher.setLabelValue(this.remainingLabel, "可用次数：", remaining + "次");
		} else {
			MessageOverlay.show(packet.readString());
		}
	}

	public final void initLayout() {
		// The layout is built only once, but the selections are cleared and a fresh overview is
		// requested on every call.
		if (!this.initialized) {
			this.setSize(760, 390);
			this.followerList.setLocation(30, 30);
			this.followerList.setSize(210, this.height - 60);
			this.followerList.setDirection(1);
			this.followerList.setGrid(2147483647, 1, 0, 10);
			this.add(this.followerList);
			this.idolList.setLocation(250, 20);
			this.idolList.setSize(502, 100);
			this.idolList.setDirection(0);
			this.idolList.setGrid(1, 2147483647, 0, 0);
			this.add(this.idolList);
			this.sectionGroup.setLocation(375, 320);
			this.add(this.sectionGroup);
			this.refreshButton.setTextSize(24);
			this.refreshButton.autoSize();
			this.refreshButton.setImages(2920, 2645);
			this.refreshButton.setLocation(592, 260);
			this.add(this.refreshButton);
			this.sacrificeButton.setTextSize(24);
			this.sacrificeButton.autoSize();
			this.sacrificeButton.setImages(2920, 2645);
			this.sacrificeButton.setLocation(592, 320);
			this.add(this.sacrificeButton);
			this.faithLabel.setLocation(563, 150);
			this.add(this.faithLabel);
			CampMatcher.setLabelValue(this.faithLabel, "个人信仰：", "0次");
			this.sacrificeCountLabel.setLocation(563, 175);
			this.add(this.sacrificeCountLabel);
			CampMatcher.setLabelValue(this.sacrificeCountLabel, "今日祭祀：", "0次");
			this.remainingLabel.setLocation(563, 200);
			this.add(this.remainingLabel);
			CampMatcher.setLabelValue(this.remainingLabel, "可用次数：", "0次");
			this.rewardText.setLocation(260, 330);
			this.add(this.rewardText);
			this.exitButton.setLocation(495, 160);
			this.exitButton.setImage(3006, SpriteWidget.NORMAL);
			this.add(this.exitButton);
			// closeButton has no image, only a 270×170 hit area in the middle of the panel, and
			// handleClick treats it the same as exitButton.
			this.closeButton.setLocation(285, 135);
			this.closeButton.setSize(270, 170);
			this.add(this.closeButton);
			TextLabel label = new TextLabel("信仰：");
			label.color = 16755247;
			label.setLocation(260, 356);
			this.add(label);
			ImageView bar = new ImageView();
			bar.setLocation(315, 360);
			bar.setBackground(4834);
			this.add(bar);
			this.progressBar.setBarImage(2776);
			// The progress bar takes its size from bar after bar's background is set, and it is
			// added as a child of bar.
			this.progressBar.setSize(bar.getWidth(), bar.getHeight());
			bar.add(this.progressBar);
			this.initialized = true;
		}
		this.selectedIdol = null;
		this.selectedFollower = null;
		LegionPacketHandler.requestOverview();
	}

	public final void readSignInUpdate(Packet packet) {
		// Status 0 carries an optional idol index and then the remaining count. A negative index
		// means no idol change, and then no tip string follows. Other statuses carry only a
		// message.
		if (packet.readByte() == 0) {
			byte selectedIdolIdx = packet.readByte();
			if (selectedIdolIdx >= 0) {
				this.selectIdol(selectedIdolIdx);
				this.tipMessage = packet.readString();
			}
			byte remaining = packet.readByte();
			CampMatcher.setLabelValue(this.remainingLabel, "可用次数：", remaining + "次");
		} else {
			MessageOverlay.show(packet.readString());
		}
	}

	public final void readSacrificeResult(Packet packet) {
		// Status 1 carries a message. Any other status updates the selected follower in place, but
		// if no follower is selected the body is left unread.
		if (packet.readByte() == 1) {
			MessageOverlay.show(packet.readString());
		} else if (this.selectedFollower != null) {
			byte sacrificeCount = packet.readByte();
			byte maxSacrificeCount = packet.readByte();
			byte remaining = packet.readByte();
			byte selectedIdolIdx = packet.readByte();
			// Only this follower's fields change; the list is not sorted again here.
			this.selectedFollower.level = packet.readShort();
			this.selectedFollower.faith = packet.readInt();
			this.selectedFollower.maxFaith = packet.readInt();
			this.selectedFollower.iconId = packet.readInt();
			this.selectedFollower.description = packet.readString();
			long faithRate = packet.readLong();
			long currentFaith = packet.readLong();
			long maxFaith = packet.readLong();
			CampMatcher.setLabelValue(this.sacrificeCountLabel, "今日祭祀：", sacrificeCount + "/" + maxSacrificeCount + "次");
			CampMatcher.setLabelValue(this.remainingLabel, "可用次数：", remaining + "次");
			this.selectIdol(selectedIdolIdx);
			CampMatcher.setLabelValue(this.faithLabel, "个人信仰：", Long.valueOf(faithRate));
			this.progressBar.setProgress(currentFaith, maxFaith);
		}
	}

	/**
	 * Sacrifice needs a selected follower that is dormant and a selected idol before it opens the
	 * confirm. A follower that is not dormant gets a message instead. Exit and close show the
	 * stored notice or request the roster.
	 */
	final void handleClick(Widget component) {
		if (component == this.refreshButton) {
			// 刷新
			this.tipDialog.show("温馨提示", this.tipMessage, this);
		} else if (component == this.sacrificeButton) {
			// 祭祀
			if (this.selectedFollower != null) {
				if (this.selectedFollower.dormant) {
					if (this.selectedIdol != null) {
						this.skillDialog.show("温馨提示", this.selectedIdol.detail, this);
					}
				} else {
					MessageOverlay.show("当前技能还没开启，请升级军团！");
				}
			}
		} else if (this.exitButton == component || this.closeButton == component) {
			if (this.lastNotice == null) {
				LegionPacketHandler.requestRoster();
			} else {
				this.noticeBox.showMessage(this.lastNotice);
			}
		} else {
			// Compares the exact class, so subclasses would not match. Tapping a follower also
			// makes it the selection used by sacrifice, but tapping an idol leaves selectedIdol
			// unchanged.
			Class class1 = component.getClass();
			if (class1 == Follower.class) {
				this.selectedFollower = (Follower) component;
				this.pointBox.setTitle(this.selectedFollower.name);
				this.pointBox.showChoice(this.selectedFollower.description, "确定", null);
			} else if (class1 == Idol.class) {
				Idol idol = (Idol) component;
				this.pointBox.setTitle(idol.label);
				this.pointBox.showChoice(idol.detail, "确定", null);
			}
		}
	}

	/**
	 * Declining or cancelling either confirm dialog does nothing.
	 */
	@Override
	public final void onDeny() {
	}

	@Override
	public final void onCancel() {
	}
}

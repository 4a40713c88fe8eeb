/*
 * Arena screen: an 800x480 widget that requests its data when shown and rebuilds its state from
 * server replies passed to its apply methods as DataReaders. Each apply method reads fields in a
 * fixed order, so every read sequence must match the reply layout exactly. Replies fill three
 * FormationSlot labels at the top, up to six RankSlot cards in slotList, and OpponentEntry rows
 * kept in opponentRows and shown in contentList. onHit routes taps by widget identity, id range or
 * touch position, and the reward button depends on rewardState and rewardTimer.
 */
package com.solnonia.arena;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class ArenaScene extends WidgetNode
{
	/**
	 * Hero animation direction saved by onShow, which then forces direction 4, and restored by
	 * onHide.
	 */
	private int savedSceneState;
	private RankingScreen cooldownPanel = null;
	private ArenaRewardScreen rewardPanel = null;
	private BattleReplayScreen actionPanel = null;
	String message;
	int winStreak;
	int rank;
	int challengeCount;
	int opponentCount;
	String replayName = null;
	int resetCount = 0;
	int boostCount = 0;
	PartButtonGroup slotGroup = null;
	SimpleWidget slotList = null;

	/**
	 * Challenges wait on this timer: a RankSlot tap sends its request only once the timer has
	 * finished, and applyBoostInfo stops it.
	 */
	CountdownTimer challengeCooldown = new CountdownTimer(false, true);

	/**
	 * Either 0 or 1. With 1 the claim button sends packet 1913; with 0 it opens the reward panel
	 * and sends 1927.
	 */
	byte rewardState = 0;

	CountdownTimer rewardTimer = new CountdownTimer(false, true);
	/**
	 * Margins that centre the 800x480 scene, recomputed in onShow; a 1280x720 screen gives 240 and
	 * 120.
	 */
	int offsetX;
	int offsetY;

	/**
	 * Row 0 holds the entry from applyOpponentList's single-entry block, and rows 1 to 5 hold
	 * entries from createOpponentEntry. Closing or hiding sets the array to null, and the apply
	 * methods re-create it.
	 */
	OpponentEntry[] opponentRows = new OpponentEntry[6];
	/**
	 * Reused slot widgets indexed by position and created on first use; a reply's slot count must
	 * not exceed six.
	 */
	RankSlot[] rankSlots = new RankSlot[6];
	/**
	 * Index 0 is the middle column, 1 the left and 2 the right, matching the positions set in the
	 * constructor.
	 */
	FormationSlot[] formationSlots = new FormationSlot[3];

	RichTextView infoLabel = null;
	RichTextView hintLabel = null;
	SimpleWidget battleArea = null;

	Dialog dialogManager = new Dialog();

	final String viewLabel = "[查看]";

	public ArenaScene()
	{
		// These controls and the IconPanel are positioned and added as children only on the first
		// onShow.
		refreshButton = new TextLabel2("刷新对手");
		addCountButton = new TextLabel2("增加次数");
		confirmDialog = null;
		claimButton = new TextLabel2("领取奖励");
		contentList = new GridListView();
		messageBox = new ConfirmDialog();
		dialogListener = new ArenaDialogHandler(this);
		dialogState = 0;
		this.setSize(800, 480);
		this.centerOnScreen();
		this.cooldownPanel = new RankingScreen();
		this.rewardPanel = new ArenaRewardScreen();

		for (int i = 0; i < this.formationSlots.length; i++) {
			this.formationSlots[i] = new FormationSlot(this);
		}
		this.formationSlots[0].setPosition(406, 23);
		this.formationSlots[1].setPosition(165, 32);
		this.formationSlots[2].setPosition(655, 32);
		this.slotGroup = new PartButtonGroup();
		this.slotList = new SimpleWidget();
		// Id 500 lies outside the 200-209 range that onHit checks.
		this.slotList.setId(500);
		this.addChild(this.slotList);
		this.infoLabel = new RichTextView();
		this.addChild(this.infoLabel);
		this.infoLabel.setPosition(40, 85);

		this.battleArea = new SimpleWidget();
		this.battleArea.setScrollEnabled(true);
		this.battleArea.setPosition(165, 385);
		this.battleArea.setSize(473, 78);
		this.addChild(this.battleArea);
		this.actionPanel = new BattleReplayScreen(this);
	}

	// Replaces the first occurrence of the token and returns its index, or 0 if it is missing.
	private static int replaceToken(StringBuilder paramStringBuilder, String paramString1, String paramString2)
	{
		int i = 0;
		// At each start j, k counts matching characters. For example, in "vs @name!" the token
		// "@name" matches at j = 3, so it is replaced and 3 is returned. A match at index 0 also
		// returns 0, and an empty builder returns 0 unchanged.
		for (int j = 0; j < paramStringBuilder.length(); j++) {
			int k = 0;
			for (int m = 0; (m < paramString1.length()) && (j + m < paramStringBuilder.length()) && (paramStringBuilder.charAt(j + m) == paramString1.charAt(m)); m++) {
				k++;
			}
			if (k == paramString1.length()) {
				paramStringBuilder.delete(j, j + k);
				paramStringBuilder.insert(j, paramString2);
				i = j;
				break;
			}
		}
		return i;
	}

	/**
	 * Copies rows 1 to length-2 one place down. The last row is dropped, row 0 is kept, and row 1
	 * stays duplicated in row 2 until the caller overwrites it. An argument of 1 skips the shift;
	 * both callers pass length - 1.
	 */
	private void shiftOpponentRows(int paramInt) {
		if (paramInt == 1)
		{
			return;
		}

		System.arraycopy(this.opponentRows, 1, this.opponentRows, 2, this.opponentRows.length - 2);
	}

	private OpponentEntry createOpponentEntry(DataReader paramc)
	{
		StringBuilder localStringBuilder = new StringBuilder(paramc.readString());
		String str = paramc.readString();
		long power = paramc.readLong();
		long opponentId = paramc.readLong();

		OpponentEntry localOpponentEntry = new OpponentEntry(this);
		localOpponentEntry.playerName = str;
		localOpponentEntry.power = power;
		// Provisional tap span from the token's character index and the measured name width; the
		// loop below replaces it when a laid-out label holds exactly the name.
		localOpponentEntry.nameX = replaceToken(localStringBuilder, "@name", str);
		localOpponentEntry.nameWidth = TextMetrics.getDefault().measureString(str);
		localOpponentEntry.opponentId = opponentId;
		localOpponentEntry.layoutText(TextMetrics.getDefault(), localStringBuilder.toString(), 400);
		// Width is fixed at 470, while the height that layoutText produced is kept.
		localOpponentEntry.setSize(470, localOpponentEntry.getHeight());

		// Type 24 is a TextLabel. The span whose text equals the name gives the tap area that onTap
		// uses.
		for (int i = 0; i < localOpponentEntry.getChildCount(); i++) {
			Widget localObject = localOpponentEntry.getChildAt(i);
			if (localObject.getType() == 24) {
				TextLabel localy = (TextLabel)localObject;
				if (localy.getText().equals(str)) {
					localOpponentEntry.nameX = localy.getX();
					localOpponentEntry.nameWidth = localy.getWidth();
					break;
				}
			}
		}
		return localOpponentEntry;
	}

	/**
	 * Restarts the countdown with the read seconds; setRewardReady differs only in setting
	 * rewardState to 1.
	 */
	public final void clearRewardState(DataReader paramc) {
		this.rewardState = 0;
		rewardTimer.startSeconds(paramc.readInt());
	}

	public final void setRewardReady(DataReader paramc) {
		this.rewardState = 1;
		rewardTimer.startSeconds(paramc.readInt());
	}

	@Override
	public final void onHit(Widget paramAo, TouchEvent paramTouchEvent)
	{
		// Closing drops opponentRows; paintSelf, onHide and the apply methods handle a null array.
		if (super.isCloseHit(paramTouchEvent)) {
			setVisible(false);
			this.opponentRows = null;
		}
		else if ((paramAo instanceof RankSlot)) {
			RankSlot localRankSlot = (RankSlot)paramAo;
			// hovered is set while painting when the touch is in the card's lower part. A tap
			// there opens player info, and any other tap on a filled card sends request type 5
			// once the cooldown is over.
			if (localRankSlot.hovered)
			{
				GameScreen.playerMenu.showPlayerInfo(localRankSlot.playerId, localRankSlot.playerName);
			}
			else if ((localRankSlot.playerId != 0L) && (this.challengeCooldown.isFinished()))
			{
				GameScreen.arenaScreen.sendRequest((byte)5, localRankSlot.playerId);
			}

		}
		else if (paramAo == this.addCountButton) {
			// State 0 makes ArenaDialogHandler send packet 1910 when the box is confirmed.
			this.dialogState = 0;
			this.messageBox.show("温馨提示", "使用1张竞技令增加3次挑战次数，是否继续？", this.dialogListener);
		}
		else if (paramAo == this.confirmDialog) {
			// The ranking popup opens first, and its contents are then requested with packet 1926
			// behind a tip dialog.
			this.cooldownPanel.open();
			RankingScreen localRankingScreen = this.cooldownPanel;
			TipDialog.show();
			Message2 localb = PacketSender.newPacket(1926);
			ServerManager localServerConn = ServerManager.instance;
			ServerManager.sendToGame(localb);
		}
		else if (paramAo == this.claimButton) {
			// A finished countdown forces the claimable state even if setRewardReady never ran.
			if (this.rewardTimer.isFinished()) {
				this.rewardState = 1;
			}
			if (this.rewardState == 1) {
				TipDialog.show();
				ServerManager localServerConn = ServerManager.instance;
				ServerManager.sendToGame(PacketSender.newPacket(1913));
			}
			else if (this.rewardState == 0) {
				this.rewardPanel.open();
				ArenaRewardScreen localArenaRewardScreen = this.rewardPanel;
				TipDialog.show();
				Message2 localb = PacketSender.newPacket(1927);
				ServerManager localServerConn = ServerManager.instance;
				ServerManager.sendToGame(localb);
			}
		} else if ((paramAo.getId() >= 200) && (paramAo.getId() < 210)) {
			if (!this.challengeCooldown.isFinished())
				MessageOverlay.show("请等待冷却时间完成!");
		}
		else if (this.refreshButton == paramAo) {
			ServerManager localServerConn = ServerManager.instance;
			ServerManager.sendToGame(PacketSender.newPacket(1606));
		} else if (paramAo == this.battleArea) {
			int i = (int)(paramTouchEvent.x - getX() - this.battleArea.getX());
			// Line 0 is the replay header; the lines below map to opponentRows.
			int j = (int)(paramTouchEvent.y - getY() - this.battleArea.getY()) / 25;
			if (j == 0) {
				this.actionPanel.setVisible(true);
			}
			else {
				j--;
				if ((j >= 0) && (j <= this.opponentRows.length) && (this.opponentRows[j] != null))
					this.opponentRows[j].onTap(i);
			}
		}
		else {
			// Taps whose last y is below 150 choose a formation column 220 pixels wide starting at
			// x 60. For example, scene-local x 300 gives (300 - 60) / 220 = 1, the middle column,
			// which maps to slot 0.
			if (EngineDispatcher.getSceneTree().getLastY() < 150)
			{
				for (int j = 0; j < this.formationSlots.length; j++) {
					this.formationSlots[j].hovered = false;
				}
				// Columns left, middle, right are stored as slots 1, 0, 2.
				int j = (int)((paramTouchEvent.x - getX() - 60.0F) / 220.0F);
				if ((j >= 0) && (j <= 2)) {
					int i = j == 1 ? 0 : j == 0 ? 1 : j;
					GameScreen.playerMenu.showPlayerInfo(this.formationSlots[i].slotId, this.formationSlots[i].text);
				}
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer paramj, int paramInt1, int paramInt2, int paramInt3)
	{
		super.paintSelf(paramj, paramInt1, paramInt2, paramInt3);

		// Image 2017 is drawn at the origin only once the cache holds it.
		SpriteImage image = ImageCache.get(2017);
		if (image != null) {
			image.drawFrame(paramj, paramInt1, paramInt2, 0);
		}
		GameScreen.hero.animation.draw(paramj, paramInt1 + 110, paramInt2 + 344);
		paramj.setColor(0xffffff);
		paramj.drawText("战斗录像", EngineDispatcher.getLoadingX(), paramInt2 + 383, 1);
		// A zero-height rectangle underlines the heading; it is four line heights wide and centred
		// on the loading x.
		paramj.fillRectPixels(EngineDispatcher.getLoadingX() - paramj.getPalette().getLineHeight() * 2, paramInt2 + 383 + paramj.getPalette().getLineHeight(), EngineDispatcher.getLoadingX() + paramj.getPalette().getLineHeight() * 2, paramInt2 + 383 + paramj.getPalette().getLineHeight());

		if (this.opponentRows != null) {
			// Only rows 0 and 1 are painted here, one line height apart, under the replay heading.
			for (int i = 0; i < 2; i++) {
				if (i < this.opponentRows.length)
					if (this.opponentRows[i] != null) {
						OpponentEntry localOpponentEntry = this.opponentRows[i];
						localOpponentEntry.paintDirect(paramj, paramInt1 + 167, paramInt2 + 409 + i * paramj.getPalette().getLineHeight(), paramInt3);
					}
			}
		}
		// Everything below waits for image 3932, which applyOpponentList loads and RankSlot uses
		// for score digits, so it appears only after arena data has arrived.
		if (ImageCache.get(3932) != null) {
			if (this.replayName != null)
				KnightGameLogic.drawTextOutline(paramj, this.replayName, paramInt1 + 500, paramInt2 + 80, 0, 0, -1);
			int j;
			if (this.rewardTimer.isFinished()) {
				KnightGameLogic.drawTextOutline(paramj, "马上领取", paramInt1 + 550, paramInt2 + 439, 1, 0, -1);
			} else {
				// A positive hour count is shown alone as whole hours; otherwise the timer's full
				// string is drawn.
				j = this.rewardTimer.hoursPart();
				KnightGameLogic.drawTextOutline(paramj, "领奖倒计时", paramInt1 + 500, paramInt2 + 110, 0, 0, -1);
				if (j > 0)
					KnightGameLogic.drawTextOutline(paramj, j + "小时", paramInt1 + 600, paramInt2 + 110, 0, 0, -1);
				else {
					KnightGameLogic.drawTextOutline(paramj, this.rewardTimer.toString(), paramInt1 + 600, paramInt2 + 110, 0, 0, -1);
				}
			}
			paramj.setColor(0xffffff);
			paramj.drawText("挑战次数：" + this.challengeCount, paramInt1 + 662, paramInt2 + 382, 0);

			paramj.setColor(16117004);
			for (int k = 0; k < this.formationSlots.length; k++) {
				FormationSlot localFormationSlot = this.formationSlots[k];
				if (localFormationSlot.text != null) {
					// Width is measured once per text; applyOpponentList resets it to 0 whenever
					// it sets new text.
					if (localFormationSlot.textWidth == 0) {
						localFormationSlot.textWidth = paramj.getPalette().measureString(localFormationSlot.text);
					}
					// Green (0x00FF00) while onRelease has marked the slot, otherwise its grade
					// colour.
					if (localFormationSlot.hovered)
						paramj.setColor(65280);
					else {
						paramj.setColor(localFormationSlot.color);
					}
					// Text and its zero-height underline are both centred on the slot's x.
					paramj.drawText(localFormationSlot.text, localFormationSlot.x + paramInt1 - localFormationSlot.textWidth / 2, localFormationSlot.y + paramInt2, 0);
					paramj.fillRectPixels(localFormationSlot.x + paramInt1 - localFormationSlot.textWidth / 2, localFormationSlot.y + paramInt2 + paramj.getPalette().getLineHeight(), localFormationSlot.x + paramInt1 + localFormationSlot.textWidth / 2, localFormationSlot.y + paramInt2 + paramj.getPalette().getLineHeight());
				}
			}
		}
	}

	@Override
	public final void onShow()
	{
		// First show only: builds the IconPanel and positions and adds the four header controls,
		// which later shows reuse.
		if (this.confirmDialog == null) {
			this.confirmDialog = new IconPanel();
			this.confirmDialog.setIcons(5124, 2831);
			this.confirmDialog.setFrames(2311, 1, 2311, 0);
			this.confirmDialog.setPosition(this.width / 2 - this.confirmDialog.getWidth() / 2, 108 - this.confirmDialog.getHeight() / 2);

			this.claimButton.setPosition(this.width - this.claimButton.getWidth() - 20, 139 - this.claimButton.getHeight());
			this.refreshButton.setBackground(4523, 5104);
			this.addCountButton.setBackground(4523, 5104);
			this.refreshButton.setPosition(30, this.height - 20 - this.refreshButton.getHeight());
			this.addCountButton.setPosition(this.width - 30 - this.addCountButton.getWidth(), this.height - 20 - this.addCountButton.getHeight());

			this.addChild(this.claimButton);
			this.addChild(this.confirmDialog);
			this.addChild(this.refreshButton);
			this.addChild(this.addCountButton);
		}

		this.offsetX = ((Platform.getScreenWidth() - 800) / 2);
		this.offsetY = ((Platform.getScreenHeight() - 480) / 2);
		TipDialog.show();
		ServerManager localServerConn = ServerManager.instance;
		// Requests arena data with packet 1904 behind a tip dialog, which applyOpponentList hides
		// when it finishes.
		ServerManager.sendToGame(PacketSender.newPacket(1904));
		this.savedSceneState = GameScreen.hero.animation.getDirection();
		GameScreen.hero.animation.setDirection(4);
	}

	@Override
	public final void onRelease(Widget paramAo, TouchEvent paramTouchEvent)
	{
		super.onRelease(paramAo, paramTouchEvent);
		// Clears every hover and marks only the column under a release in the top 70 pixels of the
		// scene, using the same 220-pixel column mapping as onHit.
		for (int j = 0; j < this.formationSlots.length; j++) {
			this.formationSlots[j].hovered = false;
		}
		if (EngineDispatcher.getSceneTree().getLastY() < getY() + 70) {
			int i = (int)((paramTouchEvent.x - getX() - 60.0F) / 220.0F);
			if ((i >= 0) && (i <= 2)) {
				int j = i == 1 ? 0 : i == 0 ? 1 : i;
				this.formationSlots[j].hovered = true;
			}
		}
	}

	@Override
	public final void setVisible(boolean paramBoolean)
	{
		// Opening is refused with a message until system 109 is open; hiding always goes through.
		if ((paramBoolean) && (!TaskManager.instance.isSystemOpen((short)109))) {
			MessageOverlay.show("请升级或做任务开启系统！");
			return;
		}
		super.setVisible(paramBoolean);
	}

	public final void onChallengeDialog(DataReader paramc)
	{
		// A true flag reads a message, shows it with ChallengeConfirmListener, resets rewardState
		// to 0 and restarts the countdown. A false flag reads a message and shows it with
		// ChallengeRetryListener.
		TipDialog.hideAll();
		if (paramc.readBoolean()) {
			this.rewardState = 0;
			String str = paramc.readString();
			this.dialogManager.showConfirm(str, new ChallengeConfirmListener(this));

			this.rewardTimer.startSeconds(paramc.readInt());
		} else {
			String str = paramc.readString();
			this.dialogManager.showConfirm(str, new ChallengeRetryListener(this));
		}
	}

	@Override
	public final void onHide()
	{
		GameScreen.hero.animation.setDirection(this.savedSceneState);
		ImageCache.releaseUnused();
		ImageCache.releaseUnused();
		this.contentList.removeAllChildren();
		this.slotList.removeAllChildren();
		// The loop guard copes with an array already set to null by a close.
		for (int i = 0; this.opponentRows != null && i < this.opponentRows.length; i++) {
			this.opponentRows[i] = null;
		}
		this.opponentRows = null;
		this.slotGroup.clear();
	}

	/**
	 * Full refresh. The reader must hold, in order: reward flag, countdown seconds, replay name,
	 * points, win streak, rank, formation count and entries, the row-0 block, the opponent rows,
	 * challenge count, rank slots and reset count.
	 */
	public final void applyOpponentList(DataReader paramc) {
		if (paramc.readBoolean()) {
			this.rewardState = 1;
		}
		this.rewardTimer.startSeconds(paramc.readInt());

		this.contentList.removeAllChildren();
		this.slotGroup.clear();
		this.slotList.removeAllChildren();
		// Resets the cache and reloads 3932, the image the paint code waits on.
		ImageCache.reset();
		ImageCache.load(3932);
		if (this.opponentRows == null) {
			this.opponentRows = new OpponentEntry[6];
		}
		this.replayName = paramc.readString();
		Entity.current().arenaPoints = paramc.readInt();
		this.winStreak = paramc.readInt();
		this.rank = paramc.readShort();
		refreshInfoLabel();

		this.opponentCount = paramc.readByte();
		// All three slots are cleared, and only the first opponentCount get new data, so a count
		// of 1 leaves slots 1 and 2 blank.
		for (int j = 0; j < 3; j++) {
			this.formationSlots[j].hovered = false;
			this.formationSlots[j].text = null;
			this.formationSlots[j].textWidth = 0;
			if (j < this.opponentCount) {
				String str1 = paramc.readString();
				this.formationSlots[j].text = str1;
				this.formationSlots[j].slotId = paramc.readLong();
				Grade localObject = Grade.byIndex(paramc.readInt());
				if (localObject == null) {
					localObject = Grade.defaultGrade;
				}
				// The colour comes from the grade's extra value via ProtocolHandler.intTable; an
				// unknown grade index falls back to defaultGrade.
				this.formationSlots[j].color = ((Integer)ProtocolHandler.intTable.lookup(localObject.extra)).intValue();
			}
		}

		OpponentEntry localOpponentEntry;
		// A positive byte means a row-0 block follows: name, a long kept as power, target name, a
		// long kept as rewardId, template and entry id.
		if (paramc.readByte() > 0) {
			String str1 = paramc.readString();
			long atkPower = paramc.readLong();
			String targetName = paramc.readString();
			long rewardId = paramc.readLong();
			StringBuilder localStringBuilder = new StringBuilder(paramc.readString());
			long opponentId = paramc.readLong();
			localOpponentEntry = null;
			try {
				localOpponentEntry = this.opponentRows[0];
			}
			catch (Exception localException)
			{
			}
			if (localOpponentEntry == null) {
				localOpponentEntry = new OpponentEntry(this);
				this.opponentRows[0] = localOpponentEntry;
			}
			this.contentList.addChild(localOpponentEntry);
			localOpponentEntry.playerName = str1;
			localOpponentEntry.power = atkPower;
			localOpponentEntry.nameX = replaceToken(localStringBuilder, "@atk", str1);
			localOpponentEntry.targetName = targetName;
			localOpponentEntry.rewardId = rewardId;
			// This index is taken after @atk was already replaced, so it is a position in the
			// updated string.
			localOpponentEntry.targetStart = replaceToken(localStringBuilder, "@target", targetName);
			localOpponentEntry.opponentId = opponentId;
			// A template starting with '<' is parsed as HTML; otherwise it is laid out as plain
			// text with no width limit.
			if (localStringBuilder.charAt(0) == '<') {
				localOpponentEntry.parseHtml(localStringBuilder.toString());
			} else {
				localOpponentEntry.setPlainText(TextMetrics.getDefault(), localStringBuilder.toString(), 2147483647);
			}
			// Label spans override the index-based tap ranges; the loop stops at the target's
			// label, so a name label after it is not checked.
			for (int k = 0; k < localOpponentEntry.getChildCount(); k++) {
				Widget currentWidget = localOpponentEntry.getChildAt(k);
				if (currentWidget.getType() == 24) {
					TextLabel c = (TextLabel)currentWidget;
					if (c.getText().equals(str1)) {
						localOpponentEntry.nameX = c.getX();
						localOpponentEntry.nameWidth = c.getWidth();
					}
					else if (c.getText().equals(targetName)) {
						localOpponentEntry.targetStart = c.getX();
						localOpponentEntry.targetWidth = c.getWidth();
						break;
					}
				}
			}
			// Row 0 is sized to a single 25-pixel line.
			localOpponentEntry.setSize(470, 25);
		}

		// Each entry goes to row k, and the rows shift first if k is already taken. For example,
		// with rows 1 and 2 filled and a count of 1, the new entry lands in row 1 and the old ones
		// move to rows 2 and 3.
		byte opponentCount = paramc.readByte();
		for (int k = 1; k < opponentCount + 1; k++) {
			localOpponentEntry = new OpponentEntry(this);
			localOpponentEntry = createOpponentEntry(paramc);
			if (this.opponentRows[k] == null)
				this.opponentRows[k] = localOpponentEntry;
			else {
				shiftOpponentRows(this.opponentRows.length - 1);
				this.opponentRows[k] = localOpponentEntry;
			}
		}
		// contentList ends up with row 0 first, when its block was present, then rows 1 to 5 in
		// order.
		for (int j = 1; j < this.opponentRows.length; j++) {
			if (this.opponentRows[j] != null) {
				this.contentList.addChild(this.opponentRows[j]);
			}
		}
		this.contentList.setLayoutMode(1);
		this.contentList.configureScroll(100, 1, 5, 20);
		this.contentList.setSize(475, 200);
		// The remaining fields follow the rows: challenge count, the rank-slot block, then reset
		// count.
		this.challengeCount = paramc.readShort();
		applyRankSlots(paramc);
		this.resetCount = paramc.readShort();
		TipDialog.hideTip();
	}

	public final void applyRankUpdate(DataReader paramc) {
		// While hidden nothing is read, so the reader's fields stay unconsumed.
		if (isVisible()) {
			Entity.current().arenaPoints = paramc.readInt();
			this.winStreak = paramc.readInt();
			this.rank = paramc.readShort();
			refreshInfoLabel();
			if (this.opponentRows == null) {
				this.opponentRows = new OpponentEntry[6];
			}
			// Pushes rows down so the new entry can take row 1.
			shiftOpponentRows(this.opponentRows.length - 1);
			OpponentEntry localOpponentEntry1 = new OpponentEntry(this);
			localOpponentEntry1 = createOpponentEntry(paramc);
			this.opponentRows[1] = localOpponentEntry1;
			// Keeps the first child before rows 1 to 5 are re-added.
			if (this.contentList.getChildCount() > 0) {
				Widget currentWidget = this.contentList.getChildAt(0);
				this.contentList.removeAllChildren();
				this.contentList.addChild(currentWidget);
			}
			for (int j = 1; j < this.opponentRows.length; j++) {
				if (this.opponentRows[j] != null) {
					this.contentList.addChild(this.opponentRows[j]);
				}
			}
			this.contentList.setLayoutMode(1);
			this.contentList.configureScroll(100, 1, 5, 5);
			this.contentList.setSize(this.contentList.getContentWidth(), 200);
		}
	}

	public final void applyRankSlots(DataReader paramc) {
		this.slotGroup.clear();
		this.slotList.removeAllChildren();
		byte i = paramc.readByte();
		// Reads per slot: id, name, level, icon id, score and grade index. Widths are zeroed so
		// RankSlot.paintSelf measures them again.
		for (int j = 0; j < i; j++) {
			RankSlot localObject = this.rankSlots[j];
			if (localObject == null) {
				localObject = new RankSlot(this, j);
				this.rankSlots[j] = localObject;
			}
			((RankSlot)localObject).setId(j + 200);
			((RankSlot)localObject).playerId = paramc.readLong();
			((RankSlot)localObject).playerName = paramc.readString();
			((RankSlot)localObject).nameWidth = 0;
			((RankSlot)localObject).title = ("Lv " + paramc.readInt());
			((RankSlot)localObject).titleWidth = 0;
			((RankSlot)localObject).iconId = paramc.readShort();
			((RankSlot)localObject).score = paramc.readShort();
			Grade localObject2 = Grade.byIndex(paramc.readInt());
			if (localObject2 == null) {
				localObject2 = Grade.defaultGrade;
			}
			((RankSlot)localObject).color = ((Integer)ProtocolHandler.intTable.lookup(localObject2.extra)).intValue();
			// Each slot joins slotGroup and slotList, both cleared at the start.
			this.slotGroup.add(localObject);
			this.slotList.addChild((Widget)localObject);
		}
		this.slotList.setSize(468, 230);
		this.slotList.setPosition(322, 150);
	}

	public final void applyChallengeInfo(DataReader paramc) {
		// Reads challenge count, message and reset count in that order; the message shows as an
		// overlay after the tip is hidden.
		this.challengeCount = paramc.readShort();
		this.message = paramc.readString();
		this.resetCount = paramc.readShort();
		TipDialog.hideTip();
		MessageOverlay.show(this.message);
	}

	public final void applyBoostInfo(DataReader paramc) {
		this.message = paramc.readString();
		this.boostCount = paramc.readShort();
		TipDialog.hideTip();
		// A boost ends the challenge cooldown at once.
		this.challengeCooldown.stop();
		MessageOverlay.show(this.message);
	}

	public final ArenaRewardScreen getRewardPanel() {
		if (this.rewardPanel == null) {
			this.rewardPanel = new ArenaRewardScreen();
		}
		return this.rewardPanel;
	}

	public final RankingScreen getCooldownPanel() {
		if (this.cooldownPanel == null) {
			this.cooldownPanel = new RankingScreen();
		}
		return this.cooldownPanel;
	}

	public final void refreshInfoLabel() {
		// Builds the title coloured by the grade of Entity.current().type, then a line of rank,
		// streak and points with white labels (16777215 is 0xFFFFFF) and six-space gaps.
		Grade localObject = Grade.byIndex(Entity.current().type);
		if (localObject == null) {
			localObject = Grade.defaultGrade;
		}
		int i = ((Integer)ProtocolHandler.intTable.lookup(localObject.extra)).intValue();
		String str = HtmlTags.colored(Entity.current().title, i) + "<br>" + HtmlTags.colored("排名", 16777215) + HtmlTags.plain(this.rank + "      ") + HtmlTags.colored("连胜", 16777215) + HtmlTags.plain(this.winStreak + "      ") + HtmlTags.colored("积分", 16777215) + HtmlTags.plain("" + Entity.current().arenaPoints);
		this.infoLabel.setHtmlText(str);
	}

	private final TextLabel2 refreshButton;
	private final TextLabel2 addCountButton;
	private IconPanel confirmDialog;
	private final TextLabel2 claimButton;
	public GridListView contentList;
	private ConfirmDialog messageBox;
	private ConfirmCallback dialogListener;
	/**
	 * Picks ArenaDialogHandler's branch: 0 sends packet 1910 and 1 triggers function 504. This
	 * class only ever sets 0.
	 */
	byte dialogState;

	/*
	 * Replies routed here by id (BattlePacketHandler): 1904 the arena state, 1606 new opponents,
	 * 1907 challenge count, 1910 a new battle record, 1911 reward ready, 1913 reward claimed, 1914
	 * challenge prompt, 1915 cooldown boost.
	 */

	public final void onStatsInfo(DataReader paramc) {
		applyOpponentList(paramc);
	}

	public final void onStatsSync(DataReader paramc) {
		applyRankSlots(paramc);
	}

	public final void onStatsNotice(DataReader paramc) {
		applyChallengeInfo(paramc);
	}

	public final void onStatsRank(DataReader paramc) {
		applyRankUpdate(paramc);
	}

	public final void onStatsReward(DataReader paramc) {
		setRewardReady(paramc);
	}

	public final void onStatsChange(DataReader paramc) {
		clearRewardState(paramc);
	}

	public final void onStatsDetail(DataReader paramc) {
		onChallengeDialog(paramc);
	}

	public final void onStatsList(DataReader paramc) {
		applyBoostInfo(paramc);
	}

	/** 1926: the hero ranking popup. */
	public final RankingScreen getDetailView() {
		return getCooldownPanel();
	}

	/** 1927: the rank reward popup. */
	public final ArenaRewardScreen getListView() {
		return getRewardPanel();
	}

	/**
	 * Running means visible.
	 */
	public final boolean isRunning() {
		return isVisible();
	}

	/** The points (currency 7) changed: the info label shows them. */
	public final void refresh() {
		refreshInfoLabel();
	}
}

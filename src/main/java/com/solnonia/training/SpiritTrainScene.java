/*
 * The spirit-training screen and hub for silver, gold and advanced training plus the style-change
 * popup, all of which it owns as fields. setShown refuses to open or close until node 143 is
 * unlocked. Once unlocked, it either requests attributes from the server or shows the cached state
 * in the slot animation and the side lists. Its public fields hold the training data, the spirit
 * slots, and the paging and selection state. As a SessionListener it drops the lists and
 * trainState on session start and stop, so the next open triggers fresh requests.
 */
package com.solnonia.training;

import com.solnonia.MessageOverlay;
import com.solnonia.config.TrainState;
import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.guide.TaskManager;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

/**
 * 圣灵培养界面:银币培养、金币培养、高级培养及幻化.
 * 
 */

public final class SpiritTrainScene extends WidgetNode implements SessionListener {
	PartContainer container = null;                                  //描述游戏界面中的一块矩形区域,其中存储的其它组件树
	public AnimatedWidget slotGroup = null;                          //精灵的动画组
	public ArrayList leftItems = new ArrayList(5);                   //左边列表
	public ArrayList rightItems = new ArrayList(5);                  //右边侧列表
	public SpriteWidget[] levelButtons = new SpriteWidget[6];        //等级按钮
	TextLabel indexLabel = null;                                     //索引标签
	public int goldCost = 0;
	public int goldLimit = 0;                                        //幻化界面的页数
	public TrainState trainState = null;                             //培养数据
	public ArrayList spiritList = new ArrayList(6);                  //圣灵容器
	public int pageOffset = 0;                                       //包括的圣灵偏移量
	public TrainingSlot selectedSlot = null;                         //当前选中的圣灵
	public TextButton trainingButton = null;                         //幻化按钮
	public ProgressBar statusPanel = null;                           //状态面板
	RichTextView placeholder = new EntryListBase();                  //提示文本
	UpdateThrottle coolDown = new UpdateThrottle();                  //刷新节流
	public FreeTrainScene freeTrainScene = new FreeTrainScene();     //免费训练场景对象

	public GoldTrainConfirm goldTrainDialog = new GoldTrainConfirm();            //金币培训确认对象
	public AdvancedTrainConfirm advancedTrainDialog = new AdvancedTrainConfirm();//高级训练确认对象
	public TrainingScreen trainingScreen = new TrainingScreen();

	// MountController (7604-7608) spells these members of the screen its own way; each one below
	// is the same object as the member named in its comment.
	public final ArrayList statLabelsA = this.leftItems;                //leftItems
	public final ArrayList statLabelsB = this.rightItems;               //rightItems
	public final ArrayList seatSlots = this.spiritList;                 //spiritList
	public final TrainingScreen mountSelect = this.trainingScreen;      //trainingScreen
	public final TrainingScreen mountListPanel = this.trainingScreen;   //trainingScreen
	public final TrainingScreen mountAttrs = this.trainingScreen;       //trainingScreen
	public TrainState mountStats = null;                             //trainState
	public AnimatedWidget missionManager = null;                     //slotGroup
	public ProgressBar mountRecord = null;                           //statusPanel
	public int mountCount = 0;                                       //圣灵数量

	SpriteWidget backButton;                                         //返回按钮
	SpriteWidget freeTrainButton;                                    //免费训练按钮
	SpriteWidget goldTrainButton;                                    //金币训练按钮
	SpriteWidget advancedTrainButton;                                //高级训练按钮
	boolean firstEntry;                                              //是否第一次进入标志
	//道具网格对象
	private ItemGridPanel trainingData;

	/**
	 * Also resets firstEntry, so skin data is requested again after the next session change.
	 */
	private void clearLists() {
		this.rightItems.clear();
		this.leftItems.clear();
		this.trainState = null;
		this.mountStats = null;
		this.firstEntry = false;
	}

	/**
	 * 点击响应函数
	 */
	@Override
	public final void onHit(Widget target, TouchEvent evt) {
		if (target == backButton) { // 返回
			setShown(false);
		} else if (target == freeTrainButton) { // 免费培养
			freeTrainScene.setShown(true);
		} else if (target == goldTrainButton) { // 金币培养
			goldTrainDialog.startTraining();
		} else if (target == advancedTrainButton) { // 高级培养
			advancedTrainDialog.promptAdvanced();
		} else if (target == trainingButton) { // 幻化
			trainingScreen.setShown(true);
		}
	}

	//绘制自身
	@Override
	protected final void paintSelf(Renderer g, int x, int y, int w) {
		super.paintSelf(g, x, y, w);
	}

	public final void showMessage(String title, String message) {
		String tips = "";
		// A title is shown in green in the placeholder text view; a message becomes the text of
		// the silver-training dialog.
		if (!TextUtil.isEmpty(title)) {
			tips = HtmlTags.colorFont(title, 0xff00);
			updateTexts(tips);
		}

		if (!TextUtil.isEmpty(message)) {
			freeTrainScene.silverConfirm.title = message;
		}
	}

	private void updateTexts(String text) {
		// The text wraps to the scene width minus 110 and sits at (55,65); the view is added to
		// the container only once.
		this.placeholder.setTextWithFont(text, this.width - 110);
		this.placeholder.setPosition(55, 65);
		if (this.container.indexOfChild(placeholder) == -1) {
			this.container.addChild(placeholder);
		}
	}

	/**
	 * All items are removed first, then re-added in list order, stacking downward from y 195 by
	 * each item's content height; heights 20 and 30 place the items at 195 and 215.
	 */
	public final void layoutItems(ArrayList items, int x) {
		int y = 195;
		int i = 0;
		int j = items.size();

		for (i = 0; i < j; i++) {
			TextLabel item = ((TextLabel) items.get(i));
			container.removeChild(item);
		}

		for (i = 0; i < j; i++) {
			TextLabel item_loc = ((TextLabel) items.get(i));
			item_loc.setPosition(x, y);
			y += item_loc.getContentHeight();
			container.addChild(item_loc);
		}
	}

	@Override
	public final void setVisible(boolean shown) {
		// The lock check comes before super.setShown, so while node 143 is locked both showing and
		// hiding are blocked.
		if (!TaskManager.NodeRegistry.isUnlocked((short) 143)) {
			MessageOverlay.show("您还没有开启圣灵");
			return;
		}
		super.setVisible(shown);

		if (shown) {
			trainingData = GameScreen.inventoryScreen.getPanel(10002);
			// A null trainState means the first open or an open after a session change. The
			// animation is hidden and an empty TrainState is created so that painting has values
			// until the attributes arrive.
			if (this.trainState == null) {
				this.slotGroup.setVisible(false);
				this.trainState = new TrainState();
				this.mountStats = this.trainState;
				MountController.requestAttributes();
			} else if (this.coolDown.shouldCheck()) {
				//发送获取属性请求
				MountController.requestAttributes();
			} else {
				// When the state is cached and the throttle does not ask for a recheck, the screen
				// is shown immediately from the cached data.
				this.slotGroup.setVisible(true);
				this.selectSpirit(this.selectedIndex);
				this.layoutItems(leftItems, 60);
				this.layoutItems(rightItems, 507);
			}

			// Skin data is requested only once per session cycle; clearLists resets this flag.
			if (this.firstEntry) {
				return;
			}

			//发送获取皮肤请求
			MountController.requestSkinData();
			this.firstEntry = true;
		}
	}

	/**
	 * 初始化
	 */
	@Override
	public final void onShow() {
		// The scene is always 800x480; the centring and full-screen test below depend on this
		// size.
		this.setSize(800, 480);
		if (this.container == null) {
			// One-time setup: registers the session listener, loads layout 26 and creates the
			// extra widgets.
			GameSession.addListener(this);
			this.setTopLevel(true);
			this.container = ResourceManager.getInstance().getDrawable(26);
			this.container.setPosition(0, 0);
			this.setPosition(0, 0);
			
			this.backButton = (SpriteWidget) container.findChildById(13);
			this.freeTrainButton = (SpriteWidget) container.findChildById(2);
			this.goldTrainButton = (SpriteWidget) container.findChildById(3);
			this.advancedTrainButton = (SpriteWidget) container.findChildById(4);
			this.slotGroup = (AnimatedWidget) container.findChildById(14);
			this.missionManager = this.slotGroup;
			this.indexLabel = (TextLabel) container.findChildById(999);
			this.addChild(this.container);

			levelButtons[0] = (SpriteWidget) container.findChildById(16);
			levelButtons[1] = (SpriteWidget) container.findChildById(17);
			levelButtons[2] = (SpriteWidget) container.findChildById(18);
			levelButtons[3] = (SpriteWidget) container.findChildById(19);
			levelButtons[4] = (SpriteWidget) container.findChildById(20);
			levelButtons[5] = (SpriteWidget) container.findChildById(21);

			// Level buttons are display-only; updateLevelButtons controls which ones are
			// highlighted.
			for (int i = 0; i < (this.levelButtons.length); i++) {
				this.levelButtons[i].setEnabled(false);
			}

			if (this.trainingButton == null) {
				this.trainingButton = new TextButton("幻化");
				this.trainingButton.setPosition(315, 320);
				this.container.addChild(this.trainingButton);
			}

			if (this.statusPanel == null) {
				this.statusPanel = new ProgressBar();
				this.mountRecord = this.statusPanel;
				this.statusPanel.setSize(535, 16);
				this.container.addChild(this.statusPanel);
				this.statusPanel.setPosition(65, 438);
			}

			this.centerOnScreen();
		} else {
			this.container.resetAll();
		}

		// When the scene covers the whole display, the world behind it is hidden; onHide shows it
		// again.
		if ((EngineDispatcher.getScreenWidth() <= getWidth())
				&& (EngineDispatcher.getScreenHeight() <= getHeight())) {
			GameScreen.world.setShown(false);
		}
	}

	@Override
	protected final void paintChildren(Renderer g, int x, int y, int w) {
		super.paintChildren(g, x, y, w);
		g.setColor(0xff00);
		String costLabel = "银币:" + this.trainState.silverCost;
		// Amounts of a million or more are formatted through TextUtil.formatNumber.
		if (this.trainState.silverCost >= 1000000) {
			costLabel = "银币:" + TextUtil.formatNumber(this.trainState.silverCost);
		}
		g.drawText(costLabel, x + 655, y + 120, 0);
		g.drawText("金币:" + this.trainState.goldPerTrain, x + 675, y + 240, 0);
		g.drawText("金币:" + this.trainState.advancedGoldPerTrain, x + 675, y + 350, 0);
	}

	@Override
	public final void onHide() {
		GameScreen.world.setShown(true);
		GameScreen.instance.setShown(true);
	}

	int selectedIndex;

	/**
	 * The label always shows the index, but the animation switches only for an index below size;
	 * with 6 spirits, that is indexes 0 to 5.
	 */
	public final void selectSpirit(int spiritIndex) {
		selectedIndex = spiritIndex;
		indexLabel.setText("" + selectedIndex);
		if (!TextUtil.isEmpty(spiritList) && selectedIndex < spiritList.size()) {
			TrainingSlot slot = (TrainingSlot) spiritList.get(selectedIndex);
			slotGroup.setAnimationKeepOffset(slot.mountId);
		}
	}

	@Override
	public final void onSessionStop() {
		clearLists();
	}

	@Override
	public final void onSessionStart() {
		clearLists();
	}

	public final void updateLevelButtons() {
		// Up to six selected levels highlight that many buttons from the left; larger counts use
		// len % 7, so 9 lights 2 buttons and 7 or 14 light none.
		byte len = trainState.selectedCount;
		int maxSize = levelButtons.length;
		for (int i = 0; i < maxSize; i++) {
			levelButtons[i].setHighlighted(false);
		}

		if (len != 0) {
			if (len <= maxSize) {
				for (int i = 0; i < len; i++) {
					levelButtons[i].setHighlighted(true);
				}
			} else {
				int _len = len % 7;

				if ((_len != 0) && (_len > 0)) {
					for (int i = 0; i < _len; i++) {
						levelButtons[i].setHighlighted(true);
					}
				}
			}
		}
	}

	public final void layoutStats(ArrayList items, int x) {
		this.layoutItems(items, x);
	}

	public final void showTip(String title, String message) {
		this.showMessage(title, message);
	}

	/** The spirit stage (level / 7) becomes the shown spirit. */
	public final void setSeatPage(int page) {
		this.selectSpirit(page);
	}

	/** After the attributes (7604) changed the level. */
	public final void refreshRoster() {
		this.updateLevelButtons();
	}
}

/*
 * Shows a full-screen task-round window: a row of clickable stage buttons, five option buttons
 * showing the selected stage's steps, an info panel with two buttons, and a title. onShow builds
 * the widgets and asks the server for data until it has arrived. loadStages fills the stages and
 * the shared InfoPanel texts; applyTaskState sets the page, title and info panel from a status
 * packet; both end by selecting a stage. onHit turns presses into server requests or function
 * triggers according to InfoPanel.state.
 */
package com.solnonia.task;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 任务环列表窗口
 * 2359=满屏背景
 */
public final class TaskListScreen extends WidgetNode {

	/** 关闭按钮 */
	private PartButton closeButton = new PartButton();

	/** 任务阶段容器 */
	private SimpleWidget stagePanel = new SimpleWidget();

	/** 任务阶段列表模型 */
	private PartButtonGroup group = new PartButtonGroup();

	/** 任务阶段列表 */
	private TaskStage[] stages;

	/** 底部步骤选项 */
	private OptionButton[] slots = new OptionButton[5];

	/** 内容描述面板 (显示文字+确认按钮) */
	private InfoPanel infoPanel = new InfoPanel();

	/** 标题标签 */
	private RichTextView titleLabel = new RichTextView();

	/** 是否已构建 UI */
	private boolean built;

	/** 是否已加载数据 */
	private boolean loaded;

	/** 当前任务状态 */
	private byte status;

	/** 次按钮触发的功能编号 */
	private int selectedId;

	private void setTitle(String title) {
		titleLabel.setText(title);
		titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, 23);
	}

	/** 显示提示浮层 */
	public static void showNotice(Packet reader) {
		MessageOverlay.show(reader.readString());
		TipDialog.hideAll();
	}

	/** 选中阶段 */
	private void selectStage(int page) {
		// Clamps page to 1..stages.length: page 0 becomes 1, and 7 with five stages becomes 5.
		// Nothing happens before loadStages has filled stages.
		if (stages != null) {
			if (page <= 0) page = 1;
			if (page > stages.length) page = stages.length;
			TaskStage stage = stages[page - 1];
			if (stage != null) {
				stage.setSelected(true);
				for (int i = 0; i < slots.length; i++) {
					OptionButton btn = slots[i];
					// Slots past the stage's step count are blanked with icon -1 and no lines;
					// only a stage's first five steps can be shown.
					if (i < stage.steps.length) {
						TaskStep step = stage.steps[i];
						btn.iconId = iconForType(step.type);
						btn.lines = new String[] {step.text};
					} else {
						btn.iconId = -1;
						btn.lines = null;
					}
				}
			}
		}
	}

	/**
	 * 步骤类型→图标
	 * 1=3897, 2=2128, 3=5128, 4/8=3751, 5/6/7=2829, 9=5108, default=-1
	 */
	private static int iconForType(int type) {
		switch (type) {
			case 1: return 3897;
			case 2: return 2128;
			case 3: return 5128;
			case 4: case 8: return 3751;
			case 5: case 6: case 7: return 2829;
			case 9: return 5108;
			default: return -1;
		}
	}

	/** 构建 UI */
	private void buildUi() {
		// Runs once; later calls from onShow, applyTaskState and loadStages return at once, so
		// each entry point can rely on the widgets existing.
		if (!built) {
			// 获取满屏背景确定容器大小
			SpriteImage bg = ImageCache.load(2359, true);
			// The screen size comes from the background image and must be set before the close
			// button, placed against getWidth(), is positioned.
			setSize(bg.getImageWidth(), bg.getImageHeight());

			// 关闭按钮
			closeButton.setSize(80, 80);
			closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
			addChild(closeButton);

			// 阶段容器(带裁剪)
			stagePanel.setClipped(true);
			stagePanel.setPosition(12, 400);
			addChild(stagePanel);

			// 5个底部选项按钮
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new OptionButton();
				slots[i].iconId = iconForType(i + 1);
				// buttonPositions holds each slot's bottom-centre point: slot 0 at (258, 387) gets
				// x 258 minus half its width and y 387 minus its height.
				slots[i].setPosition(
						buttonPositions[i * 2] - slots[i].getWidth() / 2,
						buttonPositions[i * 2 + 1] - slots[i].getHeight());
				addChild(slots[i]);
			}

			// 内容描述面板
			infoPanel.setPosition(525, 80);
			infoPanel.setSize(265, 300);
			infoPanel.setContent(null, null);
			addChild(infoPanel);

			// 标题
			addChild(titleLabel);

			built = true;
		}
	}

	/**
	 * 5个选项按钮的位置 [x0,y0, x1,y1, x2,y2, x3,y3, x4,y4]
	 */
	private static final int[] buttonPositions = {
		258, 387,  126, 371,  397, 377,  60, 302,  470, 304
	};

	/** 服务器返回状态数据：任务信息 */
	public final void applyTaskState(Packet reader) {
		buildUi();

		// The seven fields are read in this fixed order; typeFlag 0 takes the round path and
		// refreshes the goal list, while a nonzero typeFlag with status 2 reads one more int, the
		// stage id.
		String title = reader.readString();
		String stageInfo = reader.readString();
		String detail = reader.readString();
		status = reader.readByte();
		totalPages = reader.readByte();
		byte roundFlag = reader.readByte();
		byte typeFlag = reader.readByte();

		setTitle(title);

		currentPage = totalPages;

		if (typeFlag == 0) {
			GameScreen.taskPanel.refreshGoalList();

			// The page starts at the last round. Status 4 steps back one page and then shares the
			// status-3 texts, choosing finishText; status 3 keeps the last page with
			// taskFinishText; status 2 steps back, selects and returns; any other status only
			// selects. With totalPages 5 and status 4, page 4 is selected.
			if (roundFlag == 0) {
				switch (status) {
					case 4:
						currentPage--;
						// fall through
					case 3:
						setTitle("挑战结束");
						infoPanel.setTitle("任务完成");
						infoPanel.setBody(4 == status
								? InfoPanel.finishText : InfoPanel.taskFinishText);
						infoPanel.setIcon(8);
						break;
					case 2: // 本环完成
						infoPanel.setTitle("本环完成");
						infoPanel.setBody(InfoPanel.roundDoneText);
						infoPanel.setIcon(16);
						currentPage--;
						selectStage(currentPage);
						return;
					default:
						selectStage(currentPage);
						return;
				}
			} else {
				if (2 == status) {
					infoPanel.setTitle("循环任务");
					infoPanel.setBody(InfoPanel.loopTaskText);
					infoPanel.setIcon(2);
				} else if (4 == status || 3 == status) {
					setTitle("挑战结束");
					infoPanel.setTitle("循环任务");
					infoPanel.setBody(InfoPanel.loopDoneText);
					infoPanel.setIcon(32);
				}
			}
		} else {
			if (status == 1) {
				infoPanel.setTitle("任务完成");
				infoPanel.setBody(detail);
				infoPanel.setIcon(1);
			} else if (status == 2) {
				// A stage id of -1 shows the loop-task text; any other id is stored in selectedId,
				// which the secondary button triggers when InfoPanel.state is 4.
				int stageId = reader.readInt();
				if (stageId == -1) {
					infoPanel.setTitle("循环任务");
					infoPanel.setBody(InfoPanel.loopTaskText);
					infoPanel.setIcon(2);
				} else {
					infoPanel.setTitle("本环进度：" + stageInfo);
					infoPanel.setBody(detail);
					selectedId = stageId;
					infoPanel.setIcon(4);
				}
			} else if (status == 3) {
				infoPanel.setTitle("循环任务");
				// An empty detail string falls back to the shared loopTaskText.
				if (detail.length() == 0) {
					infoPanel.setBody(InfoPanel.loopTaskText);
				} else {
					infoPanel.setBody(detail);
				}
				infoPanel.setIcon(32);
			} else if (4 == status) {
				if (roundFlag == 0) {
					setTitle("挑战结束");
					infoPanel.setTitle("循环任务");
					infoPanel.setBody(InfoPanel.loopTaskText);
					infoPanel.setIcon(32);
				} else {
					setTitle("挑战结束");
					infoPanel.setTitle("循环任务");
					infoPanel.setBody(InfoPanel.loopDoneText);
					infoPanel.setIcon(32);
				}
			}
		}

		selectStage(currentPage);
	}

	/** 任务环总数 */
	byte totalPages;

	/** 当前任务环索引 (初始为totalPages) */
	byte currentPage;

	/** 按钮点击 */
	@Override
	public final void onHit(Widget sender, TouchEvent touch) {
		if (closeButton.equals(sender)) {
			setShown(false);
		} else if (infoPanel.primaryButton == sender) {
			// States 1, 2 and 4 send the task action; 8 and 16 first show the finished texts
			// locally and then send the reset request; other states do nothing.
			switch (InfoPanel.state) {
				case 1:
				case 2:
				case 4:
					TaskPacketHandler.sendTaskAction();
					break;
				case 8:
				case 16:
					// 先设临时文字然后发送协议
					infoPanel.setTitle("任务完成");
					infoPanel.setBody(InfoPanel.taskDoneText);
					infoPanel.setIcon(32);
					setTitle("挑战结束");
					TaskPacketHandler.sendReset();
					break;
			}
		} else if (infoPanel.secondaryButton == sender) {
			// State 4 opens the function stored in selectedId and closes the screen; state 16
			// sends the task action; other states are ignored.
			switch (InfoPanel.state) {
				case 4:
					ActionDispatcher.triggerFunction((short) selectedId);
					setShown(false);
					break;
				case 16:
					TaskPacketHandler.sendTaskAction();
					break;
			}
		} else if (stages != null) {
			// Stage buttons are checked only after loadStages has filled stages.
			for (int i = 0; i < stages.length; i++) {
				if (stages[i] == sender) {
					selectStage(i + 1);
				}
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int anchor) {
		super.paintSelf(g, x, y, anchor);
		SpriteImage bg = ImageCache.get(2359);
		if (bg != null) {
			bg.drawFrame(g, x, y, 0);
		}
	}

	/** 显示入口 */
	@Override
	public final void onShow() {
		buildUi();
		// World rendering is switched off only when the screen covers the whole display; onHide
		// switches it back on.
		if (EngineDispatcher.getScreenWidth() <= getWidth()
				&& EngineDispatcher.getScreenHeight() <= getHeight()) {
			GameScreen.world.setRendering(false);
		}
		// The refresh request goes out until loadStages sets loaded, so reopening after data has
		// arrived reuses it.
		if (!loaded) {
			TaskPacketHandler.sendRefreshAll();
		}
		centerOnScreen();
	}

	/** 加载阶段数据 */
	public final void loadStages(Packet reader) {
		buildUi();

		// 读阶段列表
		byte count = reader.readByte();
		// Packet layout: stage count, then per stage a step count and that many type/text pairs,
		// then six shared texts stored statically on InfoPanel for later applyTaskState and onHit
		// calls. Clearing the panel and group first makes a repeated packet replace the old stage
		// buttons rather than add to them.
		stagePanel.reset();
		group.clear();

		stages = new TaskStage[count];
		for (int i = 0; i < count; i++) {
			stages[i] = new TaskStage(i + 1, group);
			byte stepCount = reader.readByte();
			stages[i].steps = new TaskStep[stepCount];
			for (int j = 0; j < stepCount; j++) {
				byte type = reader.readByte();
				String desc = reader.readString();
				TaskStep step = new TaskStep();
				stages[i].steps[j] = step;
				step.type = type;
				step.text = desc;
			}
			stagePanel.addChild(stages[i]);
		}

		// 读文字数据
		InfoPanel.taskDoneText  = reader.readString();
		InfoPanel.roundDoneText = reader.readString();
		InfoPanel.loopTaskText  = reader.readString();
		InfoPanel.loopDoneText  = reader.readString();
		InfoPanel.taskFinishText = reader.readString();
		InfoPanel.finishText    = reader.readString();

		CampMatcher.arrange(stagePanel);

		stagePanel.setPosition((width - stagePanel.getWidth()) / 2, stagePanel.getY());
		loaded = true;

		// Reapplies the current page, which is 0 until a task state has arrived and is then
		// clamped to 1.
		selectStage(currentPage);
	}

	/** 隐藏 */
	@Override
	public final void onHide() {
		ImageCache.release();
		ImageCache.release();
		ImageCache.release();
		ImageCache.release();

		// Slots are null until buildUi has run, hence the check.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) slots[i].release();
		}
		GameScreen.world.setRendering(true);
	}
}

/*
 * Shows a window for one task: a description, today's completion count and silver cost as coloured
 * HTML, the progress text, and buttons chosen by 状态. applyTask and updateProgress read fields from
 * the server, buildUi rebuilds the children from them, and onShow sizes and centres the window
 * before building. The yellow button sends message 1868, asks ConfirmDialog first when a fee
 * applies, or sends the accept message; setShown(true) with 状态 3 opens IllusionDialog instead.
 */
package com.solnonia.task;

import com.solnonia.TipDialog;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.illusion.IllusionDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

/**
 * 永恒幻境任务窗口
 */
public final class TaskWindow extends WidgetNode {

	/** 任务描述文本 */
	private String 描述 = "";

	/** 任务进度文本 */
	private String 进度 = "";

	/** 任务进度html */
	String 进度Html;

	/** 状态 (0=马上去做, 1=接受任务, 2=提交, 3=只显示返回按钮) */
	private byte 状态;

	/** 任务完成次数 */
	private short 完成次数;

	/** 接受费用 */
	private long 费用;

	/** content坐标 */
	int 内容X;
	int 内容Y;

	/** 按钮文字 */
	private String[] 按钮文字s = {"马上去做", "接受任务", "提交"};

	/** 返回按钮 */
	private TextLabel2 灰色关闭按钮 = new TextLabel2("返回");

	/** 确认按钮 */
	private TextLabel2 黄色确认按钮 = new TextLabel2();

	private boolean 按钮启用 = true;

	/** 内容面板 */
	private SimpleWidget 内容面板;

	/** 确认对话框 */
	ConfirmDialog 对话框 = new ConfirmDialog();

	/** 对话框监听器 */
	private ConfirmCallback 监听器 = new TaskWindowListener(this);

	/** 发送接受任务消息 */
	public static void sendAcceptTask() {
		// Sends message 6020 with nothing written after createBuffer; the tip is shown first, and
		// applyTask calls TipDialog.hideTip when data arrives.
		TipDialog.show();
		Message2 buffer = PacketRouter.createBuffer(6020);
		ServerManager.sendToGame(buffer);
	}

	/** 构建UI */
	private void buildUi() {
		// Rebuilds from scratch on each call: all children are removed and recreated, except 内容面板
		// and the two buttons, which are reused.
		clearChildren();

		// 标题
		TextLabel titleLabel = new TextLabel();
		titleLabel.setText("永恒幻境");
		titleLabel.setPosition((width - titleLabel.getWidth()) / 2, 10);
		addChild(titleLabel);

		// 上方装饰图片
		ImageView topImage = new ImageView();
		topImage.setImage(2443);
		topImage.setPosition(
				getWidth() / 2 - topImage.getWidth() / 2,
				titleLabel.getHeight() + 20);
		addChild(topImage);

		// 内容面板
		if (内容面板 == null) {
			内容面板 = new SimpleWidget();
		} else {
			内容面板.reset();
		}
		// The content panel is the window size minus 150 by 230; a 600x400 window gives a 450x170
		// panel.
		内容面板.setSize(width - 150, height - 230);

		RichTextView descText = new RichTextView();
		// An empty task description falls back to IllusionDialog.description; when both are empty the
		// panel holds an empty text block.
		if (描述 != null && 描述.length() > 0) {
			descText.setWrappedText(描述, 内容面板.getWidth() - 10);
		} else if (IllusionDialog.description != null && IllusionDialog.description.length() > 0) {
			descText.setWrappedText(IllusionDialog.description, 内容面板.getWidth() - 10);
		}
		内容面板.addChild(descText);
		内容面板.setAlignment(1);
		内容面板.setPadding(1, 1, 1, 10);

		内容X = getWidth() / 2 - 内容面板.getWidth() / 2;
		内容面板.setPosition(内容X, titleLabel.getHeight() + 30);
		addChild(内容面板);

		// 下方装饰图片
		ImageView bottomImage = new ImageView();
		bottomImage.setImage(2443);
		// The lower image goes 10 pixels below the content panel's bottom edge, which sits at
		// title height plus 30 plus panel height.
		bottomImage.setPosition(
				getWidth() / 2 - bottomImage.getWidth() / 2,
				titleLabel.getHeight() + 40 + 内容面板.getHeight());
		addChild(bottomImage);

		// 任务信息html panel
		RichTextView htmlPanel = new EntryListBase();
		// 完成次数 is cast to int so it prints as a number; 进度 goes on the last line in the same
		// colour as the two numbers.
		进度Html = HtmlTags.colorize("今日完成次数：", "efd672")
				+ HtmlTags.colorize("" + (int) 完成次数, "f40f0f")
				+ HtmlTags.colorize("                 接受任务消耗银币：", "efd672")
				+ HtmlTags.colorize("" + 费用, "f40f0f")
				+ "<br>"
				+ HtmlTags.colorize("永恒幻境任务每日免费接取1次，第二次开始需收取银币。", "efd672")
				+ "<br>"
				+ HtmlTags.colorize(进度, "f40f0f");
		// 内容Y is twice the title height plus 35 plus the panel height; a title of 20 and a panel
		// of 170 give 245.
		内容Y = titleLabel.getHeight() * 2 + 35 + 内容面板.getHeight();
		htmlPanel.setHtml(进度Html);
		htmlPanel.setPosition(内容X, 内容Y);
		addChild(htmlPanel);

		// 按钮
		if (状态 == 3) {
			// 只有"返回"按钮
			灰色关闭按钮.setFrameIds(2593, 3268);
			灰色关闭按钮.setSize(灰色关闭按钮.getWidth() + 20, 灰色关闭按钮.getHeight());
			灰色关闭按钮.setPosition(getWidth() / 2 - 灰色关闭按钮.getWidth() / 2,
					getHeight() - 灰色关闭按钮.getHeight() - 20);
			addChild(灰色关闭按钮);
		} else {
			// 确认按钮 + 返回按钮
			黄色确认按钮.setText(按钮文字s[状态]);
			黄色确认按钮.setFrameIds(2593, 3268);
			黄色确认按钮.setSize(黄色确认按钮.getWidth() + 20, 黄色确认按钮.getHeight());
			黄色确认按钮.setPosition(80, getHeight() - 黄色确认按钮.getHeight() - 20);
			addChild(黄色确认按钮);

			灰色关闭按钮.setText("返回");
			灰色关闭按钮.setFrameIds(2593, 3268);
			// The return button takes the confirm button's width so both match; they sit 80 pixels
			// in from each side.
			灰色关闭按钮.setSize(黄色确认按钮.getWidth(), 灰色关闭按钮.getHeight());
			灰色关闭按钮.setPosition(
					getWidth() - 80 - 灰色关闭按钮.getWidth(),
					getHeight() - 灰色关闭按钮.getHeight() - 20);
			addChild(灰色关闭按钮);
		}
	}

	/** 解析任务数据 */
	public final void applyTask(DataReader t) {
		// Field order on the stream: short count, long fee, description, progress, state byte.
		完成次数 = t.readShort();
		费用 = t.readLong();
		描述 = t.readString();
		进度 = t.readString();
		状态 = t.readByte();

		KnightLog.log("任务描述:" + 描述);
		KnightLog.log("任务进度:" + 进度);
		KnightLog.log("任务状态:" + (int) 状态);
		KnightLog.log("扣费:" + 费用);

		// Rebuilds only when visible; a hidden window builds in onShow.
		if (isShown()) {
			buildUi();
		}
		TipDialog.hideTip();
	}

	/** 按钮点击回调 */
	@Override
	public final void onHit(Widget sender, TouchEvent touch) {
		if (sender == 灰色关闭按钮) {
			setShown(false);
		} else if (sender == 黄色确认按钮) {
			// 状态 0 sends message 1868 and closes; 1 asks for confirmation when 费用 is above 0 and
			// otherwise accepts directly; 2 also sends the accept message; 3 has no confirm
			// button.
			if (状态 == 0) {
				// 马上去做
				Message2 p = PacketRouter.createBuffer(1868);
				ServerManager.sendToGame(p);
				setShown(false);
			} else if (状态 == 1) {
				// 接受任务 — 费用大于0时弹确认框
				if (费用 > 0) {
					String msg = "接任务需扣" + 费用 + "银币，是否继续？";
					对话框.show("温馨提示", msg, 监听器);
				} else {
					sendAcceptTask();
				}
			} else if (状态 == 2) {
				// 提交
				sendAcceptTask();
			}
		}
	}

	/** 绘制背景 */
	@Override
	protected final void paintSelf(Renderer g, int x, int y, int anchor) {
		ImageCache.getInstance();
		SpriteImage bg = ImageCache.getSprite(2888);
		if (bg != null) {
			bg.drawFrameBasic(g, x, y, getWidth(), getHeight());
		}
	}

	/** 设置显示 (状态3时改为清空进度并打开场景界面) */
	@Override
	public final void setShown(boolean show) {
		if (!show) {
			super.setShown(show);
		} else if (状态 == 3) {
			进度 = "";
			GameScreen.illusionDialog.open();
		} else {
			super.setShown(show);
		}
	}

	/** 显示 (设置大小并居中) */
	@Override
	public final void onShow() {
		super.onShow();
		// The window is 200 narrower and 50 shorter than the screen and centred on the loading
		// point.
		setSize(EngineDispatcher.getScreenWidth() - 200, EngineDispatcher.getScreenHeight() - 50);
		setPosition(
				EngineDispatcher.getLoadingX() - getWidth() / 2,
				EngineDispatcher.getLoadingY() - getHeight() / 2);
		buildUi();
	}

	/** 刷新任务 */
	public final void refreshTask(DataReader t) {
		applyTask(t);
		if (isShown()) {
			buildUi();
		}
	}

	/** 更新进度 */
	public final void updateProgress(DataReader t) {
		// Updates the fields without rebuilding, so a shown window changes only at the next
		// buildUi.
		进度 = t.readString();
		状态 = t.readByte();
		KnightLog.log("任务进度:" + 进度);
		KnightLog.log("任务状态:" + (int) 状态);
	}

	/** 隐藏 — 清空子组件 */
	@Override
	public final void onHide() {
		super.onHide();
		clearChildren();
	}
}

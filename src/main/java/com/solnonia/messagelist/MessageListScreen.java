/*
 * Message2 list panel. openMessageScreen shows a wait tip and sends a buffer created for 1821 to
 * the game server. loadMessages fills the GridListView from a DataReader, one SimpleWidget group
 * per message. Each group stacks an id text, an optional clickable MessageItem, multi-line content
 * and a separator image. The loaded flag reports whether a non-empty list has been built, and
 * resetLoaded clears it.
 */
package com.solnonia.messagelist;

import com.solnonia.TipDialog;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.GameScreen;
import com.solnonia.network.ServerManager;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;

/**
 * <p>
 * 消息列表,采用分组方式显示每条消息
 * </P>
 * 
 */
public final class MessageListScreen extends WidgetNode {

	public GridListView list;

	private final int screenWidth;

	private final int screenHeight;

	private boolean loaded;

	/**
	 * One shared MessageGroup; every MessageItem built by loadMessages gets this same owner.
	 */
	private MessageGroup group;

	public MessageListScreen() {
		this.list = new GridListView();
		this.screenWidth = 640;
		this.screenHeight = 480;
		this.group = new MessageGroup();
	}

	/**
	 * <p>
	 * 打开消息列表面板
	 * </P>
	 */
	public static void openMessageScreen() {
		// 弹出提示,请稍候
		TipDialog.show();
		// 向服务器发包,请求消息结果集
		Message2 message = PacketRouter.createBuffer(1821);
		ServerManager.instance.sendToGame(message);
	}

	/**
	 * 将结果集合中读到的消息加载到列表中
	 */
	public final void loadMessages(DataReader data) {
		// Cleared first so the list reads as not loaded while it is rebuilt; an empty reply leaves
		// it false, and removeAllChildren drops the previous entries.
		this.loaded = false;
		this.list.setSize(750, 350);
		this.list.setPosition(15, 15);
		this.list.removeAllChildren();
		TipDialog.hideTip();
		// Reads must follow the reply's field order exactly: a count, then either a single UTF
		// title when the count is 0, or the per-message fields below.
		final int messageCount = data.readInt();
		if (messageCount == 0) {
			String title = data.readUtf();
			RichTextView messageTitle = new RichTextView();
			messageTitle.setTextAt(list.getWidth() - 8, title);

			final int w = messageTitle.getWidth();
			final int h = messageTitle.getHeight();

			list.addChild(messageTitle);
			list.setOrientation(1);
			list.layoutGrid(1, 1, 1, 20);
		} else {
			// 每条消息:标题,可选的条目,然后是多行内容
			for (int i = 0; i < messageCount; i++) {
				// For each message the reader consumes a UTF id and a boolean. If the boolean is
				// true, a UTF name and an int id follow. Then come an int piece count and that
				// many UTF pieces.
				SimpleWidget group = new SimpleWidget();

				MessageGroup messageGroup = this.group;

				int width = list.getWidth();

				int groupHeight = 0;

				// 消息ID
				final RichTextView idText = new RichTextView();
				String messageId = data.readUtf();

				// 设置Message的属性
				idText.setPosition(10, 10);
				idText.setTextAt(width - 22, messageId);
				groupHeight += idText.getHeight();
				group.addChild(idText);

				boolean itemExists = data.readBoolean(); // 是否有条目
				if (itemExists) {
					String itemName = data.readUtf();
					MessageItem item = new MessageItem(messageGroup, itemName);
					int itemId = data.readInt();
					item.setItemId(itemId);
					item.setPosition((width - item.getWidth() - 60 / 2), 10);
					group.addChild(item);
				}
				// 内容就多行,在这里要采用多行显示的方式
				String messageTailTxt = "";
				RichTextView messageTailText = new RichTextView();
				final int linePieces = data.readInt();
				for (int k = 0; k < linePieces; k++) {
					String piece = data.readUtf();
					// Each piece is followed by a break tag, so pieces a and b give a<br>b<br>.
					messageTailTxt += piece;
					messageTailTxt += "<br>";
				}
				messageTailText.setPosition(idText.getX() + 15, idText.getHeight() + 10);
				messageTailText.setTextAt(width - 8 * 4, messageTailTxt);

				group.addChild(messageTailText);
				// 分割线加上去
				ImageView imageView = new ImageView();
				imageView.setImage(2443);
				// 设置imageView在水平方向上居中处理
				final int offsetX = (width - imageView.getWidth()) / 2;
				// The group is the id height plus the content height plus 30 tall, and the
				// separator is placed 3 px past that bottom edge.
				final int offsetY = groupHeight + messageTailText.getContentHeight() + 30 + 3;
				imageView.setPosition(offsetX, offsetY);

				group.addChild(imageView);
				group.setSize(width, groupHeight + messageTailText.getContentHeight() + 30);
				this.list.addChild(group);
			}
			this.list.setOrientation(1);
			// 设置listGrid的列数目
			this.list.layoutGrid(100, 1, 1, 1);
			this.loaded = true;
			// activityScreen is opened with 100 only after a non-empty load, and only if it is not
			// already visible.
			if (!GameScreen.activityScreen.isVisible()) {
				GameScreen.activityScreen.open((short) 100);
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer ctx, int x, int y, int state) {

	}

	/**
	 * Makes isLoaded report false until loadMessages builds a non-empty list again.
	 */
	public final void resetLoaded() {
		this.loaded = false;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public final void onShow() {

	}

	@Override
	public final void onHide() {

	}

}

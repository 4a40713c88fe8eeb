/*
 * Detail panel of the mail screen that either composes a mail or shows one, chosen by the screen's
 * currentTab. The constructor builds every child widget once. showMail then removes all children
 * and adds back only the ones the current mode needs, so any widget not added back is off screen.
 * As a TextProvider it keeps the body in currentText through setText, and SendMailListener reads
 * that field to check the body. paintSelf draws the background, a folder icon and, for a status-0
 * mail in a type-0 folder, the attachment strip.
 */
package com.solnonia.mail;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TextProvider;

final class MailDetailPanel
	extends Widget
	implements TextProvider
{
	final MailScreen		manager;
	RichTextView				bodyEditor;
	GridListView				bodyView;
	TextField				recipientInput;
	TextField				subjectInput;
	TextLabel2				sendButton;
	TextLabel2				friendsButton;
	TextLabel2				backButton;
	TextLabel2				replyButton;
	TextLabel2				attachButton;
	/**
	 * Body text last passed to setText and returned by getText; showMail sets it to null when
	 * entering compose mode.
	 */
	String					currentText;
	boolean					busy;
	
	public MailDetailPanel(MailScreen mailClientShape)
	{
		super();
		bodyEditor = null;
		bodyView = null;
		recipientInput = null;
		subjectInput = null;
		sendButton = null;
		friendsButton = null;
		backButton = null;
		replyButton = null;
		attachButton = null;
		currentText = null;
		busy = false;
		manager = mailClientShape;
		mailClientShape.setupComposeLayout();
		setSize(697, 378);
		setPosition(51, 83);
		recipientInput = new TextField();
		recipientInput.setVisible(false);
		recipientInput.setPosition(100, 15);
		subjectInput = new TextField();
		subjectInput.setVisible(false);
		subjectInput.setPosition(100, 56);
		subjectInput.setSize(560, 25);
		bodyView = new GridListView();
		bodyEditor = new RichTextView();
		// Tapping the body goes to ViewMailListener, which acts only when currentTab is 2.
		bodyEditor.setListener(new ViewMailListener(this, manager));
		bodyView.setMode(1);
		bodyView.setMaxLines(1);
		bodyView.setSize(555, 171);
		bodyView.setPosition(112, 102);
		bodyView.addChild(bodyEditor);
		sendButton = new TextLabel2("发送");
		// Send and back share the bottom-right slot; showMail adds only one of them, send when
		// composing and back otherwise.
		sendButton.setPosition(getWidth() - sendButton.getWidth() - 20, getHeight() - 63);
		sendButton.setListener(new SendMailListener(this, manager));

		backButton = new TextLabel2("返回");
		backButton.setPosition(getWidth() - backButton.getWidth() - 20, getHeight() - 63);
		backButton.setListener(new ReturnToListListener(this, manager));

		friendsButton = new TextLabel2("好友列表");
		friendsButton.setListener(new FriendListListener(this, manager));
		// The button sits 26 px from the right edge, vertically centred on y 27, level with the
		// recipient field at y 15 with height 25.
		friendsButton.setPosition(getWidth() - 26 - friendsButton.getWidth(), 27 - friendsButton.getHeight() / 2);
		// The recipient field gives up the button's width, so a button 80 px wide leaves the field
		// 480 px.
		recipientInput.setSize(560 - friendsButton.getWidth(), 25);

		replyButton = new TextLabel2("回复");
		replyButton.setListener(new ReplyMailListener(this, manager));
		// Reply and attachment share the bottom-left slot; showMail adds reply for folder type 1
		// and attachment for folder type 0 with status 0, never both.
		replyButton.setPosition(20, getHeight() - 63);

		attachButton = new TextLabel2("提取附件");
		attachButton.setListener(new ExtractAttachmentListener(this, manager));
		attachButton.setPosition(20, getHeight() - 63);
	}

	@Override
	public final String getText()
	{
		return currentText;
	}

	public final void showMail(MailItem mailitem)
	{
		// Starting from no children keeps widgets from the previous mode from lingering.
		removeAll();
		// currentTab 2 is the compose branch; mailitem is not read here and may be null.
		if(manager.currentTab == 2)
		{
			// With the body cleared, a send before any setText is rejected by SendMailListener.
			currentText = null;
			addChild(recipientInput);
			recipientInput.setText("");
			recipientInput.setEnabled(true);
			recipientInput.setVisible(true);
			addChild(subjectInput);
			subjectInput.setText("");
			subjectInput.setEnabled(true);
			subjectInput.setVisible(true);
			addChild(bodyView);
			bodyView.scrollTo(0, 0);
			bodyEditor.removeAll();
			addChild(sendButton);
			addChild(friendsButton);
			bodyEditor.setSize(555, 171);
			bodyView.setSize(555, 171);
		} else
		{
			addChild(recipientInput);
			// In read mode both fields are filled but hidden and disabled, so subject and content
			// sit in the widgets unseen; the visible body comes from attachmentLabel.
			recipientInput.setText(mailitem.subject);
			recipientInput.setEnabled(false);
			recipientInput.setVisible(false);
			addChild(subjectInput);
			subjectInput.setEnabled(false);
			subjectInput.setVisible(false);
			subjectInput.setText(mailitem.content);
			addChild(bodyView);
			// An empty label clears the editor.
			if(mailitem.attachmentLabel != null && mailitem.attachmentLabel.length() > 0)
				bodyEditor.setTextPlain(TextMetrics.getDefault(), mailitem.attachmentLabel, 530);
			else
				bodyEditor.removeAll();
			// The full 171-px height is restored each time, since an earlier mail with attachments
			// may have left it at 110.
			bodyView.setMaxLines(1);
			bodyView.setSize(555, 171);
			bodyView.scrollTo(0, 0);
			addChild(backButton);
			if(manager.currentFolder.folderType == 1)
				addChild(replyButton);
			else
			if(manager.currentFolder.folderType == 0 && mailitem.status == 0)
			{
				addChild(attachButton);
				// leave room for the attachment strip below the body
				if(manager.selectedMail.attachmentCounts != null)
				{
					bodyView.setMaxLines(1);
					// With the view at y 102, a height of 110 ends it at 212, clear of the
					// attachment icons paintSelf draws at y 234.
					bodyView.setSize(555, 110);
					bodyView.scrollTo(0, 0);
				}
			}
		}
	}

	@Override
	public final void paintSelf(Renderer g, int i, int j, int k)
	{
		// If the sprite is null, the background is simply not drawn.
		SpriteImage sprite = ImageCache.getSprite(2812);
		if(sprite != null)
		{
			g.drawBitmapAlpha(sprite.getBitmap(), i, j, 0);
			sprite.drawFrame(g, i, j, 0);
		}
		if(manager.currentFolder != null)
		{
			SpriteImage icon = null;
			// Compose mode or folder type 2 gets one header icon and types 0 and 1 get another;
			// any other type gets none.
			if(manager.currentTab == 2 || manager.currentFolder.folderType == 2)
				icon = ImageCache.getSprite(4368);
			else
			if(manager.currentFolder.folderType == 0 || manager.currentFolder.folderType == 1)
				icon = ImageCache.getSprite(1879);
			if(icon != null)
				g.drawBitmap(icon.getBitmap(), i + 30, j + 20);
			// These tests match showMail's 110-px layout, and here a non-null selectedMail is also
			// required.
			if(manager.currentTab != 2 && manager.currentFolder.folderType == 0 && manager.selectedMail != null && manager.selectedMail.status == 0 && manager.selectedMail.attachmentCounts != null)
			{
				icon = ImageCache.getSprite(3215);
				if(icon != null)
					g.drawBitmap(icon.getBitmap(), i, j + 207);
				// Each attachment takes a 107-px column, so entry 0 is at x 107 and entry 1 at
				// 214. An attachmentCounts entry is used as a sprite id and the matching
				// attachmentTypes entry is drawn after an X, so attachmentTypes must be at least
				// as long.
				for(int l = 0; l < manager.selectedMail.attachmentCounts.length; l++)
				{
					icon = ImageCache.getSprite(manager.selectedMail.attachmentCounts[l]);
					if(icon != null)
						icon.drawFrame(g, i + 107 + l * 107, j + 234, 0);
					KnightGameLogic.drawTextOutline(g, (new StringBuilder("X")).append(manager.selectedMail.attachmentTypes[l]).toString(), i + 107 + l * 107 + 10, j + 275, 0, 0, 0xffffff);
				}

			}
		}
	}

	@Override
	public final void setText(String text)
	{
		currentText = text;
		// This follows the same layout steps as showMail's read branch, so each text change puts
		// the body back to 171 px and scrolls it to the top.
		if(this.currentText != null && this.currentText.length() > 0)
			bodyEditor.setTextPlain(TextMetrics.getDefault(), text, 530);
		else
			bodyEditor.removeAll();
		bodyView.setMaxLines(1);
		bodyView.setSize(555, 171);
		bodyView.scrollTo(0, 0);
	}

	@Override
	protected final void onUpdate(int i)
	{
	}
}

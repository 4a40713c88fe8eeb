/*
 * Tutorial speech bubble built from a pointer sprite, a stretched frame holding an outlined text
 * label, and a glowing box used as the touch area, plus an optional icon-and-text bubble filled
 * from packets. show places the pieces around an anchor point for one of six directions, onUpdate
 * shakes them, and paintSelf draws everything only in basic mode when no other dialog or scene
 * blocks it. setActive makes the glow box modal: dispatchEvent then swallows touches outside it,
 * and a press followed by a release inside it dismisses the bubble. Session start and stop clear
 * the message, so nothing paints afterwards.
 */
package com.solnonia.tutorial.guide;

import com.solnonia.bubble.IconBubble;
import com.solnonia.activity.SceneController;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.OutlinedLabel;
import com.solnonia.widget.TextUtil;
import com.solnonia.TipDialog;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

final public class SpeechBubble extends SimpleWidget implements SessionListener {
	/**
	 * Static, so it applies to every instance; when it is set, paintSelf fills the widget's own
	 * bounds with yellow.
	 */
	public static boolean highlighted = false;
	int pointerOffset = 0;
	FadingSprite fadeSprite = null;
	public PointerSprite pointer = null;
	boolean pointerVisible;
	OutlinedLabel tail = null;
	public Overlay textBox = null;
	private int direction = -1;
	String message;
	int shakeOffset = 0;
	IconBubble textRenderer = new IconBubble();
	boolean active;
	private boolean pressed = false;
	private int textAlign;
	private int textId;
	private String text;
	/**
	 * Alpha of the frame drawn around textBox; paintSelf moves it in steps of 20 and keeps it
	 * between 10 and 150.
	 */
	int fadeAlpha = 10;

	public SpeechBubble() {
		GameSession.addListener(this);
		setEnabled(false);
		tail = new OutlinedLabel();
		fadeSprite = new FadingSprite();
		pointer = new PointerSprite();
		textBox = new Overlay();
	}
	
	private boolean hitsBubble(TouchEvent te) {
		return Geometry.contains( (int) te.x, (int) te.y, textBox.getX(), textBox.getY(), textBox.getWidth(), textBox.getHeight());
	}

	public final void reset() {
		message = null;
		active = false;
	}

	/**
	 * Does nothing for an empty message. Reads the pointer and textBox sizes, so centerTextBox
	 * must run first if it is used.
	 */
	public final void show(int dir, int x, int y, String msg) {
		if (TextUtil.isEmpty(msg)) return;
		direction = dir;
		message = msg;
		tail.setText(msg);
		// The 20 px of padding on each side matches the +20 offset given to tail below.
		fadeSprite.setSize(40 + tail.getTextWidth(), 40 + tail.getTextHeight());
		pointer.setFrame2(dir);
		// Directions 0 and 1 centre the pointer vertically on y, and 3 and 5 put it wholly above
		// y; directions 1, 4 and 5 then move it to the left of x.
		switch (dir) {
		case 0:
		case 1:
			y -= pointer.getHeight() / 2;
			break;
		case 5:
		case 3:
			y -= pointer.getHeight();
			break;
		}
		switch (dir) {
		case 1:
		case 4:
		case 5:
			x -= pointer.getWidth();
			break;
		}
		pointer.setPosition(x, y);
		// Example for frame 0, with pointer height 30, y = 100 and a 60 px tall frame: the pointer
		// top moves to 85, and the frame top to 85 - (60 - 30) / 2 = 70, centring the frame on the
		// pointer to its right.
		switch (pointer.getFrame()) {
		case 0:
			fadeSprite.setPosition(x + pointer.getWidth(), y - (fadeSprite.getHeight() - pointer.getHeight()) / 2);
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x - textBox.getWidth(), y - (textBox.getHeight() - pointer.getHeight()) / 2);
			break;
		case 1:
			fadeSprite.setPosition(x - fadeSprite.getWidth(), y - (fadeSprite.getHeight() - pointer.getHeight()) / 2);
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x + pointer.getWidth() / 2, y - (textBox.getHeight() - pointer.getHeight()) / 2);
			break;
		case 2:
			fadeSprite.setPosition(x - 20, y + pointer.getHeight());
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x - textBox.getWidth() / 2 + pointer.getWidth() / 2, y - textBox.getHeight());
			break;
		case 3:
			fadeSprite.setPosition(x - 20, y - fadeSprite.getHeight());
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x - textBox.getWidth() / 2 + pointer.getWidth() / 2, y + pointer.getHeight());
			break;
		case 4:
			// The frame's right edge ends 20 px past the pointer's right edge, because x - (fw -
			// pw) + 20 + fw = x + pw + 20.
			fadeSprite.setPosition(x - (fadeSprite.getWidth() - pointer.getWidth()) + 20, y + pointer.getHeight());
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x - textBox.getWidth() / 2 + pointer.getWidth() / 2, y - textBox.getHeight());
			break;
		case 5:
			fadeSprite.setPosition(x - (fadeSprite.getWidth() - pointer.getWidth()) + 20, y - fadeSprite.getHeight());
			tail.setPosition(fadeSprite.getX() + 20, fadeSprite.getY() + 20);
			textBox.setPosition(x - textBox.getWidth() / 2 + pointer.getWidth() / 2, y + pointer.getHeight());
			break;
		}
	}

	/**
	 * Reads an int, two bytes and a string, in that order. The two bytes go to setText as its
	 * second and third arguments in the order they were read. A non-positive id or empty text
	 * leaves the current text in place.
	 */
	public final void addChildListener(Packet packet) {
		int textId = packet.readInt();
		byte textAlign = packet.readByte();
		byte textStyle = packet.readByte();
		String text = packet.readString();
		if ((textId > 0) && (text != null) && (text.length() > 0)) {
			setText(textId, textAlign, textStyle, text);
		}
	}
	
	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		if (GameScreen.ticketManager.isShowing() || EngineDispatcher.getSceneTree().isBlocking() || !GameScreen.isBasicMode() || TextUtil.isEmpty(message) || TipDialog.isShowing()) return;
		if (GameScreen.hero.isBusy() || GameScreen.autoPathTask.isPlaying()) {
			// fade the frame out while something else has the screen
			if (active) {
				// Steps alpha down by 20 per frame. Once the value is 20 or less, the frame is
				// drawn at 10 without changing the field: 150, 130 … 30, 10.
				GameScreen.painter.drawScreenFrame(g, fadeAlpha > 20 ? (fadeAlpha -= 20) : 10, textBox.getX() - 2, textBox.getY() - 2, textBox.getWidth() + 4, textBox.getHeight() + 4);
			}
			return;
		}
		if (active) {
			// Fades back in by 20 per frame and holds at 150: starting from 10 it draws 30, 50 …
			// 130, then 150.
			GameScreen.painter.drawScreenFrame(g, fadeAlpha < 150 ? (fadeAlpha += 20) : 150, textBox.getX() - 2, textBox.getY() - 2, textBox.getWidth() + 4, textBox.getHeight() + 4);
		}
		// pointerVisible is set by showPointer, and reset leaves it unchanged.
		if (pointerVisible) {
			textBox.paintSelf(g, textBox.getX(), textBox.getY(), flags);
		}
		fadeSprite.paintSelf(g, fadeSprite.getX(), fadeSprite.getY(), flags);
		pointer.paintSelf(g, pointer.getX(), pointer.getY(), flags);
		tail.draw(g);
		// The icon bubble draws only after setText has supplied a positive id and non-empty text.
		// Its placement depends on textAlign, with image sizes read from sprite textId.
		if ((textId > 0) && (!TextUtil.isEmpty(text))) {
			int imageWidth = ImageCache.getSprite(textId).getImageWidth();
			int imageHeight = ImageCache.getSprite(textId).getImageHeight();
			switch (textAlign) {
				case 1:
					textRenderer.draw(g, 0+imageWidth, 0, flags);
					break;
				case 2:
					textRenderer.draw(g, EngineDispatcher.getScreenWidth() - imageWidth + 0 - textRenderer.getBubbleWidth(), 0, flags);
					break;
				case 3:
					// Uses the taller of the icon and the bubble, so the bubble's bottom stays
					// within the screen height.
					if (imageHeight <= textRenderer.getBubbleHeight()) imageHeight = textRenderer.getBubbleHeight();
					textRenderer.draw(g, 0+imageWidth, EngineDispatcher.getScreenHeight() - imageHeight + 0, flags);
					break;
				case 4:
					if (imageHeight <= textRenderer.getBubbleHeight()) imageHeight = textRenderer.getBubbleHeight();
					textRenderer.draw(g, EngineDispatcher.getScreenWidth() - imageWidth - textRenderer.getBubbleWidth() + 0, imageHeight+0, flags);
					break;
				default:
					textRenderer.draw(g, 0+imageWidth, 0, flags);
			}
		}
		if (highlighted) {
			GameScreen.painter.fillColorRect(g, 0xffff00, x, y, width, height);
		}
	}
	
	/**
	 * Passing false does nothing; deactivate is what clears active and resets GameFlags.loading.
	 */
	public final void setActive(boolean active) {
		if (active) {
			this.active = active;
			SceneController.loading = true;
		}
	}
	
	@Override
	public final boolean dispatchEvent(TouchEvent event) {
		// Returns false, leaving the touch unconsumed, when inactive or outside basic mode. Once
		// active, touches outside textBox are swallowed and cancel any pending press.
		if ((!active) || (!GameScreen.isBasicMode())) return false;
		if ((active) && (!hitsBubble(event))) {
			pressed = false;
			return true;
		}
		// Action 2 inside the box is forwarded and consumed, and pressed is left untouched.
		if (event.action == 2) {
			if (hitsBubble(event)) {
				CampMatcher.forwardTouch(event, textBox.getX(), textBox.getY(), textBox.getWidth(), textBox.getHeight());
			}
			return true;
		}
		if (hitsBubble(event)) {
			// Action 0 arms pressed, and a later action 1 inside the box dismisses the bubble:
			// setText with id -1 stops the icon bubble from painting, and deactivate lifts the
			// modal state. Both return false instead of consuming the touch.
			switch (event.action) {
				case 0:
					pressed = false;
					if (hitsBubble(event)) {
						CampMatcher.forwardTouch(event, textBox.getX(), textBox.getY(), textBox.getWidth(), textBox.getHeight());
						pressed = true;
						return false;
					}
					break;
				case 1:
					if ((pressed) && (hitsBubble(event))) {
						CampMatcher.forwardTouch(event, textBox.getX(), textBox.getY(), textBox.getWidth(), textBox.getHeight());
						setText(-1, -1, -1, null);
						deactivate();
						return false;
					}
					break;
			}
		}
		return true;
	}

	@Override
	public final void onUpdate(int paramInt) {
		// The caller must pass an increasing tick, since shakes happen only when the tick is a
		// multiple of 20.
		if (TextUtil.isEmpty(message)) return;
		// nudge the bubble back and forth every 20 ticks
		if (paramInt % 20 == 0) {
			// Cycles 0, then 5, then -5, then 0, so each three steps move the pieces 5 px out,
			// back again, and then hold. textBox never moves, which keeps the touch area fixed.
			shakeOffset = (shakeOffset != 0) ? (shakeOffset == 5 ? -5 : 0) : 5;
			// Direction 0 shakes left, 1 right, 2 and 4 up, and 3 and 5 down; any other value
			// leaves the pieces still.
			switch (direction) {
				case 0:
					fadeSprite.setPosition(fadeSprite.getX() - shakeOffset, fadeSprite.getY());
					pointer.setPosition(pointer.getX() - shakeOffset, pointer.getY());
					tail.setPosition(tail.getX() - shakeOffset, tail.getY());
					break;
				case 1:
					fadeSprite.setPosition(fadeSprite.getX() + shakeOffset, fadeSprite.getY());
					pointer.setPosition(pointer.getX() + shakeOffset, pointer.getY());
					tail.setPosition(tail.getX() + shakeOffset, tail.getY());
					break;
				case 4:
				case 2:
					fadeSprite.setPosition(fadeSprite.getX(), fadeSprite.getY() - shakeOffset);
					pointer.setPosition(pointer.getX(), pointer.getY() - shakeOffset);
					tail.setPosition(tail.getX(), tail.getY() - shakeOffset);
					break;
				case 5:
				case 3:
					fadeSprite.setPosition(fadeSprite.getX(), fadeSprite.getY() + shakeOffset);
					pointer.setPosition(pointer.getX(), pointer.getY() + shakeOffset);
					tail.setPosition(tail.getX(), tail.getY() + shakeOffset);
			}
		}
	}
	
	/**
	 * The icon bubble is rebuilt on every call, and paintSelf checks textId and text before
	 * drawing it.
	 */
	public final void setText(int textId, int style, int textAlign, String text) {
		this.textAlign = textAlign;
		this.textId = textId;
		this.text = text;
		textRenderer.withBubble(text, style, textId);
	}
	
	/**
	 * Either session event clears message and active, which stops both paintSelf and dispatchEvent
	 * from doing anything.
	 */
	@Override
	public final void onSessionStop() {
		reset();
	}
	
	@Override
	public final void onSessionStart() {
		reset();
	}
	
	public final void deactivate() {
		active = false;
		SceneController.loading = false;
	}
	
	public final void showPointer() {
		pointerVisible = true;
	}
	
	/**
	 * Only resizes the glow box. It must be called before show, which reads textBox's size to
	 * place it.
	 */
	public final void centerTextBox() {
		textBox.setSize(75, 75);
	}

	/**
	 * Clears the message when the HUD is set up.
	 */
	public final void init() {
		reset();
	}

	/**
	 * A world-event entry of the task state (6023 type 5): id, two bytes and text in the order
	 * addChildListener reads them, with the same check.
	 */
	public final void setEvent(int textId, int textAlign, int textStyle, String text) {
		if ((textId > 0) && (text != null) && (text.length() > 0)) {
			setText(textId, textAlign, textStyle, text);
		}
	}

	/** True while the bubble holds the screen: a guide step then limits lists to its target. */
	public final boolean isLocked() {
		return active;
	}
}

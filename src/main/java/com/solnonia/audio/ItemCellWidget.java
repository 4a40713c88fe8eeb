/*
 * An 80x80 item cell that holds a slot image id, quantity, item id, rank, level and frame index
 * and paints them in layers. When the background, strip and frame images are all cached, it draws
 * the background, an optional two-line caption, the slot image, a selection image while active or
 * pressed, and then the frame strip and frame. The count is drawn apart from that check, whenever
 * it is positive and countVisible is set. reset empties the cell and hides the strip, and the
 * wrapper setters near the end drive the same fields.
 */
package com.solnonia.audio;

import android.graphics.Bitmap;

import com.solnonia.inventory.ItemSlot;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 道具槽控件：显示背景、道具图标、选中高亮、边框和数量
 */
public final class ItemCellWidget extends PartButton {
	/**
	 * Together with isPressed, this turns on the selection image in paintSelf.
	 */
	boolean active;
	boolean enabled;
	/**
	 * Used directly as the cache id of the centre image.
	 */
	private int slot;
	private boolean hasText;
	private String title;
	private int rank;
	/**
	 * Frame index passed to drawFrameFlipped on the frame image; starts at -1.
	 */
	private int frame;
	private int quantity;
	private boolean drawFrame;
	private int level;
	private int itemId;
	/**
	 * advance(10) gives the stroke width on each paint while highlighted.
	 */
	private Oscillator colorStack;
	private boolean highlighted;
	String text;

	public ItemCellWidget() {
		active = false;
		enabled = false;
		title = null;
		frame = -1;
		quantity = 0;
		drawFrame = true;
		level = 0;
		colorStack = new Oscillator();
		highlighted = false;
		text = "";
		setSize(80, 80);
		// 预先加载边框图片
		ImageCache.get(5083);

	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flag) {

		SpriteImage bg = ImageCache.get(2104);
		SpriteImage bg1 = ImageCache.get(4662);
		SpriteImage initialImage = ImageCache.get(slot);
		SpriteImage initialFrame = ImageCache.get(5083);
		// If any of the three images is missing, this whole layer is skipped, though the count
		// below can still draw.
		if (bg != null && bg1 != null && initialFrame != null) {
			g.drawBitmap(bg.getBitmap(), (x + (width - bg.getImageWidth()) / 2), (y + (height - bg.getImageHeight()) / 2));
			if (hasText) {
				g.setColor(11571807);
				g.setPalette(TextMetrics.forSize(20));
				// The caption is split after its second character: "ABCD" draws "AB" at y+10 and
				// "CD" at y+35. A caption shorter than two characters makes substring throw.
				g.drawText(text.substring(0, 2), x + 18, y + 10, 0);
				g.drawText(text.substring(2, text.length()), x + 18, y + 35, 0);
			}
			if (initialImage != null) {
				g.drawBitmap(initialImage.getBitmap(), (x + (width - initialImage.getImageWidth()) / 2),
						(y + (height - initialImage.getImageHeight()) / 2));
			}
			if (active || isPressed()) {
				SpriteImage img3 = ImageCache.get(5321);
				if (highlighted) {
					// The stroke width is saved and restored so the oscillation doesn't reach
					// later drawing.
					int prevStroke = g.getStrokeWidth();
					int bounce = colorStack.advance(10);
					g.setStrokeWidth(bounce);
					if (img3 != null)
						g.drawBitmap(img3.getBitmap(), (x + (width - img3.getImageWidth()) / 2),
								(y + (height - img3.getImageHeight()) / 2));
					g.setStrokeWidth(prevStroke);
				} else if (img3 != null) {
					g.drawBitmap(img3.getBitmap(), (x + (width - img3.getImageWidth()) / 2),
							(y + (height - img3.getImageHeight()) / 2));
				}
			}
			if (drawFrame) {
				Bitmap bmp = bg1.getBitmap();
				int left = x + (width - bg.getImageWidth()) / 2;
				// The strip's bottom lines up with the background's bottom: height 80, background
				// 70 and strip 20 give top = y + 75 - 20 = y + 55.
				int top = ((height + bg.getImageHeight()) / 2 + y) - bg1.getImageHeight();
				g.drawBitmap(bmp, left, top);
				initialFrame.drawFrameFlipped(g, x + 6, y + 54, frame, 0);
			}
		}
		if (quantity > 0 && countVisible) {
			// A quantity of 0 draws nothing; the count sits 8 and 10 pixels in from the
			// bottom-right corner.
			ItemSlot.drawOutlinedText(g, "" + quantity, (width + x) - 8, (height + y) - 10, 40, 16777215);
		}
	}

	final void setTitle(String name) {
		title = name;
	}

	/**
	 * hasText stays true from here on; reset doesn't clear it or the text.
	 */
	public final void setText(String txt) {

		hasText = true;
		text = txt;
	}

	public final void setHighlighted(boolean highlight) {
		highlighted = highlight;
	}

	final void setItemId(int id) {
		itemId = id;
	}

	final void setFrame(int frameIndex) {
		frame = frameIndex;
	}

	public final int getFrame() {

		return frame;
	}

	final void setSlot(int slotIndex) {
		slot = slotIndex;
	}

	public final int getQuantity() {

		return quantity;
	}

	final void setRank(int rankValue) {
		rank = rankValue;
	}

	/**
	 * 获取当前道具槽中包含的道具ID
	 */
	public final int getItemId() {

		return itemId;
	}

	final void setQuantity(int qty) {
		quantity = qty;
	}

	public final int getSlot() {

		return slot;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getRank() {
		return rank;
	}

	public final void showFrame() {

		drawFrame = true;
	}

	public final int getLevel() {

		return level;
	}

	/**
	 * rank, level, frame, the caption and highlighted survive a reset; only the strip, slot image,
	 * count, item id and title are cleared.
	 */
	public final void reset() {

		System.out.println("itemID :" + itemId + "  isDrawFrame:" + drawFrame);
		drawFrame = false;
		slot = 0;
		quantity = 0;
		itemId = 0;
		title = null;
	}

	// Other spellings SoulPurifyPanel and SoulPanel call
	/** Material slots hide their count until they are filled. */
	private boolean countVisible = true;

	/** The four-character caption shown in an empty slot, two characters per line. */
	final void setLabel(String caption) {
		setText(caption);
	}

	/** The image shown in the cell while it holds no item (the cell image is the slot id). */
	final void setPlaceholderImage(int imageId) {
		setSlot(imageId);
	}

	/** An empty slot starts without the frame strip; showFrame brings it back once filled. */
	final void useSlotStyle() {
		drawFrame = false;
	}

	final void setCountVisible(boolean visible) {
		countVisible = visible;
	}

	/** A filled material slot shows its required count. */
	final void setFilled(boolean filled) {
		countVisible = filled;
	}

	/** A slot waiting for a choice blinks its selection image. */
	final void setSelectable(boolean selectable) {
		setHighlighted(selectable);
	}

	final void enableClick() {
		setEnabled(true);
	}
}

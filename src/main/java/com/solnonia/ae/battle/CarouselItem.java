/*
 * One carousel cell. drawReveal grows a clipped frame until it reaches targetWidth, and only then
 * does draw show the icon, label and optional effect. advance moves alpha according to phase: 0
 * fades in and then makes the next item visible, 1 fades out and removes an item, 2 idles, 3 and 4
 * fade in or out without touching the carousel. It reads and writes the owning carousel's lists
 * and selectedIndex directly.
 */
package com.solnonia.ae.battle;

import com.solnonia.KnightGameLogic;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

final class CarouselItem implements Comparable {

	final ItemCarousel carousel;

	int x;
	int y;
	boolean revealed;

	int frameId;
	int iconId;
	String label;

	int alpha;

	int revealWidth;

	boolean faded;

	byte phase;

	int targetWidth;
	boolean fullyShown;
	boolean bobbing;
	int bobOffset;
	int itemWidth;
	SpritePlayer effect;
	boolean hasEffect;
	int priority;


	CarouselItem(ItemCarousel carousel, int iconId, int frameId, String label) {
		this.carousel = carousel;
		// One fifth of the screen width, for example 160 px on an 800 px screen. targetWidth is
		// both the reveal limit and the grid row height.
		this.itemWidth = EngineDispatcher.getScreenWidth() / 5;
		this.targetWidth = 465;
		this.iconId = iconId;
		this.frameId = frameId;
		this.label = label;
		this.bobbing = true;
		this.hasEffect = false;
	}

	final void advance(){
		switch(phase) {
		case 0:
			// If each step added 20, alpha would go from 5 to 245 in 12 calls, and the 13th call
			// would snap it to 255.
			if(alpha > 235) {
				alpha = 255;
				fullyShown = true;
				++carousel.selectedIndex;
				// The guard stops the last item from reading past the end, even though
				// selectedIndex already points past it.
				if(carousel.visibleItems.size() < carousel.items.size()){
					carousel.visibleItems.add(carousel.items.get(carousel.selectedIndex));
				}

				phase = 2;
			}
			else {
				alpha += CampMatcher.scaleByFrame(carousel.speed);
			}
			break;
		case 1:
			// Stopping below twice the step keeps alpha from going negative before it snaps to 5.
			if(alpha < CampMatcher.scaleByFrame(carousel.speed * 2)) {
				alpha = 5;
				faded = true;
				// Removes the item at selectedIndex, not necessarily this one, and steps the index
				// back.
				carousel.visibleItems.remove(carousel.items.get(carousel.selectedIndex));
				--carousel.selectedIndex;
				phase = 2;
			}
			else {
				alpha -= CampMatcher.scaleByFrame(carousel.speed);
			}
			break;
		case 2:
			break;
		case 3:
			if(alpha > 235) {
				alpha = 255;
				fullyShown = true;
			}
			else {
				alpha += CampMatcher.scaleByFrame(carousel.speed);
			}
			break;
		case 4:
			if(alpha < CampMatcher.scaleByFrame(carousel.speed * 2)) {
				alpha = 5;
				faded = true;
			}
			else {
				alpha -= CampMatcher.scaleByFrame(carousel.speed);
			}
		}

	}

	final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final void draw(Renderer canvas, int frame){
		this.drawReveal(canvas);
		if(revealed) {
			SpriteImage img = ImageCache.getSprite(iconId);
			int stroke = canvas.getStrokeWidth();
			// alpha goes to the stroke width while the icon is drawn. The saved value is restored
			// below.
			canvas.setStrokeWidth(alpha);
			// every 10th frame the icon bobs 0 -> -4 -> 4 -> 0
			if(frame % 10 == 0 && bobbing) {
				if(bobOffset == 0) {
					bobOffset = -4;
				}
				else if(bobOffset == -4) {
					bobOffset = 4;
				}
				else {
					bobOffset = 0;
				}
			}

			// Offsets y by half the screen height minus half the icon height, centring the icon on
			// the screen's midline.
			int item_image_y = y + (EngineDispatcher.getScreenHeight() / 2) - img.getImageHeight() + (img.getImageHeight() / 2);
			img.drawFrame(canvas, x + (itemWidth - img.getImageWidth()) / 2, item_image_y - canvas.getPalette().getBaseline() + bobOffset, 0);
			if(label != null && label.length() > 0) {
				// The label sits at a fixed y of 30, whatever the item's y.
				KnightGameLogic.drawBorderedText(canvas, 30, label, itemWidth / 2 + x, 30, 17, -1);
			}

			canvas.setStrokeWidth(stroke);
			canvas.setPalette(TextMetrics.getDefault());
			if(hasEffect) {
				SpriteImage marker = ImageCache.getSprite(5208);
				marker.drawFrame(canvas, x + itemWidth / 2 - marker.getImageWidth() / 2, item_image_y + img.getImageHeight() / 5 * 4, 0);
				if(effect != null) {
					effect.advanceFrame();
					effect.draw(canvas, x + (effect.getBoundsWidth() - img.getImageWidth()) / 2, y + effect.getBoundsHeight() + img.getImageHeight());
					// Dropping the finished effect makes it play only once.
					if(effect.finished) {
						effect = null;
					}
				}
			}


		}
	}

	/**
	 * The clip height grows by the scaled speed times 5 each frame until it passes targetWidth,
	 * then revealed is set. An item whose frameId is not positive is never revealed, so its icon
	 * is never drawn. Always returns true.
	 */
	final boolean drawReveal(Renderer canvas){
		if(frameId > 0) {
			SpriteImage frameImage = ImageCache.getSprite(frameId);
			canvas.clipRect(x, y, itemWidth, revealWidth);
			if(revealWidth > targetWidth) {
				revealWidth = targetWidth;
				revealed = true;
			}
			else {
				revealWidth += CampMatcher.scaleByFrame(carousel.speed * 5);
			}

			frameImage.drawFrame(canvas, x + (itemWidth - frameImage.getImageWidth()) / 2, y, 0);
			canvas.clear();
		}

		return true;
	}

	/**
	 * Orders items by ascending priority, with equal priorities returning 0. Passing a
	 * non-CarouselItem throws ClassCastException.
	 */
	@Override
	public final int compareTo(Object other) {
		CarouselItem item = (CarouselItem)other;
		int result;
		if(priority > item.priority) {
			result = 1;
		}
		else if(priority < item.priority) {
			result = -1;
		}
		else {
			result = 0;
		}

		return result;
	}
}

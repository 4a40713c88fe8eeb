/*
 * Lays out children as equal pages along one axis and scrolls between them with a single offset
 * that is zero or negative. Orientation 1 runs the pages along x and orientation 2 runs them along
 * y. setSize derives the page size, snap threshold and per-frame step, and adding or removing
 * children re-clamps the offset. The pointer handlers give touches to the child under the pointer
 * only while nothing is snapping or flinging. Past 20 pixels of travel along the axis they feed
 * the Scroller instead. update then animates toward a requested page, or snaps a released offset
 * to a page boundary, and clamps the result to the first and last page.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.util.Scroller;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

public class PagedListView extends SelectPanel {
	/**
	 * 1 pages along x and 2 along y; with any other value the axis branches do nothing, so size,
	 * layout and scrolling stay untouched.
	 */
	private final byte orientation;

	/**
	 * Page n (1-based) sits at -itemSize*(n-1), so 0 shows the first page; update clamps the
	 * offset to zero or below.
	 */
	private int scrollOffset;
	/**
	 * Offset that update steps toward while scrolling is set; only scrollToPage writes it.
	 */
	private int targetOffset;
	/**
	 * Page extent along the axis, taken from the width or height in setSize; it starts at 1 so the
	 * divisions in the hit tests and getSelectedPosition have a non-zero divisor before setSize
	 * runs.
	 */
	private int itemSize = 1;
	/**
	 * A third of itemSize; a release with more travel than this snaps on to the neighbouring page,
	 * and less travel snaps back.
	 */
	private int flingThreshold = 1;
	/**
	 * Signed pointer travel along the axis since the press; update uses its sign and size to
	 * choose the snap direction and zeroes it at a page boundary.
	 */
	private int dragDelta;
	/**
	 * Copies of the last setPosition arguments; isInside uses them as the rectangle origin when
	 * clipped.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Hit-test extent; setSize sets it to the widget size, and clampScroll later resets it to one
	 * page when clipped or to all pages otherwise.
	 */
	private int contentWidth;
	private int contentHeight;
	/**
	 * Pixels moved per update frame, used both by the scrollToPage animation and by snapping.
	 */
	public int scrollStep = 1;

	/**
	 * Receives pointer samples; update adds its motion into scrollOffset through applyX or applyY.
	 */
	private final Scroller scroller = new Scroller();
	/**
	 * Press point, the origin for the 20-pixel drag test and for dragDelta.
	 */
	private int downX;
	private int downY;

	/**
	 * True while update is moving the offset pixel by pixel to a page boundary; the child hit
	 * tests are skipped meanwhile.
	 */
	private boolean snapping;
	/**
	 * Set by scrollToPage; while it is set, update animates toward targetOffset and skips snapping
	 * and the scroller.
	 */
	private boolean scrolling;
	/**
	 * Set only when the pointer went down inside this view; press and drag handling require it.
	 */
	private boolean pressed;
	/**
	 * Set once travel along the axis exceeds 20 pixels; from then on moves feed the scroller
	 * instead of children.
	 */
	private boolean dragged;
	/**
	 * Set once travel across the axis exceeds 20 pixels, and it then blocks dragged from being set
	 * for the rest of the gesture.
	 */
	private boolean crossMovedX;
	private boolean crossMovedY;
	/**
	 * Set by setClipped: painting is clipped, only the page at the current index is hit-tested,
	 * and the content extent shrinks to one page.
	 */
	private boolean clipped;

	public PagedListView() {
		// Defaults to horizontal pages the size of the screen.
		this((byte) 1);
	}

	public PagedListView(final byte orientation) {
		// The screen extent along the chosen axis becomes the page size; other orientations get 0
		// and never reach setSize.
		this(orientation, orientation == 1 ? EngineDispatcher.getScreenWidth() :
				(orientation == 2 ? EngineDispatcher.getScreenHeight() : 0));
	}

	private PagedListView(final byte orientation, final int size) {
		this(orientation, size, (byte) 0);
	}

	private PagedListView(final byte orientation, final int size, final byte ignore) {
		this.orientation = orientation;
		if (orientation == 1) {
			setSize(size, EngineDispatcher.getScreenHeight());
		} else if (orientation == 2) {
			setSize(EngineDispatcher.getScreenWidth(), size);
		}
		clipped = false;
	}

	// Follows the chain of hit children down to the innermost one.
	private Widget removeEventListener(Widget w) {
		if (w.hitChild != null) {
			Widget newW = removeEventListener(w.hitChild);
			if (newW == null) {
				w = w.hitChild;
			} else {
				w = newW;
			}
		}
		return w;
	}

	/**
	 * Unclipped, the rectangle starts at the widget position shifted by scrollOffset along the
	 * axis and spans contentWidth by contentHeight, so it covers the strip where it currently
	 * lies.
	 */
	private boolean isInside(final int x, final int y) {
		int sx;
		int sy;
		if (clipped) {
			sx = viewWidth;
			sy = viewHeight;
		} else {
			if (orientation == 1) {
				sx = posX + scrollOffset;
			} else {
				sx = posX;
			}
			if (orientation == 2) {
				sy = posY + scrollOffset;
			} else {
				sy = posY;
			}
		}
		return Geometry.contains(x, y, sx, sy, contentWidth, contentHeight);
	}

	/**
	 * The step divisor is a quarter of the smaller of the tick count and the view width, with a
	 * floor of 6. For example, itemSize 480 with a minimum of 200 gives 480/50 = 9 pixels per
	 * frame, while a minimum of 16 gives the divisor 6 and a step of 80.
	 */
	private final void setItemSize(final int itemSize) {
		this.itemSize = itemSize;
		this.flingThreshold = itemSize / 3;
		final int tickRate = Math.min(Platform.getTickCount(), Platform.getViewWidth()) / 4;
		this.scrollStep = itemSize / (tickRate >= 6 ? tickRate : 6);
	}

	/**
	 * Recomputes the extent from the page count and pulls the offset back if it points past that
	 * extent. For example, 3 pages of 100 with offset -350 becomes -300, and with no children the
	 * offset returns to 0; update later tightens it to the last page.
	 */
	private void clampScroll() {
		if (orientation == 1) {
			if (clipped) {
				contentWidth = itemSize;
			} else {
				contentWidth = itemSize * children.size();
			}
			if (-scrollOffset > itemSize * children.size()) {
				scrollOffset = -(itemSize * children.size());
			}
		} else if (orientation == 2) {
			if (clipped) {
				contentHeight = itemSize;
			} else {
				contentHeight = itemSize * children.size();
			}
			if (-scrollOffset > itemSize * children.size()) {
				scrollOffset = -(itemSize * children.size());
			}
		}
	}

	@Override
	public final void setSize(final int w, final int h) {
		super.setSize(w, h);
		contentWidth = w;
		contentHeight = h;
		if (orientation == 1) {
			setItemSize(w);
		} else if (orientation == 2) {
			setItemSize(h);
		}
	}

	/**
	 * Pages are 1-based, and numbers out of range are ignored. Page 3 with itemSize 100 targets
	 * -200. Without animation the offset jumps there, but scrolling is still set, so the next
	 * update finds the offset equal to the target and fires onSelected once.
	 */
	public final void scrollToPage(final int pageNumber, final boolean animate) {
		if (pageNumber <= 0 || pageNumber > getCount()) {
			return;
		}
		targetOffset = -itemSize * (pageNumber - 1);
		if (!animate) {
			scrollOffset = targetOffset;
		}
		scrolling = true;
	}

	@Override
	public final void addChild(final Widget child) {
		// The child's position is zeroed; paintChildren places it from its index and size alone.
		child.setPosition(0, 0);
		super.addChild(child);
		// Extends the content extent to cover the new page.
		clampScroll();
	}

	@Override
	public final void paintChildren(final Renderer render, int x, int y, final int alpha) {
		if (clipped) {
			render.clipRect(x, y, width, height);
		}
		for (int n = 0; n < children.size(); n++) {
			final Widget child = (Widget) children.get(n);
			if (orientation == 1) {
				final int rx = x + itemSize * n + scrollOffset +
						(itemSize - child.getWidth()) / 2;
				final int ry = y + (height - child.getHeight()) / 2;
				if (!Geometry.intersects(rx, ry, child.getWidth(), child.getHeight(),
						0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
					continue;
				}
				if (!clipped || Geometry.intersects(
						rx, ry, child.getWidth(), child.getHeight(),
						x, ry, width, height)) {
					child.render(render, rx, ry, alpha);
				}
			} else if (orientation == 2) {
				final int rx = x + (width - child.getWidth()) / 2;
				final int ry = y + itemSize * n + scrollOffset +
						(itemSize - child.getHeight()) / 2;
				if (!Geometry.intersects(rx, ry, child.getWidth(), child.getHeight(),
						0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
					continue;
				}
				if (!clipped
						|| Geometry.intersects(rx, ry, child.getWidth(), child.getHeight(),
						rx, y, width, height)) {
					child.render(render, rx, ry, alpha);
				}
			}
		}

		if (clipped) {
			render.clear();
		}
	}

	@Override
	protected final boolean handlePress(final TouchEvent event) {
		final int eventX = (int) event.x;
		final int eventY = (int) event.y;
		boolean handled = false;

		if (pressed && isActive() && isInside(eventX, eventY)) {
			final int action = event.action;
			// The sample goes to the scroller before the drag branch stores the final travel for
			// update's snap.
			scroller.track(action, eventX, eventY);

			if (dragged) {
				if (orientation == 1) {
					dragDelta = eventX - downX;
					scroller.stopX();
				} else if (orientation == 2) {
					dragDelta = eventY - downY;
					scroller.stopY();
				}
			} else {
				dragDelta = 0;
			}
			boolean negDrag = dragDelta < 0;
			if (Math.abs(dragDelta) > itemSize) {
				if (negDrag) {
					dragDelta = -itemSize;
				} else {
					dragDelta = itemSize;
				}
			}

			if (!dragged && !snapping && !scroller.isMovingX() && !scroller.isMovingY()) {
				// Index of the page at the current offset; offset -200 with itemSize 100 gives 2.
				// When clipped, only that page is tested.
				final int idx = -(scrollOffset / itemSize);
				for (int n = 0; n < children.size(); n++) {
					if (clipped && idx != n) {
						continue;
					}
					final Widget ch = (Widget) children.get(n);
					if (orientation == 1) {
						// Converts the touch into the child's frame by removing the widget
						// position, the slot start and the centring margin.
						final int childX = eventX - posX - itemSize * n - scrollOffset -
								(itemSize - ch.getWidth()) / 2;
						final int childY = eventY - (height - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX, childY - posY);
						// The first active child that takes the event wins, and the event's
						// coordinates are restored before returning so the caller sees them
						// unchanged.
						if (ch.isActive() && ch.dispatchEvent(event)) {
							lastHitChild = ch.getLastHitChild();
							event.setPosition(eventX, eventY);
							return true;
						}
					} else if (orientation == 2) {
						final int childX = eventX - (width - ch.getWidth()) / 2;
						final int childY = eventY - posY - itemSize * n - scrollOffset -
								(itemSize - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX - posX, childY);
						if (ch.isActive() && ch.dispatchEvent(event)) {
							lastHitChild = ch.getLastHitChild();
							event.setPosition(eventX, eventY);
							return true;
						}
					}
					event.setPosition(eventX, eventY);
				}
			}

			if (eventListeners != null) {
				for (int n = 0; n < eventListeners.size(); n++) {
					((EventListener) eventListeners.get(n)).onHit(this, event);
				}
			}
			// With no child taking it, the event still counts as handled once listeners get onHit.
			handled = true;
		}
		return handled;
	}

	@Override
	public final void setPosition(final int x, final int y) {
		super.setPosition(x, y);
		viewWidth = x;
		viewHeight = y;
	}

	@Override
	protected final boolean handlePointerDown(final TouchEvent event) {
		final int eventX = (int) event.x;
		final int eventY = (int) event.y;
		boolean handled = false;
		// Clears the hit state left by the previous gesture before testing whether this one starts
		// inside.
		lastHitChild = null;
		hitChild = null;
		touchMissed = false;
		pressed = false;
		if (isActive() && isInside(eventX, eventY)) {
			pressed = true;
			final int action = event.action;
			scroller.track(action, eventX, eventY);
			handled = true;
			downX = eventX;
			downY = eventY;
			dragDelta = 0;
			dragged = false;
			crossMovedX = false;
			crossMovedY = false;

			// While a snap or fling is moving the pages, a touch is left to scrolling rather than
			// given to a child.
			if (!snapping && !scroller.isMovingX() && !scroller.isMovingY()) {
				final int idx = -(scrollOffset / itemSize);
				for (int n = 0; n < children.size(); n++) {
					if (clipped && idx != n) {
						continue;
					}
					final Widget ch = (Widget) children.get(n);
					if (orientation == 1) {
						final int childX = eventX - posX - itemSize * n - scrollOffset -
								(itemSize - ch.getWidth()) / 2;
						final int childY = eventY - (height - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX, childY - posY);
						if (ch.isActive() && ch.dispatchEvent(event)) {
							// hitChild keeps the innermost child of the hit chain;
							// handlePointerDrag sends it onStop if the touch becomes a drag.
							hitChild = removeEventListener(ch);
							event.setPosition(eventX, eventY);
							return true;
						}
					} else if (orientation == 2) {
						final int childX = eventX - (width - ch.getWidth()) / 2;
						final int childY = eventY - posY - itemSize * n - scrollOffset -
								(itemSize - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX - posX, childY);
						if (ch.isActive() && ch.dispatchEvent(event)) {
							hitChild = removeEventListener(ch);
							event.setPosition(eventX, eventY);
							return true;
						}
					}
					event.setPosition(eventX, eventY);
				}
			}

			// No child took the press, so touchMissed marks the gesture as this view's own, and
			// the first exit from the view later sends a single onStop.
			touchMissed = true;
			if (eventListeners != null) {
				for (int n = 0; n < eventListeners.size(); n++) {
					((EventListener) eventListeners.get(n)).onRelease(this, event);
				}
			}
		}
		return handled;
	}

	@Override
	public final void selectIndex(final int pageNumber) {
		// Jumps without animation; update still fires onSelected on the next frame.
		scrollToPage(pageNumber, false);
	}

	@Override
	protected final boolean handlePointerDrag(final TouchEvent event) {
		final int eventX = (int) event.x;
		final int eventY = (int) event.y;

		// Leaving the view ends the gesture once: touchMissed lets only one onStop through, and
		// the travel so far is kept in dragDelta for snapping.
		if (!pressed || !isInside(eventX, eventY)) {
			if (touchMissed) {
				touchMissed = false;
				if (eventListeners != null) {
					for (int n = 0; n < eventListeners.size(); n++) {
						((EventListener) eventListeners.get(n)).onStop(this);
					}
				}

				pressed = false;
				if (orientation == 1) {
					dragDelta = eventX - downX;
					scroller.stopX();
				} else if (orientation == 2) {
					dragDelta = eventY - downY;
					scroller.stopY();
				}
			}
			return false;
		}

		if (!isActive()) {
			return false;
		}

		final int action = event.action;
		final int deltaX = eventX - downX;
		final int deltaY = eventY - downY;

		// A move across the scroll axis locks out dragging.
		if (orientation == 1) {
			if (!crossMovedY) {
				// Both thresholds are 20 pixels. A move 25 across and then 40 along never drags. A
				// move 40 along first sets dragged, and later cross movement no longer blocks it.
				crossMovedY = Math.abs(deltaY) > 20;
			}
			if (!crossMovedY && !dragged) {
				dragged = Math.abs(deltaX) > 20;
			}
		} else if (orientation == 2) {
			if (!crossMovedX) {
				crossMovedX = Math.abs(deltaX) > 20;
			}
			if (!crossMovedX && !dragged) {
				dragged = Math.abs(deltaY) > 20;
			}
		}

		// Below the drag threshold, moves go to the child under the pointer, as in
		// handlePointerDown.
		if (!dragged) {
			if (!snapping && !scroller.isMovingX() && !scroller.isMovingY()) {
				final int idx = -(scrollOffset / itemSize);
				for (int n = 0; n < children.size(); n++) {
					if (clipped && idx != n) {
						continue;
					}
					final Widget ch = (Widget) children.get(n);
					if (orientation == 1) {
						final int childX = eventX - posX - itemSize * n - scrollOffset -
								(itemSize - ch.getWidth()) / 2;
						final int childY = eventY - (height - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX, childY - posY);
						if (ch.isActive() && ch.dispatchEvent(event)) {
							event.setPosition(eventX, eventY);
							return true;
						}
					} else if (orientation == 2) {
						final int childX = eventX - (width - ch.getWidth()) / 2;
						final int childY = eventY - posY - itemSize * n - scrollOffset -
								(itemSize - ch.getHeight()) / 2;
						if (!Geometry.intersects(childX, childY, ch.getWidth(), ch.getHeight(),
								0, 0, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight())) {
							event.setPosition(eventX, eventY);
							continue;
						}
						event.setPosition(childX - posX, childY);
						if (ch.isActive() && ch.dispatchEvent(event)) {
							event.setPosition(eventX, eventY);
							return true;
						}
					}
					event.setPosition(eventX, eventY);
				}
			}
		} else {
			// Once the move turns into a drag, the child pressed at the start gets onStop and is
			// no longer tracked.
			if (hitChild != null) {
				if (hitChild.eventListeners != null) {
					for (int n = 0; n < hitChild.eventListeners.size(); n++) {
						((EventListener) hitChild.eventListeners.get(n)).onStop(hitChild);
					}
				}
				hitChild = null;
			}
			// Move samples reach the scroller only after the drag threshold is crossed.
			scroller.track(action, eventX, eventY);
		}

		if (!touchMissed) {
			touchMissed = true;
			if (eventListeners != null) {
				for (int n = 0; n < eventListeners.size(); n++) {
					eventListeners.get(n);
				}
			}
		} else if (eventListeners != null) {
			for (int n = 0; n < eventListeners.size(); n++) {
				eventListeners.get(n);
			}
		}
		return true;
	}

	@Override
	public final void update(final int time) {
		// Animated page change: the offset steps scrollStep toward targetOffset without
		// overshooting. For example, offset 0, target -200 and step 9 take 23 frames, the last
		// clamped to -200, and the frame after that fires onSelected.
		if (scrolling) {
			if (scrollOffset > targetOffset) {
				scrollOffset -= scrollStep;
				if (scrollOffset < targetOffset) {
					scrollOffset = targetOffset;
				}
			} else if (scrollOffset < targetOffset) {
				scrollOffset += scrollStep;
				if (scrollOffset > targetOffset) {
					scrollOffset = targetOffset;
				}
			} else {
				scrolling = false;
				if (listeners != null) {
					for (SelectListener l : (ArrayList<SelectListener>) listeners) {
						l.onSelected(this);
					}
				}
			}
			// Returns early so that snapping and scroller motion do not disturb the animation.
			super.update(time);
			return;
		}

		final int widgetSize = itemSize;
		int bottom = children.size() - 1;
		if (bottom < 0) {
			bottom = 0;
		}

		// Offset of the last page; 4 pages of 100 give -300, and no children give 0.
		final int maxScrollOffset = -(bottom * widgetSize);
		// Snap to a page boundary after the drag ends.
		if (scrollOffset > maxScrollOffset && scrollOffset < 0) {
			// A backward drag past the threshold lowers the offset one pixel at a time, at most
			// scrollStep per frame, to the next multiple of itemSize and fires onSelected there. A
			// shorter drag eases up to the previous multiple without firing. With dragDelta 0 the
			// offset is left alone. For example, with itemSize 100, offset -40 and dragDelta -50
			// (threshold 33), the offset ends at -100.
			if (dragDelta < 0) {
				if (dragDelta < -flingThreshold) {
					for (int n = 0; n < scrollStep; n++) {
						if (scrollOffset % widgetSize != 0) {
							if (scrollOffset > maxScrollOffset) {
								--scrollOffset;
								snapping = true;
							} else {
								break;
							}
						}
						if (scrollOffset % widgetSize == 0) {
							dragDelta = 0;
							snapping = false;
							if (listeners != null) {
								for (SelectListener l : (ArrayList<SelectListener>) listeners) {
									l.onSelected(this);
								}
							}
							break;
						}
					}
				} else {
					for (int n = 0; n < scrollStep; n++) {
						if (scrollOffset % widgetSize != 0) {
							if (scrollOffset < 0) {
								++scrollOffset;
								snapping = true;
							} else {
								break;
							}
						} else {
							dragDelta = 0;
							snapping = false;
							break;
						}
					}
				}
			} else if (dragDelta > 0) {
				// A forward drag mirrors this: past the threshold the offset rises to the next
				// higher multiple and fires onSelected; otherwise it sinks back to the lower one.
				if (dragDelta > flingThreshold) {
					for (int n = 0; n < scrollStep; n++) {
						if (scrollOffset % widgetSize != 0) {
							if (scrollOffset < 0) {
								++scrollOffset;
								snapping = true;
							} else {
								break;
							}
						}
						if (scrollOffset % widgetSize == 0) {
							dragDelta = 0;
							snapping = false;
							if (listeners != null) {
								for (SelectListener l : (ArrayList<SelectListener>) listeners) {
									l.onSelected(this);
								}
							}
							break;
						}
					}
				} else {
					for (int n = 0; n < scrollStep; n++) {
						if (scrollOffset % widgetSize != 0) {
							if (scrollOffset > maxScrollOffset) {
								--scrollOffset;
								snapping = true;
							} else {
								break;
							}
						} else {
							dragDelta = 0;
							snapping = false;
							break;
						}
					}
				}
			}
		}

		// Fling motion from the scroller is applied after snapping; both ends are then clamped,
		// and the scroller's axis is stopped when the first or last page is reached.
		if (orientation == 1) {
			scrollOffset = scroller.applyX(scrollOffset);
		} else if (orientation == 2) {
			scrollOffset = scroller.applyY(scrollOffset);
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
			if (orientation == 1) {
				scroller.stopX();
			} else if (orientation == 2) {
				scroller.stopY();
			}
		}
		if (scrollOffset < maxScrollOffset) {
			scrollOffset = maxScrollOffset;
			if (orientation == 1) {
				scroller.stopX();
			} else if (orientation == 2) {
				scroller.stopY();
			}
		}

		super.update(time);
	}

	@Override
	public final int getSelectedPosition() {
		// Returns a 1-based page number. Integer division truncates toward zero, so -250 with
		// itemSize 100 gives 1 - (-2) = 3, the page nearer the start.
		return 1 - scrollOffset / itemSize;
	}

	@Override
	public final Widget removeChildAt(final int index) {
		final Widget child = super.removeChildAt(index);
		// Shrinks the extent and pulls the offset back if it pointed past the new end.
		clampScroll();
		return child;
	}

	@Override
	public final void removeAllChildren() {
		super.removeAllChildren();
		clampScroll();
	}

	/**
	 * Only turns clipping on; the content extent is recomputed at the next add or remove.
	 */
	public final void setClipped() {
		clipped = true;
	}

	// Other spellings the game calls
	public void enablePaging() { setClipped(); }
	public void refresh() { setClipped(); }
	public void layoutItems() { setClipped(); }
	public void layoutPages() { setClipped(); }
	public void setup() { setClipped(); }
	public void turnToPage(int pageNumber, boolean animate) { scrollToPage(pageNumber, animate); }
}

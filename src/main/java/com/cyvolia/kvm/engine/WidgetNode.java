/*
 * Base for screens shown in the render tree. A node listens to events and child changes on its own
 * widget tree, attaching itself to every descendant and following children added or removed
 * through onStart and onEnd. setVisible moves it into and out of the scene tree under its layer
 * index: it marks full-screen nodes suspended and calls onShow or onHide around the registration.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.listener.ActionListener;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

public class WidgetNode extends Widget implements ActionListener, EventListener {
	public boolean active = false;
	protected boolean suspended = false;
	protected boolean disposed = false;
	protected boolean interactive = true;
	protected boolean topLevel = false;
	public boolean locked = false;
	private int layerIndex = 0;
	int remainingFrames = 0;
	
	public WidgetNode() {
		super();
		// New nodes start hidden and top-level, so they consume every event that reaches them
		// until setTopLevel(false).
		this.topLevel = true;
		this.visible = false;
		registerTree(this);
	}
	
	@Override
	public void onStop(Widget src) {
		
	}
	
	@Override
	protected void onUpdate(int index) {
		
	}
																												
	@Override
	public void onHit(Widget src, TouchEvent event) {
		
	}
	
	@Override
	public void onRelease(Widget src, TouchEvent event) {
		
	}
	
	@Override
	public void setVisible(boolean showing) {
		if (this.visible != showing) {
			markFullScreen();
			// onShow runs before registration and visible flips after it; hiding unregisters first
			// and calls onHide last, which clears the press state.
			if (showing) {
				onShow();
				EngineDispatcher.getSceneTree().registerWidget(this);
				this.visible = true;
			} else {
				EngineDispatcher.getSceneTree().unregisterWidget(this);
				this.visible = false;
				onHide();
			}
		}
	}

	public void setShown(boolean showing) {
		setVisible(showing);
	}

	public void onShow() {
		
	}
	
	public void onHide() {
		
		resetState();
	}
	/**
	 *按设计尺寸(800x480)布局且屏幕更大时，由应用绘制场景背景
	 */
	@Override
	protected void paintSelf(Renderer r, int x, int y, int w) {
		// For example, an 800x480 node on a 1280x720 screen asks the app to draw the scene behind
		// it, while on an 800x480 screen nothing is drawn.
		if (width == 800 && height == 480 && //对齐设计尺寸
			(EngineDispatcher.getScreenWidth() > 800 || EngineDispatcher.getScreenHeight() > 480)) { //屏幕大于设计尺寸
			((AppLogic) Platform.getApp()).drawScene(r, x, y, width, height);
		}
	}

	public final void registerTree(Widget src) {
		src.addEventListener((EventListener)this);
		src.addChildListener((ActionListener)this);
		for (int i = 0; i < src.getChildCount(); i++) {
			registerTree(src.getChild(i));
		}
	}
	
	private void unregisterTree(Widget src) {
		src.removeEventListener((EventListener)this);
		src.removeChildListener((ActionListener)this);
		for (int i = 0; i < src.getChildCount(); i++) {
			unregisterTree(src.getChild(i));
		}
	}

	public void onRemoved() {
	}

	public final void setLayerIndex(int index) {
		if (this.layerIndex != index) {
			this.layerIndex = index;
		}
	}
	
	public final int getLayerIndex() {
		return this.layerIndex;
	}
	
	@Override
	public final void onStart(Widget dest) {
		registerTree(dest);
	}
	
	@Override
	public final void onEnd(Widget dest) {
		unregisterTree(dest);
	}
	
	public final void setTopLevel(boolean val) {
		this.topLevel = val;
	}
	
	/**
	 * suspended makes RenderTree skip updating and drawing everything beneath this node; this
	 * method only ever sets it, never clears it.
	 */
	protected void markFullScreen() {
		if (width >= EngineDispatcher.getScreenWidth() 
		&& height >= EngineDispatcher.getScreenHeight()) {
			suspended = true; //完全绘制的屏幕，不用底层刷新了
		}
	}

	public final void centerOnScreen() {
		setPosition((EngineDispatcher.getScreenWidth() - width) / 2, (EngineDispatcher.getScreenHeight() - height) / 2);
	}
	
	/**
	 * True only for a release strictly inside the 50x50 square at the node's top-right corner. For
	 * a node at (100, 40) with width 300, x 351 to 399 and y 41 to 89 count.
	 */
	public final boolean isCloseHit(TouchEvent event) {
		boolean hit = false;
		if (event.action == 1) { //抬起
			int rightTop = posX + width;
	        int tx = (int) event.x;
	        int ty = (int) event.y;
	        if (tx > rightTop - 50 && tx < rightTop && ty > posY && ty < posY + 50) {
	            //如果点击弹出框叉，则处理关闭框
	            hit = true;
	        } else {
	        	hit = false;
	        }
		}
		return hit;
	}

	public void showCentered() {
		centerOnScreen();
        setShown(true);
	}

    /**
     * Drops the press left over from the last touch, so a screen shown again starts clean.
     */
    public void resetState() {
        this.pressState = 0;
        this.hitChild = null;
        this.lastHitChild = null;
    }

    final void resetShown() {
        // Clears the flag without unregistering or calling onHide, as removeLayer needs.
        this.visible = false;
    }

    // Other spellings the game calls
    public void center() { centerOnScreen(); }
    public void setOpen(boolean showing) { setShown(showing); }
    public void setShowing(boolean showing) { setShown(showing); }
    public void show(boolean showing) { setShown(showing); }
    public void setActive(boolean showing) { setShown(showing); }
    public boolean isOpen() { return isVisible(); }
    public void open() { setShown(true); }
    public void close() { setShown(false); }
    /** Moves a shown screen above the other screens of its layer. */
    public final void bringToFront() {
        // Re-registering appends the node at the end of its layer's list, so it is drawn last and
        // asked first for touches.
        if (this.visible) {
            EngineDispatcher.getSceneTree().unregisterWidget(this);
            EngineDispatcher.getSceneTree().registerWidget(this);
        }
    }
}

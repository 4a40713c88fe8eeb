/*
 * Shared, non-interactive hint made of two arrow sprites that slides back and forth along a
 * horizontal line. setState starts each slide on a Tween2, and paintSelf steps it every frame,
 * flipping between LEFT and RIGHT when a slide ends. The sixth slide started turns it DISABLED and
 * hidden. While DISABLED, paintSelf polls every 40 frames and restarts the bounce if the level
 * scroll is still short of the map width minus half a screen.
 */
package com.solnonia.tutorial.guide;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.Tween2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final public class ArrowIndicator extends WidgetNode {
    public static final ArrowIndicator instance = new ArrowIndicator();

    private int retries;
    private final Tween2 timer = new Tween2();
	final private int period = 10 * 4;
	private int frameCounter;

	
    private ArrowIndicator() {
        interactive=false;
    }
	
	/**
	 * Puts the second arrow right after the first and centres it on the first vertically: heights
	 * 20 and 30 draw it 5 px above y.
	 */
	private static void drawPair(Renderer g, int x, int y) {
		SpriteImage arrow1 = ImageCache.getSpriteOrLoad(2884, true);
		SpriteImage arrow2 = ImageCache.getSpriteOrLoad(2476, true);
		arrow1.drawFrame(g, x, y, 0);
		arrow2.drawFrame(g, x + arrow1.getImageWidth(), y - (arrow2.getImageHeight() - arrow1.getImageHeight()) / 2, 0);
	}

	@Override
	public final void paintSelf(Renderer g, int x, int y, int flags) {
		if (GameScreen.isBasicMode()) setShown(false); 
		// Outside basic mode, an open bullet manager forces DISABLED on every frame, so the
		// periodic poll cannot restart the bounce while the manager stays open.
		if (!GameScreen.isBasicMode() && GameScreen.storyScene.isShowing()) setState(DISABLED); 
		// state starts at 0, which no case handles, so nothing moves or draws until setState is
		// called.
		switch (state) {
		case LEFT:
			timer.stepToward(1, 4);
			if (timer.isAtTarget()) { 
				setState(RIGHT);
			}
			else {
				setPosition(timer.getX(), timer.getY());
				drawPair(g, x, y);
			}
			break;

		case RIGHT:
			timer.stepToward(1, 4);
			if (timer.isAtTarget()) {
				setState(LEFT);
			}
			else { 
				setPosition(timer.getX(), timer.getY());
				drawPair(g, x, y);
			}
			break;

		case DISABLED:
			// periodically check whether the hint should come back
			frameCounter++;
			if (frameCounter >= period) {
				frameCounter = 0;
				if (GameScreen.hero.getScrollX() < GameScreen.gameObjects.getMapWidth() - EngineDispatcher.getScreenWidth() / 2) {
					setState(LEFT);
				}
			}
			break;
		}
	}

    final private static int LEFT = 1;
    final private static int RIGHT = 2;
    final private static int DISABLED = 3;
	private int state;
	
    @Override
    public final void onShow() {
        setEnabled(false);
        setTopLevel(false);
        setLayerIndex(-1);
        SpriteImage  arrow1= ImageCache.getSpriteOrLoad(2884, true);
        SpriteImage  arrow2= ImageCache.getSpriteOrLoad(2476, true);
        int h = arrow1.getImageHeight() > arrow2.getImageHeight() ? arrow1.getImageHeight() : arrow2.getImageHeight();
        setSize(arrow1.getImageWidth() + arrow2.getImageWidth(), h);
    }

    /**
     * Starts the hint in the given state (1 = LEFT), as the world screen asks after loading.
     */
    /** Another spelling of setState: 3 hides the hint, 1 starts it again. */
    public final void setAction(int state) {
        setState(state);
    }

    public final void showGuide(int state) {
        setState(state);
    }

    /**
     * With screen width 480 and widget width 90, x = 320 and y2 = 350. LEFT starts the tween with
     * 320 then 350, and RIGHT with the two swapped; y is a third of the screen height on both
     * ends.
     */
    public final void setState(int state) {
        this.state = state;
    	int y = EngineDispatcher.getScreenHeight() / 3;
    	int x = EngineDispatcher.getScreenWidth() / 3 * 2;
    	int y2;
    	y2= x + width / 3;
    	switch (state) {
    		case LEFT:
    			timer.start(true, x, y2, y, y);
    			if (!visible) {
    				setShown(true);
    			}
    			break;
    		case RIGHT:
    			timer.start(true, y2, x, y, y);
    			if (!visible) {
    				setShown(true);
    			}
    			break;
    		case DISABLED:
    			setShown(false);
    			break;
    	}
    	// stop bouncing after a few rounds
    	if (state != DISABLED) {
    		// Counts legs across calls and is cleared only when it forces DISABLED, so five legs
    		// play before the hint hides.
    		retries = retries + 1;
    		if (retries > 5) { 
    			setState(DISABLED);
    			retries = 0;
    		}
    	}
    }
}

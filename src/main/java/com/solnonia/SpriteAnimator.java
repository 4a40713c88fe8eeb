/*
 * Moves an image between two points in a loop driven by draw. Each call paints the image at the
 * PointMover's current point, then advances one step of a MOVE, WAIT, RETURN state machine. reset
 * stores new start and end coordinates and puts the machine in MOVE. setState configures the mover
 * or starts the CountdownTimer only when the state actually changes.
 */
package com.solnonia;

import com.solnonia.config.CountdownTimer;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.PointMover;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class SpriteAnimator {

    PointMover sequence = new PointMover((byte) 0);// 运动方式

    private int state;// 运动状态

    private static final int STATE_MOVE = 1;
    private static final int STATE_WAIT = 2;
    private static final int STATE_RETURN = 3;

    private CountdownTimer flipper = new CountdownTimer(false, true);//滴答定时器

    private int startX = 0;// 开始位置
    private int startY = 0;
    private int endX = 0;// 结束位置
    private int endY = 0;

    private int elapsed = 0;//(显示时间)

    private SpriteAnimator() {
        setState(STATE_MOVE);
    }

    public SpriteAnimator(byte tag) {
        this();
    }

    /**
     * MOVE and RETURN give the mover identical arguments, with CampMatcher.scaled(6) as the last
     * one. WAIT starts the timer with elapsed, which this class only ever sets to 0.
     */
    private void setState(int newState) {
        if (this.state != newState) {
            this.state = newState;
            switch (state) {
            case STATE_MOVE:
                sequence.setPosition(startX, endX);
                sequence.setTarget(startY, endY, CampMatcher.scaled(6));
                break;

            case STATE_WAIT:
                flipper.startSeconds(elapsed);

                break;

            case STATE_RETURN:
                sequence.setPosition(startX, endX);
                sequence.setTarget(startY, endY, CampMatcher.scaled(6));
                break;

            }
        }
    }

    /**
     * Forces MOVE; new coordinates are applied to the mover even if already in MOVE, while a
     * repeated call with the same coordinates (GuideArrow re-lays map steps every frame) leaves
     * a running move alone.
     */
    public final void reset(int startX, int startY, int endX, int endY) {
        if (this.startX != startX || this.startY != startY || this.endX != endX || this.endY != endY) {
            // 0 matches none of the state constants, so the setState call below sees a change and
            // reconfigures the mover.
            this.state = 0;
        }
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.elapsed = 0;// 显示时间
        setState(STATE_MOVE);

    }

    public final void draw(Renderer g, int rsId) {
        ResourceManager.getInstance();
        // The frame is drawn before the state step, so a transition shows from the next draw call.
        // With no image, the machine still advances.
        SpriteImage bg = ResourceManager.loadImage(rsId);
        if (bg != null) {
            bg.drawFrame(g, sequence.getX(), sequence.getY(),
                    0);
        }
        switch (state) {
        case STATE_MOVE:
            if (sequence.atTarget()) {
                setState(STATE_WAIT);
            }
            else {
                sequence.step();
            }
            break;
        case STATE_WAIT:
            if (flipper.isFinished()) {
                // After a wait, the mover's hasTarget selects RETURN; otherwise a fresh MOVE
                // starts.
                if (sequence.hasTarget()) {
                    setState(STATE_RETURN);
                }
                else {
                    setState(STATE_MOVE);
                }
            }
            break;
        case STATE_RETURN:
            if (sequence.atTarget()) {
                setState(STATE_WAIT);
            }
            else {
                sequence.step();
            }
            break;
        }

    }// end draw

}

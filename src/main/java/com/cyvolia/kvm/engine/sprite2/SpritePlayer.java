/*
 * Plays a Sprite taken from ImageCache. setSprite loads it, chooses action 0 and a default
 * direction from the first frame's type, and precomputes bounds. setAction turns an action and
 * direction into a part range (offset is its start, duration its length) and a stop flag.
 * advanceFrame counts ticks and steps elapsed through the range, raising finished when it wraps,
 * and draw renders the current part. These fields are shared state that setAction resets and
 * advanceFrame advances.
 */
package com.cyvolia.kvm.engine.sprite2;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.geom.Bounds;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

public final class SpritePlayer {

    /** 精灵数据 */
    Sprite sprite = null;
    /** 精灵序列号 */
    int actionIndex = -1;
    /** 精灵部分标记 */
    int stateIndex = -1;
    /** 外接矩形 */
    Bounds boundsTight = null;
    /**
     * Covers frame 0 in state 0 through computeBounds, while boundsTight covers every part of
     * every frame.
     */
    Bounds boundsFull = null;
    /** 绘制部分 */
    int offset, elapsed, duration;
    /** 停止帧 */
    byte stopFlag;
    /** 是否暂停 */
    boolean paused = false;
    // 帧计数
    int tickCounter = 0;

    /**
     * True only for the advanceFrame call in which elapsed wraps back to 0, since each call clears
     * it first.
     */
    public boolean finished;
    /**
     * True after an advanceFrame call that stepped elapsed.
     */
    private boolean frameChanged = false;

    /**
     * 构造一个播放器
     */
    public SpritePlayer() {
    }

    /**
     * 构造一个播放器
     *
     * @param id 精灵ID
     */
    public SpritePlayer(int id) {
        setSprite(id);
    }

    public final Sprite getSprite() {
        return sprite;
    }

    /**
     * 设置精灵
     *
     * @param id 精灵ID
     */
    public final void setSprite(int id) {
        if (sprite != null) {
            // The current sprite's playMode is compared with the requested id, so a repeat call
            // keeps playback running without a reset.
            if (sprite.playMode == id) {
                return;
            }
            // Releases the old sprite's images before switching.
            releaseResources();
        }
        actionIndex = -1;
        stateIndex = -1;
        elapsed = 0;
        duration = 0;
        finished = false;
        stopFlag = 0;
        offset = 0;
        if (id == -1) {
            sprite = null;
            return;
        }
        // If this returns null, the player keeps the reset fields and the bounds from the previous
        // sprite.
        sprite = ImageCache.getAnimation(id);

        // 设置精灵当前播放序列及状态
        if (sprite != null) {
            // 换帧时显示0时刻状态
            setActionIndex(0);

            // 根据首帧类型设置默认状态
            int defIndex;
            // Default direction by first frame type: 1 gives 4, 2 and 3 give 3, 4 to 6 give 1,
            // others 0. setActionIndex(0) ran just before with stateIndex -1; setState then
            // replaces that direction.
            switch (sprite.frames[0].type) {
                case 1:
                    defIndex = 4;
                    break;
                case 2:
                case 3:
                    defIndex = 3;
                    break;
                case 4:
                case 5:
                case 6:
                    defIndex = 1;
                    break;
                default:
                    defIndex = 0;
                    break;
            }
            setState(defIndex);

            // 若不存在外接矩形，则创建
            if (boundsTight == null) {
                boundsTight = new Bounds();
            }

            // 计算最大矩形
            Bounds ret = boundsTight;
            // Cleared first because mergeBounds only widens the box.
            ret.reset();
            for (int j = 0; j < sprite.frames.length; j++) {
                final Frame frame = sprite.frames[j];
                for (int k = 0; k < frame.parts.length; k++) {
                    mergeBounds(ret, frame.parts[k]);
                }
            }
            // Converts the right and bottom extents into spans from the minimum corner. Example: x
            // -10 and width 30 give width 40.
            ret.width = Math.abs(ret.x) + ret.width;
            ret.height = Math.abs(ret.y) + ret.height;

            // 计算绘制区域
            if (boundsFull == null) {
                boundsFull = new Bounds();
            }
            computeBounds(boundsFull, 0, 0);
        }
    }

    /**
     * The part's getWidth/getHeight values feed the minimum corner. The right extent is width +
     * offsetX when width is positive, otherwise offsetX minus |width| with a floor of 0. Examples:
     * width 8, offsetX 12 gives 20; width -5, offsetX 20 gives 15; width -25, offsetX 20 gives 0.
     */
    private static void mergeBounds(Bounds ret, com.cyvolia.kvm.engine.cache.Frame frame) {
        ret.x = Math.min(ret.x, frame.getWidth());
        ret.y = Math.min(ret.y, frame.getHeight());
        if (frame.getWidth() <= 0) {
            if (Math.abs(frame.getWidth()) >= frame.getOffsetX()) {
                ret.width = Math.max(ret.width, 0);
            } else {
                ret.width = Math.max(ret.width, frame.getOffsetX() - Math.abs(frame.getWidth()));
            }
        } else {
            ret.width = Math.max(ret.width, frame.getWidth() + frame.getOffsetX());
        }
        if (frame.getHeight() <= 0) {
            if (Math.abs(frame.getHeight()) >= frame.getOffsetY()) {
                ret.height = Math.max(ret.height, 0);
            } else {
                ret.height = Math.max(ret.height, frame.getOffsetY() - Math.abs(frame.getHeight()));
            }
        } else {
            ret.height = Math.max(ret.height, frame.getHeight() + frame.getOffsetY());
        }
    }

    /**
     * 设置播放帧
     *
     * @param action 帧ID
     * @param state 序列号(方向)
     */
    public final void setAction(int action, int state) {
        // Does nothing when neither value changes, so repeated calls do not restart playback.
        if (actionIndex != action || stateIndex != state) {
            if (sprite != null) {
                // Actions past the last frame are ignored; the state is not checked.
                boolean b = sprite.frames != null && sprite.frames.length > action;
                if (b) {
                    actionIndex = action;
                    stateIndex = state;
                    if (sprite != null) {
                        elapsed = 0;
                        finished = false;
                        duration = sprite.getPartCount(actionIndex, stateIndex);
                        offset = sprite.getPartStart(actionIndex, stateIndex);
                        int stop = 0;
                        final Sprite kSpr = sprite;
                        final int n = actionIndex;
                        int t = state;

                        int state1 = kSpr.frames[n].type;
                        // Stop flag -2 for types 1 and 5 with state 3, and for types 2 and 6 with
                        // state 4; otherwise 0. The flag is later passed to the part's draw.
                        switch (state1) {
                            case 1:
                            case 5:
                                if (t == 3) {
                                    stop = -2;
                                }
                                break;
                            case 2:
                            case 6:
                                if (t == 4) {
                                    stop = -2;
                                }
                                break;
                            default:
                                break;
                        }
                        stopFlag = (byte)stop;
                    }
                }
            }
        }
    }

    /**
     * 计算精灵序列最大范围
     *
     * @param ret 结果
     * @param frameIndex 帧序列号
     * @param stateIndex 序列号(方向)
     */
    public final void computeBounds(Bounds ret, int frameIndex, int stateIndex) {
        // Reset first, so an invalid frameIndex, whose exception is caught, leaves ret in its
        // reset state.
        ret.reset();
        final Frame frame;
        try {
            frame = sprite.frames[frameIndex];
        } catch (Exception e) {
            return;
        }
        int begin = sprite.getPartStart(frameIndex, stateIndex);
        // Merges only the parts from start to start + length, the same range setAction plays.
        int end = sprite.getPartCount(frameIndex, stateIndex) + begin;
        for (int i = begin; i < end; i++) {
            mergeBounds(ret, frame.parts[i]);
        }
        ret.width = Math.abs(ret.x) + ret.width;
        ret.height = Math.abs(ret.y) + ret.height;
    }

    /**
     * 绘制精灵
     *
     * @param g Renderer
     * @param x x坐标
     * @param y y坐标
     */
    public final void draw(Renderer g, int x, int y) {
        if (sprite == null) {
            return;
        }
        // offset goes in as the index into the frame's values and elapsed as the count added to
        // it, so Sprite.draw renders part values[offset] + elapsed.
        sprite.draw(g, x, y, actionIndex, offset, elapsed, stopFlag);
    }

    /**
     * 获取整个图片区域的最大Bounds
     *
     * @return Bounds
     */
    public final Bounds getBoundsFull() {
        return boundsFull;
    }

    /**
     * 设置精灵当前播放序列
     *
     * @param action 精灵帧序列号
     */
    public final void setActionIndex(int action) {
        // Keeps the current direction.
        setAction(action, stateIndex);
    }

    public final int getBoundsX() {
        // Returns 0 before any sprite has built boundsTight; the width and height getters have no
        // such check.
        if (boundsTight == null) {
            return 0;
        }
        return boundsTight.x;
    }

    /**
     * 设置精灵方向
     *
     * @param direction 精灵方向
     */
    public final void setState(int direction) {
        // Keeps the current action.
        setAction(actionIndex, direction);
    }

    public final int getBoundsY() {
        if (boundsTight == null) {
            return 0;
        }
        return boundsTight.y;
    }

    public final int getBoundsWidth() {
        return boundsTight.width;
    }

    public final int getBoundsHeight() {
        return boundsTight.height;
    }

    /** 载入动画资源 */
    public final void acquireResources() {
        if (sprite != null) {
            sprite.loadResources();
        }
    }

    /**
     * 释放资源
     *
     * @see Sprite#unloadResources
     */
    public final void releaseResources() {
        if (sprite != null) {
            sprite.unloadResources();
        }
    }

    public final int getAction() {
        return actionIndex;
    }

    public final void setStopped() {
        // Sets the same -2 flag that setAction picks for its stopping cases; the next setAction
        // that changes action or state overwrites it.
        stopFlag = -2;
    }

    public final int getStateIndex() {
        return stateIndex;
    }

    /**
     * 返回序列内所有帧的total bounds。
     *
     * @return Bounds
     */
    public final Bounds getBounds() {
        // A new Bounds on every call. With no sprite, only the span adjustment runs on it.
        Bounds ret = new Bounds();
        if (sprite != null) {
            for (int i = 0; i < sprite.frames.length; i++) {
                final Frame kf = sprite.frames[i];
                for (int n = 0; n < kf.parts.length; n++) {
                    mergeBounds(ret, kf.parts[n]);
                }
            }
        }
        ret.width = Math.abs(ret.x) + ret.width;
        ret.height = Math.abs(ret.y) + ret.height;
        return ret;
    }

    /**
     * 更新帧
     * <br/>
     * 每次刷新时调用，计数达到间隔后前进一个部分
     */
    public final void advanceFrame() {
        // 帧变量
        finished = false;
        // Both flags describe only this call.
        frameChanged = false;

        if (sprite == null) {
            return;
        }
        // stop() holds the current part until play() is called.
        if (paused) {
            return;
        }
        final int o = offset;
        final int e = elapsed;

        final com.cyvolia.kvm.engine.cache.Frame[] parts;
        try {
            // An invalid actionIndex, such as -1 before any action is set, is caught here; the
            // call returns without counting.
            parts = sprite.frames[actionIndex].parts;
        } catch (Exception err) {
            err.printStackTrace();
            return;
        }

        // tickCounter counts up until it reaches the value from Platform.getSessionId, then
        // elapsed steps once. Example: with 2, calls give tickCounter 1, 2, then reset and step,
        // so elapsed advances every third call.
        if (tickCounter >= (speed >= 0 ? speed : Platform.getSessionId())) {
            tickCounter = 0;
            elapsed++;
            frameChanged = true;
            // Wraps to the range start. With duration 0, every step wraps and sets finished.
            if (elapsed >= duration) {
                elapsed = 0;
                tickCounter = 0;
                finished = true;
            }
        } else {
            tickCounter++;
        }
    }

    // Other spellings the game calls
    /** False after stop() until play(); a stopped player stays on its current part. */
    public boolean playing = true;
    /** Ticks between part steps set by setSpeed; below 0 the Platform.getSessionId value is used. */
    private int speed = -1;

    public final void load(int id) { setSprite(id); }
    public final void setResource(int id) { setSprite(id); }
    public final void setAnimation(int id) { setSprite(id); }
    public final void setAnimationId(int id) { setSprite(id); }
    public final void setValue(int id) { setSprite(id); }
    public final void load() { acquireResources(); }
    public final void init() { acquireResources(); }
    public final void dispose() { releaseResources(); }
    public final void release() { releaseResources(); }
    public final void update() { advanceFrame(); }
    public final void nextFrame() { advanceFrame(); }
    public final void tick() { advanceFrame(); }
    public final void setAction(int action) { setActionIndex(action); }
    public final void setFrame(int action) { setActionIndex(action); }
    public final void play(int action, int state) { setAction(action, state); play(); }
    public final void setActionAndDirection(int action, int state) { setAction(action, state); }
    public final int getCurrentAction() { return getAction(); }
    public final int getFrameIndex() { return getAction(); }
    public final void setDirection(int direction) { setState(direction); }
    public final void setTransform(int direction) { setState(direction); }
    public final void setMode(int direction) { setState(direction); }
    public final int getDirection() { return getStateIndex(); }
    public final int getWidth() { return getBoundsWidth(); }
    public final int getHeight() { return getBoundsHeight(); }
    public final int getOffsetX() { return getBoundsX(); }
    public final int getOffsetY() { return getBoundsY(); }
    public final int getOriginY() { return getBoundsY(); }
    public final Bounds getFrame() { return getBoundsFull(); }

    /** Plays action from the current direction, resuming a stopped player. */
    public final void play(int action) {
        setActionIndex(action);
        play();
    }

    public final void play() {
        paused = false;
        playing = true;
    }

    public final void stop() {
        paused = true;
        playing = false;
    }

    /** Goes back to the first part of the current action. */
    public final void restart() {
        elapsed = 0;
        tickCounter = 0;
        finished = false;
    }

    /** Plays the current action from its first part. */
    public final void start() {
        restart();
        play();
    }

    /** Ticks advanceFrame waits between part steps; a value below 0 restores the default. */
    public final void setSpeed(int ticks) {
        speed = ticks;
    }

    /** Mirrors the drawing: toggles the -2 draw flag that setAction picks for mirrored states. */
    public final void flip() {
        stopFlag = (byte) (stopFlag == -2 ? 0 : -2);
    }

    /** Parts left after the current one in the playing range; 0 on the last part. */
    public final int getRemainingFrames() {
        return Math.max(0, duration - 1 - elapsed);
    }

    /** The part draw renders now, or null when nothing is playing. */
    public final com.cyvolia.kvm.engine.cache.Frame getCurrentFrame() {
        if (sprite == null || actionIndex < 0 || actionIndex >= sprite.frames.length) {
            return null;
        }
        final Frame frame = sprite.frames[actionIndex];
        if (offset < 0 || offset >= frame.values.length) {
            return null;
        }
        int index = frame.values[offset] + elapsed;
        if (index < 0 || index >= frame.parts.length) {
            return null;
        }
        return frame.parts[index];
    }

    /** Height of the bounds of frame 0 in state 0 (0 before a sprite is set). */
    public final int getFrameHeight() {
        return boundsFull == null ? 0 : boundsFull.height;
    }
}

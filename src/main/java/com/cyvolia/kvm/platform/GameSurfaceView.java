/*
 * Runs the game's frame loop on a dedicated thread that surfaceCreated starts and surfaceDestroyed
 * stops and joins. Each pass runs at most one queued text command and steps the input listener.
 * The listener then draws either straight onto the locked surface canvas or into a back buffer
 * that is scaled and centred onto the surface, and the pass sleeps toward targetFps. resize,
 * reached through surfaceChanged, picks between the two paths and builds the back buffer; the
 * scale, sizes and offsets it computes are static, so all instances share them. postCallback and
 * postStop message ViewHandler, which shows or hides the input field; setupSurface must run before
 * the surface exists, and setTargetFps before the loop starts.
 */
package com.cyvolia.kvm.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.LinkedList;

public final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final DrawFilter    antialiasFilter;

    /**
     * Factor from back-buffer pixels to view pixels, applied with canvas.scale in run(); used only
     * while Platform.useScaledSize is set.
     */
    protected static float             scale          = 1.0f;
    /**
     * On-screen size, in view pixels, of the scaled back buffer; Platform.scaledWidth and
     * scaledHeight hold the buffer's own size in game pixels.
     */
    protected static int               scaledWidth = 0,
                                                      scaledHeight = 0;
    /**
     * Surface size last passed to resize while scaled mode was on; run() clears this whole area
     * before copying the buffer.
     */
    protected static int               viewWidth = 0,
                                                      viewHeight = 0;
    /**
     * Left and top margins, in view pixels, that centre the scaled image: half of what the view
     * has beyond scaledWidth or scaledHeight, rounded toward zero.
     */
    protected static int               offsetX = 0,
                                                        offsetY = 0;
    /**
     * fps is a smoothed frames-per-second estimate updated by run(); fpsSum and fpsSamples feed
     * the running average kept in fpsAverage.
     */
    private float                      fps, fpsSum;
    /**
     * Frame rate the loop paces itself to; it is set only through setTargetFps and must be
     * positive before run() starts, because run() divides by it.
     */
    private int                        fpsSamples, targetFps;
    private float                      fpsAverage;
    private CanvasPainter              renderer;
    private SurfaceHolder              surfaceHolder;
    private Thread                     drawThread   = null;
    private boolean                    running;
    /**
     * Set by ViewHandler when a TextProvider is installed, and cleared by postCommand or a stop
     * message; read through isReady.
     */
    boolean                            ready;
    /**
     * Text target for queued commands, installed by ViewHandler on the handler's thread and
     * written to by CommandTask on the draw thread.
     */
    TextProvider                       currentCallback;
    /**
     * Runnables waiting for the draw thread; every access synchronizes on the list itself, because
     * postCommand runs on other threads.
     */
    private final LinkedList           taskQueue;

    /**
     * Back buffer for scaled mode, sized Platform.scaledWidth x Platform.scaledHeight. resize
     * creates it together with cacheCanvas and cacheRenderer, and run() draws the game into it
     * through cacheRenderer before copying it to the surface.
     */
    private Bitmap cacheBitmap = null;
    Renderer cacheRenderer = null;
    Canvas cacheCanvas = null;

    protected boolean needsRedraw = false;

    /**
     * Number of passes that got through drawing; passes skipped because lockCanvas returned null
     * do not count. Handed to the input listener each pass.
     */
    int                                frameCount;
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering, so the upscaled back
     * buffer is drawn smoothed rather than with hard pixel edges.
     */
    PaintFlagsDrawFilter               canvasFilter     = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    static {
        antialiasFilter = new PaintFlagsDrawFilter(134, 64);
    }

    public GameSurfaceView(Context context) {
        super(context);
        renderer = null;
        surfaceHolder = null;
        drawThread = null;
        running = false;
        ready = false;
        currentCallback = null;
        taskQueue = new LinkedList();
        cacheBitmap = null;
        cacheRenderer = null;
        cacheCanvas = null;
        needsRedraw = false;
        frameCount = 0;

        setFocusableInTouchMode(true);
        // Handler() binds to the Looper of the constructing thread, so ViewHandler runs there. The
        // field is static, so the most recently constructed view receives every postCallback and
        // postStop message, and both need a view to have been constructed first.
        handler = new ViewHandler(this);
    }

    private static Handler handler;

    /**
     * Hands the TextProvider to ViewHandler as message 2 and returns without waiting for it to be
     * installed.
     */
    public static void postCallback(TextProvider callback) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = callback;
        handler.sendMessage(msg);
    }

    /**
     * Sends message 3, on which ViewHandler clears ready and hides the input field.
     */
    public static void postStop() {
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Also seeds fps with the target, so the smoothed estimate starts there instead of at zero.
     * Example: 30 makes run() aim for 33,333,333 ns per frame.
     */
    final void setTargetFps(int targetFps) {
        if (targetFps <= 0) {
            throw new IllegalArgumentException("" + targetFps);
        }
        this.targetFps = targetFps;
        fps = targetFps;
    }

    /**
     * Chooses how frames reach a w x h surface. With Platform.useScaledSize set, a surface taller
     * than 640 gets a back buffer 640 rows high scaled up to fill it, and one under 800 wide fits
     * the current Platform size into it; anything else takes the surface size and turns scaled
     * mode off. Every path ends by reporting the game's screen size through
     * Platform.updateScreenSize.
     */
    final void resize(int w, int h) {
        if (Platform.useScaledSize) {
            viewWidth = w;
            viewHeight = h;

            if (h > 640) {
                // Render into a back buffer 640 pixels high and scale it up to the view
                Platform.scaledHeight = 640;

                KnightLog.log("\u653e\u5927 ");
                // Example: a 1280 x 720 surface gives scale 720 / 640 = 1.125.
                scale = h / (float)Platform.scaledHeight;

                // Buffer width in game pixels, truncated: 1280 / 1.125 = 1137.8 becomes 1137.
                Platform.scaledWidth = (int) (w / scale);

                        // 1137 * 1.125 = 1279.1, so the scaled image would be 1279 pixels wide,
                        // one short of the view.
                        scaledWidth = (int)(Platform.scaledWidth * scale);

                        // With the example above, 2 px remain and rounding up makes extRight 2, so
                        // the buffer grows to 1139 columns.
                        if (scaledWidth < viewWidth) {
                            // Widen the buffer so the rounding gap on the right is covered
                            int extRight = (int) Math.ceil((viewWidth - scaledWidth) / scale);
                            // For 1280 x 720 the 1-pixel gap gives extRight = ceil(1 / 1.125) = 1,
                            // so the buffer grows to 1138 columns and 1138 * 1.125 = 1280.25 shows
                            // 1280 wide.
                            if (extRight > 0) {
                                Platform.scaledWidth += extRight;
                                scaledWidth = (int) (Platform.scaledWidth * scale);
                            }
                        }

                        // Same widening for height; for 720 rows, 640 * 1.125 = 720 already fills
                        // the view, so the buffer stays 640 high.
                        scaledHeight = (int) (Platform.scaledHeight * scale);
                        if (scaledHeight < viewHeight) {
                            int extBottom = (int) Math.ceil((viewHeight - scaledHeight) / scale);
                            if (extBottom > 0) {
                                Platform.scaledHeight += extBottom;
                                scaledHeight = (int) (Platform.scaledHeight * scale);
                            }
                        }

                // These are view pixels; run() translates by them before applying canvas.scale.
                offsetX = (viewWidth - scaledWidth) / 2;
                offsetY = (viewHeight - scaledHeight) / 2;

                // Rebuilt on every resize in this branch; RGB_565 takes 2 bytes per pixel, so 1138
                // x 640 is about 1.5 MB.
                cacheBitmap = Bitmap.createBitmap(Platform.scaledWidth,Platform.scaledHeight, Bitmap.Config.RGB_565);
                cacheCanvas = new Canvas(cacheBitmap);
                cacheRenderer = new CanvasPainter(cacheCanvas);

                // From here on the game sees the buffer size, not the surface size, as its screen.
                Platform.updateScreenSize(Platform.scaledWidth, Platform.scaledHeight);
            } else if(w < 800){
                KnightLog.log("\u7f29\u5c0f");

                // Fit the current screen size into the view, keeping the aspect ratio
                scale = Math.min(w/(float)Platform.scaledWidth, h/(float)Platform.scaledHeight);

                // Example: with Platform size 800 x 480 and a 480 x 320 view, scale = min(0.6,
                // 0.667) = 0.6, the image is 480 x 288 and offsetY below is (320 - 288) / 2 = 16.
                scaledWidth = (int) (Platform.scaledWidth * scale);
                scaledHeight = (int) (Platform.scaledHeight * scale);

                offsetX = (viewWidth - scaledWidth) /2;
                offsetY = (viewHeight - scaledHeight) /2;

                cacheBitmap = Bitmap.createBitmap(Platform.scaledWidth,Platform.scaledHeight, Bitmap.Config.RGB_565);
                cacheCanvas = new Canvas(cacheBitmap);
                cacheRenderer = new CanvasPainter(cacheCanvas);

                Platform.updateScreenSize(Platform.scaledWidth, Platform.scaledHeight);
            } else {
                KnightLog.log("\u6b63\u5e38 ");
                // Reached with h at most 640 and w of 800 or more: the game draws at the surface
                // size itself and no back buffer is made.
                Platform.scaledWidth = w;
                Platform.scaledHeight = h;

                Platform.useScaledSize = false;
                Platform.updateScreenSize(w, h);
            }
        } else {
            KnightLog.log("\u6ca1\u6539\u53d8\u7684\u9ed8\u8ba4");
            // Scaled mode was not requested, so the game draws straight at the surface size.
            Platform.useScaledSize = false;

            Platform.updateScreenSize(w, h);
        }
    }

    /**
     * Queues cmd for the draw thread to write into the current TextProvider on a later pass, while
     * ready drops to false at once. With no provider installed the command is dropped. The task
     * reads currentCallback when it runs, not now, and a null cmd fails there on trim, which run()
     * catches and reports through Platform.showMessage.
     */
    public final void postCommand(String cmd) {
        ready = false;
        if (currentCallback != null) {
            CommandTask task = new CommandTask(this, cmd);
            synchronized (taskQueue) {
                taskQueue.offer(task);
            }
        }
    }

    /**
     * True from the time ViewHandler installs a TextProvider until postCommand or a stop message.
     */
    public final boolean isReady() {
        return ready;
    }

    /**
     * Creates the painter for the surface canvas and registers this view for the surface callbacks
     * that start and stop the draw thread, so it must run before the surface exists. Where
     * DeviceInfo reports surface support it only registers; elsewhere it also requests a hardware
     * surface type and RGB_565.
     */
    public final void setupSurface() {
        int surfaceHardwareFlag;
        renderer = new CanvasPainter();
        if (DeviceInfo.isSurfaceSupported()) {
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
        } else { 
            surfaceHolder = getHolder();

            // Reported as GPU unless the hardware surface type is accepted
            surfaceHardwareFlag = SurfaceHolder.SURFACE_TYPE_GPU;
            try {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
                surfaceHardwareFlag = SurfaceHolder.SURFACE_TYPE_HARDWARE;
            } catch( Exception e ) {
                // Refused hardware type: GPU is tried next, then normal.
                try {
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                } catch( Exception ex ) {
                        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                }
            }

            switch(surfaceHardwareFlag){
            case SurfaceHolder.SURFACE_TYPE_HARDWARE:
                Log.i("Android2DView", "Hardware surface");
                break;
            case SurfaceHolder.SURFACE_TYPE_GPU:
                Log.i("Android2DView", "GPU surface");
                break;
            default:
                Log.i("Android2DView", "No hardware acceleration available");
                break;
            }

            surfaceHolder.addCallback(this);
            surfaceHolder.setFormat(PixelFormat.RGB_565);
        }

        setClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        setLongClickable(false);
        destroyDrawingCache();
        setDrawingCacheBackgroundColor(0);
        setDrawingCacheEnabled(false);

        // HTC devices keep view drawing enabled; all others mark the view as not drawing itself,
        // since frames come from the draw thread.
        if (DeviceInfo.isHtc()) {
            setWillNotCacheDrawing(false);
            setWillNotDraw(false);
        } else {
            setWillNotCacheDrawing(true);
            setWillNotDraw(true);
        }

        requestFocus();
        requestFocusFromTouch();
    }

    /**
     * Only signals the loop: it finishes its current pass and returns without being joined, unlike
     * in surfaceDestroyed.
     */
    public final void stopDrawing() {
        running = false;
        drawThread = null;
    }

    final float getFps() {
        return fps;
    }

    final int getTargetFps() {
        return targetFps;
    }

    final int getFrameCount() {
        return frameCount;
    }

    @Override
    public final void run() {
        // Counts passes with scaled mode on but no back buffer yet; it is never reset.
        int count = 0;
        App app;
        long currentTimeNanos = System.nanoTime();
        long prvTime = currentTimeNanos;
        final long FPS_TIME_NANOS = 1000000000L;
        long nextTick = currentTimeNanos;
        long desiredDelay;

        // Fixed at thread start to five seconds' worth of frames at the target rate, e.g. 150 at
        // 30 fps; later setTargetFps calls do not change it.
        int maxSamples = targetFps * 5;
        while (running) {
            // prvTime is the end of the previous frame, currentTimeNanos its start
            if (prvTime > currentTimeNanos) {
                // Exponential smoothing with weight 0.1 on the last frame, whose length includes
                // its sleep. Example: fps 30 and a 50 ms frame give 0.1 * 20 + 0.9 * 30 = 29. On
                // the first pass prvTime equals currentTimeNanos, so the update is skipped and no
                // division by zero occurs.
                fps = 1.0f / ((prvTime - currentTimeNanos) / 1E09F) * 0.1f + fps * 0.9f;
            }

            currentTimeNanos = System.nanoTime();
            Platform.nanoTime = currentTimeNanos;
            // Nanoseconds per frame; with targetFps still 0 this throws ArithmeticException
            // outside the try and ends the thread.
            desiredDelay = FPS_TIME_NANOS / targetFps;

            // Divides the sum of earlier samples by the count including this pass, then adds this
            // pass's fps to the sum.
            fpsAverage = fpsSum / ++fpsSamples;
            fpsSum += fps;

            // The sum restarts holding only the last average, so the next pass's average equals it
            // and older frames stop weighing in.
            if (fpsSamples > maxSamples) {
                fpsSamples = 0;
                fpsSum = fpsAverage;
            }

            try {
                Runnable r;
                // At most one queued command runs per pass, so a burst of commands is spread over
                // several frames.
                synchronized (taskQueue) {
                    r = (Runnable) taskQueue.poll();
                }
                if (r != null) {
                    try {
                        // A failing command is reported and the loop goes on, unlike failures of
                        // the input listener below, which end the thread.
                        r.run();
                    } catch (Exception e) {
                        Platform.showMessage("\u5f02\u5e38", e.getMessage());
                    }
                }

                InputListener callback = Platform.getCallback();
                if (callback != null) {
                    try {
                        // Steps input once per pass; any Throwable stops the loop and returns,
                        // with the outer finally still running.
                        callback.onKey(frameCount);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        running = false;
                        drawThread = null;
                        Platform.showMessage("\u672a\u77e5\u5f02\u5e38:(1)", t + "\n" + t.getMessage());
                        return;
                    }
                }

                Canvas canvas = null;
                if(!Platform.useScaledSize) {
                    try {
                        // Direct path: the game draws onto the surface canvas at Platform's screen
                        // size.
                        canvas = surfaceHolder.lockCanvas();
                        if (canvas == null) {
                            // A null canvas, as when the surface is not valid, skips drawing and
                            // frameCount, but both finally blocks still run, so the pass still
                            // sleeps and updates prvTime.
                            continue;
                        }

                        canvas.setDrawFilter(canvasFilter);

                        renderer.setCanvas(canvas);
                        renderer.setPalette(TextMetrics.forSize(Platform.getKeyboardType()));
                        renderer.setColor(0);
                        renderer.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());

                        // If no input listener is set yet, the frame stays blank.
                        if (callback != null) {
                            callback.onEvent(renderer, frameCount);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        running = false;
                        drawThread = null;
                        Platform.showMessage("\u5f02\u5e38", t + "\n" + t.getMessage());
                        return;
                    } finally {
                        if (canvas != null) {
                            // Posts the frame on every exit from the try, including the error
                            // return, so the surface is not left locked.
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        canvas = null;
                    }
                } else {
                    // Scaled path; it needs the back buffer built by resize.
                    if (cacheBitmap != null)
                    {
                        try {
                            // Draw the frame into the back buffer first
                            if (callback != null) {
                                // The game draws into the back buffer before the surface is
                                // locked, so the lock is held only for the copy.
                                callback.onEvent(cacheRenderer, frameCount);
                            }

                            canvas = surfaceHolder.lockCanvas();
                            if (canvas == null) {
                                continue;
                            }

                            canvas.setDrawFilter(canvasFilter);

                            renderer.setCanvas(canvas);
                            renderer.setPalette(TextMetrics.forSize(Platform.getKeyboardType()));
                            renderer.setColor(0);
                            // Clears the whole view, margins included.
                            renderer.fillRect(0, 0, viewWidth, viewHeight);

                            // Copy the back buffer to the screen with scaling
                            canvas.save();
                            // Everything drawn until restore() is scaled; the offsets are applied
                            // first, in view pixels.
                            canvas.translate(offsetX, offsetY);
                            canvas.scale(scale, scale);

                            // Lands at (offsetX, offsetY) enlarged by scale; in the 480 x 320
                            // example an 800 x 480 buffer at 0.6 covers 480 x 288 starting 16
                            // pixels down.
                            renderer.drawBitmap(cacheBitmap, 0, 0);
                            canvas.restore();

                            // Black out the borders around the scaled image
                            renderer.setColor(0);
                            if (offsetY > 0) {
                                renderer.fillRect(0, 0, offsetX, offsetY);
                                renderer.fillRect(offsetX, offsetY + scaledHeight,
                                            viewWidth - offsetX * 2, offsetY);
                            }
                            if (offsetX > 0) {
                                renderer.fillRect(0, offsetY, offsetX,
                                                  viewHeight - offsetY);
                                renderer.fillRect(offsetX + scaledWidth, offsetY,
                                                  offsetX, viewHeight - offsetY);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            running = false;
                            drawThread = null;
                            Platform.showMessage("\u672a\u77e5\u5f02\u5e38:(2)", e + "\n" + e.getMessage());
                            return;
                        } finally {
                            if (canvas != null) {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                            canvas = null;
                        }
                    } else {
                        // Give up on the scaled mode if no back buffer appears
                        if (++count >= 1000) {
                            // With the sleep below pacing each blank pass, this takes about 1000 /
                            // targetFps seconds, e.g. roughly 33 s at 30 fps, before falling back
                            // to the direct path.
                            Platform.useScaledSize = false;
                        }
                    }
                }

                frameCount++;

                // Notify the app about once per second
                if ((currentTimeNanos - nextTick) > FPS_TIME_NANOS) {
                    // Fires once more than a second has passed since the last call, the first
                    // after the loop's first second, passing System.nanoTime in milliseconds,
                    // which is not wall-clock time.
                    app = Platform.getApp();
                    if (app != null) {
                        app.onFrame(currentTimeNanos / 1000000L);
                    }
                    nextTick = currentTimeNanos;
                }

                app = Platform.getApp();
                if (app != null) {
                    // Called on every pass, after drawing.
                    app.gc();
                }
            } finally {
                // Buckets the truncated fps into Platform.sessionId in steps of ten: 58.7 gives 5
                // and 30 gives 2, and 65 or more also gives 2. Being in finally, it runs on
                // continue and on the error returns too.
                if ((int) fps < 15) {
                    Platform.sessionId = 0;
                } else if ((int) fps < 25) {
                    Platform.sessionId = 1;
                } else if ((int) fps < 35) {
                    Platform.sessionId = 2;
                } else if ((int) fps < 45) {
                    Platform.sessionId = 3;
                } else if ((int) fps < 55) {
                    Platform.sessionId = 4;
                } else if ((int) fps < 65) {
                    Platform.sessionId = 5;
                } else {
                    Platform.sessionId = 2;
                }

                // Time left in this frame's budget, measured from the end of the previous pass.
                // Example: at 30 fps the budget is 33,333,333 ns; after 20 ms of work 13,333,333
                // ns remain.
                long delay = desiredDelay - (System.nanoTime() - prvTime);
                // Nanoseconds to whole milliseconds, truncated: 13,333,333 becomes 13. An overrun
                // gives zero or less and skips the sleep.
                delay /= FPS_TIME_NANOS / 1000;
                if (delay > 0) {
                    try {
                        // An interrupt only cuts this sleep short; stopping is done through
                        // running.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }

                // End of this pass; the next pass's fps update and delay both measure from here.
                prvTime = System.nanoTime();
            }
        }//while

        System.err.println("xxxxxxxxxxxxxxxxxxxxxxxx\u9000\u51fa\u753b\u56fe\u7ebf\u7a0b");
    }

    //----------------------------------------------------------------------------------------------//
    //------------                KnightSurfaceView                           ------------//
    //----------------------------------------------------------------------------------------------//
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        KnightLog.log("KnightSurfaceView surfaceChanged " + w + ", " + h);

        // Android calls this at least once after surfaceCreated and on each later size change, so
        // in scaled mode the back buffer is rebuilt each time.
        resize(w, h);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        KnightLog.log("KnightSurfaceView surfaceCreated");
        // Each new surface starts a fresh thread; the loop runs until running is cleared here, in
        // stopDrawing, or by an error.
        running = true;
        drawThread = new Thread(this, "draw thread");
        drawThread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        KnightLog.log("KnightSurfaceView surfaceDestroyed");

        // Asks the loop to stop and waits until a frame in progress has finished.
        Thread t = drawThread;
        running = false;
        drawThread = null;
        // No join on the draw thread itself, since joining oneself never returns; otherwise
        // waiting keeps the loop from locking the canvas after this returns. An interrupt ends the
        // wait and restores the interrupt flag.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

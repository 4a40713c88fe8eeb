/*
 * Keeps shown widgets in layers keyed by index and ordered by zOrder, with layer 0 created at
 * construction. WidgetNode registers and unregisters itself here under a lock. updateLayers, run
 * on each non-loading tick, re-sorts layers when one was added and updates widgets from the top
 * down. paint draws from the bottom up, starting above the last full-screen widget. Touch down and
 * move become events queued through EngineDispatcher.postIfPending and delivered later by
 * EventDispatchTask.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

public final class RenderTree {
    //component list
    ArrayList layers = new ArrayList();
    IntMap layerMap = new IntMap();
    boolean layersDirty = false;

    private final Object lock = new Object();
    private boolean pendingRedraw = false;

    private int lastX = 0;
    private int lastY = 0;

    long lastMoveTime = 0;

    int startX = 0;
    int startY = 0;

    boolean scrolling = false;

    RenderTree() {
        super();
        RenderLayer initLayer = new RenderLayer(this);
        layers.add(initLayer);
        layerMap.put(0, initLayer);
    }

    /**
     * The layer is found by the widget's current index, so the index has to stay the same while
     * the widget is shown for this removal to find it.
     */
    final void unregisterWidget(WidgetNode widget) {
        synchronized (lock) {
            int index = widget.getLayerIndex();
            RenderLayer currentLayer = (RenderLayer)layerMap.get(index);
            if (currentLayer != null) {
                currentLayer.widgets.remove(widget);
            }
        }
    }

    /**
     * A missing layer is created with zOrder equal to its index and flagged for sorting. An
     * existing layer takes the widget once only, at the end of its list, which makes it the
     * topmost there.
     */
    final void registerWidget(WidgetNode widget) {
        int index = widget.getLayerIndex();
        synchronized (lock) {
            RenderLayer currentLayer = (RenderLayer)layerMap.get(index);
            if (currentLayer == null) {
                currentLayer = new RenderLayer(this);
                currentLayer.zOrder = index;
                layers.add(currentLayer);
                layerMap.put(index, currentLayer);
                layersDirty = true;
                currentLayer.widgets.add(widget);
            } else {
                if (currentLayer.widgets.indexOf(widget) == -1) {
                    currentLayer.widgets.add(widget);
                }
            }
        }
    }

    final void onTouchDown(int x, int y) {
        TouchEvent event = new TouchEvent();
        event.action = 0; //按下
        event.x = x;
        event.y = y;
        lastX = x;
        lastY = y;
        EngineDispatcher.postIfPending(new EventDispatchTask(this, event));
        startX = x;
        startY = y;
    }

    /**
     * Move events are throttled while lastX and lastY still record every move. With getTicks at
     * 60, sliceNano is 1010000000 / 60 = 16833333 ns, so a move within about 16.8 ms of the last
     * forwarded one is not queued.
     */
    final void onTouchMove(int x, int y) {
        lastX = x;
        lastY = y;
        if (!scrolling) {
            scrolling = true;
        }
        int screenTicks = Platform.getTicks();
        {
            if (screenTicks <= 0) {
                screenTicks = 1;
            }
        }
        long currentTime = System.nanoTime();
        long sliceNano = 1010000000L / screenTicks;
        boolean intervalElapsed = currentTime - lastMoveTime > sliceNano;
        if (intervalElapsed) {
            lastMoveTime = currentTime;
            TouchEvent event = new TouchEvent();
            event.action = 2; //移动
            event.x = x;
            event.y = y;
            EngineDispatcher.postIfPending(new EventDispatchTask(this, event));
        }
    }

    final void paint(Renderer renderer) {
        //1.clear world screen first
        renderer.setColor(0x000000);
        renderer.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(),
                EngineDispatcher.getScreenHeight());

        this.pendingRedraw = false;

        //2.find the topmost layer to start painting from
        int topIndex = 0;
        for (int i = this.layers.size() - 1; i >= 0; i--) {
            RenderLayer layer;
            try {
                layer = (RenderLayer)this.layers.get(i);
            } catch (Exception ex) {
                break;
            }
            if (layer.needsRedraw) {
                topIndex = i;
                break;
            }
        }

        for (int layerIndex = topIndex; layerIndex < this.layers.size(); layerIndex++) {
            RenderLayer layer;
            try {
                layer = (RenderLayer)this.layers.get(layerIndex);
            } catch (Exception ex) {
                break;
            }
            if (layer.isEnabled()) {
                int currentFrame = EngineDispatcher.getFrameIndex();
                ArrayList layer_widgets = layer.widgets;
                // Within a layer, drawing starts at the topmost suspended or disposed widget. For
                // example, with widgets [a, b suspended, c], only b and c are drawn.
                int rootIndex = 0;
                for (int w = layer_widgets.size() - 1; w >= 0; w--) {
                    WidgetNode widget;
                    try {
                        widget = (WidgetNode)layer_widgets.get(w);
                    } catch (Exception ex) {
                        break;
                    }
                    if (widget.suspended || widget.disposed) {
                        rootIndex = w;
                        break;
                    }
                }
                for (int w = rootIndex; w < layer_widgets.size(); w++) {
                    WidgetNode widget;
                    try {
                        widget = (WidgetNode)layer_widgets.get(w);
                    } catch (Exception ex) {
                        break;
                    }
                    if (widget.isVisible()) {
                        widget.draw(renderer, currentFrame);
                    }
                }
            }
        }
    }

    /**
     * True when any widget in layer 0 is visible, false when layer 0 is absent; a failed lookup
     * skips that entry.
     */
    public final boolean isRootVisible() {
        RenderLayer rootLayer = (RenderLayer)this.layerMap
                .get(0);
        if (rootLayer != null) {
            for (int w = 0; w < rootLayer.widgets.size(); w++) {
                try {
                    WidgetNode widget = (WidgetNode)rootLayer.widgets.get(w);
                    if (widget.isVisible()) {
                        return true;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return false;
    }
    final void updateLayers() {
        int currentFrame = EngineDispatcher.getFrameIndex();

        // Insertion sort by zOrder, done under the lock so registerWidget cannot add a layer
        // mid-sort. For example, zOrders [0, 5, 2] become [0, 2, 5].
        if (this.layersDirty) {
            synchronized (lock) {
                for (int i = 1; i < this.layers.size(); i++) {
                    RenderLayer tmp = (RenderLayer)this.layers.get(i);
                    int j = i;
                    for (; j > 0; j--) {
                        RenderLayer before = (RenderLayer)this.layers.get(j - 1);
                        if (before.zOrder > tmp.zOrder) {
                            this.layers.set(j, this.layers.get(j - 1));
                        } else {
                            break;
                        }
                    }
                    this.layers.set(j, tmp);
                }
            }
            this.layersDirty = false;
        }

        // Walks layers from the top down. The first visible suspended widget ends the whole update
        // after its own update, so lower layers are skipped, and its layer's needsRedraw tells
        // paint where to start.
        for (int i = this.layers.size() - 1; i >= 0; i--) {
            RenderLayer layer;
            try {
                layer = (RenderLayer)this.layers.get(i);
            } catch (Exception ex) {
                break;
            }
            //更新可见控件
            if (layer.isEnabled()) {
                ArrayList layer_widgets = layer.widgets;
                int rootIndex = 0;
                for (int w = layer_widgets.size() - 1; w >= 0; w--) {
                    WidgetNode widget;
                    try {
                        widget = (WidgetNode)layer_widgets.get(w);
                    } catch (Exception ex) {
                        break;
                    }
                    if (widget.suspended || widget.disposed) {
                        //找到了最顶上的节点
                        rootIndex = w;
                        break;
                    }
                }

                layer.needsRedraw = false;
                for (int w = layer_widgets.size() - 1; w >= rootIndex; w--) {
                    WidgetNode widget;
                    try {
                        widget = (WidgetNode)layer_widgets.get(w);
                    } catch (Exception ex) {
                        break;
                    }

                    if (widget.isVisible()) {
                        widget.update(currentFrame);
                        // remainingFrames drops by one per update; while it is above zero,
                        // EventDispatchTask stops every event at this widget.
                        if (widget.remainingFrames > 0) {
                            widget.remainingFrames--;
                        }
                        if (widget.suspended) {
                            layer.needsRedraw = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same answer as isRootVisible, but layer 0 must exist and lookup errors are not caught.
     */
    public final boolean hasRootVisible() {
        RenderLayer baseLayer = (RenderLayer)this.layerMap
                .get(0);
        boolean visible = false;
        for (int i = 0; i < baseLayer.widgets.size(); i++) {
            WidgetNode node = (WidgetNode)baseLayer.widgets.get(i);
            if (node.isVisible()) {
                visible = true;
                break;
            }
        }
        return visible;
    }

    /**
     * Drops the layer and marks its widgets hidden through resetShown, which bypasses setVisible,
     * so onRemoved runs instead of onHide. Removing layer 0 is allowed; a later registration
     * recreates it.
     */
    public final void removeLayer(int index) {
        RenderLayer layer = (RenderLayer)this.layerMap
                .remove(index);
        if (layer != null) {
            this.layers.remove(layer);
            for (int i = 0; i < layer.widgets.size(); i++) {
                WidgetNode node = (WidgetNode)layer.widgets.get(i);
                node.resetShown();
                node.onRemoved();
            }
            layer.needsRedraw = false;
        }
    }

    public final int getLastY() {
        return this.lastY;
    }

    // Other spellings the game calls
    public final void clearLayer(int index) { removeLayer(index); }
    /** True while a screen on the base layer (0) is showing over the game view. */
    public final boolean isBusy() { return isRootVisible(); }
    public final boolean isBlocking() { return isRootVisible(); }
}

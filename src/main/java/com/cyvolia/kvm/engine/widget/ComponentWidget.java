/*
 * Hosts a PartContainer looked up in ImageCache by componentId and renders it at the widget's base
 * point. readState stores only the id and two parameters, so the component is resolved at the
 * first paint and retried on each paint while the lookup returns null.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Container for a UI component.
 */
public final class ComponentWidget extends SimpleWidget {
    protected int paramA = 0;
    protected int paramB = 0;
    protected int componentId = 0;
    protected PartContainer component = null;

    public ComponentWidget() {
        this.type = 50;
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int alpha) {
        if(this.component == null) {
            this.component = ImageCache.getDrawable(this.componentId);
            if(this.component == null) {
                return;
            }
        }

        this.component.render(renderer, x, y, alpha);
    }

    @Override
    public final void onUpdate(int delta) {
        // Skipped until component is resolved, by setComponent or a paint.
        if(this.component == null) {
            return;
        }
        this.component.onUpdate(delta);
    }

    /**
     * Resolves the component at once and takes its width and height as the widget's size, once it
     * is cached.
     */
    public final void setComponent(int componentId) {
        this.component = ImageCache.getDrawable(componentId);
        this.componentId = componentId;
        // Not cached yet: the size stays and the first paint resolves the component.
        if(this.component != null) {
            this.width = this.component.getWidth();
            this.height = this.component.getHeight();
        }
    }

    @Override
    public final void readState(DataReader dataNode) {
        this.paramA = dataNode.readShort();
        this.paramB = dataNode.readShort();
        this.componentId = dataNode.readShort();
    }
}

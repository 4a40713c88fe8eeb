/*
 * A panel that wraps an ArenaScene's contentList and adds a close button, with the title drawn
 * over a stretched background. Its size is not fixed: every setVisible call re-derives it from the
 * list's current size, moves the close button to the new top-right corner and places the panel
 * horizontally centred just above the bottom of the owner scene.
 */
package com.solnonia.arena;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class BattleReplayScreen extends com.solnonia.ui.BaseScreen
{

    public BattleReplayScreen(ArenaScene scene)
    {
        closeBtn = null;
        owner = scene;
        // The list is added as a child only here; setVisible only moves it.
        add(scene.contentList);
        closeBtn = new SpriteWidget();
        closeBtn.setImages(3467, 3467, (byte)1);
        // The close button takes the size of image 3467, the same image that setImages assigns to
        // it.
        int w = ResourceManager.load(3467, true).getImageWidth();
        int h = ResourceManager.load(3467, true).getImageHeight();
        closeBtn.setSize(w, h);
        closeBtn.setPosition(width - closeBtn.getWidth() - 5, 5);
        add(closeBtn);
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event)
    {
        if(widget.equals(closeBtn))
            setShown(false);
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int layer)
    {
        ImageCache.prepare();
        SpriteImage titleImage = ImageCache.find(2888);
        if(titleImage != null)
            titleImage.drawStretched(g, x, y, width, height);
        g.setColor(0xffffff);
        g.drawString("\u6218\u6597\u5F55\u50CF", width / 2 + x, y + 10, 1);
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void setVisible(boolean flag)
    {
        owner.contentList.setPosition(20, 50);
        // The list sits at (20, 50), with 20 pixels on each side and 20 below, so a 300 by 200
        // list gives a 340 by 270 panel.
        setSize(owner.contentList.getWidth() + 40, owner.contentList.getHeight() + 50 + 20);
        closeBtn.setPosition(width - closeBtn.getWidth() - 5, 5);
        // The bottom edge ends 20 pixels above the owner's height; with an owner height of 480 and
        // a panel height of 270, y is 190.
        setPosition(EngineDispatcher.getCenterX() - width / 2, owner.getHeight() - 20 - height);
        super.setVisible(flag);
    }

    final ArenaScene owner;
    SpriteWidget closeBtn;
}

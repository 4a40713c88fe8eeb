/*
 * A popup panel with three text-button rows and a close sprite; onShow builds and lays out the
 * rows on every open, and onHit maps a tapped widget to an action. The first row begins
 * GameScreen.autoPathTask, turns off the dungeon idle screen and the dungeon screen, hides the
 * panel and sets isMinimized, which callers read through isMinimized and reset through
 * clearMinimized. The other two rows each pass a prompt string and a code to idleScreen.confirm,
 * then hide the panel.
 */
package com.solnonia.afk;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class AfkMenuScreen extends WidgetNode
{

    public AfkMenuScreen()
    {
        menus = new String[] {
            "\u6700\u5C0F\u5316\u6302\u673A", "\u79BB\u7EBF\u6302\u673A", "\u53D6\u6D88\u6302\u673A"
        };
        closeBtn = null;
        // menuBtns takes its length from menus, so each string gets one slot; the slots stay null
        // until onShow fills them, and until then onHit can match only closeBtn.
        menuBtns = new TextLabel2[menus.length];
        isMinimized = false;
        closeBtn = new SpriteWidget();
        closeBtn.spriteId = 3467;
        label = new TextLabel();
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event)
    {
        if(closeBtn == widget)
        {
            setShown(false);
        } else
        if(widget == menuBtns[0])
        {
            GameScreen.autoPathTask.begin();
            GameScreen.dungeonScreen.idleScreen.setOpen(false);
            GameScreen.dungeonScreen.setActive(false);
            // The indicator gets action 3 before the panel hides and action -1 after it, so it
            // ends on -1.
            GameScreen.world.arrowIndicator.setAction((byte)3);
            setShown(false);
            GameScreen.world.arrowIndicator.setAction((byte)-1);
            isMinimized = true;
        } else
        if(widget == menuBtns[1])
        {
            GameScreen.dungeonScreen.idleScreen.confirm("\u662F\u5426\u9000\u51FA\u6E38\u620F\uFF0C\u5F00\u542F\u79BB\u7EBF\u6302\u673A\uFF1F", 4);
            setShown(false);
        } else
        if(widget == menuBtns[2])
        {
            GameScreen.dungeonScreen.idleScreen.confirm("\u786E\u5B9A\u53D6\u6D88\u6302\u673A?", 1);
            setShown(false);
        }
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int layer)
    {
        ImageCache.prepare();
        SpriteImage background = ImageCache.find(5396);
        if(background != null)
            background.drawStretched(g, x, y, getWidth(), getHeight());
    }

    @Override
    public final void setShown(boolean flag)
    {
        super.setShown(flag);
        closeBtn.setIcon(3467, SpriteWidget.DEFAULT_MODE);
    }

    @Override
    public final void onShow()
    {
        topLevel = true;
        setSize(300, 200);
        for(int i = 0; i < menus.length; i++)
        {
            // Each show creates fresh TextLabel2 rows in the array slots, so onHit always compares
            // against the latest instances.
            menuBtns[i] = new TextLabel2(menus[i]);
            menuBtns[i].setSize(180, menuBtns[i].getHeight());
            // Row x is (300 - 180) / 2 = 60, and row i sits at y = (h + 20) * i + 30; for a row
            // height h of 20 the rows land at 30, 70 and 110.
            menuBtns[i].setPosition((getWidth() - menuBtns[i].getWidth()) / 2, (menuBtns[i].getHeight() + 20) * i + 30);
            add(menuBtns[i]);
        }

        // The constructor and onHide both set spriteId to 3467, so this branch runs unless
        // something else has set it to -1.
        if(closeBtn.spriteId != -1)
        {
            closeBtn.setIcon(3467, SpriteWidget.DEFAULT_MODE);
            closeBtn.setPosition(width - closeBtn.getWidth() - 10, 10);
            add(closeBtn);
        }
        // center runs after setSize, so it centres the 300 by 200 size.
        center();
    }

    @Override
    public final void onHide()
    {
        super.onHide();
        // Restoring spriteId keeps the check in onShow passing on the next open.
        closeBtn.spriteId = 3467;
    }

    public final boolean isMinimized()
    {
        return isMinimized;
    }

    /**
     * Apart from the constructor, this is the only place the flag set by the first row goes back
     * to false.
     */
    public final void clearMinimized()
    {
        isMinimized = false;
    }

    private String menus[];
    private SpriteWidget closeBtn;
    private TextLabel2 menuBtns[];
    private boolean isMinimized;
    private TextLabel label;

    /**
     * Opens the menu; onShow sizes and centres it.
     */
    public final void show()
    {
        setShown(true);
    }
}

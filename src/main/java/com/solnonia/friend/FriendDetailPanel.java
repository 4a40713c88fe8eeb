package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.TipDialog;
import com.solnonia.companion.GeneralScreen;
import com.solnonia.config.Record;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * One row in the friend or blacklist view showing name, camp, level and online status, with an
 * optional menu button.
 */
public final class FriendDetailPanel extends ToggleIcon
{
    Record player = null;
    SpriteWidget menu = null;
    private final EmptyEventListener listener = new FriendDetailListener(this);

    public FriendDetailPanel()
    {
        // ToggleIcon now keeps its state in the button's selection, which paintSelf shows as the
        // tapped-row frame, so a new row starts unselected; the stripes come from setAlternateRow.
        super(false);
        setListener(listener);
    }

    static void sendAction(long id)
    {
        Message2 packet = PacketSender.newPacket(7104);
        packet.writeLong(id);
        ServerManager.instance.sendToGame(packet);
        TipDialog.show();
    }

    public final void showMenu(byte type)
    {
        // The menu button is created lazily once and then reused; it is always detached before
        // possibly re-adding.
        if (this.menu == null)
        {
            this.menu = new SpriteWidget();
            this.menu.setPosition(600, 0);
            this.menu.setListener(listener);
        }
        if (this.menu != null)
        {
            removeChild(this.menu);
        }
        // Type 2 always shows the button; type 1 shows it only when the player is online, and
        // dereferences player, which must be set.
        if (type == 2)
        {
            this.menu.setImages(3467, 3467, (byte)1);
            addChild(this.menu);
        }
        else if (type == 1 && this.player.done)
        {
            this.menu.setImages(2528, 2528, (byte)1);
            addChild(this.menu);
        }
    }

    public final void setPlayer(Record player)
    {
        this.player = player;
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int transform)
    {
        // Nothing at all is drawn until a player is set.
        if (this.player != null) {
            super.paintSelf(g, x, y, transform);
            g.setColor(16777215);

            int drawY = y + (height - g.getFont().getLineHeight()) / 2;
            int drawX = x + 35;

            g.drawText("" + this.player.name, drawX, drawY, 0);
            // Columns sit at fixed offsets of 35, +200, +100 and +130 from the left edge.
            drawX += 200;
            // campNames is indexed directly by camp, so camp must be a valid index; nonzero camps
            // shift 30 pixels left.
            g.drawText("" + GeneralScreen.campNames[this.player.camp], this.player.camp > 0 ? drawX - 30 : drawX, drawY, 0);
            drawX += 100;
            g.drawText("" + this.player.level, drawX, drawY, 0);
            drawX += 130;

            String status;
            if (this.player.done) {
                status = "在线";
            } else {
                // Offline players show their last-online text, nudged 16 pixels left.
                status = this.player.note;
                drawX -= 16;
            }
            g.drawText("" + status, drawX, drawY, 0);
            if (isFocused() || isSelected())
            {
                ImageCache.getInstance();
                SpriteImage frame = ImageCache.getSprite(3617);
                if (frame != null)
                {
                    frame.drawFrameBasic(g, x, y, this.width, this.height);
                }
            }
        }
    }

    // Other spellings the relation screens call
    /** The two row backgrounds that setAlternateRow alternates between. */
    private int rowIconId = -1;
    private int altRowIconId = -1;

    /** The two row backgrounds, used alternately down the list (see setAlternateRow). */
    public final void setStyle(int rowIconId, int altRowIconId)
    {
        this.rowIconId = rowIconId;
        this.altRowIconId = altRowIconId;
        setIcons(rowIconId, altRowIconId);
    }

    /**
     * Stripes the list: the row shows the first background when alternate is true, the second
     * otherwise, whether or not it is selected. The selection (the tapped row, drawn with the
     * frame in paintSelf) is left as it is.
     */
    public final void setAlternateRow(boolean alternate)
    {
        int iconId = alternate ? this.rowIconId : this.altRowIconId;
        setIcons(iconId, iconId);
    }

    public final void setActive(boolean active)
    {
        setSelected(active);
    }

    public final void removeMenu(SpriteWidget menu)
    {
        removeChild(menu);
    }

    public final SpriteWidget getMenu()
    {
        return this.menu;
    }

    public final Record getPlayer()
    {
        return this.player;
    }
}

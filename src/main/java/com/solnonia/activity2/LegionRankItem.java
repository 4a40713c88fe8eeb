/*
 * Draws one row of the type 6 or 7 ranking. It paints the rank as NO.n, or the record label in
 * orange when rank is 0, then the name and the score right-aligned before a points character. Only
 * type 7 rows, which carry a role id, open player info when their name area is touched.
 */
package com.solnonia.activity2;

import com.solnonia.battle.GameLog;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

final class LegionRankItem extends TextLabel2 {

    RichTextView[] icons = new RichTextView[3];
    byte type;
    long roleId;
    boolean hidden;
    String playerName;
    /**
     * 0 marks the header row, which is read without a rank; ranked rows hold the value sent by the
     * server.
     */
    int rank;
    int score;
    boolean highlighted;
    final RankPanel owner;

    public LegionRankItem(RankPanel rankPanel) {
        this.owner = rankPanel;
        setFrameIds(-1, 3617);
        SpriteImage strip = ImageCache.getSprite(2590);
        if (strip != null) {
            setSize(600, strip.getImageHeight());
        }
        GameLog.log("排行榜（军团排行与个人排行）初始化", this.type);
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int z) {
        super.paintSelf(g, x, y, z);
        if (this.highlighted) {
            SpriteImage strip = ImageCache.getSprite(2590);
            if (strip != null) {
                strip.drawFrame(g, x, y, 0);
            }
        }
        if (!this.hidden) {
            g.setColor(0xFFFFFF);
            if (this.rank == 0) {
                g.setColor(0xFF9900);
                owner.drawBoldText(g, "历史最高纪录", x + 50, y + 10);
            } else {
                g.drawText("NO." + Integer.toString(this.rank), x + 50, y + 10, 0);
            }

            // The name uses the same orange as the record label, so the header row is painted in
            // one color.
            if (this.rank == 0) {
                g.setColor(0xFF9900);
            } else {
                g.setColor(0xFFFFFF);
            }
            owner.drawBoldText(g, "" + this.playerName, x + 240, y + 10);
            g.setColor(0xFF00);
            // The score ends at x + 480; for example, a score measuring 24 pixels is drawn from x
            // + 456.
            g.drawText("" + Integer.toString(this.score), x + 480 - TextMetrics.getDefault().measureString(Integer.toString(this.score)), y + 10, 0);
            g.setColor(0xFFFFFF);
            g.drawText("分", x + 480, y + 10, 0);
        }
    }

    @Override
    public final boolean dispatchEvent(TouchEvent e) {
        if (super.dispatchEvent(e)) {
            // Type 6 rows never read a role id, so they are excluded from opening player info.
            if (this.type == 7) {
                // The hit box starts 170 pixels into the row and is the name's width plus 150
                // wide, over the full row height.
                if (Geometry.contains((int) e.x, (int) e.y, this.posX + 170, this.posY, TextMetrics.getDefault().measureString(this.playerName) + 150, this.height)) {
                    GameScreen.playerMenu.showPlayer(this.roleId, this.playerName);
                }
            }
            return true;
        }
        return false;
    }
}

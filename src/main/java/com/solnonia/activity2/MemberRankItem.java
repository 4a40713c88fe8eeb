/*
 * Draws one row of the type 8 ranking. It paints an optional highlight strip and three name
 * columns, then the score right-aligned before a points character, and tints the first three
 * positions. RankingTab fills every field after construction. A touch on the name area opens the
 * player's info for roleId through the shared map cache.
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

final class MemberRankItem extends TextLabel2 {

    String roleName;
    String playerName;
    String legionName;
    long roleId;
    int score;
    boolean highlighted;
    boolean hidden;
    /**
     * Set by RankingTab after its count-based shift. Values 0, 1 and 2 pick green, yellow and
     * magenta for the two name columns; any other value leaves the renderer's current color.
     */
    int position;
    byte type;
    final RankPanel owner;
    RichTextView[] icons = new RichTextView[4];

    /**
     * The row height comes from sprite 2590, the same sprite painted as the highlight strip, so
     * the strip fills the row. type is still 0 when logged here, because RankingTab assigns it
     * only after construction.
     */
    public MemberRankItem(RankPanel rankPanel) {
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
            if (this.position == 0) {
                g.setColor(0xFF00);
            } else if (this.position == 1) {
                g.setColor(0xFFFF00);
            } else if (this.position == 2) {
                g.setColor(0xFF00FF);
            }
            owner.drawBoldText(g, playerName, x + 35, y + 10);
            owner.drawBoldText(g, roleName, x + 335, y + 10);


            g.setColor(6750207);
            owner.drawBoldText(g, legionName, x + 190, y + 10);
            g.setColor(0xFF00);
            // Right-aligns the score so it ends at x + 530, where the points character starts; for
            // example, a score measuring 18 pixels is drawn from x + 512.
            g.drawText(Integer.toString(this.score), x + 530 - TextMetrics.getDefault().measureString(Integer.toString(this.score)), y + 10, 0);
            g.setColor(0xFFFFFF);
            g.drawText("分", x + 530, y + 10, 0);
        }
    }

    @Override
    public final boolean dispatchEvent(TouchEvent e) {
        if (super.dispatchEvent(e)) {
            // Only a touch the base label has consumed is checked. The hit box starts 150 pixels
            // into the row, is the name's width plus 90 wide and spans the row height. The touch
            // still counts as handled when it falls outside the box.
            if (Geometry.contains((int) e.x, (int) e.y, this.posX + 150, this.posY, TextMetrics.getDefault().measureString(this.playerName) + 90, this.height)) {
                GameScreen.playerMenu.showPlayer(this.roleId, this.playerName);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void update(int deltaTime) {
        super.update(deltaTime);
    }
}

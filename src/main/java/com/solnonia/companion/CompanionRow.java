/*
 * One row of BattleCompanionPanel: an icon image, then a name label with a power label 2 pixels
 * below it, over a dark box painted to the right of the icon.
 */
package com.solnonia.companion;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;

final class CompanionRow extends SimpleWidget
{
    final BattleCompanionPanel owner;

    final TextLabel nameLabel = new TextLabel();

    private final TextLabel powerLabel = new TextLabel();

    private final ImageView background = new ImageView();

    private int textX;

    public CompanionRow(BattleCompanionPanel panel, String name, int nameColor, int power, int imageId)
    {
        owner = panel;
        background.setImage(imageId);
        // The text column starts 6 pixels past the icon, and the labels sit 8 further in. A
        // 40-wide icon gives textX 46 and labels at x 54.
        textX = background.getWidth() + 6;
        nameLabel.setText(name);
        nameLabel.color = nameColor;
        nameLabel.setPosition(textX + 8, 10);
        powerLabel.setText((new StringBuilder()).append("\u6218\u529b\uff1a").append(power).toString());
        powerLabel.color = 0xFF009900;
        powerLabel.setPosition(nameLabel.getX(), nameLabel.getY() + nameLabel.getHeight() + 2);
        addChild(background);
        addChild(nameLabel);
        addChild(powerLabel);
        // Row width is the panel width less 25, read at this point, so the panel must already be
        // sized. Row height follows the icon.
        setSize(panel.getWidth() - 25, background.getHeight());
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor)
    {
        g.setColor(0x3E2F23);
        // The box runs from textX to the right edge, starts 7 pixels below the top and is 10
        // pixels shorter than the row.
        g.fillRectEx(textX + x, y + 7, width - textX, height - 10, 7, 7);
    }
}

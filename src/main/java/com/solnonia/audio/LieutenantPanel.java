/*
 * Builds a fixed 255×40 row holding a name label, a level label placed just after it, and two
 * image buttons at x 170 and 212. The buttons are wired to DecreaseAttributeHandler and
 * IncreaseAttributeHandler, each given this row. paintSelf draws nothing, so the row's look comes
 * only from its children.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.List;

// -----------------------------------------------------------------------
// LieutenantPanel - Row with a name label, a level value and two
// image buttons
// -----------------------------------------------------------------------

final class LieutenantPanel extends SimpleWidget
{
    private final TextLabel nameLabel;
    TextLabel levelLabel;
    private ImageButton dismissButton;
    private ImageButton recruitButton;
    List items;
    byte quality;
    int level;
    String title;
    int selectedIndex;
    private EventListener dismissListener;
    private EventListener recruitListener;


    public LieutenantPanel(final String name, final int level, final byte quality) {
        this.nameLabel = new TextLabel();
        this.levelLabel = new TextLabel();
        this.dismissButton = null;
        this.recruitButton = null;
        this.items = new ArrayList();
        this.selectedIndex = 0;
        this.dismissListener = new DecreaseAttributeHandler(this);
        this.recruitListener = new IncreaseAttributeHandler(this);
        this.quality = quality;
        this.level = level;
        this.nameLabel.setText(name);
        this.nameLabel.setPosition(5, 5);
        this.levelLabel.setText(level + "");
        this.levelLabel.color = 16755247;
        // The level label starts 3 pixels past the end of the name label, on the same y; a name at
        // x 5 that is 60 wide puts the level at x 68.
        this.levelLabel.setPosition(this.nameLabel.getX() + this.nameLabel.getWidth() + 3, this.nameLabel.getY());
        this.add(this.nameLabel);
        this.add(this.levelLabel);
        // Both button fields were set to null just above, so in the constructor both guards hold
        // and each button is created and added once.
        if (this.dismissButton == null) {
            (this.dismissButton = new ImageButton(3015)).setPosition(170, 0);
            this.dismissButton.enableClick();
            this.dismissButton.setButtonListener(this.dismissListener);
            this.add(this.dismissButton);
        }
        if (this.recruitButton == null) {
            (this.recruitButton = new ImageButton(3797)).setPosition(212, 0);
            this.recruitButton.enableClick();
            this.recruitButton.setButtonListener(this.recruitListener);
            this.add(this.recruitButton);
        }
        // The size is fixed here and does not grow with the name; a long name can reach the
        // buttons at x 170.
        this.setSize(255, 40);
    }
    
    @Override
    public final void paintSelf(final Renderer renderer, final int x, final int y, final int anchor) {
    }

    /**
     * Copies the level field into its label; assigning level alone does not change what is shown,
     * so call this afterwards.
     */
    final void refreshLevel() {
        this.levelLabel.setText(this.level + "");
    }
}

/*
 * Image view for FormationScreen holding three rich text views whose text is set with a second
 * argument of 14. The constructor adds none of them as children.
 */
package com.solnonia.companion;

import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;

final class PositionTabPanel extends ImageView
{
    final FormationScreen owner;

    private RichTextView frontTab = new RichTextView();

    private RichTextView middleTab = new RichTextView();

    private RichTextView backTab = new RichTextView();

    PositionTabPanel(FormationScreen panel)
    {
        owner = panel;
        frontTab.setText("\u524d", 14);
        middleTab.setText("\u4e2d", 14);
        backTab.setText("\u540e", 14);
    }
}

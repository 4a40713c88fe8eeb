package com.solnonia.companion;

import com.cyvolia.kvm.engine.ui.ImageView;
import com.cyvolia.kvm.engine.ui.TextView;

final class PositionTabPanel extends ImageView
{
    final FormationPanel owner;

    private TextView frontTab = new TextView();

    private TextView middleTab = new TextView();

    private TextView backTab = new TextView();

    PositionTabPanel(FormationPanel panel)
    {
        owner = panel;
        // The three tab labels share font size 14; the label text is set here, but the views are
        // never added as children in this constructor.
        frontTab.setText("\u524d", 14);
        middleTab.setText("\u4e2d", 14);
        backTab.setText("\u540e", 14);
    }
}

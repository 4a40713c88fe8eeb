package com.solnonia.friends;

import com.solnonia.widget.IconPanel;
import com.cyvolia.kvm.engine.widget.Panel;
import com.cyvolia.kvm.engine.widget.RichText;

/** The compound child held inside {@link MessageDialog#actionPanel}. */
final class ActionPanel extends Panel {
    /** Player opened when {@link #iconPanel} is clicked. */
    MessageInfo info;

    /** The player-card avatar — click to learn more. */
    final IconPanel iconPanel = new IconPanel();

    /** Four text lines. */
    final RichText line1Text = new RichText();
    /**
     * The avatar and four text lines are filled in by callers.
     */
    final RichText line2Text = new RichText();
    final RichText line3Text = new RichText();
    final RichText line4Text = new RichText();

}

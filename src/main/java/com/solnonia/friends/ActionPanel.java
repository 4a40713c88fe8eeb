package com.solnonia.friends;

import com.solnonia.widget.IconPanel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;

/** The compound child held inside {@link MessageDialog#actionPanel}. */
final class ActionPanel extends SimpleWidget {
    /** Player opened when {@link #iconPanel} is clicked. */
    MessageInfo info;

    /** The player-card avatar — click to learn more. */
    final IconPanel iconPanel = new IconPanel();

    /** Four text lines. */
    final RichTextView line1Text = new RichTextView();
    /**
     * The avatar and four text lines are filled in by callers.
     */
    final RichTextView line2Text = new RichTextView();
    final RichTextView line3Text = new RichTextView();
    final RichTextView line4Text = new RichTextView();

}

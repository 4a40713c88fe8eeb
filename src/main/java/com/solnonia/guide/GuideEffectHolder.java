/*
 * Ties a DialoguePanel to a GuideEffectView: when the panel calls onFinished, the view plays its
 * effect. restart plays it again without the panel, and setEffect only forwards the ids.
 */
package com.solnonia.guide;

import com.solnonia.dialogue.DialogueListener;
import com.solnonia.dialogue.DialoguePanel;

public final class GuideEffectHolder implements DialogueListener {
    public final short groupId;

    private GuideEffectView view;

    public DialoguePanel handler;
    
    public GuideEffectHolder(final short groupId) {
        view = new GuideEffectView(this);
        this.groupId = groupId;
        handler = new DialoguePanel();
        handler.setCallback(this);
    }

    @Override
    public final void onFinished() {
        view.playEffect();
    }

    final void setEffect(final short specialId, final int effectId) {
        view.setEffect(specialId, effectId);
    }
    
    final void restart() {
        view.playEffect();
    }
}

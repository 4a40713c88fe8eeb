package com.solnonia.companion;

import com.solnonia.config.Label;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.event.EventHandler;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Sends a selection request when the panel's companion differs from the current one.
 */
final class SelectionListener extends EventHandler
{
    final FormationPanel owner;

    private SelectionListener(FormationPanel panel)
    {
        owner = panel;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    SelectionListener(FormationPanel panel, byte dummy)
    {
        this(panel);
    }

    @Override
    public final void onComponentEvent(Component source, TouchEvent event)
    {
        // A request goes out only when the panel's companion differs from Label.nextId, so tapping
        // the companion that is already current sends nothing.
        if(Label.nextId != owner.selection.companionId)
        {
            ProtocolHandler handler = ProtocolHandler.INSTANCE;
            ProtocolHandler.sendRequest(owner.selection.companionId);
        }
    }
}

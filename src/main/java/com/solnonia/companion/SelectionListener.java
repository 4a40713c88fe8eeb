/*
 * Tap listener for FormationScreen that sends the width value of its selectedSkill through
 * ProtocolHandler, but only when Label.nextId differs from that value. When they match, a tap
 * sends nothing.
 */
package com.solnonia.companion;

import com.solnonia.config.Label;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Sends a selection request when the panel's companion differs from the current one.
 */
final class SelectionListener extends EmptyEventListener
{
    final FormationScreen owner;

    private SelectionListener(FormationScreen panel)
    {
        owner = panel;
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    SelectionListener(FormationScreen panel, byte dummy)
    {
        this(panel);
    }

    @Override
    public final void onHit(Widget source, TouchEvent event)
    {
        if(Label.nextId != owner.selectedSkill.width)
        {
            ProtocolHandler handler = ProtocolHandler.INSTANCE;
            ProtocolHandler.sendRequest(owner.selectedSkill.width);
        }
    }
}

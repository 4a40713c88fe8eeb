/*
 * A single row in the owner's entry list. It shows an attribute label on the left and an icon
 * panel on the right, and keeps references to its PotentialPanel and SortEntry. Its size comes
 * from the owner's list width and the icon panel's height.
 */
package com.solnonia.companion;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.IconPanel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;

final class InfoWindow extends SimpleWidget {
    TextLabel label;
    IconPanel panel;
    final SortEntry info;
    final PotentialPanel owner;

    public InfoWindow(PotentialPanel owner, SortEntry info) {
        this.label = new TextLabel();
        this.panel = new IconPanel();
        this.owner = owner;
        this.info = info;

        // The default icons are set before the size is read, so the width doubling and height
        // padding apply to the icons' size.
        this.panel.setDefaultIcons(2613, 5376);
        this.panel.setSize(this.panel.getWidth() * 2, this.panel.getHeight() + 15);
        // The row spans the owner's list width, so the owner's entryList must already exist.
        this.setSize(owner.entryList.getWidth(), this.panel.getHeight());

        // Aligns the panel to the right edge and centres it vertically within the row.
        this.panel.setPosition(width - this.panel.getWidth(), (height - this.panel.getHeight()) / 2);
        this.addChild(this.panel);
        this.addChild(this.label);

        // The attribute name is looked up by info.type, then followed by minValue, a literal
        // separator and maxValue.
        String attrName = (String) ProtocolHandler.stringTableA.get(info.type);
        this.label.setText(attrName + info.minValue + "级：" + info.maxValue);
        this.label.setPosition(0, (height - this.label.getHeight()) / 2);
    }
}

/*
 * Builds one fixed 740 by 40 friend row: a name button, a level label, and private-chat and invite
 * buttons, placed by the four column positions passed in. The buttons are kept as fields so
 * FriendListScreen.onHit can tell which one was tapped, and entry supplies the id and name that
 * action uses.
 */
package com.solnonia.friends;

import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

final class FriendRow extends SimpleWidget {
    final RankEntry entry;
    PartButton profileButton;
    PartButton privateChatButton;
    PartButton inviteButton;
    
    /**
     * x and y are centre positions for the name button and level label, while z and w are the left
     * edges of the chat and invite buttons; with x = 60 the 160-wide name button spans -20 to 140.
     */
    FriendRow(final RankEntry entry, final int x, final int y, final int z, final int w) {
        this.profileButton = new PartButton();
        this.privateChatButton = new PartButton();
        this.inviteButton = new PartButton();
        this.entry = entry;
        this.setSize(740, 40);
        final TextLabel nameLabel = new TextLabel(this.entry.name);
        nameLabel.setOutlined(true);
        nameLabel.outlineColor = -1;
        this.profileButton.setSize(160, this.height);
        this.profileButton.setPosition(x - this.profileButton.getWidth() / 2, 0);
        this.profileButton.add(nameLabel);
        this.add(this.profileButton);
        final TextLabel levelLabel = new TextLabel("" + this.entry.level);
        levelLabel.setOutlined(true);
        // The level is centred vertically in the 40-pixel row as well as horizontally on y.
        levelLabel.setPosition(y - levelLabel.getWidth() / 2, (this.height - levelLabel.getHeight()) / 2);
        levelLabel.outlineColor = -1;
        levelLabel.color = -1;
        this.add(levelLabel);
        final TextLabel chatLabel = new TextLabel("[私聊]");
        chatLabel.setOutlined(true);
        chatLabel.color = 111377;
        this.privateChatButton.setSize(80, this.height);
        this.privateChatButton.setPosition(z, 0);
        this.privateChatButton.add(chatLabel);
        this.add(this.privateChatButton);
        final TextLabel inviteLabel = new TextLabel("[邀请]");
        inviteLabel.setOutlined(true);
        inviteLabel.color = 111377;
        this.inviteButton.setSize(80, this.height);
        this.inviteButton.setPosition(w, 0);
        this.inviteButton.add(inviteLabel);
        this.add(this.inviteButton);
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int mode) {
        renderer.setPalette(TextMetrics.getDefault());
        renderer.setColor(-1);
    }
}

package com.solnonia.friends;

import com.cyvolia.kvm.engine.ui.Button;
import com.cyvolia.kvm.engine.ui.Label;
import com.cyvolia.kvm.engine.ui.Panel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

final class FriendRow extends Panel {
    final RankEntry entry;
    Button profileButton;
    Button privateChatButton;
    Button inviteButton;
    
    /**
     * x and y are centre positions for the name and level; z and w are the left edges of the chat
     * and invite buttons.
     */
    FriendRow(final RankEntry entry, final int x, final int y, final int z, final int w) {
        this.profileButton = new Button();
        this.privateChatButton = new Button();
        this.inviteButton = new Button();
        this.entry = entry;
        // The row is 40 high, and every button takes that height so the whole row height is
        // clickable.
        this.setSize(740, 40);
        final Label nameLabel = new Label(this.entry.name);
        nameLabel.setOutlined(true);
        nameLabel.outlineColor = -1;
        this.profileButton.setSize(160, this.height);
        // Centres the 160-wide name button on x.
        this.profileButton.setPosition(x - this.profileButton.getWidth() / 2, 0);
        this.profileButton.add(nameLabel);
        this.add(this.profileButton);
        final Label levelLabel = new Label("" + this.entry.level);
        levelLabel.setOutlined(true);
        // The level label is centred on y horizontally and vertically within the row.
        levelLabel.setPosition(y - levelLabel.getWidth() / 2, (this.height - levelLabel.getHeight()) / 2);
        levelLabel.outlineColor = -1;
        levelLabel.textColor = -1;
        this.add(levelLabel);
        final Label chatLabel = new Label("[私聊]");
        chatLabel.setOutlined(true);
        chatLabel.textColor = 111377;
        this.privateChatButton.setSize(80, this.height);
        this.privateChatButton.setPosition(z, 0);
        this.privateChatButton.add(chatLabel);
        this.add(this.privateChatButton);
        final Label inviteLabel = new Label("[邀请]");
        inviteLabel.setOutlined(true);
        inviteLabel.textColor = 111377;
        this.inviteButton.setSize(80, this.height);
        this.inviteButton.setPosition(w, 0);
        this.inviteButton.add(inviteLabel);
        this.add(this.inviteButton);
    }

    @Override
    protected final void paint(Renderer renderer, int x, int y, int mode) {
        renderer.setPalette(TextMetrics.getDefault());
        renderer.setColor(-1);
    }
}

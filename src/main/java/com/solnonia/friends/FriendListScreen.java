/*
 * Shows the player's friends as a one-column list of rows. onShow builds the header labels and the
 * list once, then recenters the screen and sends a list request each time it opens. readFriendList
 * rebuilds the rows from a reply, and onHit turns a tap on a row's button into a profile, chat or
 * invite action for that row's friend.
 */
package com.solnonia.friends;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.FriendActions;
import com.solnonia.dispatch.handlers.FriendListRequest;
import com.solnonia.ui.BaseScreen;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class FriendListScreen extends BaseScreen {
    private GridListView friendList = new GridListView();
    private TextLabel titleLabel = new TextLabel("好友列表");
    /**
     * Guards the one-time widget setup in onShow so later shows don't add the labels and list
     * again.
     */
    private boolean        initialized;

    final void readFriendList(final DataReader input) {
    	// Only a leading byte of 0 is handled; any other value keeps the current rows. Fields must
    	// be read in this order: the count, then name, id, status and level for each friend.
    	if (input.readByte() == 0) {
            final short count = input.readShort();
            // Clearing first makes a reply replace the list; a count of zero or less leaves it
            // empty.
            friendList.removeAll();
            for (int i = 0; i < count; ++i) {
                final RankEntry entry = new RankEntry();
                entry.name = input.readString();
                entry.id = input.readLong();
                entry.status = input.readByte();
                entry.level = input.readInt();
                // These are the row's column positions: the name button is centred at x 60, the
                // level at 200, and the chat and invite buttons start at 250 and 350.
                final FriendRow row = new FriendRow(entry, 60, 200, 250, 350);
	            friendList.add(row);
            }
            friendList.setColumns(1);
            this.friendList.layoutItems(Integer.MAX_VALUE, 1, 0, 25);
    	}
    }

    @Override
    public final void onHit(final Widget target, final TouchEvent event) {
        final Widget parent = target.getParent();
        // Buttons are matched by identity against the tapped widget's parent row; taps anywhere
        // else do nothing.
        if (parent instanceof FriendRow) {
            final FriendRow row = (FriendRow) parent;
            if (row.profileButton == target) {
            	GameScreen.playerMenu.openProfile(row.entry.id, row.entry.name);
            } 
            else if (row.privateChatButton == target) {
            	GameScreen.chatScreen.openChat(row.entry.id, row.entry.name);
            }
            else if(row.inviteButton == target) {
            	// The invite is sent only while inviteAllowed is false; otherwise a please-wait
            	// message is shown instead.
            	if(!GameScreen.romanceScreen.inviteAllowed) {
	            	FriendActions.invite(row.entry.id);
            	}else {
            		MessageOverlay.show("已经邀请对方了，请耐心等待对方的回复！");
            	}
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int mode) {
        super.paintSelf(renderer, x, y, mode);
        final SpriteImage image = ImageCache.get(2443);
        image.drawFrame(renderer, (width - image.getImageWidth()) / 2 + x, y + 40, 0);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        if (!initialized) {
            setSize(450, 400);
            titleLabel.setPosition((width - titleLabel.getWidth()) / 2, 10);
            add(titleLabel);
            final TextLabel nameLabel = new TextLabel("名字");
            nameLabel.setPosition(55, titleLabel.getHeight() + 25);
            add(nameLabel);
            final TextLabel levelLabel = new TextLabel("等级");
            levelLabel.setPosition(193, nameLabel.getY());
            add(levelLabel);
            final TextLabel actionLabel = new TextLabel("操作");
            actionLabel.setPosition(335, nameLabel.getY());
            add(actionLabel);
            nameLabel.color = (levelLabel.color = (actionLabel.color = 16755247));
            // Example: with a title height of 20 the header row sits at y 45, so the list starts
            // at 10 + 45 + 10 = 65, with height 400 - 65 - 10 = 325 and width 430.
            friendList.setPosition(10, titleLabel.getY() + nameLabel.getY() + 10);
            friendList.setSize(width - 20, height - friendList.getY() - 10);
            add(friendList);
            initialized = true;
        }
        this.centerOnScreen();
        FriendListRequest.send();
    }
}

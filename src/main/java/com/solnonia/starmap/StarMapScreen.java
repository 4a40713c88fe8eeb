/*
 * Builds and runs the star map screen: six constellation pages of six nodes each, placed from
 * nodeLayout, plus one tab button per page, all inside a FlowGroup. Showing the screen resets the
 * local progress and asks the server for data. onStarData then restores the stage, soul and flags.
 * Clicking a node asks for its info, and onUpgradeInfo shows a dialog whose activate button is
 * handled by UpgradeClickListener. That listener sends the upgrade request, and onUpgradeDone
 * applies the result. selectedNode is the state the screen shares with that listener.
 */
package com.solnonia.starmap;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.MessageDialog;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.Slot;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class StarMapScreen extends WidgetNode {
    static final String[] zodiacNames = new String[]{"\u5730\u7344\u72ac\u5ea7",
            "\u70c8\u706b\u9ce5\u5ea7", "\u8770\u86c7\u5ea7",
            "\u731b\u864e\u5ea7", "\u96c4\u7345\u5ea7",
            "\u98db\u9f8d\u5ea7"};
    static final int[] starCosts = new int[]{5262, 4333, 5443, 3713, 2757, 4685};

    static final int[][] nodeLayout = new int[][]{{53, 124, 153, 32, 268, 20, 182, 201, 360, 141, 350, 63}, {67, 200, 161, 74, 242, 195, 257, 50, 364, 21, 350, 135}, {67, 119, 184, 19, 329, 92, 178, 130, 215, 215, 341, 210}, {61, 84, 139, 181, 216, 28, 259, 133, 350, 202, 339, 94}, {90, 159, 138, 45, 225, 22, 255, 115, 225, 217, 349, 159}, {100, 203, 68, 85, 210, 102, 341, 203, 363, 75, 288, 25}};
    /**
     * Each layout row holds x,y pairs: 12 values / 2 = 6 nodes per page, so unlockedFlags has 6 *
     * 6 = 36 entries.
     */
    static final int ringCount = nodeLayout[0].length / 2;
    static boolean[] unlockedFlags = new boolean[nodeLayout.length * ringCount];

    private final SpriteWidget background = new SpriteWidget();
    private final TextLabel nameLabel = new TextLabel(zodiacNames[0], 18);
    private final TextLabel soulLabel = new TextLabel("\u5f53\u524d\u661f\u9b42\uff1a0");
    private boolean firstEnter = true;
    private ConstellationButton[] nodeButtons = new ConstellationButton[nodeLayout.length];
    private FlowGroup starMap = new FlowGroup((byte) 0);
    StarNode selectedNode;
    private MessageDialog dialog = new MessageDialog();
    private EmptyEventListener dialogListener = new UpgradeClickListener(this);

    private static String buildTitle(StarNode node) {
        // The title reuses the name count (6) as the number of nodes per page. For index 8: page
        // (8-1)/6 = 1, position 8 % 6 = 2. For index 12 the position is 0, which is shown as 6.
        int zodiacIndex = (node.index - 1) / zodiacNames.length;
        int nodeIndex = node.index % zodiacNames.length;
        // The name is cut before the last occurrence of character code 24231. Each name must
        // contain that character, because an index of -1 would make substring throw.
        return "\u3010" + zodiacNames[zodiacIndex].substring(0, zodiacNames[zodiacIndex].lastIndexOf(24231)) + (nodeIndex == 0 ? zodiacNames.length : nodeIndex) + "\u3011";
    }

    public static void upgradeStar(int starIndex) {
        ProtocolHandler handler = ProtocolHandler.INSTANCE;
        ProtocolHandler.requestUpgrade(starIndex);
    }

    private void refreshInfo() {
        this.nameLabel.setText(zodiacNames[this.starMap.indexOfFocused()]);
        // Subtraction binds tighter than the shift, so this is (width - labelWidth) / 2. For
        // example, a width of 800 and a label of 120 give x = 340.
        this.nameLabel.setPosition(this.width - this.nameLabel.getWidth() >> 1,
                this.nameLabel.getY());
        this.soulLabel.setText("\u5f53\u524d\u661f\u9b42:" + Entity.current().scale);
    }

    public final void onStarData(Packet packet) {
        // A leading status of 0 means success; any other status is followed by an error text that
        // is shown as an overlay.
        if (packet.readByte() == 0) {
            StarNode.currentStage = packet.readByte();
            Entity.current().scale = packet.readInt();
            StarNode.unlockedCount = packet.readByte();
            byte count = packet.readByte();

            int i1;
            for (i1 = 0; i1 < count; ++i1) {
                byte flagIndex = packet.readByte();
                // Flag indices from the server are 1-based. A 0 would fail with an index error.
                // Flags are only ever set here, never cleared.
                unlockedFlags[flagIndex - 1] = true;
            }

            for (i1 = 0; i1 < this.starMap.getChildCount(); ++i1) {
                Widget page = this.starMap.getSlot(i1).item;

                for (int i2 = 0; i2 < page.getChildCount(); ++i2) {
                    if (page instanceof StarNode) {
                        StarNode.resetCounters();
                    }
                }
            }

            // The focused page is the page holding the current stage, capped at the last page. For
            // example, stage 14 / 6 = 2, and stage 36 gives 6, which is capped to 5.
            i1 = Math.min(nodeLayout.length - 1, StarNode.currentStage / ringCount);
            this.starMap.focusIndex(i1);
            this.refreshInfo();
        } else {
            MessageOverlay.show(packet.readString());
        }
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        // The 80x80 background widget in the top-right corner works as the close button.
        if (this.background == source) {
            this.setShown(false);
        } else {
            Class sourceClass = source.getClass();
            if (sourceClass == StarNode.class) {
                StarNode clicked = (StarNode) source;
                this.selectedNode = clicked;
                // failText stays null until the server has answered onUpgradeInfo for this node.
                // After that, clicks reuse the cached text and skip the round trip.
                if (this.selectedNode.failText == null) {
                    byte index = this.selectedNode.index;
                    if (this.selectedNode != null) {
                        ProtocolHandler handler = ProtocolHandler.INSTANCE;
                        ProtocolHandler.requestNodeInfo(index);
                    } else {
                        MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u8282\u70b9\u8fdb\u884c\u5347\u7ea7\uff01");
                    }
                } else {
                    // The activate action has to be attached before show so the dialog opens with
                    // its button.
                    this.dialog.addLeftMessage("\u6fc0\u6d3b", this.dialogListener);
                    this.dialog.show(buildTitle(clicked), clicked.failText, true);
                }

                this.refreshInfo();
            } else if (sourceClass == ConstellationButton.class) {
                // Tab clicks only refresh the labels, because refreshInfo reads whichever page the
                // FlowGroup has focused.
                this.refreshInfo();
            }

        }
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int tick) {
        ResourceManager.getInstance();
        // peekSprite may return null while the image is not loaded, so the background is skipped
        // until it is.
        SpriteImage image = ResourceManager
                .peekSprite(3898);
        if (null != image) {
            image.drawFrame(renderer, x, y, tick);
        }

    }

    @Override
    public final void setShown(boolean visible) {
        super.setShown(visible);
        GameScreen.generalScreen.setEnabled(!visible);
    }

    @Override
    public final void onShow() {
        int i1;
        int i2;
        // The widget tree is built only on the first show; later shows only reset state and
        // request fresh data.
        if (this.firstEnter) {
            ResourceManager
                    .getInstance();
            SpriteImage image = ResourceManager
                    .getSprite(3898);
            this.setSize(image.getImageWidth(), image.getImageHeight());

            this.background.setSize(80, 80);
            this.background.setPosition(this.getWidth() - this.background.getWidth(),
                    0);
            this.addChild(this.background);

            // build star map layout
            for (i1 = 0; i1 < nodeLayout.length; ++i1) {
                int[] layoutEntry = nodeLayout[i1];
                StarLine line = new StarLine(i1);
                // Each page is centered on the point (400, 213).
                line.setPosition(400 - (line.getWidth() >> 1), 213 - (line.getHeight() >> 1));

                for (i2 = 0; i2 < layoutEntry.length; i2 += 2) {
                    int posX = layoutEntry[i2];
                    int posY = layoutEntry[i2 + 1];
                    // node indices start at 1
                    StarNode node = new StarNode((byte) ((i1 * layoutEntry.length + i2 + 2) / 2));
                    node.setPosition(posX - node.getWidth() / 2, posY - node.getHeight() / 2);
                    line.addChild(node);
                }

                ConstellationButton btn = (this.nodeButtons)[i1] = new ConstellationButton(i1);
                // Tabs sit 108 pixels apart in a row at y = 405.
                btn.setPosition(78 + i1 * 108, 405);
                Slot slot = new Slot(btn, line);
                this.starMap.layoutSlot(slot);
            }

            this.addChild(this.starMap);

            this.nameLabel.color = 16744640;
            this.nameLabel.setTextWithFont(zodiacNames[0], 22);
            this.addChild(this.nameLabel);

            this.soulLabel.setPosition(153, 94);
            this.addChild(this.soulLabel);

            this.firstEnter = false;
        }

        // The world behind is paused only when this screen covers the whole display.
        if (EngineDispatcher.getScreenWidth() <= this.getWidth()
                && EngineDispatcher.getScreenHeight() <= this.getHeight()) {
            GameScreen.world.setActive(false);
        }

        // Local progress is cleared and only the first tab stays enabled until onStarData arrives
        // and tab painting enables tabs again.
        StarNode.currentStage = 0;
        for (i1 = 1; i1 < this.nodeButtons.length; ++i1) {
            this.nodeButtons[i1].setEnabled(false);
        }

        this.selectedNode = null;
        this.starMap.focusIndex(0);
        this.nameLabel.setText(zodiacNames[0]);
        this.nameLabel.setPosition(this.width - this.nameLabel.getWidth() >> 1, 57);

        ProtocolHandler handler = ProtocolHandler.INSTANCE;
        ProtocolHandler.sendLoadingRequest();
    }

    public final void onUpgradeInfo(Packet packet) {
        StarNode node = this.selectedNode;
        if (null != node) {
            if (packet.readByte() == 0) {
                node.requiredSoul = packet.readInt();
                node.failText = "";
                String s = "";
                byte count = packet.readByte();
                for (int i1 = 0; i1 < count; i1++) {
                    s = s + HtmlTags.plainFont(packet.readString()) + "<br>";
                }

                // The dialog text is each server line wrapped in plainFont and followed by <br>,
                // then a blank line, then the required-soul line. Because failText is now set,
                // later clicks on this node open the dialog directly.
                node.failText = node.failText + s + "<br>" + HtmlTags.plainFont("\u5347\u7ea7\u9700\u8981\u7684\u661f\u9b42\uff1a" + node.requiredSoul);
                this.dialog.addLeftMessage("\u6fc0\u6d3b", this.dialogListener);
                this.dialog.show(buildTitle(node), node.failText, true);
            } else {
                MessageOverlay.show(packet.readString());
            }
        }

    }

    @Override
    public final void setVisible(boolean visible) {
        // Hiding is always allowed. Showing needs registry entry 213 to be unlocked, or else a
        // notice is shown instead.
        if (!visible || TaskManager.NodeRegistry.isUnlocked((short) 213)) {
            super.setVisible(visible);
        } else {
            MessageOverlay.show("\u8bf7\u5347\u7ea7\u6216\u505a\u4efb\u52a1\u5f00\u542f\u7cfb\u7edf\uff01");
        }

    }

    public final void onUpgradeDone(Packet packet) {
        if (null != this.selectedNode) {
            if (packet.readByte() == 0) {
                // The cost is taken off locally on success; for example, a scale of 100 minus a
                // requirement of 40 leaves 60. The stage then moves to the next node, which is
                // what the drawing code reads.
                Entity.current().scale -= this.selectedNode.requiredSoul;
                ++StarNode.currentStage;
                this.refreshInfo();
            } else {
                MessageOverlay.show(packet.readString());
            }
        }

    }

    @Override
    public final void onHide() {
        // ResourceManager.flush is called once for each of the six starCosts entries, and then the
        // world is resumed.
        for (int i1 = 0; i1 < starCosts.length; ++i1) {
            int[] costs = starCosts;
            ResourceManager.getInstance();
            ResourceManager.flush();
        }

        GameScreen.world.setActive(true);
    }

    // Entry points called by ProtocolHandler by packet id: 7601 answers the load request sent on
    // show, 7602 the upgrade request and 7609 the node info request.

    public final void handle7601(Packet packet) {
        this.onStarData(packet);
    }

    public final void handle7602(Packet packet) {
        this.onUpgradeDone(packet);
    }

    public final void handle7609(Packet packet) {
        this.onUpgradeInfo(packet);
    }
}

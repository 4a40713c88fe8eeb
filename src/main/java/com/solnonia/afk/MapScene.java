/*
 * A scrollable map screen built from layout 5, where the player picks a level or trigger by
 * tapping. load reads three id lists (NPCs, triggers with labels, points), each with a visibility
 * flag, and sets up the floating bubble label. onShow then applies those flags to the layout's
 * tiles, scrolls to focusId and places the labels, so the lists must be loaded before the scene is
 * shown. Touches either drag the map or select a tile, and a second tap on the selected tile acts
 * on it. onHide releases the map resources but keeps the objects for the next show.
 */
package com.solnonia.afk;

import com.solnonia.LoadingTransition;
import com.solnonia.TipDialog;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Trigger;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class MapScene extends WidgetNode {
    private String[] labels;
    private String title;
    private String caption;
    private EntryListBase[] labelViews;
    int[] npcIds;
    private boolean[] npcVisible;
    int[] triggerIds;
    private boolean[] triggerVisible;
    int[] pointIds;
    private boolean[] pointVisible;
    PartContainer tileMap = null;
    int downStartX = 0;
    int downStartY = 0;
    SpritePlayer cursorSprite = null;
    int focusId = -1;
    Trigger pathFinder = null;
    int[] pathCosts = null;
    private int focusX = 0;
    private int focusY = 0;
    int blinkOffset = 0;
    boolean dragging = false;
    Widget focusedSprite = null;
    private int touchDownX;
    private int touchDownY;

    public MapScene() {
        this.suspended = true;
    }

    public final void load(DataReader reader) {
        // Each list is a count followed by that many id and flag pairs, and every load replaces
        // the arrays. A negative count throws NegativeArraySizeException.
        int count = reader.readInt();
        this.npcIds = new int[count];
        this.npcVisible = new boolean[count];
        for (int i = 0; i < count; i++) {
            this.npcIds[i] = reader.readInt();
            this.npcVisible[i] = reader.readBoolean();
        }
        int count2 = reader.readInt();
        this.triggerIds = new int[count2];
        this.triggerVisible = new boolean[count2];
        // The labels array is reused, and allocated again when a load has more triggers than it
        // can hold.
        if (this.labels == null || this.labels.length < count2) {
            this.labels = new String[count2];
        }
        // Trigger records carry a label string after the flag, so the three reads must stay in
        // this order.
        for (int i2 = 0; i2 < count2; i2++) {
            this.triggerIds[i2] = reader.readInt();
            this.triggerVisible[i2] = reader.readBoolean();
            this.labels[i2] = reader.readString();
        }
        int count3 = reader.readInt();
        this.pointIds = new int[count3];
        this.pointVisible = new boolean[count3];
        for (int i3 = 0; i3 < count3; i3++) {
            this.pointIds[i3] = reader.readInt();
            this.pointVisible[i3] = reader.readBoolean();
        }
        TipDialog.hideTip();
        setShown(true);
        boolean visible = isVisible();
        // The bubble label appears only while the scene is visible and auto-pathing is running;
        // otherwise it is refreshed and switched off.
        if (!visible || !GameScreen.autoPathTask.isRunning()) {
            GameScreen.bubbleLabel.refresh();
            GameScreen.bubbleLabel.setActive(false);
        }
        else {
            GameScreen.bubbleLabel.reset();
            GameScreen.bubbleLabel.setTexts(HtmlTags.format(18, this.title, "ffffff"), HtmlTags.format(18, this.caption, "ffffff"));
            GameScreen.bubbleLabel.setTarget((Widget) this);
            // focusedSprite must already be set here, either from an earlier show with a focus id
            // or from a tap. The bubble is anchored above it, lifted by the label's own height,
            // and onUpdate moves it there each frame.
            this.focusX = this.focusedSprite.getX();
            this.focusY = this.focusedSprite.getY() - GameScreen.bubbleLabel.getHeight();
            GameScreen.bubbleLabel.refresh();
            // The label is inset 55 px from the scene's left edge and is 113 px narrower than the
            // scene.
            GameScreen.bubbleLabel.setBounds(this.getX() + 55, this.getY(), this.getWidth() - 113, this.getHeight());
            GameScreen.bubbleLabel.layout();
            GameScreen.bubbleLabel.setActive(visible);
        }
        EngineDispatcher.markReady();
    }

    /** Reply 1820: the map's visible points; opens the map. */
    public final void handle(final DataReader reader) {
        this.load(reader);
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setCaption(final String caption) {
        this.caption = caption;
    }

    public final void setFocusId(final int focusId) {
        this.focusId = focusId;
    }

    @Override
    protected final void paintSelf(final Renderer renderer, final int x, final int y, final int layer) {
        this.paintBackground(renderer, x, y, layer);
        if (this.focusedSprite != null) {
            // The cursor is centred on the focused tile, 25 px lower, and advances one frame after
            // drawing. The world is drawn last, over the map.
            this.cursorSprite.draw(renderer, x + this.focusedSprite.getX() + this.focusedSprite.getWidth() / 2, y + this.focusedSprite.getY() + this.focusedSprite.getHeight() / 2 + 25);
            this.cursorSprite.update();
        }
        GameScreen.world.draw(renderer, layer);
    }

    @Override
    public final boolean dispatchEvent(final TouchEvent event) {
        // The world gets the first chance at every touch. The scene handles the event only when
        // the world returns false, and it reports every event as consumed.
        if (!GameScreen.world.handleTouch(event)) {
            if (event.action == 0) {
                // Action 0 records the press point twice. touchDown stays fixed for the drag
                // threshold, while downStart moves after every drag step. The event is then
                // shifted into map coordinates for the tile layer, which changes the caller's
                // event object.
                this.touchDownY = (this.downStartY = (int)event.y);
                this.touchDownX = (this.downStartX = (int)event.x);
                event.x -= this.getX();
                event.y -= this.getY();
                this.tileMap.dispatchEvent(event);
            }
            else if (event.action == 2) {
                final int x = (int)event.x;
                final int y = (int)event.y;
                // Movement counts as a drag once it passes 10 px on either axis from the press
                // point.
                if (Math.abs(this.touchDownX - x) > 10 || Math.abs(this.touchDownY - y) > 10) {
                    this.dragging = true;
                    // The position is clamped between -(size minus screen size) and 0. With the
                    // map 1585 wide on an 800-wide screen, x stays within -785 to 0, so no map
                    // edge comes inside the screen.
                    int newX = x - this.downStartX + this.getX();
                    int newY = y - this.downStartY + this.getY();
                    if (newX < -(this.width - EngineDispatcher.getScreenWidth())) {
                        newX = -(this.width - EngineDispatcher.getScreenWidth());
                    }
                    if (newY < -(this.height - EngineDispatcher.getScreenHeight())) {
                        newY = -(this.height - EngineDispatcher.getScreenHeight());
                    }
                    this.setPosition((newX <= 0) ? newX : 0, (newY <= 0) ? newY : 0);
                    this.downStartX = (int)event.x;
                    this.downStartY = (int)event.y;
                }
            }
            else if (event.action == 1) {
                // A release after a drag only ends the drag; a release without one is a tap on the
                // tile under the finger.
                if (this.dragging) {
                    this.dragging = false;
                }
                else {
                    event.x -= this.getX();
                    event.y -= this.getY();
                    this.tileMap.dispatchEvent(event);
                    final Widget picked = this.tileMap.getLastHitChild();
                    // Id 1 is ignored, and a hidden or disabled tile swallows the tap.
                    if (picked != null && picked.getId() != 1) {
                        if (!picked.isVisible() || !picked.isEnabled()) {
                            return true;
                        }
                        // The first tap selects a tile; only a tap on the tile already selected
                        // acts.
                        if (this.focusedSprite == picked) {
                            final int id = this.focusedSprite.getId();
                            // Assumes the trigger ids are ascending. Any id between the first and
                            // last is treated as a trigger; an empty list matches no id.
                            if (this.triggerIds.length > 0 && id >= this.triggerIds[0] && id <= this.triggerIds[this.triggerIds.length - 1]) {
                                GameScreen.idleDungeonScreen.clear();
                                GameScreen.idleDungeonScreen.select(id);
                                GameScreen.idleDungeonScreen.dispatch((byte)2, id);
                                PacketSender.sendSelectLevel(id);
                            }
                            else if (id < 10000) {
                                if (this.focusId != id) {
                                    GameScreen.autoPathTask.stop();
                                }
                                this.setShown(false);
                                if (id != GameScreen.getLevel()) {
                                    LoadingTransition.INSTANCE.show("\u8fd4\u56de\u5730\u56fe...");
                                    PacketSender.sendSelectLevel(id);
                                }
                            }
                        }
                        else if (picked.isVisible() && picked instanceof PartButton || picked instanceof ImageView) {
                            this.focusedSprite = picked;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void onUpdate(final int frame) {
        super.onUpdate(frame);
        if (this.caption != null) {
            if (frame % 20 == 0) {
                // Every 20 frames the offset cycles 0, 5, -5, 0, so the bubble label bobs around
                // its anchor while a caption is set.
                this.blinkOffset = ((this.blinkOffset != 0) ? ((this.blinkOffset == 5) ? -5 : 0) : 5);
            }
            GameScreen.bubbleLabel.setPosition(this.focusX, this.focusY + this.blinkOffset);
        }
    }

    private void paintBackground(final Renderer renderer, final int x, final int y, final int layer) {
        this.pathFinder.draw(renderer, x, y);
    }

    @Override
    public final void onShow() {
        // The background painter and its 20-entry table are built on the first show only.
        // paintSelf relies on them, so the scene must be shown before it paints.
        if (this.pathFinder == null) {
            this.pathFinder = new Trigger();
            (this.pathCosts = new int[20])[0] = 5146;
            this.pathCosts[1] = 2331;
            this.pathCosts[2] = 2049;
            this.pathCosts[3] = 4693;
            this.pathCosts[4] = 4030;
            this.pathCosts[5] = 3964;
            this.pathCosts[6] = 3845;
            this.pathCosts[7] = 4956;
            this.pathCosts[8] = 3573;
            this.pathCosts[9] = 2092;
            this.pathCosts[10] = 2805;
            this.pathCosts[11] = 4232;
            this.pathCosts[12] = 2241;
            this.pathCosts[13] = 2297;
            this.pathCosts[14] = 5039;
            this.pathCosts[15] = 2974;
            this.pathCosts[16] = 3563;
            this.pathCosts[17] = 3332;
            this.pathCosts[18] = 5328;
            this.pathCosts[19] = 2384;
            this.pathFinder.setCosts(this.pathCosts);
        }
        this.setSize(1585, 1212);
        if (this.tileMap == null) {
            this.tileMap = ImageCache.loadLayout(5);
            this.addChild(this.tileMap);
            // The layout is loaded once, and every PartButton in it starts enabled; the id lists below
            // then set visibility and enabled state for each tile.
            for (int i = 0; i < this.tileMap.getChildCount(); ++i) {
                final Widget child = this.tileMap.getChild(i);
                if (child instanceof PartButton) {
                    ((PartButton)child).setEnabled(true);
                }
            }
        }
        this.tileMap.reset();
        // The cursor animation is created once and restarted on every show.
        if (this.cursorSprite == null) {
            this.cursorSprite = new SpritePlayer(264);
        }
        this.cursorSprite.play();
        if (this.focusId != -1) {
            for (int j = 0; j < this.tileMap.getChildCount(); ++j) {
                final Widget child = this.tileMap.getChild(j);
                if (child.getId() == this.focusId) {
                    this.focusedSprite = child;
                    // The scroll puts the focused tile's centre at the loading point, clamped to
                    // the map. A tile centred at x 1020 with a loading x of 400 gives 620, which
                    // is under the 785 limit for an 800-wide screen, so the map moves to -620.
                    // Only the first tile with the id counts, and when none matches the previous
                    // selection stays.
                    final int scrollX = Math.max(0, Math.min(child.getX() + child.getWidth() / 2 - EngineDispatcher.getLoadingX(), this.getWidth() - EngineDispatcher.getScreenWidth()));
                    final int childY = child.getY();
                    final int scrollY = Math.max(0, Math.min(child.getHeight() / 2 + childY - EngineDispatcher.getLoadingY(), this.getHeight() - EngineDispatcher.getScreenHeight()));
                    this.setPosition(-scrollX, -scrollY);
                    break;
                }
            }
        }
        // Every listed id must exist in the layout, since the result of findById is used directly.
        for (int k = 0; k < this.npcIds.length; ++k) {
            final Widget npc = this.tileMap.findById(this.npcIds[k]);
            npc.setVisible(this.npcVisible[k]);
            npc.setEnabled(this.npcVisible[k]);
        }
        // labelViews is sized on the first show to the trigger count at that time and is reused
        // afterwards. The loop stops at the shorter of the two lengths. A view whose label is null
        // keeps its previous text and position.
        if (this.labelViews == null) {
            this.labelViews = new EntryListBase[this.triggerIds.length];
        }
        for (int index = 0; index < this.labelViews.length && index < this.triggerIds.length; ++index) {
            if (this.labelViews[index] == null) {
                this.labelViews[index] = new EntryListBase();
                this.addChild(this.labelViews[index]);
            }
            if (this.labels[index] != null) {
                this.labelViews[index].setText(this.labels[index]);
                final int triggerX = this.tileMap.findById(this.triggerIds[index]).getX();
                final int triggerY = this.tileMap.findById(this.triggerIds[index]).getY();
                // Each label sits 10 px right of its trigger tile.
                this.labelViews[index].setPosition(triggerX + 10, triggerY);
            }
        }
        for (int index = 0; index < this.triggerIds.length; ++index) {
            final Widget trigger = this.tileMap.findById(this.triggerIds[index]);
            trigger.setVisible(this.triggerVisible[index]);
            trigger.setEnabled(this.triggerVisible[index]);
        }
        for (int index = 0; index < this.pointIds.length; ++index) {
            // Point 6506 is left as the layout sets it.
            if (this.pointIds[index] != 6506) {
                final Widget point = this.tileMap.findById(this.pointIds[index]);
                point.setVisible(this.pointVisible[index]);
                point.setEnabled(this.pointVisible[index]);
            }
        }
        // The world receives 1 here and 0 in onHide.
        GameScreen.world.onEvent((byte)1);
    }

    @Override
    public final void onHide() {
        // The painter and tile map are released but kept, so the next onShow reuses them instead
        // of building new ones. focusId is reset, so the next show scrolls only if setFocusId is
        // called again.
        this.pathFinder.release();
        this.focusId = -1;
        this.tileMap.release();
        this.cursorSprite.stop();
        GameScreen.world.onEvent((byte)0);
    }

    public static void playMusicTrack() {
        // Sends a message with id 1820 and no body to the game server; handle processes the 1820
        // reply.
        final Message2 buffer = PacketRouter.createBuffer(1820);
        ServerManager.instance.sendToGame(buffer);
    }
}

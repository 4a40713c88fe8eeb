/*
 * Attaches a text line and a dice bubble to a sprite, and acts as a one-shot trigger when the hero
 * walks into it. addSprite must run first, because drawing, clear, pause and resume all read the
 * sprite, which starts null. load takes the text from the stream, say replaces the bubble text,
 * and clear checks on each call whether the hero stands in the trigger zone.
 */
package com.solnonia.actor;

import com.solnonia.KnightGameLogic;
import com.solnonia.bubble.DiceBubble;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextUtil;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class ChatBubble implements SpriteStore {
    String text;
    SpriteItem sprite;
    boolean active;
    DiceBubble bubble;
    boolean paused;

    public ChatBubble() {
        super();
        this.sprite = null;
        this.text = null;
        this.paused = false;
        this.active = true;
        this.bubble = new DiceBubble();
    }

    @Override
    public final void load(final DataReader reader) {
        this.text = reader.readString();
    }

    @Override
    public final void removeSprite(final Renderer renderer) {
        // The text sits one palette line above the avatar's top. The bubble is shifted 50 px left
        // of centre and lifted its own height plus 20 px above the avatar.
        KnightGameLogic.drawTextOutline(renderer, this.text, GameScreen.gameObjects.screenX(this.sprite), GameScreen.gameObjects.screenY(this.sprite) - this.sprite.avatar.getBounds().height - renderer.getPalette().getLineHeight(), 3, 0, 16777215);
        if (this.bubble != null) {
            this.bubble.draw(renderer, GameScreen.gameObjects.screenX(this.sprite) - this.bubble.getWidth() / 2 - 50, GameScreen.gameObjects.screenY(this.sprite) - this.sprite.avatar.getBounds().height - this.bubble.getHeight() - 20);
        }
    }

    @Override
    public final void clear() {
        // The zone runs from sprite.getX() plus the avatar bounds' x up to, but not including,
        // sprite.getX(), so it is empty unless that bounds x is negative. Firing clears active, so
        // the request goes out once until resume sets active again.
        if (this.active && this.sprite.isShown() && GameScreen.hero.getPlayerX() >= this.sprite.getX() + this.sprite.avatar.getBounds().x && GameScreen.hero.getPlayerX() < this.sprite.getX() && GameScreen.hero.isIdle()) {
            GameScreen.hero.stop();
            GameScreen.arenaScreen.request((byte)0, this.sprite.getKey().getId());
            this.active = false;
        }
    }

    @Override
    public final void touchSprite(final Renderer renderer) {
        ImageCache.prepare();
        final SpriteImage image = ImageCache.get(5208);
        if (image != null) {
            renderer.drawBitmapAlpha(image.getBitmap(), GameScreen.gameObjects.screenX(this.sprite), GameScreen.gameObjects.screenY(this.sprite), 3);
        }
    }

    @Override
    public final void addSprite(final Sprite sprite) {
        // The sprite must be a SpriteItem, or the cast throws.
        this.sprite = (SpriteItem)sprite;
    }

    /** The NPC's bubble record at the end of the enter-scene packet: its line of text. */
    public final void loadState(final Packet packet) {
        this.load(packet);
    }

    public final void say(final String s) {
        // Text that TextUtil.isEmpty rejects leaves the bubble's previous text in place.
        if (!TextUtil.isEmpty(s)) {
            this.bubble.setText(s);
        }
    }

    /**
     * Hides the sprite and turns the trigger off; resume undoes both.
     */
    public final void pause() {
        this.paused = true;
        this.active = false;
        this.sprite.setVisible(false);
    }

    public final void resume() {
        this.paused = false;
        this.active = true;
        this.sprite.setVisible(true);
    }
}

/*
 * Draws a name tag over an NPC sprite and holds the task entries read for it. readFrom fills the
 * fields from the stream. removeSprite stacks an icon, the name and a state marker above the
 * avatar, and touchSprite draws an image at the sprite's screen position. addSprite must come
 * before either draw hook, since both read the sprite, which starts null. load reads nothing, so
 * the data arrives only through readFrom.
 */
package com.solnonia.actor;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskData;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

public final class NameTag implements SpriteStore
{
    private SpriteItem sprite;
    public String name;
    int tagId;
    String subtitle;
    public List<TaskData> effects;
    public List messages;
    private byte flag;
    private int iconId;
    private int iconState;

    public NameTag() {
        super();
        this.sprite = null;
        this.name = "";
        this.tagId = -1;
        this.subtitle = null;
        this.effects = new ArrayList(5);
        this.messages = new ArrayList(10);
        this.flag = 0;
        this.iconId = 0;
        this.iconState = -1;
    }

    @Override
    public final void load(final DataReader reader) {
    }

    public final void setIconState(final int iconState) {
        this.iconState = iconState;
    }

    @Override
    public final void removeSprite(final Renderer renderer) {
        // The caller's palette is saved and restored after the name, so the state marker and any
        // later drawing use it rather than size 22.
        final TextMetrics palette = renderer.getPalette();
        renderer.setPalette(TextMetrics.forSize(22));
        final int centerX = GameScreen.gameObjects.screenX(this.sprite);
        int top = GameScreen.gameObjects.screenY(this.sprite) - this.sprite.avatar.getFrameHeight();
        if (this.iconId > 0) {
            final SpriteImage icon = ImageCache.getImage(this.iconId);
            if (icon != null) {
                icon.drawFrame(renderer, centerX - icon.getImageWidth() / 2, top - icon.getImageHeight(), 0);
                top -= icon.getImageHeight();
            }
        }
        if (this.name != null) {
            KnightGameLogic.drawTextOutline(renderer, this.name, centerX, top, 3, 5520909, 16772426);
            // The name takes a fixed 10 px step up, not its text height.
            top -= 10;
        }
        renderer.setPalette(palette);
        // iconState starts at -1, which draws no marker. The values 0 and 1 each pick an image,
        // and any other non-negative value picks a third.
        if (this.iconState >= 0) {
            final SpriteImage stateIcon = ImageCache.getImage((this.iconState == 0) ? 3238 : ((this.iconState == 1) ? 2576 : 4503));
            if (stateIcon != null) {
                final int left = centerX - stateIcon.getImageWidth() / 2;
                // When the view height is a multiple of 10, the marker is lifted 2 px further.
                if (Platform.getViewHeight() % 10 != 0) {
                    stateIcon.drawFrame(renderer, left, top - stateIcon.getImageHeight(), 0);
                }
                else {
                    stateIcon.drawFrame(renderer, left, top - stateIcon.getImageHeight() - 2, 0);
                }
            }
        }
    }

    public final void readFrom(final DataReader reader) {
        this.effects.clear();
        this.messages.clear();
        // Field order must match the stream: two ints, two strings, a flag byte, then the entry
        // count.
        this.tagId = reader.readInt();
        this.iconId = reader.readInt();
        this.name = reader.readString();
        this.subtitle = reader.readString();
        this.flag = reader.readByte();
        // count is a signed byte, so a value above 127 reads as negative and the loop adds
        // nothing. Each entry starts with a state byte. A -1 marks an empty slot that consumes no
        // further bytes and is not added; any other value is followed by a short amount and a
        // title. messages is cleared here but never filled.
        final byte count = reader.readByte();
        for (int index = 0; index < count; ++index) {
            final TaskData taskData = new TaskData();
            final byte state = reader.readByte();
            if (state != -1) {
                taskData.state = state;
                taskData.amount = reader.readShort();
                taskData.title = reader.readString();
                this.effects.add(taskData);
            }
        }
    }

    @Override
    public final void clear() {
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
        this.sprite = (SpriteItem)sprite;
    }
}

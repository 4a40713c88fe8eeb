/*
 * Keeps an ordered list of sprites for one scene and mirrors each addition or removal into the
 * owning scene's key index. Each update rebuilds a visible list: dead sprites are dropped, the
 * rest are ticked with the scene's horizontal scroll, and enabled, ready sprites are kept,
 * insertion-sorted by y when depth sorting is on. draw paints only that visible list, offset by
 * the scene's draw origin minus its scroll, so changes show only after an update. setOwner must
 * run before load, addSprite, removeSpriteByKey or update, since each of these dereferences the
 * owner.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.List;

public final class LayerGroup
    implements Layer
{

    /**
     * Kind reported by getKind: 2 from the no-argument constructor, 3 from the byte constructor,
     * which SpriteScene uses for its root group.
     */
    int layerType = 0;
    boolean enabled = true;
    SpriteScene owner = null;
    /**
     * Every sprite held, in insertion order; visibleSprites is a per-update subset of it.
     */
    List sprites = null;
    List visibleSprites = null;
    boolean sortByDepth = false;

    public LayerGroup()
    {
        layerType = 2;
        sprites = new ArrayList();
        visibleSprites = new ArrayList();
        sortByDepth = false;
    }

    /**
     * Whatever byte is passed, this builds a kind-3 group with depth sorting on and room for 30
     * sprites.
     */
    public LayerGroup(byte groupType)
    {
        layerType = 3;
        sprites = new ArrayList(30);
        visibleSprites = new ArrayList();
        sortByDepth = true;
    }

    /**
     * Unregisters from the scene index even if the list did not hold the sprite; the returned flag
     * is what lets update step its index back.
     */
    private boolean removeSprite(Sprite sprite)
    {
        boolean removed = sprites.remove(sprite);
        owner.unregisterSprite(sprite);
        return removed;
    }

    public final int getKind()
    {
        return layerType;
    }

    public final Sprite findSprite(byte type, long id)
    {
        Sprite sprite = null;
        // The (0,0) key is never indexed because registerSprite skips empty keys, so it
        // short-circuits to null. Other keys are looked up in the scene-wide index and may return
        // a sprite held by another layer.
        if (type == 0 && id == 0)
        {
            sprite = null;
        }
        else
        {
            sprite = (Sprite)owner.spriteIndex.get(new SpriteKey(type, id));
        }
        return sprite;
    }

    /**
     * Stream layout: a short count, then per sprite two bytes, a long id only when the second byte
     * is nonzero, the sprite's own data, and, when an attachment was set, a short length followed
     * by that many bytes.
     */
    public final void load(DataReader reader)
    {
        sprites.clear();
        visibleSprites.clear();
        short spriteCount = reader.readShort();
        for (int index = 0; index < spriteCount; index++)
        {
            int spriteType = reader.readByte();
            byte loadType = reader.readByte();
            SpriteItem sprite = null;
            // A nonzero load type supplies both the id and the attachment, which is the
            // application's scene at that index; a zero type gets id 0 and no attachment.
            if (loadType != 0)
            {
                sprite = new SpriteItem(loadType, reader.readLong());
                sprite.setAttachment(EngineDispatcher.getApp().getSceneAt(loadType));
            }
            else
            {
                sprite = new SpriteItem(loadType, 0L);
            }
            sprite.load(reader);
            // The length field is present only for sprites with an attachment, so this test must
            // match the writer exactly or every later sprite is read from the wrong offset.
            if (sprite.getAttachment() != null)
            {
                short extraLength = reader.readShort();
                if (extraLength > 0)
                {
                    byte extraData[] = new byte[extraLength];
                    reader.readBytes(extraData);
                    // A separate reader over exactly extraLength bytes keeps the attachment's
                    // parse from consuming bytes that belong to the next sprite.
                    DataReader extraReader = new com.cyvolia.io.stream.DataInputStream(extraData);
                    sprite.getAttachment().load(extraReader);
                    extraReader.close();
                }
            }
            addSprite(sprite);
        }
    }

    public final void setOwner(SpriteScene spriteScene)
    {
        owner = spriteScene;
    }

    public final void addSprite(Sprite sprite)
    {
        // The scene keeps the first sprite registered under a key, so a later sprite with the same
        // key is held here but not indexed.
        sprites.add(sprite);
        owner.registerSprite(sprite);
    }

    public final void removeSpriteByKey(SpriteKey key)
    {
        // An indexed sprite is removed by identity. Otherwise, for example with a shadowed
        // duplicate, the list is scanned and only the first element whose type and id match is
        // removed.
        Sprite sprite = (Sprite)owner.spriteIndex.get(key);
        if (sprite == null)
        {
            for (int i = 0; i < sprites.size(); i++)
            {
                Sprite element = (Sprite)sprites.get(i);
                if (element.getKey().getType() == key.getType() && element.getKey().getId() == key.getId())
                {
                    sprite = (Sprite)sprites.remove(i);
                    owner.unregisterSprite(sprite);
                    return;
                }
            }
        }
        else
        {
            sprites.remove(sprite);
            owner.unregisterSprite(sprite);
        }
    }

    public final void draw(Renderer g2d, int anchor)
    {
        if (owner == null)
        {
            return;
        }
        // The draw origin minus the scroll is passed as each sprite's offset; with drawX 0 and
        // scrollX 120 the offset is -120.
        int basisX = owner.getDrawX() - owner.getScrollX();
        int basisY = owner.getDrawY() - owner.getScrollY();
        for (int index = 0; index < visibleSprites.size(); index++)
        {
            Sprite sprite = (Sprite)visibleSprites.get(index);
            if (sprite != null)
            {
                sprite.draw(g2d, basisX, basisY, anchor);
            }
        }

    }

    public final void release()
    {
        // Sprites are released but not unregistered; SpriteScene.load and clear empty the index
        // right after releasing layers.
        for (int i = 0; i < sprites.size(); i++)
        {
            Sprite sprite = (Sprite)sprites.get(i);
            sprite.release();
        }
        sprites.clear();
        visibleSprites.clear();
    }

    public final void update()
    {
        visibleSprites.clear();
        for (int index = 0; index < sprites.size(); index++)
        {
            Sprite sprite = (Sprite)sprites.get(index);
            // Checked before tick so a sprite already dead is not ticked; index-- revisits the
            // slot that the removal shifted the next sprite into.
            if (sprite.isDead() && removeSprite(sprite))
            {
                index--;
            }
            else
            {
                int spriteY = sprite.getY();
                int scrollX = owner.getScrollX();
                int scrollY = owner.getScrollY();
                sprite.tick(scrollX);
                // A second check catches sprites that died during their own tick, so they never
                // reach the visible list.
                if (sprite.isDead() && removeSprite(sprite))
                {
                    index--;
                }
                else
                if (sprite.isEnabled() && sprite.isReady())
                {
                    visibleSprites.add(sprite);
                }
            }
        }

        if (sortByDepth)
        {
            // Stable insertion sort by ascending y, so lower sprites are drawn later and on top,
            // and sprites with equal y keep list order; for example y values 50, 20, 30 become 20,
            // 30, 50.
            for (int i = 1; i < visibleSprites.size(); i++)
            {
                Sprite saveNode = (Sprite)visibleSprites.get(i);
                int j;
                for (j = i; j > 0 && ((Sprite)visibleSprites.get(j - 1)).getY() > saveNode.getY(); j--)
                {
                    visibleSprites.set(j, visibleSprites.get(j - 1));
                }
                visibleSprites.set(j, saveNode);
            }

        }
    }

    public final boolean isVisible()
    {
        return enabled;
    }
}

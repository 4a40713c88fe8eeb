/*
 * Owns one map's layers, its scroll position and a scene-wide index from SpriteKey to sprite. load
 * wipes the previous map, reads a header and a typed list of layers, and gives each layer its
 * owner before it loads so its sprites register into the index. Tile layers go to a separate list
 * used for passability, and the others go to the list that is updated and drawn. Each update
 * advances a static screen shake shared by all scenes, publishes the scroll to Platform, updates
 * layers, then moves the view toward a drag point or a followed sprite. The loading flag makes
 * update and draw do nothing while load runs.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SpriteScene
{
    /**
     * Layer kind codes, read from map data and compared with Layer.getKind; 1 is also the key type
     * that collectSprites and setSpritesSelected treat as a sprite.
     */
    public static final int SPRITE_LAYER = 1;
    public static final int TILE_LAYER = 0;
    public static final int GROUP_LAYER = 2;
    public static final int ROOT_LAYER = 3;
    public static final int OVERLAY_LAYER = 5;
    public static final int TRIGGER_LAYER = 10;

    protected String name;
    protected int version;
    protected int mapWidth;
    protected int mapHeight;
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected int drawX;
    protected int drawY;
    protected int scrollX;
    protected int scrollY;
    protected int centerX = 0;
    protected int centerY = 0;
    protected boolean scaled = false;
    protected List tileMaps = null;
    /**
     * Built once and reused by every load that meets ROOT_LAYER, so the same group object persists
     * across maps and is released and reloaded each time.
     */
    protected LayerGroup rootGroup = new LayerGroup((byte) 0); // root
    protected Map spriteIndex = new HashMap(); // SpriteKey > Sprite
    protected Overlay overlay = null;
    protected List layers = new ArrayList(); // Layer
    protected boolean loading = false;

    private SpriteListener listener = null;
    private int dragX = 0;
    private int dragY = 0;
    private int dragMode = 0;
    private byte dragState = 0;
    private Sprite followTarget = null;

    // current screen shake offset, applied while drawing
    public static int shakeOffsetX = 0;
    public static int shakeOffsetY = 0;

    private SpriteScene(int width, int height)
    {
        if (width != Platform.getScreenWidth() || height != Platform.getScreenHeight())
        {
            // When the view differs from the screen size, draw clips to the view rectangle.
            scaled = true;
        }
        viewWidth = width;
        viewHeight = height;
        drawX = 0;
        drawY = 0;
        centerX = width / 2;
        // Integer division happens first: a height of 320 gives 106 * 2 = 212, not 213.
        centerY = height / 3 * 2;
    }

    public SpriteScene()
    {
        this(Platform.getScreenWidth(), Platform.getScreenHeight());
    }

    // moves the view at most 15 pixels per axis so that (x, y) approaches the center point; returns whether it moved
    private boolean scrollTowards(int x, int y)
    {
        // The follow target is placed at (centerX, centerY) on screen, and the view moves toward
        // that. Example: centerX 120, scrollX 0, x 200 gives a gap of 80, so scrollX grows by 15
        // this call. Scroll is clamped to 0 through map size minus view size, and a clamped axis
        // counts as not moved.
        boolean result = true;
        int maxStep = 15;
        int i1 = x - scrollX;
        int j1 = y - scrollY;
        int k1 = centerX + 0;
        int l1 = centerY + 0;
        if (i1 > k1)
        {
            i1 -= k1;
            if (i1 <= 0)
            {
                i1 = 0;
            }
            else
            {
                scrollX += i1 <= maxStep ? i1 : maxStep;
                if (scrollX > mapWidth - (viewWidth - 0))
                {
                    scrollX = mapWidth - (viewWidth - 0);
                    i1 = 0;
                }
                else
                {
                    i1 = 1;
                }
            }
        }
        else if (i1 < k1)
        {
            i1 = k1 - i1;
            if (i1 <= 0)
            {
                i1 = 0;
            }
            else
            {
                scrollX -= i1 <= maxStep ? i1 : maxStep;
                if (scrollX < 0)
                {
                    scrollX = 0;
                    i1 = 0;
                }
                else
                {
                    i1 = 1;
                }
            }
        }
        else
        {
            i1 = 0;
        }
        if (j1 > l1)
        {
            j1 -= l1;
            if (j1 <= 0)
            {
                j1 = 0;
            }
            else
            {
                scrollY += j1 <= maxStep ? j1 : maxStep;
                // i1 now counts the axes that moved, and the increment is undone below when Y was
                // clamped.
                i1++;
                if (scrollY > mapHeight - (viewHeight - 0))
                {
                    scrollY = mapHeight - (viewHeight - 0);
                    i1--;
                }
            }
        }
        else if (j1 < l1)
        {
            j1 = l1 - j1;
            if (j1 <= 0)
            {
                j1 = 0;
            }
            else
            {
                scrollY -= j1 <= maxStep ? j1 : maxStep;
                i1++;
                if (scrollY < 0)
                {
                    scrollY = 0;
                    i1--;
                }
            }
        }
        // False only when neither axis moved, which is how update ends a drag.
        if (i1 <= 0)
        {
            result = false;
        }
        return result;
    }

    // screen shake: direction, remaining steps and amplitude
    private static int shakeDirection;
    private static int shakeCount;
    private static int shakeAmplitude;

    /**
     * Starts a seven-step diagonal shake of amplitude 6. update then yields offsets (-3,-3),
     * (3,3), (-3,-3), (3,3), (-3,-3), (3,3), then zero, when the count reaches 0.
     */
    public static void resetShake()
    {
        SpriteScene.shakeDirection = 2;
        SpriteScene.shakeCount = 7;
        SpriteScene.shakeAmplitude = 6;
        SpriteScene.shakeOffsetX = 0;
        SpriteScene.shakeOffsetY = 0;
    }

    public final Layer firstLayer()
    {
        // Returns null for a scene with no non-tile layers.
        return layers.size() <= 0 ? null : (Layer)layers.get(0);
    }

    public final Sprite findSprite(byte type, long id)
    {
        SpriteKey key;
        key = new SpriteKey(type, id);
        return (Sprite) spriteIndex.get(key);
    }

    /**
     * Everything from the previous map is dropped before reading, including sprite index entries,
     * so sprites from an old map cannot be found afterwards.
     */
    public final void load(DataReader reader)
    {
        loading = true;

        //clear
        if (listener != null)
        {
            listener.onClear();
        }
        if (tileMaps != null)
        {
            tileMaps.clear();
        }
        // Layers are released before the list is cleared, and the reused rootGroup is released too
        // when the last map had one.
        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = (Layer)layers.get(i);
            layer.release();
        }
        layers.clear();
        spriteIndex.clear();

        // Header: UTF name, then three shorts (version, width, height), two bytes, and then that
        // many typed layer entries.
        name = reader.readUtf();
        version = reader.readShort();
        mapWidth = reader.readShort();
        mapHeight = reader.readShort();
        int remaining = reader.readByte();
        int count = reader.readByte();
        for (int i = 0; i < count; i++)
        {
            int layerType = reader.readByte();
            Layer layer = null;
            switch (layerType)
            {
                case TILE_LAYER:
                {
                    layer = new TileMap();
                }
                break;
                // The overlay is created on first sight but yields no layer, so it is not added to
                // the list and does not read from the stream here.
                case OVERLAY_LAYER:
                {
                    if (overlay == null)
                    {
                        overlay = new Overlay();
                    }
                }
                break;
                case TRIGGER_LAYER:
                {
                    layer = new Trigger();
                }
                break;
                case GROUP_LAYER:
                {
                    layer = new LayerGroup();
                }
                break;
                case ROOT_LAYER:
                {
                    layer = rootGroup;
                }
                break;
                // Unknown kind codes are skipped the same way, without reading any data for that
                // entry.
                default:
                {
                    layer = null;
                }
                break;
            }
            if (layer == null)
            {
                continue;
            }
            // The owner must be set before load because LayerGroup.load registers every sprite
            // through it.
            layer.setOwner(this);
            // Layers are routed by their own reported kind; in this class tile maps are read only
            // by isPassable and are never updated or drawn here.
            if (layer.getKind() == TILE_LAYER)
            {
                if (tileMaps == null)
                {
                    tileMaps = new ArrayList();
                }
                tileMaps.add(layer);
            }
            else
            {
                layers.add(layer);
            }
            layer.load(reader);
        }

        if (listener != null)
        {
            SpriteListener listener = this.listener;
        }
        loading = false;
    }

    public final void setListener(SpriteListener sceneListener)
    {
        listener = sceneListener;
    }

    protected final void registerSprite(Sprite sprite)
    {
        // Sprites with no key or the empty key are never indexed. On a duplicate key the first
        // sprite stays, and the listener hears nothing about the second.
        if (sprite.getKey() == null || sprite.getKey().isEmpty())
        {
            return;
        }
        Sprite existing = (Sprite)spriteIndex.get(sprite.getKey());
        if (existing != null)
        {
            return;
        }
        spriteIndex.put(sprite.getKey(), sprite);
        if (listener != null)
        {
            listener.onSpriteAdded(sprite);
        }
    }

    public final void draw(Renderer g, int color)
    {
        if (!loading)
        {
            // Layers read the scroll through getScrollX while drawing, so the shake is applied by
            // shifting it temporarily: scroll 100 with shake -3 draws as 103. It is restored
            // afterwards so the shake does not accumulate.
            scrollX -= shakeOffsetX;
            scrollY -= shakeOffsetY;
            if (scaled)
            {
                g.clipRect(drawX, drawY, viewWidth, viewHeight);
            }
            for (int i = 0; i < layers.size(); i++)
            {
                Layer layer = (Layer)layers.get(i);
                if (layer.isVisible())
                {
                    layer.draw(g, color);
                }
            }
            if (scaled)
            {
                g.clear();
            }
            scrollX += shakeOffsetX;
            scrollY += shakeOffsetY;
        }
    }

    public final void collectSprites(List out)
    {
        // Only indexed sprites are seen, in HashMap order. out is appended to, not cleared.
        Iterator iter = spriteIndex.values().iterator();
        while (iter.hasNext())
        {
            Sprite sprite = (Sprite)iter.next();
            if (sprite.getKey().getType() == SPRITE_LAYER)
            {
                out.add(sprite);
            }
        }
    }

    public final void setSpritesSelected(boolean select)
    {
        // Walks each LayerGroup's own list rather than the index, so sprites whose keys are
        // shadowed in the index are reached too; tile maps are not searched.
        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = (Layer)layers.get(i);
            if (layer instanceof LayerGroup)
            {
                LayerGroup group = (LayerGroup)layer;
                for (int j = 0; j < group.sprites.size(); j++)
                {
                    Sprite sprite = (Sprite)group.sprites.get(j);
                    if (sprite.getKey() != null && sprite.getKey().getType() == SPRITE_LAYER)
                    {
                        sprite.setSelected(select);
                    }
                }
            }
        }
    }

    public final boolean isPassable(int px, int py)
    {
        // With no tile maps every point passes, even points in the border margin.
        if (tileMaps == null)
        {
            return true;
        }
        // Points within about 10 pixels of the left, top or bottom edges, or 20 pixels of the
        // right edge, are blocked before any tile is examined.
        if (px > 10 && px < mapWidth - 20 && py > 10 && py < mapHeight - 10)
        {
            for (int i = 0; i < tileMaps.size(); i++)
            {
                TileMap tileMap = (TileMap)tileMaps.get(i);
                byte code = -100;
                if (tileMap.tiles == null)
                {
                    code = -100;
                }
                else
                {
                    // Java division truncates toward zero, so points less than one tile left of or
                    // above the origin map to column or row 0. With originX 0 and tileWidth 16, px
                    // 40 gives column 2.
                    int tx = (px - tileMap.originX) / tileMap.tileWidth;
                    int ty = (py - tileMap.originY) / tileMap.tileHeight;
                    if (ty >= tileMap.rowCount || tx >= tileMap.colCount || ty < 0 || tx < 0)
                    {
                        code = -100;
                    }
                    else
                    {
                        code = tileMap.tiles[tileMap.colCount * ty + tx];
                    }
                }
                // A tile code of 0 or -1 blocks; -100 marks a missing tile array or an
                // out-of-range cell and does not block.
                if (code == -1 || code == 0)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final LayerGroup getRootGroup()
    {
        // The owner is set lazily so the root group can be used before any load has set it.
        if (rootGroup.owner == null)
        {
            rootGroup.owner = this;
        }
        return rootGroup;
    }

    public final int getScreenX(Sprite sprite)
    {
        return drawX - scrollX + sprite.getX();
    }

    public final void centerOn(int x, int y)
    {
        int offsetX = x - centerX;
        int offsetY = y - centerY;
        // The map point is placed at the view's center point, with scroll clamped on both sides.
        // For example, centerX 120 and x 50 give -70, which clamps to 0. A map smaller than the
        // view also ends at 0.
        scrollX = Math.max(0, Math.min(offsetX, mapWidth - viewWidth));
        scrollY = Math.max(0, Math.min(offsetY, mapHeight - viewHeight));
    }

    protected final void unregisterSprite(Sprite sprite)
    {
        SpriteKey sprite_key = sprite.getKey();
        if (sprite_key == null || sprite_key.isEmpty())
        {
            return;
        }
        // Removal happens only if the index holds this exact instance, so removing a shadowed
        // duplicate leaves the original indexed; the listener fires only on an actual removal.
        Object obj = spriteIndex.get(sprite_key) == sprite ? spriteIndex.remove(sprite_key) : null;
        if (obj != null && listener != null)
        {
            listener.onSpriteRemoved(sprite);
        }
    }

    public final void update()
    {
        if (!loading)
        {
            if (SpriteScene.shakeCount != 0)
            {
                // At count 1 the offsets snap back to zero and the shake ends; direction codes
                // outside 0 to 4 leave the offsets alone but still count down.
                if (SpriteScene.shakeCount == 1)
                {
                    SpriteScene.shakeCount = 0;
                    SpriteScene.shakeOffsetX = 0;
                    SpriteScene.shakeOffsetY = 0;
                }
                else
                {
                    switch (SpriteScene.shakeDirection)
                    {
                    default:
                        break;

                    case 0:
                        if (SpriteScene.shakeOffsetX == 0 && SpriteScene.shakeOffsetY == 0)
                        {
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude / 2;
                        }
                        else if (SpriteScene.shakeCount % 2 == 0)
                        {
                            SpriteScene.shakeOffsetY += SpriteScene.shakeAmplitude;
                        }
                        else
                        {
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude;
                        }
                        break;

                    case 1:
                        if (SpriteScene.shakeOffsetX == 0 && SpriteScene.shakeOffsetY == 0)
                        {
                            SpriteScene.shakeOffsetX -= SpriteScene.shakeAmplitude / 2;
                        }
                        else if (SpriteScene.shakeCount % 2 == 0)
                        {
                            SpriteScene.shakeOffsetX += SpriteScene.shakeAmplitude;
                        }
                        else
                        {
                            SpriteScene.shakeOffsetX -= SpriteScene.shakeAmplitude;
                        }
                        break;

                    case 2:
                        if (SpriteScene.shakeOffsetX == 0 && SpriteScene.shakeOffsetY == 0)
                        {
                            SpriteScene.shakeOffsetX -= SpriteScene.shakeAmplitude / 2;
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude / 2;
                        }
                        else if (SpriteScene.shakeCount % 2 == 0)
                        {
                            SpriteScene.shakeOffsetX += SpriteScene.shakeAmplitude;
                            SpriteScene.shakeOffsetY += SpriteScene.shakeAmplitude;
                        }
                        else
                        {
                            SpriteScene.shakeOffsetX -= SpriteScene.shakeAmplitude;
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude;
                        }
                        break;

                    case 3:
                        if (SpriteScene.shakeOffsetX == 0 && SpriteScene.shakeOffsetY == 0)
                        {
                            SpriteScene.shakeOffsetX += SpriteScene.shakeAmplitude / 2;
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude / 2;
                        }
                        else if (SpriteScene.shakeCount % 2 == 0)
                        {
                            SpriteScene.shakeOffsetX -= SpriteScene.shakeAmplitude;
                            SpriteScene.shakeOffsetY += SpriteScene.shakeAmplitude;
                        }
                        else
                        {
                            SpriteScene.shakeOffsetX += SpriteScene.shakeAmplitude;
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude;
                        }
                        break;

                    case 4:
                        if (SpriteScene.shakeOffsetX == 0 && SpriteScene.shakeOffsetY == 0)
                        {
                            SpriteScene.shakeOffsetY += SpriteScene.shakeAmplitude / 2;
                        }
                        else if (SpriteScene.shakeCount % 2 == 0)
                        {
                            SpriteScene.shakeOffsetY -= SpriteScene.shakeAmplitude;
                        }
                        else
                        {
                            SpriteScene.shakeOffsetY += SpriteScene.shakeAmplitude;
                        }
                        break;
                    }
                    SpriteScene.shakeCount--;
                }
            }
            // The offset is published before the camera step below, so Platform sees the scroll
            // from before this frame's drag or follow movement.
            Platform.setOffset(scrollX, scrollY);
            for (int i = 0; i < layers.size(); i++)
            {
                ((Layer)layers.get(i)).update();
            }
            switch (dragState)
            {
                default:
                    break;

                case 1:
                {
                    // Drag mode: scroll toward the stored point each frame and stop once neither
                    // axis can move.
                    int tx = dragX;
                    int ty = dragY;
                    switch (dragMode)
                    {
                    default:
                        break;
                    }
                    if (!scrollTowards(tx, ty))
                    {
                        dragState = 0;
                    }
                }
                break;

                case 2:
                {
                    // Follow mode never ends on its own and reads followTarget each frame, so it
                    // must be non-null while dragState is 2.
                    int tx = followTarget.getX();
                    int ty = followTarget.getY();
                    switch (dragMode)
                    {
                    default:
                        break;
                    }
                    scrollTowards(tx, ty);
                }
                break;
            }
        }
    }

    public final int getScreenY(Sprite sprite)
    {
        return drawY - scrollY + sprite.getY();
    }

    public final void clear()
    {
        // Performs the same wipe as load without calling listener.onClear or touching the loading
        // flag.
        if (tileMaps != null)
        {
            tileMaps.clear();
        }
        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = (Layer)layers.get(i);
            layer.release();
        }
        layers.clear();
        spriteIndex.clear();
    }

    public final int getDrawX()
    {
        return drawX;
    }

    public final int getDrawY()
    {
        return drawY;
    }

    public final int getHeight()
    {
        return mapHeight;
    }

    public final int getWidth()
    {
        return mapWidth;
    }

    public final int getScrollX()
    {
        return scrollX;
    }

    public final int getScrollY()
    {
        return scrollY;
    }

    // Other spellings the game calls
    public final Sprite find(byte type, long id) { return findSprite(type, id); }
    public final void collect(List out) { collectSprites(out); }
    public final LayerGroup getLayerGroup() { return getRootGroup(); }
    public final int getMapWidth() { return getWidth(); }
    public final int getOriginX() { return getDrawX(); }
    public final int getOriginY() { return getDrawY(); }
    public final int screenX(Sprite sprite) { return getScreenX(sprite); }
    public final int screenY(Sprite sprite) { return getScreenY(sprite); }
    /**
     * These return scroll minus draw origin, which is not the same as getScrollX/getScrollY
     * whenever the draw origin is nonzero.
     */
    public final int getViewX() { return getOffsetX(); }
    public final int getViewY() { return getOffsetY(); }

    /** What to subtract from a map x to get a screen x (the scroll less the draw origin). */
    public final int getOffsetX()
    {
        // Example: scrollX 100 and drawX 0 give 100, so map x 250 appears at screen x 150.
        return scrollX - drawX;
    }

    /** What to subtract from a map y to get a screen y (the scroll less the draw origin). */
    public final int getOffsetY()
    {
        return scrollY - drawY;
    }

    /** The first background layer (a Trigger, kind TRIGGER_LAYER), or null if the map has none. */
    public final Layer getBackground()
    {
        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = (Layer)layers.get(i);
            if (layer.getKind() == TRIGGER_LAYER)
            {
                return layer;
            }
        }
        return null;
    }
}

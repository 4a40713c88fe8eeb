/*
 * Stacks non-empty tip texts as EntryListBase rows in a right-aligned column and draws them only
 * outside basic mode. paint starts the column below the height of sprite 3865 plus 20 pixels.
 * paintEntriesAt draws the same column from y 0, using its tick argument as the right edge.
 */
package com.solnonia.activity;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;

/**
 * 提示文本列表
 */
public final class TipList extends FeatureButton {

    /**
     * Entries are never trimmed here; the list grows until clearEntries or clear empties it.
     */
    ArrayList<EntryListBase> entries;

    public TipList() {
        entries = new ArrayList<EntryListBase>(5);
    }

    public final void clearEntries() {
        entries.clear();
    }

    @Override
    public final void setup() {
    }

    @Override
    public final void paint(Renderer g, int tick) {
        if (!GameScreen.isBasicMode()) {
            for (int i = 0; i < entries.size(); i++) {
                EntryListBase entry = entries.get(i);
                // Each row's right edge is 10 pixels from the screen edge, and row i sits at
                // sprite height + 20 + i * its own height. For example, height 60 and 24-pixel
                // rows give y 80, 104 and 128.
                entry.drawAt(g, EngineDispatcher.getScreenWidth() - entry.getWidth() - 10,
                        ImageCache.findSprite(3865, true)
                                .getImageHeight() + 20 + (entry.getHeight() *
                                i), tick);
            }
        }
    }

    /**
     * 追加一条提示文本
     */
    public final void addEntry(String text) {
        if (!TextUtil.isEmpty(text)) {
            EntryListBase entry = new EntryListBase();
            entry.setText(TextMetrics.getDefault(), text, Integer.MAX_VALUE);
            entries.add(entry);
        }
    }

    public final void paintEntriesAt(Renderer g, int tick) {
        if (!GameScreen.isBasicMode()) {
            for (int i = 0; i < entries.size(); i++) {
                EntryListBase entryListBase = entries.get(i);
                // Here tick is the right edge: rows end 10 pixels left of it and are drawn with
                // tick 0.
                entryListBase.drawAt(g, tick - entryListBase.getWidth() - 10,
                        0 + (entryListBase.getHeight() * i), 0);
            }
        }
    }

    public final void clear() {
        clearEntries();
    }
}

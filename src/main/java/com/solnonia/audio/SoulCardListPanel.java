/*
 * Shows soul card cells in pages of a 5×4 grid inside a paged list view, with a page bar to its
 * right. showCards rebuilds everything from a list of ItemCellWidget objects: it empties the
 * pager, takes the bar off, lays the cells out page by page, then puts the bar back and centres
 * it. paintSelf only draws one divider image centred near the top and again near the bottom.
 */
package com.solnonia.audio;

import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.List;

final class SoulCardListPanel extends Widget {
    final SoulPanel screen;
    int columns;
    int rows;
    int pageSize;
    PagedListView cardPager;
    TextLabel2 closeButton;
    IconRow pageBar;

    public SoulCardListPanel(final SoulPanel screen) {
        this.closeButton = null;
        this.columns = 5;
        this.rows = 4;
        // Cells per page, 5 × 4 = 20 with these defaults; showCards uses it both for the page
        // count and to fill each page.
        this.pageSize = this.columns * this.rows;
        this.cardPager = null;
        this.screen = screen;
        this.setSize(548, 350);
        this.setPosition(225, 106);
        this.pageBar = new IconRow();
        this.pageBar.setDirection((byte)2);
        this.add(this.pageBar);
        (this.cardPager = new PagedListView((byte)2)).setSize(430, 323);
        this.cardPager.setPosition(46, 17);
        this.add(this.cardPager);
    }

    @Override
    protected final void paintSelf(final Renderer renderer, final int x, final int y, final int anchor) {
        final SpriteImage divider;
        (divider = ImageCache.getImage(2977)).drawFrame(renderer, (this.width - divider.getImageWidth()) / 2 + x, y + 8, anchor);
        divider.drawFrame(renderer, (this.width - divider.getImageWidth()) / 2 + x, y + 340, anchor);
    }

    @Override
    protected final void onUpdate(final int delta) {
    }

    public final void showCards(final List cards) {
        this.cardPager.removeAll();
        // The bar is removed first and added back only when there are cards, so an empty list
        // leaves an empty pager with no bar.
        this.remove(this.pageBar);
        if (!cards.isEmpty()) {
            // Ceiling of size over pageSize: 21 cards give 20 / 20 + 1 = 2 pages, 20 cards give 1.
            final int pageCount = (cards.size() - 1) / this.pageSize + 1;
            for (int i = 0; i < pageCount; ++i) {
                for (int index = 0; index < cards.size(); ++i) {
                    final SimpleWidget page = new SimpleWidget();
                    // Each page is 430×320: 86 pixels per column and 80 per row.
                    page.setSize(this.columns * 86, this.rows * 80);
                    int slot = 0;
                    while (slot < this.pageSize && index < cards.size()) {
                        final ItemCellWidget itemCellWidget;
                        (itemCellWidget = (ItemCellWidget)cards.get(index++)).setPosition(slot % this.columns * (itemCellWidget.getWidth() + 6), slot / this.columns * itemCellWidget.getHeight() - 2);
                        page.add(itemCellWidget);
                        ++slot;
                    }
                    this.cardPager.addPage(page);
                }
            }
            System.err.println("   ___getNowPage " + this.cardPager.getNowPage());
            // Any current page above 0 is set back to page 1 before the pages are laid out.
            if (this.cardPager.getNowPage() > 0) {
                this.cardPager.setNowPage(1);
            }
            this.cardPager.layoutPages();
            this.pageBar.attachCapped(this.cardPager);
            // The bar is centred vertically using its height times the page count: 2 pages with a
            // 20-pixel bar on the 350-high panel give y (350 - 40) / 2 = 155.
            this.pageBar.setPosition(509, (this.height - this.pageBar.getHeight() * pageCount) / 2);
            this.add(this.pageBar);
        }
    }
}

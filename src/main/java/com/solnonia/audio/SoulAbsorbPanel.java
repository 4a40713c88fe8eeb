/*
 * Panel of 548×350 with a paged card grid on the left, a paged entry grid on the right, and the
 * one-key and batch buttons below. showCards lays ItemCellWidgets out nine to a page, and
 * showEntries builds one page per SoulGroup holding an animated badge and a click area. Each
 * rebuild removes its pager row and re-adds it only when there is content. The listeners read and
 * write this panel's package fields directly, and onUpdate steps blinkIcon's action while its
 * animation plays.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.List;

final class SoulAbsorbPanel extends SimpleWidget
{
	  com.cyvolia.kvm.engine.widget.PagedListView cardGrid = null;
	  com.cyvolia.kvm.engine.widget.PagedListView entryGrid = null;
	  com.cyvolia.kvm.engine.widget.PagedListView filterGrid = null;
	  IconRow cardPanel;
	  IconRow entryPanel;
	  TextLabel2 oneKeyButton = null;
	  TextLabel2 batchButton = null;
	  com.cyvolia.kvm.engine.widget.ImageView hintLabel = null;
	  /**
	   * Set by BatchActionListener when batch selection starts, and cleared by PageSelectListener
	   * on every page change.
	   */
	  boolean batchMode;
	  private final EmptyEventListener itemHandler;
	  /**
	   * sortKey of the SoulGroup on the current entry page; it is sent with every absorb and hire
	   * request.
	   */
	  int selectedId;
	  /**
	   * Counts updates while blinkIcon plays and returns to 0 after reaching 7.
	   */
	  int blinkTicks;
	  /**
	   * Set by PageSelectListener; onUpdate does nothing while it is null.
	   */
	  AnimatedWidget blinkIcon = null;
	  final SoulPanel ownerPage;
	  /** The same panel, under the name PartyReadyListener uses. */
	  final SoulPanel owner;

	  public SoulAbsorbPanel(SoulPanel this$0)
	  {
		  ownerPage = this$0;
		  owner = this$0;
	  // A single handler is shared by the click area of every entry page.
	  this.itemHandler = new PartyReadyListener(this);
	setSize(548, 350);
	setPosition(225, 106);
	
	this.cardPanel = new IconRow();
	this.cardPanel.setDirection((byte)2);
	add(this.cardPanel);
	this.cardGrid = new com.cyvolia.kvm.engine.widget.PagedListView((byte)2);
	this.cardGrid.setSize(240, 240);
	this.cardGrid.setPosition(32, 28);
	add(this.cardGrid);
	
	// Cards are laid out now only if the owner already has items; later lists arrive through
	// showCards.
	if (!this$0.itemList.isEmpty()) {
	  showCards(this$0.itemList);
	}

	this.entryPanel = new IconRow();
	this.entryPanel.setDirection((byte)2);
	add(this.entryPanel);
	this.entryGrid = new com.cyvolia.kvm.engine.widget.PagedListView((byte)2);
	this.entryGrid.setSize(225, 268);
	this.entryGrid.setPosition(310, 15);
	add(this.entryGrid);
	// Page changes drive selectedId, the batch label and blinkIcon through this listener.
	this.entryGrid.setPageListener(new PageSelectListener(this, this$0));

	this.oneKeyButton = new TextLabel2();
	this.oneKeyButton.setFontId(18);
	this.oneKeyButton.setUniformColorText("一键吸魂", 16777215);
	this.oneKeyButton.setFrameIds(5406, 2461);
	this.oneKeyButton.setPosition(94, 281);
	add(this.oneKeyButton);
	this.oneKeyButton.setClickListener(new OneKeyAbsorbListener(this, this$0));

	this.batchButton = new TextLabel2();
	this.batchButton.setFontId(18);
	this.batchButton.setUniformColorText("批量选择", 16777215);
	this.batchButton.setFrameIds(5406, 2461);
	this.batchButton.setPosition(292, 281);
	add(this.batchButton);
	this.batchButton.setClickListener(new BatchActionListener(this, this$0));

	this.hintLabel = new com.cyvolia.kvm.engine.widget.ImageView();
	this.hintLabel.setImageId(4146);
	this.hintLabel.setPosition(290, 124);
	add(this.hintLabel);
	  }

  public final void showCards(List items)
  {
    this.cardGrid.removeAll();

    // The pager row is removed first and re-added only for a non-empty list, so an empty list
    // leaves no pager.
    remove(this.cardPanel);

    if (!items.isEmpty()) {
      // Ceiling division: 10 items gives 9/9+1 = 2 pages, and 9 items gives 8/9+1 = 1.
      int totalPages = (items.size() - 1) / 9 + 1;
      int index = 0;
      // The inner loop builds every page in one pass and advances index per page, so the outer
      // loop exits after one pass with index equal to totalPages.
      while (index < totalPages) {
        int pageCount = 0;
        while (pageCount < items.size()) {
          SimpleWidget panel = new SimpleWidget();
          panel.setSize(240, 240);
          int slotCount = 0;
          // up to nine cards per page, three per row
          while ((slotCount < 9) && (pageCount < items.size())) {
            ItemCellWidget card = (ItemCellWidget)items.get(pageCount);
            // Three columns by card size; slot 4 lands in column 1, row 1, at (width, height).
            card.setPosition(slotCount % 3 * card.getWidth(), slotCount / 3 * card.getHeight());
            panel.add(card);
            slotCount++;
            pageCount++;
          }
          this.cardGrid.add(panel);
          index++;
        }
      }
      System.err.println("   ___getNowPage " + this.cardGrid.getCurrentPage());
      // Any positive current page is reset to 1, so a rebuilt grid opens on its first page.
      if (this.cardGrid.getCurrentPage() > 0) {
        this.cardGrid.setCurrentPage(1);
      }
      this.cardGrid.refresh();

      this.cardPanel.setPager(this.cardGrid);
      // The pager is centred in 254 pixels starting at y 28; e.g. height 20 and 3 pages give
      // (254−60)/2+28 = 125.
      this.cardPanel.setPosition(275, (254 - this.cardPanel.getHeight() * totalPages) / 2 + 28);
      add(this.cardPanel);
    }
  }

  /**
   * Each decoration is drawn only when its image is cached, and a missing one is skipped for that
   * frame.
   */
  @Override
  protected final void paintSelf(Renderer canvas, int offsetX, int offsetY, int alpha) {
    SpriteImage topImage = ImageCache.getImage(3775);
    if (topImage != null) {
      topImage.draw(canvas, offsetX + 401, offsetY + 5, alpha);
    }

    SpriteImage bottomImage = ImageCache.getImage(2621);
    if (bottomImage != null) {
      bottomImage.draw(canvas, offsetX + 401, offsetY + 250, alpha);
    }

    SpriteImage sideImage = ImageCache.getImage(4252);
    if (sideImage != null) {
      sideImage.draw(canvas, offsetX + 348, offsetY + 35, alpha);
    }

    SpriteImage alertIcon = ImageCache.getImage(2118);
    if (alertIcon != null) {
      alertIcon.drawStretched(canvas, offsetX + 21, offsetY + 21, alertIcon.getWidth() + 90, alertIcon.getHeight() + 88, 20, 20);
    }
  }

  @Override
  protected final void onUpdate(int elapsed)
  {
    if ((this.blinkIcon != null) && (this.blinkIcon.getAnimation().playing)) {
      // Per play cycle, ticks 1–2 and 4–6 set action 0, tick 3 sets action 3, and tick 7 sets
      // action 4 and restarts the count.
      this.blinkTicks += 1;
      if (this.blinkTicks == 3) {
        this.blinkIcon.setAction(3);
      } else if (this.blinkTicks == 7) {
        this.blinkIcon.setAction(4);
        this.blinkTicks = 0;
      } else {
        this.blinkIcon.setAction(0);
      }
    }
  }

  public final void showEntries(List items)
  {
    // The old pages and pager row are discarded before the new list is built.
    this.entryGrid.removeAll();

    remove(this.entryPanel);

    if (!items.isEmpty()) {
      for (int i = 0; i < items.size(); i++) {
        SimpleWidget panel = new SimpleWidget();
        panel.setSize(225, 245);

        SoulGroup group = (SoulGroup)items.get(i);

        AnimatedWidget badge = new AnimatedWidget();
        badge.setPosition(134, 203);
        // The group's count field selects the badge animation id.
        badge.setAnimationId(group.count);
        badge.getAnimation().setSpeed(3);

        com.cyvolia.kvm.engine.widget.PartButton head = new com.cyvolia.kvm.engine.widget.PartButton();
        head.setSize(164, 185);
        head.setPosition(50, 35);
        // Every click area shares itemHandler, so which entry was hit is not passed through a
        // separate listener.
        head.setClickListener(this.itemHandler);

        panel.add(badge);
        panel.add(head);

        this.entryGrid.add(panel);
      }
      // As in showCards, any positive current page is reset to the first page.
      if (this.entryGrid.getCurrentPage() > 0) {
        this.entryGrid.setCurrentPage(1);
      }
      this.entryGrid.refresh();
      this.entryPanel.linkPager(this.entryGrid);
      // Centred with items.size() as the page count, since each group fills exactly one page.
      this.entryPanel.setPosition(527, (254 - this.entryPanel.getHeight() * items.size()) / 2 + 28);
      add(this.entryPanel);
    }
  }
}

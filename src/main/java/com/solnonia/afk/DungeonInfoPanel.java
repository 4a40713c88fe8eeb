/*
 * Paints the dungeon details tab from its owner DungeonScreen's fields, which loadState fills:
 * background frame, status text, description, reward slots, recent reward log, entry count and
 * best-rating stars. The constructor gives the owner's enter and reset buttons labels, frames and
 * one shared size, and registers the panel as its own frame listener so drawBefore and drawAfter
 * are called too. The owner's completed flag switches drawBefore between a marker beside the
 * chosen difficulty and the difficulty and progress text, and lets drawAfter add an extra frame.
 */
package com.solnonia.afk;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.listener.FrameListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class DungeonInfoPanel extends SimpleWidget implements FrameListener {
  final DungeonScreen owner;

  public DungeonInfoPanel(DungeonScreen ds)
  {
    this.owner = ds;

    SpriteImage btnBg = ImageCache.get(5406);
    addDrawListener(this);

    ds.enterButton.setLabel("进入战斗", 16777215);

    ds.enterButton.setFrameIds(5406, 2461);
    ds.enterButton.setSize(btnBg.getImageWidth(), btnBg.getImageHeight());

    ds.resetButton.setLabel("重置副本", 16777215);

    ds.resetButton.setFrameIds(5406, 2461);
    ds.resetButton.setSize(btnBg.getImageWidth(), btnBg.getImageHeight());
  }

  @Override
  public final void drawBefore(Renderer r, int x, int y)
  {
    // Marker beside the selected difficulty until cleared, then the difficulty and progress text
    SpriteImage img = ImageCache.get(4157);
    // A missing marker image also falls through to the text branch, even when not completed; the
    // marker sits 22 px left of and 11 px below the selected difficulty button.
    if ((img != null) && (!this.owner.completed)) {
      img.drawFrame(r, 
        x + this.owner.difficultyButtons[this.owner.difficultyIndex].getX() - 22, y + 
        this.owner.difficultyButtons[this.owner.difficultyIndex].getY() + 11, 0);
    }
    else
    {
      int infoX = x + 425;
      int infoY = y + this.owner.panelY + 10;
      r.setColor(16755247);
      r.drawText("难度：", infoX, infoY, 0);
      r.setColor(16777215);

      // The value starts after the label's three characters times the palette's character width,
      // e.g. 3 × 12 = 36 px right of infoX for a 12 px character width.
      r.drawText(this.owner.difficultyName, "难度：".length() * 
        r.getPalette().getCharWidth() + infoX, infoY, 0);
      r.setColor(16755247);
      r.drawText("当前副本进度", infoX, r.getPalette().getLineHeight() + 
        infoY + 5, 0);
      this.owner.progressLabel.drawAt(r, infoX, r.getPalette().getLineHeight() * 2 + 
        infoY + 10, 0);
    }
  }

  @Override
  protected final void paintSelf(Renderer r, int x, int y, int width)
  {
    SpriteImage bg = ImageCache.get(4661);
    if (bg != null) {
      bg.drawFrameBasic(r, this.owner.panelX + x + 210, 
        this.owner.panelY + y - 20, 310, 140);
    }

    if (this.owner.statusText.length() > 0) {
      r.setColor(16755247);

      // Right-aligned: the text ends 150 px left of the owner's right edge, and sits 70 px above
      // panelY.
      r.drawText(this.owner.statusText, 
        this.owner.getWidth() + x - 
        r.getPalette().getStringWidth(this.owner.statusText) - 
        150, this.owner.panelY + 
        y - 70, 0);
    }
    if (this.owner.descLabel != null) {
      this.owner.descLabel.drawAt(r, x + 30, this.owner.panelY + y + 50, 0);
    }

    if (this.owner.rewardNames != null) {
      this.owner.rewardRowY = (this.owner.panelY + y + 130);
      for (int i = 0; i < this.owner.rewardNames.length; i++) {
        this.owner.rewardColX = (x + 30);

        SpriteImage frame = ImageCache.get(2104);
        // Slots are 87 px apart: for i = 2 the frame starts at x + 204 and the icon at x + 208;
        // rewardIcons must be at least as long as rewardNames.
        frame.drawFrameBasic(r, this.owner.rewardColX + i * 87, 
          this.owner.panelY + y + 126, 75, 75);

        SpriteImage icon = ImageCache.get(this.owner.rewardIcons[i]);
        icon.drawFrame(r, x + 30 + 4 + i * 87, this.owner.rewardRowY, 0);
      }
    }

    for (int j = 0; j < this.owner.recentRewards.size(); j++) {
      EntryListBase entry = (EntryListBase)this.owner.recentRewards.get(j);
      entry.render(r, x + 30, 
        this.owner.panelY + y + j * r.getPalette().getLineHeight() - 
        80, 0);
    }
    int rightX = x + 660;

    if (this.owner.difficultyButtons != null) {
      r.setColor(this.owner.maxEntries == this.owner.entryCount ? 16711680 : 65280);
      int entryY = this.owner.panelY + 1;

      r.drawText(this.owner.maxEntries + "/" + this.owner.entryCount, 
        rightX, entryY + y, 0);
    }
    r.setColor(16755247);
    int labelX = rightX - 90;
    int labelY = this.owner.panelY;
    r.drawText("进入次数：", labelX, labelY + y, 0);

    // Empty star slots first, then the earned stars drawn over them
    SpriteImage star = ImageCache.get(2935);
    int starY = this.owner.panelY + 70;
    int starX = labelX;
    // Earned stars restart at labelX on the same 36 px steps, so a starCount of 2 covers the first
    // two of these three slots.
    for (int k = 0; k < 3; k++) {
      star.drawFrameFlipped(r, starX, starY + y, 1, 0);

      starX += 36;
    }

    r.setColor(16755247);
    r.drawText("最佳通关评分：", labelX, starY + y - star.getImageHeight(), 0);

    for (int m = 0; m < this.owner.difficultyButtons[this.owner.difficultyIndex].starCount; m++) {
      star.drawFrameFlipped(r, labelX, starY + y, 0, 0);
      labelX += 36;
    }
  }

  @Override
  public final void drawAfter(Renderer r, int x, int y)
  {
    if (this.owner.completed) {
      SpriteImage wing = ImageCache.get(2104);
      wing.drawFrameBasic(r, x + 415, 
        y + this.owner.panelY, 135, 111);
    }
  }
}

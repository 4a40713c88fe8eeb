/*
 * Shows a VIP recharge screen with the player's VIP level, a progress bar towards the next level
 * and one gift panel per level in a paged list. onShow builds the child widgets once, centres the
 * screen and requests VIP data; loadLevels reads the reply into the levels record and the list and
 * opens the page for the current level. As the list's select listener, onSelected recomputes the
 * progress bar and the message, then refreshVipHint marks the page buttons. onHit routes touches
 * to paging, closing, the activity and amount screens, or a gift-claim request, and
 * onRechargeResult marks the remembered panel as claimed.
 */
package com.solnonia.recharge;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.GameConfig;
import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TipLabel;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.text.ChannelId;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class VipRechargeScreen
  extends WidgetNode
  implements SelectListener
{
  /**
   * Draws the VIP image and the level number side by side. For align 8, the -x + x terms cancel,
   * so the image starts its own width before the value drawNumberAligned returns.
   */
  private static void drawLevelCell(int level, int align, Renderer renderer, int x, int y)
  {
    SpriteImage vipImage = ImageCache.getImage(4496);
    SpriteImage digitImage = ImageCache.getImage(5325);
    if (align == 8)
    {
      // Right-aligned: the number is drawn first and the "VIP" image is placed before it
      int vipX = digitImage.drawNumberAligned(renderer, x, y, level, align, 0, 0) + -x + x - vipImage.getImageWidth();
      vipImage.drawFrameFlipped(renderer, vipX, y, 0, 0);
      return;
    }
    vipImage.drawFrameFlipped(renderer, x, y, 0, 0);
    digitImage.drawNumberAligned(renderer, x + vipImage.getImageWidth(), y, level, align, 0, 0);
  }
  
  /**
   * Holds vipLevel, totalRecharged and levelCount as loadLevels reads them; the other methods
   * assume levelCount equals the number of panels in levelList.
   */
  private RechargeRecord levels = new RechargeRecord();
  private PagedListView levelList = new PagedListView();
  /**
   * Guards the one-time widget setup in onShow; it is never reset, so onHide does not undo that
   * setup.
   */
  private volatile boolean initialized;
  private PartButton backButton = new PartButton();
  private TextLabel2 activityButton = new TextLabel2("充值活动");
  private TipLabel nextButton = new TipLabel("下一页", true);
  private TipLabel prevButton = new TipLabel("上一页", true);
  private RichTextView messageLabel = new RichTextView();
  private ProgressBar progressBar = new ProgressBar();
  /**
   * The panel whose claim was last requested; onRechargeResult updates this panel, so it must be
   * set before the request goes out.
   */
  private GiftPanel selectedGift;
  private SpriteWidget moneyButton = new SpriteWidget();
  public final VipGiftScreen amountSelector = new VipGiftScreen();
  
  /**
   * Returns the amount still needed to reach a level: that level's minAmount minus totalRecharged,
   * with the level capped at levelCount. For example, minAmount 500 and 120 recharged give 380.
   * The result is negative once the level is passed, and for level 0 or below it is the total
   * recharged instead. Page n maps to list item n - 1.
   */
  private long cumulativeMoney(int level)
  {
    if (level <= 0) {
      return this.levels.totalRecharged;
    }
    int clamped = level > this.levels.levelCount ? (int)this.levels.levelCount : level;
    return ((GiftPanel)this.levelList.getItem(clamped - 1)).data.minAmount - this.levels.totalRecharged;
  }
  
  // Points the page buttons at the nearest page that still has an unclaimed gift
  private void refreshVipHint()
  {
    // Stays true unless the backward scan reaches page 1 without finding a claimable gift; only
    // then does the forward scan run.
    boolean foundBefore = true;
    PagedListView list = this.levelList;
    int count = list.getCount();
    if (count <= 0) {
      return;
    }
    int page = list.getCurrentPage();
    // These checks assume one panel per page, so the last page number equals getCount.
    this.prevButton.setEnabled(page != 1);
    this.nextButton.setEnabled(page != this.levelList.getCount());
    // A status of 0 is the state in which onHit sends a claim request, so it counts as claimable
    // here. For example, on page 3 of 5 with gifts unclaimed on pages 1 and 5, only the previous
    // button gets a bubble.
    if (((GiftPanel)list.getCurrentItem()).data.reward == null || ((GiftPanel)list.getCurrentItem()).data.reward.status != 0)
    {
      // Scans pages page-1 down to 1; page i is list item i - 1.
      int i = page - 1;
      while (true)
      {
        if (i <= 0)
        {
          foundBefore = false;
          break;
        }
        GiftPanel previousPanel = (GiftPanel)list.getItem(i - 1);
        if (previousPanel.data.reward != null && previousPanel.data.reward.status == 0)
        {
          this.prevButton.setBubble(5, "有VIP" + previousPanel.data.level + "礼包领取");
          break;
        }
        i--;
      }
      if (!foundBefore)
      {
        for (int j = page + 1; j <= count; j++)
        {
          GiftPanel nextPanel = (GiftPanel)list.getItem(j - 1);
          if (nextPanel.data.reward != null && nextPanel.data.reward.status == 0)
          {
            this.nextButton.setBubble(5, "有VIP" + nextPanel.data.level + "礼包领取");
            return;
          }
        }
      }
      return;
    }
    // When the current page itself has a claimable gift, the frames on both page buttons are
    // hidden instead of showing a bubble.
    this.prevButton.setShowFrame(false);
    this.nextButton.setShowFrame(false);
  }
  
  @Override
  public final void onHit(Widget source, TouchEvent event)
  {
    if (this.backButton == source)
    {
      setShown(false);
    }
    else if (this.nextButton == source)
    {
      int next = 1 + this.levelList.getCurrentPage();
      // Paging is clamped to 1..getCount, so taps on the first or last page do nothing.
      if (next <= this.levelList.getCount()) {
        this.levelList.setCurrentPage(next);
      }
    }
    else if (this.prevButton == source)
    {
      int previous = this.levelList.getCurrentPage() - 1;
      if (previous > 0) {
        this.levelList.setCurrentPage(previous);
      }
    }
    else if (this.activityButton == source)
    {
      GameScreen.messageListScreen.setShown(true);
    }
    else if (this.moneyButton == source)
    {
      if (GameConfig.isTestServer)
      {
        // This reads the current page of GameScreen.vipRechargeScreen's list, not of this screen's
        // levelList.
        int money = (int)cumulativeMoney(GameScreen.vipRechargeScreen.levelList.getCurrentPage());
        // A negative amount means the shown level is already reached, and 1000 is offered in its
        // place.
        this.amountSelector.showTip(money < 0 ? 1000 : money);
      }
      else
      {
        ChannelSdkHandler.reportToSdk("noselectMoney");
      }
    }
    else
    {
      // Gift panels are not listened to directly; a tap is recognised as a claim only when the
      // source is the statusLabel child of a GiftPanel.
      Widget parent = source.getParent();
      if ((parent instanceof GiftPanel))
      {
        GiftPanel giftPanel = (GiftPanel)parent;
        if (giftPanel.statusLabel == source)
        {
          this.selectedGift = giftPanel;
          GiftData giftData = giftPanel.data;
          if (giftData.reward != null) {
            // Status 0 sends a claim request, status 1 shows an already-claimed message, and any
            // other status or a null reward does nothing.
            if (giftData.reward.status == 0) {
              LoadingManager.requestClaimGift(giftData.reward.giftId);
            } else if (giftData.reward.status == 1) {
              MessageOverlay.show("已经领取该礼包！");
            }
          }
        }
      }
    }
  }
  
  @Override
  public final void onSelected(SelectPanel list)
  {
    // The bar shows progress within the current level. For example, at level 2 with min 1000, max
    // 3000 and 1800 recharged, it shows 800 of 2000. At level 0 it shows the total against the
    // first level's min; at or above the top level both values are the top min, so the bar is
    // full. An empty list gives 0 of 0.
    long maxValue = 0L;
    int level = this.levels.vipLevel;
    long currentValue;
    if (this.levelList.getCount() == 0) {
      currentValue = 0L;
    } else if (level <= 0) {
      currentValue = this.levels.totalRecharged;
    } else if (level >= this.levels.levelCount) {
      currentValue = ((GiftPanel)this.levelList.getItem(this.levels.levelCount - 1)).data.minAmount;
    } else {
      GiftData currentData = ((GiftPanel)this.levelList.getItem(level - 1)).data;
      currentValue = this.levels.totalRecharged - currentData.minAmount;
    }
    if (this.levelList.getCount() != 0)
    {
      if (level <= 0)
      {
        maxValue = ((GiftPanel)this.levelList.getItem(0)).data.minAmount;
      }
      else if (level >= this.levels.levelCount)
      {
        maxValue = ((GiftPanel)this.levelList.getItem(this.levels.levelCount - 1)).data.minAmount;
      }
      else
      {
        GiftData maxData = ((GiftPanel)this.levelList.getItem(level - 1)).data;
        maxValue = maxData.maxAmount - maxData.minAmount;
      }
    }
    this.progressBar.setProgress(currentValue, maxValue);
    // A negative vipLevel leaves the message text as it was.
    if (this.levels.vipLevel >= 0) {
      if (this.levels.vipLevel >= this.levels.levelCount)
      {
        String str1 = HtmlTags.format("您已充值", -1);
        String str2 = HtmlTags.format(String.valueOf(this.levels.totalRecharged), 16755247);
        String str3 = HtmlTags.format("金币，敬请期待新的VIP特权", -1);
        this.messageLabel.setText(str1 + str2 + str3);
      }
      else
      {
        // The amount shown is for the higher of the viewed page and the next level, capped at
        // levelCount. For example, at vipLevel 2 while viewing page 1, k is 3; while viewing page
        // 5 of 4 levels, k is 4.
        int target = GameScreen.vipRechargeScreen.levelList.getCurrentPage();
        int next = this.levels.vipLevel + 1;
        target = Math.max(target, next);
        int k = Math.min(target, this.levels.levelCount);
        String str1 = HtmlTags.format("再充值", -1);
        String str2 = HtmlTags.format(String.valueOf(cumulativeMoney(k)), 16755247);
        String str3 = HtmlTags.format("金币，您就可以成为", -1);
        String str4 = HtmlTags.format("VIP" + k, 16755247);
        this.messageLabel.setText(str1 + str2 + str3 + str4);
      }
    }
    // Positioned after setText, because the label's width depends on its text; this centres it
    // over the bar.
    this.messageLabel.setPosition(this.progressBar.getX() + (this.progressBar.getWidth() - this.messageLabel.getWidth()) / 2, 48);
    refreshVipHint();
  }
  
  public final void onRechargeResult(Packet packet)
  {
    if (packet.readBoolean())
    {
      // On success the rest of the packet is consumed as table updates before the panel is
      // changed.
      ProtocolHandler.INSTANCE.readTableUpdates(packet);
      if (this.selectedGift != null)
      {
        // Status 1 matches the already-claimed branch in onHit, and hiding the label stops any
        // further taps on it.
        this.selectedGift.updateStatus((byte)1);
        this.selectedGift.statusLabel.setShown(false);
        refreshVipHint();
      }
    }
    else
    {
      MessageOverlay.show(packet.readString());
    }
  }
  
  @Override
  protected final void paintSelf(Renderer renderer, int x, int y, int flags)
  {
    super.paintSelf(renderer, x, y, flags);
    SpriteImage background = ImageCache.getImage(3045);
    if (background != null) {
      background.drawFrame(renderer, x, y, 0);
    }
    String title = "VIP充值";
    CampMatcher.drawTitle(renderer, title, x + 10, y + 3, 0);
    renderer.setColor(394499);
    // Two rounded panels are filled first and then outlined with the same geometry, so the outline
    // sits on top.
    renderer.fillRectEx(x + 67, y + 143, 300, 215, 10, 10);
    renderer.fillRectEx(x + 420, y + 143, 300, 215, 10, 10);
    renderer.setColor(16755247);
    renderer.strokeRectEx(x + 67, y + 143, 300, 215, 10, 10);
    renderer.strokeRectEx(x + 420, y + 143, 300, 215, 10, 10);
    if (GameConfig.channel != ChannelId.CHANNEL_ID_91) {
      renderer.drawText("小贴士：￥1元=10金币", x + 70, y + 380, 0);
    } else {
      renderer.drawText("小贴士：1个91豆=10金币", x + 70, y + 380, 0);
    }
    // The current level is right-aligned to end near x+245; the next level is drawn only below the
    // top level, and its number is capped at levelCount.
    drawLevelCell(this.levels.vipLevel, 8, renderer, x + 245, y + 27);
    if (this.levels.vipLevel < this.levels.levelCount)
    {
      int nextLevel = this.levels.vipLevel + 1;
      drawLevelCell(nextLevel > this.levels.levelCount ? (int)this.levels.levelCount : nextLevel, 4, renderer, x + 558, y + 27);
    }
    renderer.setColor(-1);
    renderer.drawText("您当前的级别为：", x + 10, y + 48, 0);
    drawLevelCell(this.levels.vipLevel, 4, renderer, x + 150, y + 53);
  }
  
  public final void loadLevels(Packet packet)
  {
    // The reads must follow the packet order exactly: flag, vipLevel byte, total long, count byte,
    // then per level a byte, two longs, a string, a reward flag and the optional reward fields.
    if (packet.readBoolean())
    {
      this.levels.vipLevel = packet.readByte();
      this.levels.totalRecharged = packet.readLong();
      // The old panels are cleared before the new count is read, so a repeated load replaces the
      // list rather than adding to it.
      this.levelList.clear();
      this.levels.levelCount = packet.readByte();
      for (int i = 0; i < this.levels.levelCount; i++)
      {
        GiftData giftData = new GiftData();
        giftData.level = packet.readByte();
        giftData.minAmount = packet.readLong();
        giftData.maxAmount = packet.readLong();
        giftData.description = packet.readString();
        // The reward block is optional, so a panel may have a null reward. onClick checks for
        // this, and refreshVipHint treats a null reward as nothing to claim.
        if (packet.readBoolean())
        {
          giftData.reward = new RewardItem();
          giftData.reward.giftId = packet.readInt();
          giftData.reward.name = packet.readString();
          giftData.reward.description = packet.readString();
          giftData.reward.status = packet.readByte();
        }
        GiftPanel giftPanel = new GiftPanel(giftData);
        // Each panel is sized to the list minus margins, which gives one panel per page and makes
        // page numbers equal item numbers.
        giftPanel.setSize(this.levelList.getWidth() - 30, this.levelList.getHeight() - 10);
        this.levelList.addItem(giftPanel);
      }
      // The opening page is vipLevel clamped to 1..count; for example, vipLevel 0 opens page 1,
      // and vipLevel 7 with 5 panels opens page 5.
      int page = this.levels.vipLevel;
      if (page <= 0) {
        page = 1;
      } else if (page > this.levelList.getCount()) {
        page = this.levelList.getCount();
      }
      this.levelList.setCurrentPage(page);
    }
    else
    {
      MessageOverlay.show(packet.readString());
    }
  }

  // Other spellings the game calls
  /** 8401: the VIP levels and their gifts. */
  public final void handleList(Packet packet)
  {
    loadLevels(packet);
  }

  /** 8402: the result of a gift claim. */
  public final void handleInfo(Packet packet)
  {
    onRechargeResult(packet);
  }
  
  @Override
  public final void onHide()
  {
    // Clearing the list means the levels must be loaded again on the next show.
    this.levelList.clear();
    ImageCache.release();
    ImageCache.release();
    ImageCache.release();
    ImageCache.release();
    // Undoes the world hiding done in onShow.
    GameScreen.world.setVisible(true);
  }
  
  @Override
  public final void onShow()
  {
    if (!this.initialized)
    {
      SpriteImage background = ImageCache.getImage(3045);
      if (background != null) {
        // The screen size comes from the background image, with 800x480 as the fallback, and must
        // be set before the back button is placed against this.width.
        setSize(background.getImageWidth(), background.getImageHeight());
      } else {
        setSize(800, 480);
      }
      this.backButton.setSize(40, 40);
      this.backButton.setPosition(this.width - 40, 0);
      addChild(this.backButton);
      this.moneyButton.setImages(2166, 5063, SpriteWidget.DEFAULT_STYLE);
      this.moneyButton.setPosition(620, 20);
      addChild(this.moneyButton);
      ImageView icon = new ImageView();
      icon.setImageId(3723);
      icon.setPosition(248, 25);
      addChild(icon);
      SpriteImage barImage = ImageCache.getImage(2324);
      this.progressBar.setFrameId(2324);
      // A placeholder value until onSelected sets the real progress.
      this.progressBar.setProgress(10L, 100L);
      this.progressBar.setPosition(248, 25);
      this.progressBar.setSize(barImage.getImageWidth(), barImage.getImageHeight());
      addChild(this.progressBar);
      // Registers this screen so that page changes reach onSelected.
      this.levelList.addSelectListener(this);
      this.levelList.setSize(660, 245);
      this.levelList.setPosition(68, 110);
      addChild(this.levelList);
      this.activityButton.setFrameIds(4523, 5104);
      this.activityButton.setStyledText("充值活动", 0, 13282412, 15073297);
      this.activityButton.setPosition(410, 380);
      addChild(this.activityButton);
      this.prevButton.setFrameIds(4523, 5104);
      this.prevButton.setStyledText("上一页", 0, 13282412, 15073297);
      this.prevButton.setPosition(530, 380);
      addChild(this.prevButton);
      this.nextButton.setFrameIds(4523, 5104);
      this.nextButton.setStyledText("下一页", 0, 13282412, 15073297);
      this.nextButton.setPosition(650, 380);
      addChild(this.nextButton);
      this.messageLabel.setPosition(210, 48);
      addChild(this.messageLabel);
      this.initialized = true;
    }
    // The world behind is hidden only when this screen covers the whole display in both
    // dimensions.
    if ((EngineDispatcher.getScreenWidth() <= getWidth()) && (EngineDispatcher.getScreenHeight() <= getHeight())) {
      GameScreen.world.setVisible(false);
    }
    centerOnScreen();
    // Data is requested on every show, because onHide clears the list.
    LoadingManager.requestVipInfo();
  }
}

/*
 * One gift row: an effect image, a clickable player name, flower and egg buttons, and a value
 * label, laid out left to right by show. The constructor builds and sizes the children once, and
 * show fills them and positions them. targetId links the row to its player. The flower and egg
 * buttons compare their updates against it, and the name listener sends it together with
 * playerName.
 */
package com.solnonia.activity2.gift;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.text.HtmlTags;

/**
 * <pre>
 *【礼物】组件
 * </pre>
 */
public final class GiftDialog extends TextLabel2 {
  /**【礼物～特效】 */
  GiftEffect                effect       = null;
  /**【礼物～名称】 */
  RichTextView              nameLabel    = null;
  /**【礼物～鲜花】 */
  SendFlowerWidget          flowerWidget = null;
  /** 扔鸡蛋 */
  ThrowEggWidget            eggWidget    = null;
  /**【礼物～数值显示】 */
  private RichTextView      valueLabel;
  /** 点击名称事件 */
  private final EventListener listener   = new GiftDialogListener(this);
  /** 玩家姓名 */
  String                    playerName;
  /** 目标id */
  long                      targetId;
  /** 鲜花数量 */
  private int               flowerCount;
  /** 鸡蛋数量 */
  private int               eggCount;

  /**
   * 【排行榜～礼物】组件
   */
  public GiftDialog() {
    // Enabled so that the children's click listeners receive hits.
    this.setEnabled(true);
    effect = new GiftEffect();
    effect.setImage(3932);//礼物
    // Width is cut to one tenth of the image width (e.g. 400 becomes 40) while the height is kept,
    // and later layout uses this narrowed width.
    effect.setSize(effect.getWidth() / 10, effect.getHeight());
    addChild(effect);
    nameLabel = new EntryListBase();
    // A click on the name goes to GiftDialogListener, which sends a gift to targetId.
    nameLabel.addEventListener(listener);
    addChild(nameLabel);
    flowerWidget = new SendFlowerWidget();
    flowerWidget.spriteId = 4839;//送鲜花
    ResourceManager resourceManager = ResourceManager.getInstance();
    SpriteImage flowerImg = resourceManager.peekSprite(4839);
    // Width is sprite width plus the measured caption plus 20. The count in parentheses is not
    // measured.
    if (flowerImg != null) {
      int flowerWidth = flowerImg.getImageWidth() + TextMetrics.getDefault().measureString("送鲜花") + 20;
      flowerWidget.setSize(flowerWidth, flowerImg.getImageHeight());
    }
    addChild(flowerWidget);
    eggWidget = new ThrowEggWidget();
    eggWidget.spriteId = 3175;
    resourceManager = ResourceManager.getInstance();
    SpriteImage eggImg = resourceManager.peekSprite(3175);
    // Sized the same way as the flower button, using the egg sprite and caption.
    if (eggImg != null) {
      int eggWidth = eggImg.getImageWidth() + TextMetrics.getDefault().measureString("扔鸡蛋") + 20;
      eggWidget.setSize(eggWidth, eggImg.getImageHeight());
    }
    addChild(eggWidget);
    valueLabel = new EntryListBase();
    addChild(valueLabel);
  }

  /**
   * <pre>
   * 【礼物】- 展示
   * </pre>
   *
   * @param effectFrame   礼物特效
   * @param playerName    玩家姓名
   * @param flowerCount   鲜花
   * @param eggCount      鸡蛋
   * @param value         值
   *
   */
  public final void show(final int effectFrame, final String playerName, int flowerCount,
      int eggCount, long value) {
    // When effectFrame is zero or negative nothing is stored or moved, so the row keeps what it
    // showed before.
    if (effectFrame > 0) {
      final int columnSeq = 50;
      this.playerName = playerName;
      this.flowerCount = flowerCount;
      this.eggCount = eggCount;

      // Each child is centred vertically in this.height, and x advances from here.
      int minX = 5;//标签横向排列的起始位置
      effect.setFrame3(effectFrame);
      effect.setPosition(
          minX,
          (this.height - effect.getHeight())
              / 2);
      // This reassigns minX instead of adding to it, so the 5-pixel start is dropped: a 40-pixel
      // effect puts the name at x 90.
      minX = effect.getWidth() + columnSeq;
      nameLabel.setRichText(TextMetrics.getDefault(), playerName,
          Integer.MAX_VALUE);
      nameLabel.setPosition(minX,
          (this.height - nameLabel.getContentHeight()) / 2);
      // The name gets 150 pixels whatever its length.
      minX += 150;//名称标签固定宽度
      flowerWidget.setCount(flowerCount);
      flowerWidget.setPosition(minX, (this.height - flowerWidget.getHeight()) / 2);
      // Each button takes twice its width of horizontal space: with 80-pixel buttons starting at x
      // 240, the egg button sits at 400 and the value label at 560.
      minX += flowerWidget.getWidth() * 2;
      eggWidget.setCount(eggCount);
      eggWidget.setPosition(minX, (this.height - eggWidget.getHeight()) / 2);
      minX = eggWidget.getWidth() * 2 + minX;
      String strValue = "";
      // The prefix depends on the GiftInfo currently selected in the shared activityRankingScreen world, which
      // must be non-null. Types other than 5, 2 and 4 leave the prefix empty, so only the number
      // shows.
      GiftInfo gift = GameScreen.activityRankingScreen.rankListPanel.selectedItem.getInfo();
      final byte cInteger = 5;
      if(gift.type==cInteger) {
        strValue = "人气:";
      }else if(gift.type==2) {
        strValue = "银币:";
      }else if(gift.type==4) {
        strValue = "战力:";
      }
      
      // The value is appended to the prefix, e.g. "人气:1200", and wrapped in a colour font tag.
      valueLabel.setTextFull(HtmlTags.namedColorFont(strValue+value, "f4c56b"));
      valueLabel.setPosition(minX, (this.height - valueLabel.getHeight()) / 2);
    }
  }

  /**
   * <pre>
   * 设置目标id
   * </pre>
   * @param id id
   */
  public final void setTargetId(long id) {
    this.targetId = id;
  }

  /**
   * <pre>
   *【礼物】目标 id
   * </pre>
   * @return id
   */
  public final long getTargetId() {
    return this.targetId;
  }
  

  /** 底框与按下高亮图 */
  public final void setFrames(int frameId, int pressedFrameId) {
    setFrameIds(frameId, pressedFrameId);
  }
}

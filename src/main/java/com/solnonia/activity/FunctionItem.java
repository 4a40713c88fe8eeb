/*
 * One cell of the activity grid, built from a TaskInfo. It uses the info's resource image for both
 * states and shows an animated badge while the task widget for its feature id is selected. Feature
 * 102 also shows a count from the gift page. Items compare by their task icons' sort order, so
 * sorting puts the highest order first.
 */
package com.solnonia.activity;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.TipLabel;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;

final class FunctionItem extends TipLabel implements Comparable {
   final short functionId;
   private final SpritePlayer badge;

   FunctionItem(TaskInfo functionInfo) {
      super(false);
      this.functionId = functionInfo.featureId;
      this.setImages(functionInfo.getResourceId(), functionInfo.getResourceId());
      this.badge = new SpritePlayer(46);
   }

   @Override
   public final void paintSelf(Renderer renderer, int drawX, int drawY, int gameTick) {
      super.paintSelf(renderer, drawX, drawY, gameTick);
      if(this.functionId == 102) {
         // The count is drawn centred, 5 px above the bottom edge.
         KnightGameLogic.drawBorderedText(renderer, 16, GameScreen.giftPage.getCount(), drawX + this.getWidth() / 2, drawY + this.height - 5, 1, -1);
      }

      // The badge advances one frame per paint, only while selected, and is centred in the item.
      if(TaskManager.INSTANCE.findWidget(this.functionId).isSelected() && this.badge != null) {
         this.badge.update();
         this.badge.draw(renderer, (this.width - this.badge.getWidth()) / 2 + drawX, (this.height - this.badge.getHeight()) / 2 + drawY);
      }

   }

   @Override
   public final int compareTo(Object other) {
      FunctionItem otherItem = (FunctionItem)other;
      FeatureButton task1 = TaskManager.instance.getIcon(this.functionId);
      FeatureButton task2 = TaskManager.instance.getIcon(otherItem.functionId);
      // Example: sort orders 5 and 3 give -1, so the item whose icon has order 5 comes first;
      // equal orders give 0.
      return task1.getSortOrder() < task2.getSortOrder()?1:(task1.getSortOrder() > task2.getSortOrder()?-1:0);
   }

   /**
    * Shows the icon's hint as a bubble on the given side of the item.
    */
   final void setTip(int side, String text) {
      // Delegates to setBubble.
      this.setBubble(side, text);
   }
}

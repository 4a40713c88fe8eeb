package com.solnonia.activity;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.task.config.TaskInfo;
import com.solnonia.task.config.TaskManager;
import com.solnonia.widget.TipLabel;
import com.solnonia.widget.icon.IconWidget;
import com.cyvolia.kvm.engine.anim.Animation;
import com.cyvolia.kvm.platform.Renderer;

final class FunctionItem extends TipLabel implements Comparable {
   final short functionId;
   private final Animation badge;

   FunctionItem(TaskInfo functionInfo) {
      super(false);
      this.functionId = functionInfo.id;
      this.setImages(functionInfo.getIconId(), functionInfo.getIconId());
      this.badge = new Animation(46);
   }

   @Override
   public final void paintContent(Renderer renderer, int drawX, int drawY, int gameTick) {
      super.paintContent(renderer, drawX, drawY, gameTick);
      // Function 102 also draws a count under its icon.
      if(this.functionId == 102) {
         KnightGameLogic.drawBorderedText(renderer, 16, GameScreen.animationPlayer.getCount(), drawX + this.getWidth() / 2, drawY + this.height - 5, 1, -1);
      }

      // The badge is drawn only while the function's icon reports a notice. This assumes every
      // function id has an icon.
      if(TaskManager.instance.getIcon(this.functionId).hasNotice() && this.badge != null) {
         this.badge.update();
         this.badge.draw(renderer, (this.width - this.badge.getWidth()) / 2 + drawX, (this.height - this.badge.getHeight()) / 2 + drawY);
      }

   }

   @Override
   public final int compareTo(Object other) {
      FunctionItem otherItem = (FunctionItem)other;
      IconWidget task1 = TaskManager.instance.getIcon(this.functionId);
      IconWidget task2 = TaskManager.instance.getIcon(otherItem.functionId);
      // Sorts by descending priority, so the highest priority comes first; equal priorities
      // compare as 0.
      return task1.getPriority() < task2.getPriority()?1:(task1.getPriority() > task2.getPriority()?-1:0);
   }
}

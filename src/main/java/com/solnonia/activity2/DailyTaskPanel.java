/*
 * Header strip for daily tasks that also starts their loading. allocateId creates the guide and
 * summary panels once, sends a request carrying the enabled2 flag and shows the waiting tip, then
 * lets the guide panel load.
 */
package com.solnonia.activity2;

import com.solnonia.TipDialog;
import com.solnonia.activity2.daily.ActivityPanel;
import com.solnonia.activity2.daily.DailyGuidePanel;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.OutlinedLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

public final class DailyTaskPanel extends SimpleWidget {

   private static final String[] taskLabels = new String[]{"可做事项", "次数", "单次活跃值"};
   /**
    * These are static, so every panel shares the three labels; each constructor sets their text
    * again.
    */
   private static final OutlinedLabel[] taskItems = new OutlinedLabel[]{new OutlinedLabel(), new OutlinedLabel(), new OutlinedLabel()};
   public DailyGuidePanel taskPanel;
   /** A popup the daily page may have open; the quest screen closes it when it hides. */
   public com.solnonia.ui.BaseScreen content;
   public ActivityPanel summaryPanel;
   public boolean enabled2 = true;


   public DailyTaskPanel() {
      for(int i = 0; i < taskItems.length; ++i) {
         taskItems[i].setText(taskLabels[i]);
      }

   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int w) {
      byte labelY = 40;
      int labelX = x + labelY;

      // Labels run left to right from 40 pixels in, each vertically centred within the height of
      // sprite 2590. Each step adds a quarter of the width plus the previous label's measured
      // width, so on a 400-wide panel the second label starts at 40 + 100 plus the first label's
      // width.
      for(int i = 0; i < taskItems.length; ++i) {
         int textH = ImageCache.getSpriteOrLoad(2590, true).getImageHeight();
         int textH2 = TextMetrics.forSize(20).getLineHeight();
         taskItems[i].drawAt(renderer, labelX, (textH - textH2) / 2 + y);
         labelX += this.width / 4 + TextMetrics.forSize(20).measureString(taskLabels[i]);
      }

   }

   public final void allocateId() {
      if(this.taskPanel == null) {
         this.taskPanel = new DailyGuidePanel(this);
      }

      if(this.summaryPanel == null) {
         this.summaryPanel = new ActivityPanel(this);
      }

      boolean enabled = this.enabled2;
      Message2 p1 = PacketSender.newPacket(7823);
      p1.writeBoolean(enabled);
      ServerManager.sendToGame(p1);
      TipDialog.show();
      this.taskPanel.allocateId();
   }
}

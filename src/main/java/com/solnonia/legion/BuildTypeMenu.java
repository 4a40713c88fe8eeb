/*
 * Popup for choosing how to pay for a legion build. Tapping the silver label sets the panel's
 * buildCurrency to 0 and tapping the gold label sets it to 1; either tap then calls startBuild.
 * The layout is built on the first show only, and the popup is centered on every show.
 */
package com.solnonia.legion;

import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.TouchEvent;

final class BuildTypeMenu extends BaseScreen {
   private TextLabel2 silverButton;
   private TextLabel2 goldButton;
   private boolean initialized;
   final LegionBuildPanel panel;

   private BuildTypeMenu(LegionBuildPanel panel) {
      super();
      this.silverButton = new TextLabel2("银币建设");
      this.goldButton = new TextLabel2("金币建设");
      this.initialized = false;
      this.panel = panel;
   }

   /**
    * The byte argument is ignored; this constructor only forwards to the private one.
    */
   BuildTypeMenu(LegionBuildPanel panel, byte unused) {
      this(panel);
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      // Compares by identity, so only these two label instances start a build.
      if(this.goldButton == component) {
         this.panel.buildCurrency = 1;
         this.panel.startBuild();
      }
      else if(this.silverButton == component) {
         this.panel.buildCurrency = 0;
         this.panel.startBuild();
      }
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      // Without this flag, every show would add the title and both labels again.
      if(!this.initialized) {
         this.setSize(250, 170);
         TextLabel title = new TextLabel("请选择建设类型");
         // Centered horizontally; for example, a title 130 px wide in the 250 px popup sits at x =
         // 60.
         title.setPosition((this.width - title.getWidth()) / 2, 10);
         this.add(title);
         this.silverButton.setPosition((this.width - this.silverButton.getWidth()) / 2, 50);
         this.add(this.silverButton);
         this.goldButton.setPosition((this.width - this.goldButton.getWidth()) / 2, 110);
         this.add(this.goldButton);
         this.initialized = true;
      }

      this.center();
   }
}

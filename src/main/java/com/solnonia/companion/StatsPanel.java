/*
 * Shows an item's stats as 18 rich-text rows of name plus coloured value, set in two columns
 * spaced by h. showStats fills rows in a fixed sequence: six basic stats, the non-zero battle
 * attributes, then eight rates, blanking the rest; with null it lists names only. Names come from
 * the general screen's label arrays, and the panel is relaid out after each fill. setItem and show
 * only forward to showStats.
 */
package com.solnonia.companion;

import com.solnonia.config.ItemStack;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.text.HtmlTags;

final class StatsPanel extends SimpleWidget {
	private RichTextView[] labels;
	/**
	 * When null, rows get the same string through setText instead of being parsed as rich text.
	 */
	private final TextMetrics platform;
	
	public StatsPanel(TextMetrics launcher, int w, int h) {
		labels = new RichTextView[18];
		platform = launcher;
		for (int i = 0; i < labels.length; ++i) {
			RichTextView label = new RichTextView();
			labels[i] = label;
			add(label);
		}
		// Column x is 0 or w and y is h times the row, so with h = 20 label 9 sits at (0, 120) and
		// label 10 at (w, 120); rows 3 to 5 and 10 use only the left column.
		labels[0].setPosition(0,h*0+0);
		labels[1].setPosition(w,h*0+0);
		labels[2].setPosition(0,h*1+0);
		labels[3].setPosition(w,h*1+0);
		labels[4].setPosition(0,h*2+0);
		labels[5].setPosition(w,h*2+0);
		labels[6].setPosition(0,h*3+0);
		labels[7].setPosition(0,h*4+0);
		labels[8].setPosition(0,h*5+0);
		labels[9].setPosition(0,h*6+0);
		labels[10].setPosition(w,h*6+0);
		labels[11].setPosition(0,h*7+0);
		labels[12].setPosition(w,h*7+0);
		labels[13].setPosition(0,h*8+0);
		labels[14].setPosition(w,h*8+0);
		labels[15].setPosition(0,h*9+0);
		labels[16].setPosition(w,h*9+0);
		labels[17].setPosition(0,h*10+0);
		showStats(null);
	}

	/**
	 * Builds the row as the name followed by the value in a fixed colour; the value is printed
	 * with toString, so it must not be null.
	 */
	private void setLabel(RichTextView label, String alias, Object obj) {
		StringBuilder s = new StringBuilder(32);
		HtmlTags.append(s, alias);
		HtmlTags.appendColored(s, obj.toString(), 48648);
		String string = s.toString();
    	if (platform!=null) {
    		label.setRichText(platform, string, Integer.MAX_VALUE);
    	} else {
    		label.setText(string);
    	}
	}
	
	/**
	 * 显示属性；为空时只显示各属性名称。
	 * @param stat
	 */
	final void showStats(ItemStack stat) {
		if (stat != null) {
			int index = 0;
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[0], stat.attack);
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[1], stat.defense);
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[2], stat.health);
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[3], stat.speed);
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[4], stat.intellect);
			// Battle power is wrapped in its own colour inside the value colour.
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[5], HtmlTags.colorize("" + stat.battlePower, 16755247));
			// 只显示非0的战斗属性
			for (int i = 0 ; i < stat.attributes.length; i++) {
				int value = stat.attributes[i];
				if (value!=0) {
					setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBattle[i], value);
				}
			}
			// 千分比值按百分比显示
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[0], stat.extraRates[0]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[1], stat.extraRates[1]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[2], stat.extraRates[2]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[3], stat.extraRates[3]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[4], stat.extraRates[4]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[5], stat.extraRates[5]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[6], stat.extraRates[6]/10F+"%");
			setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[7], stat.extraRates[7]/10F+"%");
			// Rows left after the rates are blanked so text from a previously shown item does not
			// stay.
			while (index < labels.length) {
				setLabel(labels[index++], "", "");
			}
		} else {
			int index = 0;
			int len = com.solnonia.network.GameScreen.generalScreen.labelsBasic.length;
			for (int i = 0; i < len; i++) {
				setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBasic[i], "");
			}
			len = com.solnonia.network.GameScreen.generalScreen.labelsBattle.length;
			// Battle names are listed from index 1 onward in this view.
			for (int i = 1; i < len; i++) {
				setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsBattle[i], "");
			}
			len = com.solnonia.network.GameScreen.generalScreen.labelsExtra.length;
			for (int i = 0; i < len; i++) {
				setLabel(labels[index++], com.solnonia.network.GameScreen.generalScreen.labelsExtra[i], "");
			}
			
		}
		// The panel is relaid out after every fill, with or without stats.
		CampMatcher.relayout(this);
	}

	/** PotentialPanel's spelling of showStats. */
	final void setItem(ItemStack stat) {
		showStats(stat);
	}

	/** GeneralScreen's spelling of showStats. */
	final void show(ItemStack stat) {
		showStats(stat);
	}
}

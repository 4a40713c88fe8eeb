/*
 * Renders one equipment entry and ranks entries for sorting. Painting layers a background, the
 * item icon, a +score label, a flag mark and a gem-count badge, then the base widget's own
 * drawing. Comparable and Comparator both go to one ranking rule, so either sort path gives the
 * same order.
 */
package com.solnonia.enhance;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.Comparator;

class ItemCell extends SpriteWidget implements Comparable, Comparator
{
	static final PartButtonGroup layout = new PartButtonGroup();
	final RankedPlayer item;
	String title = "";
	String subtitle = "";
	byte kind;
	int rank;
	int order;
	int index;
	int count;
	int state;
	long uid;
	AttributeSlot[] affixes;
	AttributeBlock gemBlock;
	EquipSlot[] slots;

	ItemCell(RankedPlayer item)
	{
		this.item = item;
		setAlignment((byte) 2);
		setStateFrame(3617, STATE_SELECTED);
		setSize(156, 81);
	}

	@Override
	public final void paintSelf(final Renderer g, final int x, final int y, final int anchor)
	{
		SpriteImage img, icon, mark, digits;
		ImageCache.ensureLoaded();
		img = ImageCache.get(3256);
		if (img != null)
		{
			img.drawFrame(g, x, y, 0);
		}
		icon = ImageCache.get(item.index);
		if (icon != null)
		{
			icon.drawFrame(g, x + 3, y + 3, anchor);
			g.setFont(TextMetrics.forSize(22));
			g.setColor(0xefff79);
			if (item.score > 0)
			{
				// The score is cut to an int and centred vertically against the icon. For a
				// 60-pixel icon and a 22-pixel line the offset is (60 - 22) >> 1 = 19, because the
				// subtraction binds before the shift.
				g.drawText("+" + (int) item.score, icon.getImageWidth() + x + 10, (icon.getImageHeight() - g.getFont().getLineHeight() >> 1) + y, 0);
			}
			// Bit flag 32 of rankLevel adds a mark tucked into the icon's bottom-right corner.
			if (CampMatcher.hasFlag(item.rankLevel, (byte) 32))
			{
				mark = ImageCache.get(2880);
				if (mark != null)
				{
					mark.drawFrame(g, icon.getImageWidth() + x - mark.getImageWidth(), icon.getImageHeight() + y - mark.getImageHeight(), 0);
				}
			}
			if (gemBlock != null && gemBlock.count > 0)
			{
				mark = ImageCache.get(3317);
				if (mark != null)
				{
					mark.drawFrame(g, x + 4, icon.getImageHeight() + y - mark.getImageHeight(), 0);
				}
				digits = ImageCache.get(4339);
				if (digits != null)
				{
					// The count digits start to the right of the gem mark, or at x + 2 when the
					// mark image is absent.
					digits.drawNumberAligned(g, (mark != null ? mark.getImageWidth() : 0) + x + 2, icon.getImageHeight() + y - digits.getImageHeight(), gemBlock.count, 8, 0, 0);
				}
			}
		}
		// The base drawing is offset by -3, which matches the 3-pixel icon inset above.
		super.paintSelf(g, x - 3, y - 3, anchor);
	}

	/**
	 * Grades 5 to 7 sort before all others. Outside that band the lower grade comes first; inside
	 * it the grade is ignored. Ties then go to the higher subTier, then the higher score. Example:
	 * grades 6 and 2 give -1 for the grade-6 cell. With grades 3 and 3 and subTiers 1 and 4, the
	 * subTier-4 cell comes first.
	 */
	private static int compareRank(ItemCell cellA, ItemCell cellB)
	{
		int result;
		boolean w, b;
		w = cellA.item.grade >= 5 && cellA.item.grade <= 7;
		b = cellB.item.grade >= 5 && cellB.item.grade <= 7;
		if (w && !b)
		{
			result = -1;
		}
		else if (!w && b)
		{
			result = 1;
		}
		else
		{
			if (!w)
			{
				if (cellA.item.grade < cellB.item.grade)
				{
					return -1;
				}
				else if (cellA.item.grade > cellB.item.grade)
				{
					return 1;
				}
			}
			if (cellA.item.subTier > cellB.item.subTier)
			{
				result = -1;
			}
			else if (cellA.item.subTier < cellB.item.subTier)
			{
				result = 1;
			}
			else
			{
				if (cellA.item.score > cellB.item.score)
				{
					result = -1;
				}
				else if (cellA.item.score < cellB.item.score)
				{
					result = 1;
				}
				else
				{
					result = 0;
				}
			}
		}
		return result;
	}

	@Override
	public int compare(final Object arg0, final Object arg1)
	{
		return compareRank((ItemCell) arg0, (ItemCell) arg1);
	}

	@Override
	public int compareTo(final Object arg0)
	{
		return compareRank(this, (ItemCell) arg0);
	}

	/** 是否没有有效的附加属性 */
	public final boolean hasNoBonus()
	{
		// The result is true unless some gem in gemBlock is non-null with a nonzero kind. A null
		// block, a null gem array or all-empty gems all count as no bonus.
		boolean result = false;
		AttributeBlock block;
		if (gemBlock != null)
		{
			block = gemBlock;
			if (block.gems != null)
			{
				for (int i = 0; i < block.gems.length; i++)
				{
					if (block.gems[i] != null && block.gems[i].kind != 0)
					{
						return result;
					}
				}
				result = true;
			}
			else
			{
				result = true;
			}
		}
		else
		{
			result = true;
		}
		return result;
	}

	/** 宝石镶嵌页: 装备上没有镶嵌宝石 */
	final boolean isEmpty()
	{
		return hasNoBonus();
	}

	@Override
	public String toString()
	{
		return TextUtil.dumpFields(this, false);
	}
}

/*
 * Orders ItemCellWidgets by frame ascending, then item id ascending, then quantity descending,
 * returning 0 only when all three values match.
 */
package com.solnonia.audio;

import java.util.Comparator;

public final class SoulCardComparator
  implements Comparator
{
	  final SoulPanel ownerPage;

	  public SoulCardComparator(SoulPanel this$0)
	  {
	    ownerPage = this$0;
	  }
	  @Override
	  public final int compare(Object o1, Object o2) {
	    ItemCellWidget c1 = (ItemCellWidget)o1;
	    ItemCellWidget c2 = (ItemCellWidget)o2;

	    // Uses explicit three-way comparisons, which avoid the int overflow a subtraction could
	    // produce.
	    int res = c1.getFrame() < c2.getFrame() ? -1 : c1.getFrame() == c2.getFrame() ? 0 : 1;
	    if (res == 0)
	    {
	      res = c1.getItemId() < c2.getItemId() ? -1 : c1.getItemId() == c2.getItemId() ? 0 : 1;
	      // the larger quantity sorts first
	      if (res == 0)
	        return c1.getQuantity() <= c2.getQuantity() ? c1.getQuantity() == c2.getQuantity() ? 0 : 1 : -1;
	      return res;
	    }
	    return res;
	  }
}

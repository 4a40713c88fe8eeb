/*
 * Orders SoulGroups by level ascending, then by sortKey ascending; groups equal in both values
 * compare as 0.
 */
package com.solnonia.audio;

import java.util.Comparator;

public final class SoulGroupComparator
  implements Comparator
{
	final SoulPanel ownerPage;

	public SoulGroupComparator(SoulPanel this$0)
	{
		ownerPage = this$0;
	}
	  @Override
	  public final int compare(Object o1, Object o2) {
	    SoulGroup c1 = (SoulGroup)o1;
	    SoulGroup c2 = (SoulGroup)o2;
	    // Explicit comparisons avoid the overflow that subtracting two large ints could cause.
	    int res = c1.level < c2.level ? -1 : c1.level == c2.level ? 0 : 1;
	    if (res == 0)
	    {
	      res = c1.sortKey < c2.sortKey ? -1 : c1.sortKey == c2.sortKey ? 0 : 1;
	      return res;
	    }
	    return res;
	  }
}

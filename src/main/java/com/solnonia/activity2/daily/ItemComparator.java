/*
 * Orders daily guide rows by sortKey for Collections.sort in DailyGuidePanel. The panel reference
 * is stored but never read by compare.
 */
package com.solnonia.activity2.daily;

import java.util.Comparator;

/**　每日攻略项排序 */
final class ItemComparator implements Comparator {
  /**　每日攻略面板 */
  final DailyGuidePanel panel;

  private ItemComparator(DailyGuidePanel panel) {
    this.panel = panel;
  }

  /**
   * The byte argument is unused. It only reaches the private constructor.
   */
  ItemComparator(DailyGuidePanel panel, byte b) {
    this(panel);
  }

  /**
   * Returns 1 when the first key is greater, -1 when it is smaller and 0 otherwise: keys 3
   * and 1 give 1, keys 1 and 3 give -1.
   */
  @Override
  public final int compare(Object obj1, Object obj2) {
    DailyGuideItem item1 = (DailyGuideItem) obj1;
    DailyGuideItem item2 = (DailyGuideItem) obj2;
    //order　升序
    return item1.sortKey > item2.sortKey ? 1 : (item1.sortKey < item2.sortKey ? -1 : 0);
  }

}

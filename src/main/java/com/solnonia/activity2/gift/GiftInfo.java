/*
 * Mutable record of one gift entry: name, value, description, type, active flag, a record list and
 * an update throttle, all public for direct access.
 */
package com.solnonia.activity2.gift;

import com.solnonia.throttle.UpdateThrottle;
import java.util.ArrayList;

/**
 * <pre>
 * 礼物对象
 * </pre>
 */
public final class GiftInfo {
  /** 名称 */
  public String         name;
  /** 数值 */
  public long           value;
  /** 描述 */
  public String         message;
  /** 记录集合 */
  public ArrayList      records;
  /**
   * Created in the constructor, so it is never null on a new instance.
   */
  public UpdateThrottle stats;
  /** 是否激活 */
  public boolean        active;
  /** 类型 */
  public byte           type;

  /** 礼物信息 */
  public GiftInfo() {
    // Initial capacity is 10; the list still grows past that.
    records = new ArrayList(10);
    stats = new UpdateThrottle();
  }
}

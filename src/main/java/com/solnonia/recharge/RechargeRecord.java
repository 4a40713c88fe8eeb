/*
 * Plain holder for a VIP level, the total recharged and a level count; no logic.
 */
package com.solnonia.recharge;

final class RechargeRecord {
    byte vipLevel;
    long totalRecharged;
    byte levelCount;
}

package com.solnonia.screen;

/**
 * What the money-tree screen shows, as the shake packets fill it: the tree's level and bonus,
 * the experience bar, the remaining shakes and their costs, the two animations and the last
 * messages.
 */
final class ShakeState {
    /** Animation while idle, and while shaking; 0 or less means none was sent. */
    int idleAnimationId;
    int shakeAnimationId;
    byte level;
    /** Extra silver in percent. */
    int silverBonus;
    int exp;
    int expMax;
    /** Shakes left for gold (frenzy) and for coupons. */
    int frenzyCount;
    int couponCount;
    int goldCost;
    int couponCost;
    /** Range of silver one shake gives. */
    int minSilver;
    int maxSilver;
    /** Notice of the settle reply (7711), shown again by the confirm button. */
    String notice;
    /** Message of the last shake, shown when its animation ends. */
    String resultMessage;

    /** The byte only selects this constructor; it is not used. */
    ShakeState(byte unused) {
    }
}

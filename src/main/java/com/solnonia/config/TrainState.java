package com.solnonia.config;

import com.solnonia.widget.TextUtil;

/**
 * Spirit (圣灵) training state from the attributes reply (7604, MountController): the price of one
 * silver, gold and advanced training shown by the training screen, how many level buttons are lit,
 * and the spirit's experience and stats.
 */
public final class TrainState {
    /** Silver coins for one silver training. */
    public int silverCost;
    /** Gold coins for one gold training. */
    public int goldPerTrain;
    /** Gold coins for one advanced training. */
    public int advancedGoldPerTrain;
    /** How many level buttons updateLevelButtons lights. */
    public byte selectedCount;
    // The rest of the spirit attributes reply (7604), in read order.
    public int id;
    public int exp;
    /** Experience needed for the next level. */
    public int stage;
    public int strength;
    public int intelligence;
    public int agility;
    public int vitality;
    public int bonusStrength;
    public int bonusIntelligence;
    public int bonusAgility;
    public int bonusVitality;

    @Override
    public String toString() {
        return TextUtil.dumpFields(this, false);
    }
}

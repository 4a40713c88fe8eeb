package com.solnonia.config;

import com.solnonia.widget.TextUtil;

/**
 * Spirit (圣灵) training state shown by the training screen: the price of one silver, gold and
 * advanced training, and how many level buttons are lit.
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

    @Override
    public String toString() {
        return TextUtil.dumpFields(this, false);
    }
}

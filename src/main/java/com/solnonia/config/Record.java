package com.solnonia.config;

/**
 * Entity subtype with extra fields; toString dumps its fields through TextUtil with the flag set
 * to true, unlike the other config types.
 */
public final class Record extends Entity {
    public byte kind2;
    public byte subKind;
    /** Level of the listed player (the relation lists send it as an int). */
    public int level;
    public int count;
    public int total;
    public boolean done;
    public long time;
    public String note;

    @Override
    public final String toString() {
        return com.solnonia.widget.TextUtil.dumpFields(this, true);
    }
}

package com.solnonia.friends;

/** Player data shown in a list row or a player card. */
final class RankEntry {
    /**
     * Player id used when opening info or chat.
     */
    long id;
    int level;
    String name = "";
    byte status;
    int avatarId;
}

package com.solnonia.battle;

/**
 * One ranking row read by ActivityPanel: rank, then playName, then the int read after it into
 * name.
 */
public final class RankEntry {
   int rank;
   int name;
   String playName;
}

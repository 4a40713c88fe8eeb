/*
 * Mutable holder of one soul group's values, with no behaviour; its fields are written and read
 * directly.
 */
package com.solnonia.audio;

final class SoulGroup
  {
	
	final SoulPanel ownerPage;
	
	  public SoulGroup(SoulPanel this$0)
	  {
		ownerPage = this$0;
	  }
    int sortKey;
    String title;
    int level;
    int rank;
    int count;
    int slot;
    int quota;
    boolean boost;
    String label;
    boolean locked;
  }

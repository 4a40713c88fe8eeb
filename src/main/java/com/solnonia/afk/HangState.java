package com.solnonia.afk;

/**
 * State of the current hang-up run as the idle screen keeps it: its mode, how many runs it has,
 * which one is running and a flag. resetState puts it back to mode 3 with everything else zero.
 */
final class HangState {
	int mode;
	int count;
	int index;
	int flag;
}

/*
 * Screen orientation of the SDK's screens; its ordinal is sent as "orientation".
 */
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}

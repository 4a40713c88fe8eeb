/*
 * Which login screen the SDK shows; its ordinal is sent as "loginUISwitchByCp".
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET, USE_STANDARD
}

/*
 * UI style for UCGameSDK.setUIStyle, which takes no action on it.
 */
package cn.uc.gamesdk;

public enum UCUIStyle {
}

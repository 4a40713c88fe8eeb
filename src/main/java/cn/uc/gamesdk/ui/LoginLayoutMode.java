/*
 * Login layout for UCGameSDK.setLoginLayoutMode, which takes no action on it.
 */
package cn.uc.gamesdk.ui;

public enum LoginLayoutMode {
}

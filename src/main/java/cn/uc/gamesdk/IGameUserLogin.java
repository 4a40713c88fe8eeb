/*
 * The game's handler for logging in with an old game account through the SDK's login screen
 * (SdkCallbackRouter case 1).
 */
package cn.uc.gamesdk;

public interface IGameUserLogin {
	GameUserLoginResult process(String account, String password);
}

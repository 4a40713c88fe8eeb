/*
 * The game's handler for binding a guest session to an account (SdkCallbackRouter case 2).
 */
package cn.uc.gamesdk;

public interface IUCBindGuest {
	UCBindGuestResult bind(String sid);
}

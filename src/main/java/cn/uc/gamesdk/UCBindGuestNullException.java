/*
 * Thrown by UCGameSDK.setBindOperation when no guest-binding handler is given.
 */
package cn.uc.gamesdk;

public class UCBindGuestNullException extends Exception {
	public UCBindGuestNullException(String message) {
		super(message);
	}
}

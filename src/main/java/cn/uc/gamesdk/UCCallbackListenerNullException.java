/*
 * Thrown by UCGameSDK when a call is made without its listener (or context). Unchecked: the
 * channel layer catches it around calls, such as logout(), that declare no throws.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends RuntimeException {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}

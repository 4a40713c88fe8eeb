/*
 * A failure to create the SDK's float button; unchecked, like UCCallbackListenerNullException,
 * since FloatButtonRunnable catches it around calls that declare no throws.
 */
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends RuntimeException {
	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}

/*
 * A failure to decode or decrypt in the SDK's security helpers.
 */
package cn.uc.gamesdk.security;

public class CryptoException extends Exception {
	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Base64 decoding for SecurityUtil and KeyLoader, over the platform's decoder; text that is not
 * Base64 throws CryptoException.
 */
package cn.uc.gamesdk.security;

public class Base64 {
	public static byte[] decode(byte[] text) throws CryptoException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CryptoException("bad base64", e);
		}
	}

	public static byte[] decodeString(String text) throws CryptoException {
		return decode(text.getBytes());
	}
}

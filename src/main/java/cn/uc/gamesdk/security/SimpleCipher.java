/*
 * The block cipher SecurityUtil runs over entry.xml and the SDK's files. Its algorithm is not in
 * this source and its keys (SecurityUtil's key tables) are blank, so nothing here decrypts or
 * encrypts: both calls refuse. SecurityUtil.buildKeys already fails on the blank tables before
 * either is reached.
 */
package cn.uc.gamesdk.security;

public class SimpleCipher {
	public static void decrypt(byte[] data, int[] keys) {
		throw new UnsupportedOperationException("cipher not in this source");
	}

	public static byte[] encrypt(int rounds, byte[] data, int[] keys) {
		throw new UnsupportedOperationException("cipher not in this source");
	}
}

/*
 * Provides request signing, hex digests, a table-keyed wrapper around SimpleCipher, and a
 * reversible XOR-to-decimal text encoding. buildSignature joins the header parts with sorted
 * parameter pairs and hashes the result through hashHex. The encrypt and decrypt methods rebuild
 * an int key array from a string table on every call and pass it to SimpleCipher. xorEncode and
 * xorDecode are inverses that store each char as four decimal digits.
 */
package cn.uc.gamesdk.security;

import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.log.SdkLog;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SecurityUtil
{
	
	private static final String TAG = "SecurityUtil";
	private static final String EMPTY = "";
	/**
	 * Each table holds 16 entries, so buildKeys yields 16 int keys.
	 */
	private static final String[] KEY_TABLE_A = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	private static final String[] KEY_TABLE_B = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

	// Hashes the three header parts followed by the sorted "key=value" entries, leaving out "sign".
	public static String buildSignature(String headerStart, String headerMiddle, String headerEnd, HashMap params)
	{
		// toSignList drops the "sign" entry and turns each remaining entry into "key=value"; keys
		// and values must be Strings or the casts throw.
		List listMapElement = toSignList(params);
		StringBuilder signHeader = new StringBuilder();
		signHeader.append(headerStart);
		signHeader.append(headerMiddle);
		signHeader.append(headerEnd);
		// Sorting the whole "key=value" strings fixes the parameter order regardless of HashMap
		// iteration order, so equal maps give the same signature; e.g. {b=2, a=1} appends "a=1b=2"
		// after the headers.
		Collections.sort(listMapElement);
		// The loop body is empty; each sorted pair is appended in the update clause, with no
		// separator.
		for (Iterator iterator = listMapElement.iterator(); iterator.hasNext(); signHeader.append((String)iterator.next()))
			;
		String signText = signHeader.toString();
		return hashHex(signText);
	}

	// Each table entry decodes to the base64 text of one 32-bit key.
	private static int[] buildKeys(String[] keyTable)
	{
		int keys[] = new int[keyTable.length];
		for (int i = 0; i < keyTable.length; i++)
		{
			// Concatenating with a string turns a null entry into the text "null" instead of
			// throwing.
			String temp = "" + keyTable[i];
			temp = xorDecode(temp, EMPTY);
			// "AAAA" is one base64 group of three zero bytes, and bytesToInt reads only the first
			// four bytes, so the top 24 bits of each key are zero; e.g. "AAAAAQ==" decodes to 00
			// 00 00 01, giving 1.
			String key = "AAAA" + temp + "==";
			byte byteKeys[] = null;
			try
			{
				// On a decoding failure the warning is logged and byteKeys stays null, so
				// bytesToInt then throws NullPointerException.
				byteKeys = Base64.decodeString(key);
			} catch (CryptoException e)
			{
				SdkLog.logWarn(TAG, "getDecodeKey", EMPTY, e);
			}
			keys[i] = bytesToInt(byteKeys);
		}

		return keys;
	}

	public static String decryptToString(byte b[])
	{
		SimpleCipher.decrypt(b, buildKeys(KEY_TABLE_B));
		// Reads the text from b after SimpleCipher.decrypt, skipping the first 8 bytes and the
		// last 2; input shorter than 10 bytes gives a negative length and throws.
		return new String(b, 8, b.length - 10);
	}

	public static String decryptWithTable(byte b[])
	{
		// Same layout as decryptToString, but the keys come from KEY_TABLE_A.
		SimpleCipher.decrypt(b, buildKeys(KEY_TABLE_A));
		return new String(b, 8, b.length - 10);
	}

	private static int bytesToInt(byte byteKeys[])
	{
		// Packs the first four bytes big-endian, e.g. 01 02 03 04 gives 0x01020304; fewer than
		// four bytes throw.
		int key = 0;
		for (int i = 0; i < 4; i++)
			key = key << 8 | (byteKeys[i] & 0xff);

		return key;
	}

	public static String digestStream(InputStream in)
	{
		String digest = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("");
			byte buf[] = new byte[1024];
			do
			{
				int len;
				// Stops when read returns 0 or -1; any exception, including one from a null
				// stream, makes the method return null.
				if ((len = in.read(buf)) <= 0)
					break;
				md.update(buf, 0, len);
			} while (true);
			byte digestByte[] = md.digest();
			digest = toHex(digestByte);
		} catch (Exception e)
		{
			return digest;

		}
		return digest;
	}

	public static byte[] encrypt(String inText)
	{
		// Uses KEY_TABLE_B, so its output pairs with decryptToString rather than decryptWithTable;
		// the text is encoded with the platform default charset.
		return SimpleCipher.encrypt(5, inText.getBytes(), buildKeys(KEY_TABLE_B));
	}
	
	
	public static String hashHex(String text)
	{
		MessageDigest md;
		StringBuilder sb;
		byte hash[];
		String ret;
		
		ret = EMPTY;
		try
		{
			md = MessageDigest.getInstance("");
			sb = new StringBuilder();
			md.reset();
			// Uses the platform default charset, so non-ASCII text can hash differently across
			// devices.
			md.update(text.getBytes());
			hash = md.digest();
			sb.setLength(0);
			for (int i = 0; i < hash.length; i++)
			{
				// Masking to 0..255 and padding values below 16 gives two hex digits per byte,
				// e.g. byte -1 becomes "ff" and 10 becomes "0a".
				int v = hash[i] & 0xff;
				if (v < 16)
					sb.append('0');
				sb.append(Integer.toHexString(v));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e)
		{
			// On an unavailable algorithm the warning is logged and an empty string is returned,
			// not null.
			SdkLog.logWarnMessage(TAG, "static", e.toString());
		}
		
		return ret;
	}

	public static boolean isValid(String key)
	{
		// Null or empty keys are rejected before the prefix check.
		return !StringUtil.isEmpty(key) && key.startsWith("");
	}

	private static String toHex(byte data[])
	{
		char DIGITS[] = {};
		int l = data.length;
		// Two output chars per input byte, with the high nibble first.
		char out[] = new char[l << 1];
		for (int i = 0; i < l; i++)
		{
			byte dataB = data[i];
			out[i << 1] = DIGITS[(0xf0 & dataB) >>> 4];
			out[(i << 1) + 1] = DIGITS[0xf & data[i]];
		}

		return new String(out);
	}

	private static List toSignList(Map map)
	{
		List list;
		list = new ArrayList(map.size());
		for (Iterator it = map.entrySet().iterator(); it.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
			String value = (String)entry.getValue();
			// Only the exact key "sign" is dropped; the value is cast before this check, so a
			// non-String value throws even for "sign".
			if (!((String) entry.getKey()).equals("sign"))
				list.add((String) entry.getKey() + "=" + value);
		}

		return list;
	}

	// Reads the text as 4-digit decimal groups, each XORed with the repeating key.
	public static String xorDecode(String encoded, String key)
	{
		// Only whole 4-digit groups count, so 10 input chars give 2 output chars; a group that is
		// not a number throws NumberFormatException.
		char[] buffer = new char[encoded.length() / 4];
		for (int i = 0, j = 0; i < encoded.length() / 4; i++, j++)
		{
			// j wraps to 0 at the key length so the key repeats; an empty key makes charAt(0)
			// throw once there is any input.
			if (j == key.length())
				j = 0;
			// Example: group "0097" with key char 'a' (97) yields char 0.
			buffer[i] = (char) (((char)Integer.parseInt(encoded.substring(i * 4, i * 4 + 4))) ^ key.charAt(j));
		}

		String result = EMPTY;
		for (int i = 0; i < encoded.length() / 4; i++)
		{
			result = result + (buffer[i]);
		}
		return result;
	}

	// XORs each char with the repeating key and writes it as a zero-padded 4-digit decimal.
	public static String xorEncode(String text, String key)
	{
		int buffer[] = new int[text.length()];
		for (int i = 0, j = 0; i < text.length(); i++, j++)
		{
			if (j == key.length())
				j = 0;
			buffer[i] = (char)text.charAt(i) ^ key.charAt(j);
		}

		String na = EMPTY;
		String result = EMPTY;
		for (int i = 0; i < text.length(); i++)
		{
			// Pads to four digits so xorDecode can split the text into fixed groups; e.g. 'A' (65)
			// XOR 'a' (97) is 32, written as "0032".
			if (buffer[i] < 10)
				na = "000" + (buffer[i]);
			else if (buffer[i] < 100)
				na = "00" + (buffer[i]);
			else if (buffer[i] < 1000)
				na = "0" + (buffer[i]);
			result = result + na;
		}

		return result;
	}

}

/*
 * String helpers of the SDK.
 */
package cn.uc.gamesdk.io;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** Now, in the pattern; "fff" stands for milliseconds (Logger writes it so). */
	public static String formatTime(String pattern) {
		return new SimpleDateFormat(pattern.replace("fff", "SSS")).format(new Date());
	}
}

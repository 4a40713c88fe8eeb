/*
 * Whether external storage is mounted, for Logger's choice of log directory.
 */
package cn.uc.gamesdk.util;

import android.os.Environment;

public class StorageUtil {
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

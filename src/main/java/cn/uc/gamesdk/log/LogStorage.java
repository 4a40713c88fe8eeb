/*
 * Where Logger keeps a log file: the app's files directory or external storage.
 */
package cn.uc.gamesdk.log;

public enum LogStorage {
	INTERNAL, SDCARD
}

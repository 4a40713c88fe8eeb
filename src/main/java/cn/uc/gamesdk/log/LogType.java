/*
 * The kinds of log records; each has its own file (Logger) and console tag (SdkLog).
 */
package cn.uc.gamesdk.log;

public enum LogType {
	DEBUG, WARN, ERROR, UPDATE, STAT
}

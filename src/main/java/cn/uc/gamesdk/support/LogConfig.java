/*
 * Tags the SDK writes with its error records, and the version of the loaded jars, which
 * JarEntryParser sets from entry.xml's project tag.
 */
package cn.uc.gamesdk.support;

public class LogConfig {
	public static String version = "";
	public static String errorTag = "sdk";
	public static String DEFAULT = "sdk";
	public static String MODULE = "io";
}

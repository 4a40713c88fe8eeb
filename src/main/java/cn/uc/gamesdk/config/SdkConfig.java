/*
 * The SDK's settings in memory: the orientation letter the project XML is picked by, the
 * associated resource directory (none: jars live in the cache), the resource state (0: sound) and
 * the rex data marks DexLoader sets when it resets its files.
 */
package cn.uc.gamesdk.config;

public class SdkConfig {
	private static String orientation = "P";
	private static String associatedDir = "";
	private static int resourceState = 0;
	private static int rexDataFlag = 0;
	private static String rexDataPath = "";
	private static String configSuffix = "";

	public static void setOrientation(String value) {
		orientation = value;
	}

	public static String getOrientation() {
		return orientation;
	}

	public static String getAssociatedDir() {
		return associatedDir;
	}

	public static int getResourceState() {
		return resourceState;
	}

	public static void setRexDataFlag(int flag) {
		rexDataFlag = flag;
	}

	public static void setRexDataPath(String path) {
		rexDataPath = path;
	}

	public static String getConfigSuffix() {
		return configSuffix;
	}
}

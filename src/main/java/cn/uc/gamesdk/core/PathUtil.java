/*
 * Where the SDK's resource projects live: under files/ucgamesdk/ui in the app's files, and
 * ucgamesdk in its assets.
 */
package cn.uc.gamesdk.core;

import cn.uc.gamesdk.support.SharedState;

import java.io.File;

public class PathUtil {
	public static String getRexProjDir(String project) {
		return SharedState.mAppContext.getFilesDir().getPath() + File.separator + "ucgamesdk"
				+ File.separator + "ui" + File.separator + project;
	}

	public static String getAssetsDir() {
		return "ucgamesdk";
	}
}

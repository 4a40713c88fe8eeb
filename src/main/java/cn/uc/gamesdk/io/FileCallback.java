/*
 * Told of each file FileUtil.unzipStream saves.
 */
package cn.uc.gamesdk.io;

import java.io.File;

public interface FileCallback {
	void onFileSaved(File file);
}

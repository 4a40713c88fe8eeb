/*
 * Tracks one downloadable file: its name and extension, the remote target length and modification
 * time, the recorded local values, and how many bytes have been written. serialize writes seven
 * space-separated fields that restoreFromRecord reads back in the same order. initFromUrl and
 * initLocalFile set up new entries, and setTargetInfo applies remote info. checkState compares the
 * record, the target and the file on storage to set state 1 (complete) or 2 (download needed).
 */
package com.cyvolia.kvm.engine.callback;

import com.cyvolia.kvm.platform.FileStorage;

import java.io.File;

/** 下载文件信息 */
public final class DownloadFile {
	private String fileName;
	private String fileExtension;
	/**
	 * Set by parseType: 2 for "apk", 1 for "zip", 0 otherwise; isZip and isApk read it.
	 */
	byte fileType;

	/** Target saved file */
	long targetFileLength;
	long targetLastModified;

	/** 下载地址 */
	String downUrl;
	/** 下载模式，非0为特殊模式，2为可断点续传 */
	byte downloadMode = 0;
	/** 文件来源：0-自带文件、1-从地址下载 */
	byte sourceFlag = 0;


//---------------------------------------------------------------------
//  Sd-card file

	/** Sd-card file. FileSize */
	long sdFileLength;
	/** Sd-card file. LastModified */
	long sdLastModified;
	/** 
	 * 下载进度
	 * <li/>值：0：未下载; 0< x <fileLength; x =fileLength.
	 */
	long writeIndex;


//---------------------------------------------------------------------
//  打开，保存文件信息序列化及对应的反序列化

	/** 文件信息序列化 */
	public final String serialize() {
		// Order must match the indices 0 to 6 in restoreFromRecord. The target length and time
		// written here are read back into sdFileLength and sdLastModified. fileType, state and
		// downUrl are not stored.
		return fileName + " " +
			fileExtension + " " +
			targetFileLength + " " +
			targetLastModified + " " +
			writeIndex +" " +
			downloadMode +" " +
			sourceFlag;
	}

	private void parseType() {
		// Exact, case-sensitive match, so "APK" gives type 0.
		if (fileExtension.equals("apk")) {
			fileType = 2; // apk
		} else if (fileExtension.equals("zip")) {
			fileType = 1; // zip
		} else {
			fileType = 0;
		}
	}

	/** 设置目标文件信息(来自远程的下载文件信息) */
	final void setTargetInfo(int fileLength, long lastFileModified) {
		// Only when a target was recorded before (non-zero length) and its length or time differs:
		// the local file is deleted and progress resets. The first call just records the values.
		if (targetFileLength != 0 && (targetFileLength != fileLength
			|| lastFileModified != targetLastModified)) {
			// 清除原文件，从头下
			File f = FileStorage.findSdFile(getFullName());
			if (f != null) {
				f.delete();
			}
			writeIndex = 0;
		}
		this.targetFileLength = fileLength;
		this.targetLastModified = lastFileModified;
	}

	/** 从记录中恢复文件信息 */
	final void restoreFromRecord(String[] split) {
		// Needs at least seven entries; a non-numeric field throws NumberFormatException.
		fileName = split[0];
		fileExtension = split[1];
		parseType();
		sdFileLength = Long.parseLong(split[2]);
		sdLastModified = Long.parseLong(split[3]);
		writeIndex = Long.parseLong(split[4]);
		downloadMode = Byte.parseByte(split[5]);
		sourceFlag = Byte.parseByte(split[6]);
		// For downloaded entries, the recorded local values become the target, so checkState sees
		// them as matching until setTargetInfo changes the target; local entries get their target
		// from initLocalFile.
		if (sourceFlag != 0) {
			// 以记录中的本地文件信息为目标
			targetFileLength = sdFileLength;
			targetLastModified = sdLastModified;
		}
	}

	/** New file, url init. */
	final boolean initFromUrl(String url) {
		boolean ok = true;
		sourceFlag = 1;
		downUrl = url;
		// The last backslash is tried first, then the last slash. Example: "dir/game.zip" gives
		// name "game" and extension "zip". Without either separator it returns false and leaves
		// the name unset.
		int pos = url.lastIndexOf("\\");
		if (pos == -1) {
			pos = url.lastIndexOf("/");
		}
		int dot = url.lastIndexOf(".");
		if (pos != -1 && dot > pos) {
			fileName = url.substring(pos + 1, dot);
			fileExtension = url.substring(dot + 1, url.length());
			parseType();
		} else {
			ok = false;
		}
		return ok;
	}

	/** 自带文件初始化：文件名、扩展名、目标长度及修改时间 */
	final void initLocalFile(String[] split) {
		sourceFlag = 0;
		fileName = split[0];
		fileExtension = split[1];
		parseType();
		// Fields 0 to 3 are name, extension, target length and target time.
		targetFileLength = Long.parseLong(split[2]);
		targetLastModified = Long.parseLong(split[3]);
	}

//---------------------------------------------------------------------

	public boolean isResumable() {
		// Mode 2 marks resumable downloads.
		return downloadMode == 2;
	}

	/** Progress in char. */
	final String getProgressText() {
		// Integer division to whole megabytes, so under 1 MiB shows 0. Example: 3,500,000 bytes
		// shows 3.
		return writeIndex > 0 ?
			("(" + "已下载" + writeIndex/1024/1024 + "M" + ", 支持断点续传" + ")"
			) : ("(" + "支持断点续传" + ")");
	}

	public String getFullName() {
		return fileName + "." + fileExtension;
	}

	/** 是否处于需要下载的状态(state == 2) */
	public boolean isDone() {
		return state == 2;
	}

	/** 自带文件 */
	public boolean isLocal() {
		return sourceFlag == 0;
	}

	/** 判断是否是Zip文件 */
	public boolean isZip() {
		return fileType == 1; // zip
	}

	/** 判断是否是Apk文件 */
	public boolean isApk() {
		return fileType == 2; // apk
	}


//---------------------------------------------------------------------
//  State

	/** 
	 * 下载状态：
	 * 1-已完整下载、2-需要下载
	 */
	byte state;

	public boolean isSpecialMode() {
		return downloadMode != 0;
	}

	/** 根据记录与本地文件检查下载状态 */
    final void checkState() {
        //状态:根据记录文件中的数据动态检查
        if (targetFileLength == 0) {
            // Without a known target length, all progress is cleared and a download is required.
            sdFileLength = 0;
            sdLastModified = 0;
            targetLastModified = 0;
            state = 2;
            writeIndex = 0;
        } else {
            // Zero recorded values are filled from the target, so a record without them counts as
            // matching.
            if (sdFileLength == 0) {
                sdFileLength = targetFileLength;
            }
            if (sdLastModified == 0) {
                sdLastModified = targetLastModified;
            }
            File temp = FileStorage.findSdFile(getFullName());
            boolean newFile = (temp == null);
            if (!newFile && sdFileLength == targetFileLength && sdLastModified == targetLastModified) {
                // 本地文件与记录一致，按下载进度判断状态
                if (writeIndex > sdFileLength) {
                    writeIndex = 0;
                    state = 2;
                } else if (writeIndex < sdFileLength) {
                    state = 2;
                } else {
                    state = 1;
                }
            } else {
                // 本地文件不存在或已变化，从头下载
                sdLastModified = targetLastModified;
                sdFileLength = targetFileLength;
                writeIndex = 0;
                state = 2;
            }
        }
    }

	public String toString() {
    	return "KFile{" +
    		"sd_fileLength=" + sdFileLength +
    		", target_fileLength=" + targetFileLength +
    		", downUrl=" + downUrl +
    		", fileName=" + fileName +
    		", state=" + state +
    		", writeIndex=" + writeIndex +
    		'}';
    }

	// Other spellings the game calls
	public boolean isInstallPackage() { return isApk(); }
}

/*
 * Writes SDK log records to per-type files on external or internal storage, and keeps the stat
 * timers and stat filter list held in GlobalVars. writeLog is the single entry point. Its first
 * call sweeps expired files for every retention rule and loads the filter list. Each call then
 * resolves a directory through getLogFilePath, buildLogFilePath and getBaseDir, names the file by
 * type and time, and appends one line. The filter list is read from the current update project's
 * conf folder or else the assets folder, with a bundled asset as the last fallback.
 * recordStatTime, resetStatTime, hasStatTime and getStatTime share GlobalVars.statTimes, where a
 * value of 0 means no running timer.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.core.GlobalVars;
import cn.uc.gamesdk.core.PathUtil;
import cn.uc.gamesdk.update.UpdateConfig;
import cn.uc.gamesdk.util.StorageUtil;
import cn.uc.gamesdk.io.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Logger {
	/**
	 * Bundled copy of the filter list, opened by openConfigStream only after the primary lookup
	 * has failed.
	 */
	private static final String FILTER_ASSET_PATH = "ucgamesdk/config/statcost_filter.ini";
	/**
	 * Relative path of the filter list, resolved under the current update project directory or
	 * under the assets directory.
	 */
	private static final String FILTER_CONF_PATH = "conf/statcost_filter.ini";
	/**
	 * 日志文件全路径格式
	 */
	private static final String ERROR_LOG_FORMAT = "%s/ucgamesdk/%d/logs/errlog";// 对应 LogType.ERROR类型
	private static final String WARN_LOG_FORMAT = "%s/ucgamesdk/%d/logs/warnlog";// 对应 LogType.WARN类型
	private static final String DEBUG_LOG_FORMAT = "%s/ucgamesdk/%d/logs/debuglog";// 对应 LogType.DEBUG类型
	private static final String UPDATE_LOG_FORMAT = "%s/ucgamesdk/%d/logs/updatelog";// 对应
																						// LogType.UPDATE类型
	private static final String STAT_LOG_FORMAT = "%s/ucgamesdk/%d/logs/statlog";// 对应
																					// LogType.STAT类型
	private static final String LEGACY_ERROR_LOG_FORMAT = "%s/errlog";// 对应
																		// LogType.ERROR类型
	private static final String LEGACY_UPDATE_LOG_FORMAT = "%s/updatelog";// 对应
																			// LogType.UPDATE类型
	private static final String LEGACY_STAT_LOG_FORMAT = "%s/statlog";// 对应
																		// LogType.STAT类型
	private static final String TAG = "Logger";
	/**
	 * Guards cleanupOldLogs so that the expired-file sweep runs once per process.
	 */
	private static boolean initialized = false;
	/**
	 * Becomes true as soon as loadFilterRules starts, even if reading then fails, so a failed load
	 * is never retried.
	 */
	private static boolean filterLoaded = false;
	private static String logPrefix = "sdk";// 日志文件前缀
	/**
	 * Set when the filter stream could not be opened.
	 */
	private static boolean filterFailed = false;
	/**
	 * 日志类型和保存时间、存储方式的映射
	 */
	private static ArrayList logRules = new ArrayList();

	static {
		/* 初始化日志类型与保存时间、存储方式的映射 */
		logRules.add(new LogRule(LogType.DEBUG, 7, false));
		// Retention in days per type is debug 7, warn 15, and error, update and stat 30. The flag
		// also sweeps the internal-storage folder, since only error, update and stat fall back to
		// internal storage in getLogFilePath.
		logRules.add(new LogRule(LogType.WARN, 15, false));
		logRules.add(new LogRule(LogType.ERROR, 30, true));
		logRules.add(new LogRule(LogType.UPDATE, 30, true));
		logRules.add(new LogRule(LogType.STAT, 30, true));
	}
   /**
    * 打开统计时间戳过滤器配置
    */
	public static InputStream openFilterStream() {
		// Returns null rather than throwing when no source could be opened, and filterFailed
		// records that case.
		InputStream in = null;
		try {
			in = openConfigStream(FILTER_CONF_PATH);
		} catch (IOException e) {
			filterFailed = true;
			Log.w(TAG, e.getMessage());
		}
		return in;
	}
    /**
     * 获得日志存储基目录的路径
     */
	private static String getBaseDir(Context context, LogStorage logStorage) {
		String basePath = null;
		// INTERNAL needs a non-null context and SDCARD needs a writable external storage root.
		// Otherwise null is returned and callers skip the path.
		switch (logStorage) {
		case INTERNAL:
			if (context != null) {
				basePath = context.getFilesDir().getPath();
			}
			break;
		case SDCARD:
			File file = Environment.getExternalStorageDirectory();
			if (file != null && file.canWrite()) {
				basePath = file.getAbsolutePath();
			}
			break;
		}
		return basePath;
	}
	/**
	 * 获得日志文件名
	 */
	public static String getLogFileName(LogType logType) {
		String timePattern = "yyyyMMddkk";
		// Error and stat files add minutes to the name, so a new file starts more often. The other
		// types use the shorter pattern without minutes.
		if (logType == LogType.ERROR || logType == LogType.STAT) {
			timePattern = "yyyyMMddkkmm";
		}
		// Each name is type_time.prefix.log. The time starts with the eight yyyyMMdd digits that
		// deleteExpiredLogs reads back after the underscore.
		String fileNameFormat = "%s_%s.%s.%s";
		switch (logType) {
		case DEBUG:
			fileNameFormat = "%s_%s.%s.%s";
			return String.format(fileNameFormat, "debug",
					StringUtil.formatTime(timePattern), logPrefix, "log");
		case WARN:
			fileNameFormat = "%s_%s.%s.%s";
			return String.format(fileNameFormat, "warn",
					StringUtil.formatTime(timePattern), logPrefix, "log");
		case ERROR:
			fileNameFormat = "%s_%s.%s.%s";
			return String.format(fileNameFormat, "error",
					StringUtil.formatTime(timePattern), logPrefix, "log");
		case UPDATE:
			fileNameFormat = "%s_%s.%s.%s";
			return String.format(fileNameFormat, "update",
					StringUtil.formatTime(timePattern), logPrefix, "log");
		case STAT:
			fileNameFormat = "%s_%s.%s.%s";
			return String.format(fileNameFormat, "stat",
					StringUtil.formatTime(timePattern), logPrefix, "log");
		}
		// Reached only for a type outside the five cases, giving an "unknown" file name.
		return String.format(fileNameFormat, "unknown",
				StringUtil.formatTime(timePattern), logPrefix, "log");
	}
	/**
	 * 构建日志文件的路径
	 */
	public static String buildLogFilePath(LogType logType, LogStorage logStorage) {
		String baseDir = getBaseDir(GlobalVars.mAppContext, logStorage);
		// Missing game parameters give game id 0, so files land under a ucgamesdk/0/logs folder.
		int gameId = (GlobalVars.gameParamInfo!=null)?GlobalVars.gameParamInfo.getGameId():0;
		if (baseDir != null) {
			switch (logType) {
			case DEBUG:
				baseDir = String.format(DEBUG_LOG_FORMAT, baseDir, gameId);
				break;
			case WARN:
				baseDir = String.format(WARN_LOG_FORMAT, baseDir, gameId);
				break;
			case ERROR:
				// On the SD card, error, update and stat logs are grouped per game; on internal
				// storage they use the flat legacy folder without a game id. Debug and warn always
				// use the per-game format.
				if (logStorage == LogStorage.SDCARD) {
					baseDir = String.format(ERROR_LOG_FORMAT, baseDir, gameId);
				} else {
					baseDir = String.format(LEGACY_ERROR_LOG_FORMAT, baseDir);
				}
				break;
			case UPDATE:
				if (logStorage == LogStorage.SDCARD) {
					baseDir = String
							.format(UPDATE_LOG_FORMAT, baseDir, gameId);
				} else {
					baseDir = String
							.format(LEGACY_UPDATE_LOG_FORMAT, baseDir);
				}
				break;
			case STAT:
				if (logStorage == LogStorage.SDCARD) {
					baseDir = String.format(STAT_LOG_FORMAT, baseDir, gameId);
				} else {
					baseDir = String.format(LEGACY_STAT_LOG_FORMAT, baseDir);
				}
				break;
			// A type without a case yields null, which callers treat as nothing to write or sweep.
			default:
				baseDir = null;
				break;
			}
		}
		return baseDir;
	}
	/**
	 * 设置日志前缀
	 */
	public static void setLogPrefix(String prefix) {
		logPrefix = prefix;
	}

	private static void deleteExpiredLogs(String directory, int expiredDays) {
		// The cutoff is now minus expiredDays, and a file is deleted when the date parsed from its
		// name is before it. With 7 days, a file dated exactly seven days back is kept and one
		// dated eight days back is removed.
		Calendar expiredTime = Calendar.getInstance();
		expiredTime.add(Calendar.DATE, -expiredDays);
		Calendar fileTime = Calendar.getInstance();
		File logDirectory = new File(directory);
		// Missing, non-directory or read-only folders are skipped without error.
		if (!logDirectory.exists() || !logDirectory.isDirectory() || !logDirectory.canWrite()) {
			return;
		}
		File[] files = logDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file == null) {
				continue;
			}
			String fileName = file.getName();
			// Date digits start right after the first underscore. For "debug_..." indexOf gives 5,
			// so headIndex is 6 and tailIndex 14, covering the eight yyyyMMdd characters. A name
			// without an underscore gives headIndex 0 and skips parsing.
			int headIndex = fileName.indexOf("_") + 1;
			int tailIndex = headIndex + 8;
			// Reset for every file because the Calendar is reused. When the name holds no parsable
			// date this 1970 value stays, so the file counts as expired and is deleted.
			fileTime.set(1970, 1, 1);
			if (headIndex > 0 && tailIndex <= fileName.length()) {
				String timeString = fileName.substring(headIndex, tailIndex);
				String year = timeString.substring(0, 4);
				String month = timeString.substring(4, 6);
				String day = timeString.substring(6, 8);
				try {
					int yearInt = Integer.parseInt(year);
					int monthInt = Integer.parseInt(month);
					// Names carry a 1-based month while Calendar expects a 0-based one; a 00 month
					// is left as 0.
					if (monthInt > 0) {
						monthInt -= 1;
					}
					int dayInt = Integer.parseInt(day);
					fileTime.set(yearInt, monthInt, dayInt);
				} catch (Exception e) {
				}
			}
			if (fileTime.before(expiredTime)) {
				file.delete();
			}
		}
	}
	/**
	 * 记录统计时间标记
	 */
	public static synchronized void recordStatTime(String key, long time) {
		GlobalVars.statTimes.put(key, time);
	}
	/**
	 * 写日志
	 */
	public static synchronized void writeLog(String log, LogType logType) {
		cleanupOldLogs();
		// The filter is loaded once, on the first write.
		if (!filterLoaded) {
			loadFilterRules();
		}
		// Null when the storage root is unavailable, in which case the record is dropped without
		// any message.
		String filePath = getLogFilePath(logType);
		if (filePath != null) {
			File saveDir = new File(filePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			String fileName = getLogFileName(logType);
			StringBuffer stringBuffer = new StringBuffer();
			RandomAccessFile randomAccessFile = null;
			try {
				String currentTime = StringUtil
						.formatTime("yyyy-MM-dd kk:mm:ss.fff");
				// Each record is one line: timestamp, a backtick, the text, then CRLF. The bytes
				// use the platform default charset.
				stringBuffer.append(currentTime + "`").append(log + "\r\n");
				randomAccessFile = new RandomAccessFile(filePath + "/"
						+ fileName, "rw");
				// Appends by seeking to the end. The method is synchronized, so concurrent
				// writers in this process do not interleave.
				randomAccessFile.seek(randomAccessFile.length());
				randomAccessFile.write(stringBuffer.toString().getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(randomAccessFile!=null){
						randomAccessFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String getLogFilePath(LogType logType) {
		// Debug and warn always target the SD card, so they are dropped when it is not writable.
		// Error, update and stat switch to internal storage when StorageUtil reports no SD card.
		LogStorage storage = LogStorage.SDCARD;
		if (logType == LogType.ERROR || logType == LogType.UPDATE
				|| logType == LogType.STAT) {
			if (!StorageUtil.isSdCardAvailable()) {
				storage = LogStorage.INTERNAL;
			}
		}
		return buildLogFilePath(logType, storage);
	}

	private static void cleanupOldLogs() {
		// Sweeps each rule's SD card folder, plus its internal folder when the rule asks for it.
		// initialized is then set even if some folders were missing.
		if (!initialized) {
			Iterator iterator = logRules.iterator();
			while (iterator.hasNext()) {
				LogRule logRule = (LogRule) iterator.next();
				String baseDir = buildLogFilePath(logRule.getType(), LogStorage.SDCARD);
				if (baseDir != null) {
					deleteExpiredLogs(baseDir, logRule.getDays());
				}
				if (logRule.isAlsoInternal()) {
					String path = buildLogFilePath(logRule.getType(), LogStorage.INTERNAL);
					if (path != null) {
						deleteExpiredLogs(path, logRule.getDays());
					}
				}
			}
			initialized = true;
		}
	}
	/**
	 * 判断是否已记录该统计标记的开始时间
	 */
	public static boolean hasStatTime(String key) {
		// A key reset to 0 by resetStatTime counts as not started, so logStat writes nothing for
		// it.
		if (GlobalVars.statTimes != null && GlobalVars.statTimes.containsKey(key)
				&& (Long) GlobalVars.statTimes.get(key) > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 获得统计标记的开始值
	 */
	public static long getStatTime(String key) {
		// Unknown keys give 0, the same value as a reset timer.
		if (GlobalVars.statTimes.containsKey(key)) {
			return (Long) GlobalVars.statTimes.get(key);
		} else {
			return 0;
		}
	}

	private static void loadFilterRules() {
		if (!filterLoaded) {
			// Set before the stream opens: openConfigStream logs through writeLog, which must not
			// load again.
			filterLoaded = true;
			BufferedReader bufferReader = null;
			try {
				bufferReader = new BufferedReader(
						new InputStreamReader(openFilterStream()),
						1024);
				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					// Each raw line, blank ones included, becomes one filter entry, and entries
					// accumulate in GlobalVars.statFilters.
					GlobalVars.statFilters.add(line);
				}
			} catch (Exception e) {
				// If openFilterStream returned null, building the InputStreamReader throws. The
				// exception lands here and the filter list stays as it was.
				System.err.print("读取关键环节统计忽略列表错误,exception:"
						+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (bufferReader != null) {
					try {
						bufferReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 信标标记恢复为零
	 */
	public static synchronized void resetStatTime(String key) {
		// Stores 0 instead of removing the key, and hasStatTime treats that as no running timer.
		GlobalVars.statTimes.put(key, 0L);
	}
	
	/**
	 * 获得配置文件的读取流
	 */
	private static InputStream openConfigStream(String path)
			throws IOException {
		// A non-empty current update project makes its folder the first place to look; otherwise
		// the assets directory is tried.
		String configPath = UpdateConfig.getCurrentRexProj();
		InputStream in;
		try {
			if (StringUtil.isNotEmpty(configPath)) {
				configPath = PathUtil
						.getRexProjDir(configPath)
						+ File.separator + path;
				SdkLog.logDebugMessage(TAG,
						"getFileInCurrentRexProj", "path = " + configPath);
				File cFile = new File(configPath);
				in = new FileInputStream(cFile);
			} else {
				if (GlobalVars.mAppContext == null) {
					// Without a context neither the assets nor the fallback can be read, so the
					// failure goes to the caller.
					throw new IOException("context 为 null");
				} else {
					configPath = PathUtil.getAssetsDir()
							+ File.separator + path;
					SdkLog.logDebugMessage(TAG,
							"getFileInCurrentRexProj",
							"path = assets目录路径：" + configPath);
					in = GlobalVars.mAppContext.getAssets().open(
							configPath);
				}
			}
		} catch (IOException e) {
			// Any failure above falls back to FILTER_ASSET_PATH whatever path was asked for, so
			// the fallback always opens the bundled filter list.
			Log.w(TAG, "更新资源中无statcost_filter.ini文件");
			if (GlobalVars.mAppContext == null) {
				throw e;
			} else {
				try {
					in = GlobalVars.mAppContext.getAssets().open(
							FILTER_ASSET_PATH);
				} catch (IOException e1) {
					throw new IOException("statcost_filter.ini在asset默认配置中找不到");
				}
			}
		}
		return in;
	}
}

/*
 * Formats SDK log records, applies the level threshold, and hands each record to Logger.writeLog
 * and to logcat. Debug and warn entries pass through writeEntry, errors through writeError, and
 * update entries are written at any level. Stat entries come from logStat, which times events: key
 * "enter" stores a start time, and a later call with another key writes one record holding start
 * and end, then resets the timer. flushStatLogs closes every running timer whose key matches a
 * prefix, serving page close, cost stats and the flush-all call.
 */
package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.GlobalVars;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.util.app.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SdkLog {
	private static final String LOG_TAG = "UCLog";
	private static final String SDK_TAG = "UCGameSdk";
	/**
	 * Compared by enum ordinal: a type is written when this level's ordinal is at least that of
	 * the type's level.
	 */
	private static UCLogLevel level = UCLogLevel.DEBUG;
	
	private static String stackTraceToString(Exception exception) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		exception.printStackTrace(new PrintStream(byteArrayOutputStream));
		return byteArrayOutputStream.toString();
	}
	/**
	 * 刷新统计日志
	 */
	public static void flushStats() {
		// An empty prefix matches every running timer, and each is written with key "K" and end
		// time 0.
		flushStatLogs("", "K", 0L);
	}
	
	/**
	 * 设置日志级别
	 */
	public static void setLevel(UCLogLevel level) {
		SdkLog.level = level;
	}
	
	private static void writeConsole(LogType logType, String logRecord) {
		// Update and stat both go to info priority, and the logcat tag is fixed whatever tag the
		// caller passed.
		if (logType == LogType.DEBUG) {
			Log.d(SDK_TAG, logRecord);
		}
		if (logType == LogType.WARN) {
			Log.w(SDK_TAG, logRecord);
		}
		if (logType == LogType.ERROR) {
			Log.e(SDK_TAG, logRecord);
		}
		if (logType == LogType.UPDATE) {
			Log.i(SDK_TAG, logRecord);
		}
		if (logType == LogType.STAT) {
			Log.i(SDK_TAG, logRecord);
		}
	}
	
	private static void writeEntry(LogType logType, String event,
			String tag, String message, Exception exception) {
		// A stack trace replaces an empty message, or follows a non-empty one after CRLF.
		if (exception != null) {
			if (StringUtil.isEmpty(message)) {
				message = stackTraceToString(exception);
			} else {
				message += "\r\n"
						+ stackTraceToString(exception);
			}
		}
		if (event == null) {
			event = "";
		}
		if (tag == null) {
			tag = "";
		}
		// The record is event`tag`message, backtick separated; writeLog adds only the timestamp in
		// front.
		String e = String.format("%s`%s`%s", event, tag,
				message, "core_3.1.0");
		Logger.writeLog(e, logType);
		writeConsole(logType, e);
	}
	/**
	 * 设置日志前缀
	 */
	public static void setLogPrefix(String logPrefix) {
		Logger.setLogPrefix(logPrefix);
	}

	private static synchronized void flushStatLogs(String prefix, String key,
			long time) {
		try {
			Set<?> s = GlobalVars.statTimes.entrySet();
			Iterator<?> iterator = s.iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String keyTag = (String) entry.getKey();
				long startTime = (Long) entry.getValue();
				// A null prefix matches nothing, an empty one matches everything, and otherwise
				// the key must start with it. Only timers with a start above 0 are written and
				// then reset to 0.
				if (startTime > 0
						&& prefix != null
						&& ((prefix.length() > 0 && keyTag
								.startsWith(prefix)) || prefix.length() == 0)) {
					logStat(keyTag, key, "", time);
					Logger.resetStatTime(keyTag);
				}
			}
		} catch (Exception e) {
			// Failures during the sweep are logged as a warning instead of reaching the caller.
			logWarn(LOG_TAG, "dumpStatLogs", "", e);
		}
	}
	/**
	 * 打印调试日志
	 */
	public static void logDebugMessage(String logEvent, String key,
			String message) {
		logDebug(logEvent, key, message, null);
	}
	/**
	 * 记录统计日志
	 */
	public static void logStat(String logEvent, String key, String message,
			long time) {
		// The "enter" key starts or restarts the timer at the current time and writes nothing.
		// Other keys write only while a timer runs. Example: enter at 1000 ms, then logStatNow at
		// 1500 ms writes event`key`1000`1500`accessType`message and resets the start to 0.
		if (key.equals("enter")) {
			Logger.recordStatTime(logEvent, System.currentTimeMillis());
		} else if (Logger.hasStatTime(logEvent)) {
			int accessType = GlobalVars.accessType;
			String log = String.format("%s`%s`%d`%d`%d`%s", logEvent, key,
					Logger.getStatTime(logEvent), time, accessType,
					message);
			Logger.writeLog(log, LogType.STAT);
			writeConsole(LogType.STAT, log);
			Logger.resetStatTime(logEvent);
		}
	}
	/**
	 * 打印调试日志
	 */
	public static void logDebug(String logEvent, String key, String message,
			Exception exception) {
		if (level.ordinal() >= UCLogLevel.DEBUG.ordinal()) {
			writeEntry(LogType.DEBUG, logEvent, key, message,
					exception);
		}
	}
	/**
	 * 记录模块耗时
	 */
	public static void logCost(String logEvent, String key, String message,
			String time) {
		// The event becomes cost-event.key, message goes in the key slot and time in the message
		// slot. So a message of "enter" starts the timer that logCostStats later closes.
		logStatNow("cost-" + logEvent + "." + key, message, time);
	}
	/**
	 * 记录错误日志
	 */
	public static void logError(String errorEvent, String errorKey,
			String errorMessage, String errorClass, Exception exception,
			int errorCode, String curData) {
		if (level.ordinal() >= UCLogLevel.ERROR.ordinal()) {
			writeError(errorEvent, errorKey, errorMessage, errorClass,
					exception, errorCode, curData);
		}
	}
	/**
	 * 记录页面关闭统计
	 */
	public static void logPageClose() {
		// Closes page timers with key "close"; a running "page.x" timer is written with the
		// current time as its end.
		flushStatLogs("page.", "close", System.currentTimeMillis());
	}
	/**
	 * 记录警告日志
	 */
	public static void logWarnMessage(String logEvent, String key,
			String message) {
		logWarn(logEvent, key, message, null);
	}
	
	/**
	 * 记录警告错误日志
	 */
	public static void logWarn(String logEvent, String key, String message,
			Exception exception) {
		if (level.ordinal() >= UCLogLevel.WARN.ordinal()) {
			writeEntry(LogType.WARN, logEvent, key, message,
					exception);
		}
	}

	private static void writeError(String logEvent, String key,
			String message, String errorMessage, Exception exception,
			int errorCode, String cost) {
		if (exception != null) {
			// Here errorMessage holds logError's errorClass argument, which gets the exception
			// trace attached.
			if (StringUtil.isEmpty(errorMessage)) {
				errorMessage = stackTraceToString(exception);
			} else {
				errorMessage += "\r\n"
						+ stackTraceToString(exception);
			}
		}
		int accessType = GlobalVars.accessType;
		String bundleId = AppInfo.getBundleId(GlobalVars.mAppContext);
		if (logEvent == null) {
			logEvent = "";
		}
		if (key == null) {
			key = "";
		}
		if (message == null) {
			message = "";
		}
		if (bundleId == null) {
			bundleId = "";
		}
		if (errorMessage == null) {
			errorMessage = "";
		}
		// Newlines in the error text become <br> and CRs are dropped, keeping the record on one
		// file line. Fields are event, key, access type, error code, message, bundle id, error
		// text and cost.
		String log = String.format("%s`%s`%d`%d`%s`%s`%s`%s", logEvent, key,
				accessType, errorCode, message, bundleId,
				errorMessage.replace("\n", "<br>").replace("\r", ""),
				cost);
		Logger.writeLog(log, LogType.ERROR);
		// Logcat receives only the error text, not the full record.
		writeConsole(LogType.ERROR, errorMessage);
	}
	/**
	 * 记录模块耗时统计
	 */
	public static void logCostStats() {
		flushStatLogs("cost-", "cost", System.currentTimeMillis());
	}
	/**
	 * 记录更新日志
	 */
	public static void logUpdate(String updateEvent, String key, String message) {
		// No level check, so update entries are written at every level.
		writeEntry(LogType.UPDATE, updateEvent, key, message, null);
	}
	
	/**
	 * 记录统计日志
	 */
	public static void logStatNow(String logEvent, String key, String message) {
		logStat(logEvent, key, message, System.currentTimeMillis());
	}
	
	public static void logStatZero(String logEvent, String key, String message) {
		int accessType = GlobalVars.accessType;
		// Writes start and end as 0 whatever timer is running, and leaves statTimes untouched.
		String log =String.format("%s`%s`%d`%d`%d`%s", logEvent, key, 0, 0, accessType,
				message);
		Logger.writeLog(log, LogType.STAT);
		writeConsole(LogType.STAT, log);
	}
}

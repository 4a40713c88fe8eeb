/*
 * Copies dispatcher jars and an encrypted entry.xml from the app's assets into a local directory.
 * It loads each listed entry class through chained DexClassLoaders and builds a map from each
 * command to the dispatcher that serves it. Callers use the single instance: init must run first
 * to fix the context, the odex directory and the asset path. createDispatchers then reads or
 * rebuilds the extracted files, instantiates the dispatchers and registers each one with the
 * shared command map. On a load or parse failure the extracted files are wiped and creation is
 * retried once, and if that also fails the result is null.
 */
package cn.uc.gamesdk.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.util.Log;

import cn.uc.gamesdk.SdkCallbackRouter;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.config.SdkConfig;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.log.LogType;
import cn.uc.gamesdk.log.SdkLog;
import cn.uc.gamesdk.support.LogConfig;
import cn.uc.gamesdk.support.RexProjConfig;
import cn.uc.gamesdk.support.SharedState;

import dalvik.system.DexClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader {
	private static final String TAG = "DexLoader";
	private static final String ENTRY_XML_NAME = "entry.xml";
	private static final int MAX_RETRY = 1;
	private static final String ODEX_DIR_NAME = "odex";
	private static final String JARS_DIR_NAME = "jars";
	private static final String ROOT_DIR_NAME = "ucgamesdk";
	private static final String UI_DIR_NAME = "ui";
	private static DexLoader instance = null;
	private Context context = null;
	private HashMap jarApis = null;
	/**
	 * Entry name to JarEntryParser.Entry (class name and jar file name); drives both jar
	 * extraction and class loading.
	 */
	private HashMap entries = null;
	private HashMap dispatchers = null;
	/**
	 * Command to dispatcher; this same map object is returned to the caller and handed to every
	 * dispatcher's register call.
	 */
	private HashMap commandDispatchers = null;
	/**
	 * Optimized-dex output directory under the cache, shared by every DexClassLoader; set by init.
	 */
	private String odexDir;
	private String entryXmlPath;
	private String jarDir;
	/**
	 * Asset path prefix, ending in a separator, from which entry.xml and the jars are copied.
	 */
	private String assetJarDir;
	/**
	 * 重试次数
	 */
	private int retryCount = 0;

	/**
	 * 读取配置，动态加载需要的内存
	 */
	private int minFreeMb = 2;

	public static DexLoader getInstance() {
		if (instance == null)
			instance = new DexLoader();
		return instance;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Marks rex data for reset, recomputes jarDir and entryXmlPath, then deletes plain files in
	 * the jar and odex directories or creates them if absent. Subdirectories are skipped, so with
	 * the default layout (jarDir = cache/jars, odexDir = cache/jars/odex) the odex folder survives
	 * the first loop and its files are removed by the second. The flag argument is not read.
	 */
	private void clearResources(boolean flag) {
		SdkLog.logDebugMessage(TAG, "clearRexData", "资源需要重置");
		SdkConfig.setRexDataFlag(1);
		SdkConfig.setRexDataPath("");
		setJarPath();
		resetEntryXmlPath();
		File file2 = new File(jarDir);
		if (file2.exists()) {
			File[] arrayOfFile = file2.listFiles();
			int i = arrayOfFile == null ? 0 : arrayOfFile.length;
			for (int j = 0;; j++) {
				if (j >= i) {
					break;
				}
				File file3 = arrayOfFile[j];
				if (!file3.isFile()) {
					continue;
				}
				file3.delete();
			}
		} else {
			file2.mkdirs();
		}
		File file1 = new File(odexDir);
		if (file1.exists()) {
			File[] arrayOfFile = file1.listFiles();
			int i = arrayOfFile == null ? 0 : arrayOfFile.length;
			for (int j = 0;; j++) {
				if (j >= i) {
					break;
				}
				File file = arrayOfFile[j];
				if (!file.isFile()) {
					continue;
				}
				file.delete();
			}
		} else {
			file1.mkdirs();
		}
	}

	/**
	 * 判断当前是否还有内存m
	 * 
	 * @param needSpace 需要的空间(MB)
	 */
	private boolean hasEnoughMemory(int needSpace) {
		// Strictly greater: with 2.0 MB free and needSpace 2 the result is false.
		if (getAvailableMemory() > needSpace)
			return true;
		else
			return false;
	}

	/**
	 * With no associated dir, jars live in cache/jars; otherwise in files/ucgamesdk/ui/<dir>/jars.
	 * Must run before entryXmlPath is derived from jarDir.
	 */
	private void setJarPath() {
		String assiciateDir = SdkConfig.getAssociatedDir();
		if (StringUtil.isEmpty(assiciateDir)) {
			SdkLog.logDebugMessage(TAG, "setJarPath", "使用cache目录jar");
			jarDir = context.getCacheDir().getAbsolutePath() + File.separator
					+ JARS_DIR_NAME;
		} else {
			SdkLog.logDebugMessage(TAG, "setJarPath", "使用资源目录jar");
			jarDir = context.getFilesDir().getAbsolutePath() + File.separator
					+ ROOT_DIR_NAME + File.separator + UI_DIR_NAME
					+ File.separator + assiciateDir + File.separator
					+ JARS_DIR_NAME;
		}
	}

	/**
	 * 读取项目配置，取得项目最低可用内存
	 */
	private boolean readConfig() throws IOException, XmlPullParserException {
		// Uses a fresh parser on each call, replaces jarApis, entries and minFreeMb, and returns
		// true whenever parsing does not throw.
		JarEntryParser parser = new JarEntryParser();
		parser.parseConfig(entryXmlPath);
		jarApis = parser.getCommandEntries();
		entries = parser.getEntries();
		minFreeMb = parser.getMinSpace();
		return true;
	}

	/**
	 * 获取应用文件目录所在分区的可用空间(MB)
	 */
	@SuppressWarnings("deprecation")
	private double getAvailableMemory() {
		// 取得应用文件目录路径
		String path = SharedState.mAppContext.getFilesDir().getPath();
		// Measures free space on the files-directory partition, not RAM: e.g. 512 free blocks of
		// 4096 bytes give 2097152 bytes, i.e. 2.0 MB.
		StatFs fs = new StatFs(path);
		// 获取单个数据块的大小(Byte)
		long blockSize = fs.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = fs.getAvailableBlocks();
		// 返回空闲大小(MB)
		return (freeBlocks * blockSize) / (1024.0 * 1024);
	}

	/**
	 * 判断是否需要重置UI资源,如果entry.xml文件在系统中不存在就需要重置
	 */
	private boolean needsResetUi() {
		// A missing entry.xml forces a reset, with the log text depending on whether an associated
		// dir is set; an existing file still forces one when the resource state is 1.
		boolean resetFlag = false;

		File cfg = new File(entryXmlPath);
		if (!cfg.exists()) {
			resetFlag = true;
		}

		if (resetFlag) {
			String projectName = SdkConfig.getAssociatedDir();
			if (StringUtil.isEmpty(projectName)) {
				SdkLog.logDebugMessage(TAG, "needResetUI",
						"配置文件不存在，需要释放jar资源");
			} else {
				SdkLog.logError(TAG, "needResetUI", "",
						"H5资源文件中缺少entry.xml文件", null,
						UCLogLevel.ERROR.ordinal(), LogConfig.errorTag);
			}
		} else {
			if (1 == SdkConfig.getResourceState()) {
				resetFlag = true;
				SdkLog.logDebugMessage(TAG, "needResetUI",
						"资源异常，强制资源重置");
			}
		}
		return resetFlag;
	}

	/**
	 * 释放工程配置文件
	 */
	private boolean releaseXml() {
		Log.d(TAG, "==releaseXML==");

		// Requires more than 1 MB free, then copies assetJarDir + entry.xml to entryXmlPath in 1
		// KB chunks. Too little space, an IOException or a RuntimeException all yield false.
		if (hasEnoughMemory(1)) {
			AssetManager am = context.getAssets();
			byte[] buffer = new byte[1024];
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = am.open(assetJarDir + ENTRY_XML_NAME);
				File outfile = new File(entryXmlPath);
				outfile.createNewFile();
				os = new FileOutputStream(outfile);
				int nBytes = 0;
				while ((nBytes = is.read(buffer)) > 0) {
					os.write(buffer, 0, nBytes);
				}
				is.close();
				os.close();
				return true;
			} catch (IOException ioe) {

				SdkLog.logError(TAG, "releaseXml", "", "读取" + ENTRY_XML_NAME
						+ "配置文件失败", ioe, UCLogLevel.ERROR.ordinal(),
						LogConfig.errorTag);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
				closeQuietly(os);
			}
		} else {
			SdkLog.logWarnMessage(TAG, "releaseXml", "内存不足，释放xml配置文件失败");
		}
		return false;
	}

	/**
	 * 重置配置文件路径
	 */
	private void resetEntryXmlPath() {
		entryXmlPath = jarDir + File.separator + ENTRY_XML_NAME;
	}

	/**
	 * 载入配置
	 */
	private boolean loadConfig() throws IOException, XmlPullParserException {
		boolean flag = false;
		// Order matters: the directory is wiped first, entry.xml is copied back, and it is parsed
		// before releaseJar, because releaseJar iterates entries and checks the minFreeMb the
		// parse sets. Short-circuiting leaves flag false if the xml copy fails.
		entryXmlPath = jarDir + File.separator + ENTRY_XML_NAME;

		if (needsResetUi()) {
			clearResources(false);

			if (releaseXml() && readConfig())
				flag = releaseJar();
		} else {
			flag = readConfig();
		}
		return flag;
	}

	/**
	 * 释放JAR包
	 */
	private boolean releaseJar() {
		Log.d(TAG, "==releaseJar==");
		// Copies every entry's jar from assets into jarDir. The first failure returns false at
		// once, leaving the jars copied so far in place.
		if (hasEnoughMemory(minFreeMb)) {
			Set<String> keys = entries.keySet();
			Iterator<String> iterator = keys.iterator();
			String key = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				JarEntryParser.Entry entry = (JarEntryParser.Entry) entries
						.get(key);
				String jarName = entry.entryJar;
				AssetManager am = context.getAssets();
				byte[] buffer = new byte[1024];
				InputStream is = null;
				FileOutputStream os = null;
				try {
					is = am.open(assetJarDir + jarName);
					File outfile = new File(jarDir + File.separator + jarName);
					outfile.createNewFile();
					os = new FileOutputStream(outfile);
					int nBytes = 0;
					while ((nBytes = is.read(buffer)) > 0) {
						os.write(buffer, 0, nBytes);
					}
					is.close();
					os.close();
				} catch (IOException ioe) {
					SdkLog.logError(TAG, "releaseJar", "",
							"找不到对应的Jar包,释放失败", ioe,
							LogType.ERROR.ordinal(), LogConfig.errorTag);
					return false;
				} catch (RuntimeException e) {
					e.printStackTrace();
					return false;
				} finally {
					closeQuietly(is);
					closeQuietly(os);
				}
			}
			return true;

		} else {
			SdkLog.logWarnMessage(TAG, "releaseJar", String.format("内存不足%dm，释放jar失败", minFreeMb));
		}

		return false;
	}

	/**
	 * 创建失败时,重新创建
	 */
	private Map recreate() {
		// Empties both dispatcher maps and the extracted files before retrying, so the retry
		// re-extracts everything. retryCount is reset only by init, so after one retry a second
		// failure logs an error and returns null.
		Map map = null;
		if (dispatchers != null)
			dispatchers.clear();

		if (commandDispatchers != null)
			commandDispatchers.clear();

		clearResources(false);
		if (retryCount < MAX_RETRY) {
			retryCount++;
			map = createDispatchers();
		} else {
			SdkLog.logError(TAG, "reCreate", "",
					String.format("达到最大动态加载重试次数：%s,异常停止", MAX_RETRY), null,
					UCLogLevel.ERROR.ordinal(), LogConfig.errorTag);
		}
		return map;
	}

	/**
	 * Must precede createDispatchers: sets context, odexDir (cache/jars/odex, created if missing)
	 * and assetJarDir, and resets the retry budget. Returns the static instance, so it is meant to
	 * be called on getInstance().
	 */
	public DexLoader init(Context c) {
		context = c.getApplicationContext();

		odexDir = context.getCacheDir() + File.separator + JARS_DIR_NAME
				+ File.separator + ODEX_DIR_NAME;

		File file = new File(odexDir);
		if (!file.exists())
			file.mkdirs();
		RexProjConfig.applyOrientation();
		String projectName = RexProjConfig.readProjectName();

		assetJarDir = RexProjConfig.buildUiPath(projectName) + File.separator
				+ JARS_DIR_NAME + File.separator;
		retryCount = 0;
		return instance;
	}

	public IDispatcher getDispatcher(Commands commands) {
		// Null until createDispatchers has built the map, or when the command has no dispatcher.
		if (commandDispatchers != null && commandDispatchers.containsKey(commands)) {
			return (IDispatcher) commandDispatchers.get(commands);
		}
		return null;
	}

	public IDispatcher getDispatcherByName(String dispatcherName) {
		if (entries != null && dispatchers != null && entries.containsKey(dispatcherName)) {
			return (IDispatcher) dispatchers.get(dispatcherName);
		}
		return null;
	}

	public Map createDispatchers() {
		Log.d(TAG, "==Creator==");

		// Reset on every call, so a config that loads but returns false yields an empty map
		// without a retry.
		commandDispatchers = new HashMap();

		DexClassLoader currentLoader = null;

		setJarPath();

		try {
			if (loadConfig()) {
				dispatchers = new HashMap();
				Set<String> keys = entries.keySet();
				Iterator<String> iterator = keys.iterator();
				String key = null;
				while (iterator.hasNext()) {
					key = iterator.next();
					JarEntryParser.Entry entry = (JarEntryParser.Entry) entries.get(key);
					String dispatcherName = entry.entryClass;
					String jarName = entry.entryJar;
					// Each loader's parent is the previous loader, so a jar can resolve classes
					// from jars loaded before it; that order follows the HashMap iteration of
					// entries.
					currentLoader = new DexClassLoader(jarDir + File.separator + jarName, 
							odexDir, null,
							(currentLoader == null) ? context.getClassLoader() : currentLoader);
					IDispatcher dispatcher = (IDispatcher) currentLoader.loadClass(dispatcherName).newInstance();
					dispatchers.put(key, dispatcher);
				}

				Set<Commands> commandKeys = jarApis.keySet();
				Iterator<Commands> commandIterator = commandKeys.iterator();
				Commands command = null;
				String rect = null;
				while (commandIterator.hasNext()) {
					command = commandIterator.next();
					rect = (String) jarApis.get(command);
					// A jarApi that points at an entry name with no dispatcher aborts through
					// ClassNotFoundException, which leads to recreate.
					if (dispatchers.containsKey(rect)) {						
						IDispatcher dispatcher = (IDispatcher) dispatchers.get(rect);
						if (dispatcher != null) {
							commandDispatchers.put(command, dispatcher);
						}
					}else {
						throw new ClassNotFoundException();
					}
				}

				// Registration runs only after the command map is complete, because each
				// dispatcher receives that shared map.
				keys = dispatchers.keySet();
				iterator = keys.iterator();
				key = null;
				while (iterator.hasNext()) {
					key = iterator.next();
					IDispatcher dispatcher = (IDispatcher) dispatchers.get(key);
					dispatcher.register(context, 
							LogConfig.version, 
							SdkCallbackRouter.getInstance(),
							commandDispatchers);
					
				}
			}
			return commandDispatchers;
		} catch (ClassNotFoundException e) {
			SdkLog.logError(TAG, "Creator", "", "找不到对应jar包入口类 ", e,
					LogType.ERROR.ordinal(),
					LogConfig.errorTag);
		} catch (IllegalAccessException e) {
			SdkLog.logError(TAG, "Creator", "", "创建jar入口类实例失败", e,
					LogType.ERROR.ordinal(),
					LogConfig.errorTag);
		} catch (InstantiationException e) {
			SdkLog.logError(TAG, "Creator", "", "入口类实例化错误,配置文件错误？", e,
					LogType.ERROR.ordinal(),
					LogConfig.errorTag);
		} catch (IOException e) {
			SdkLog.logError(TAG, "Creator", "", e.getMessage(), e,
					UCLogLevel.ERROR.ordinal(),
					LogConfig.errorTag);
		} catch (XmlPullParserException e) {
			SdkLog.logError(TAG, "Creator", "", e.getMessage(), e,
					LogType.ERROR.ordinal(),
					LogConfig.errorTag);
		}
		// Reached only after a caught exception; returns the retry's map or null.
		return recreate();
	}
}

/*
 * Reads an encrypted entry.xml, decrypts it and walks it with a pull parser. It collects the
 * minimum free space needed for extraction, a map from each command to an entry name, and a map
 * from each entry name to the class and jar that implement it. parseConfig must run before the
 * getters, and it also writes the project version into LogConfig.version as a side effect.
 */
package cn.uc.gamesdk.loader;

import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.io.StreamUtil;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.security.SecurityUtil;
import cn.uc.gamesdk.support.LogConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JarEntryParser {
	private static final String TAG = "JarEntryParser";

	/**
	 * jar包项目XML标签:project
	 */
	private static final String TAG_PROJECT = "project";

	/**
	 * JAR项目属性：小版本号
	 */
	private static final String ATTR_VERSION = "ve";

	/**
	 * JAR项目属性：动态加载内存最小可用空间
	 */
	private static final String ATTR_MIN_SPACE = "minspace";

	/**
	 * jar接口XML标签:jarApi
	 */
	private static final String TAG_JAR_API = "jarApi";

	/**
	 * jar包的接口名称入口的属性：name
	 */
	private static final String ATTR_NAME = "name";

	/**
	 * jar包中的entry入口XML标签:<entry/>
	 */
	private static final String TAG_ENTRY = "entry";

	/**
	 * jar包中的<entry/>中的接口引用ATTR
	 */
	private static final String ATTR_ENTRY = "entry";

	/**
	 * jar包中的entrys项目入口的属性：name
	 */
	private static final String ENTRY_NAME_ATTR = "name";

	/**
	 * jar包中的entry属性：入口类与入口jar
	 */
	private static final String ATTR_ENTRY_CLASS = "entryclass";
	private static final String ATTR_ENTRY_JAR = "entryjar";

	/**
	 * 动态加载所需最小可用空间(MB)
	 */
	private int minSpace = 2;
	/**
	 * Command to entry name, filled from jarApi tags; a later tag for the same command overwrites
	 * the earlier one.
	 */
	private HashMap commandEntries;
	/**
	 * Entry name to Entry; when names repeat, the last tag wins.
	 */
	private HashMap entriesByName;

	/**
	 * Decrypts the whole file into a string; either kind of read error is rethrown as a plain
	 * IOException with a new message.
	 */
	private String readXmlFile(String cfgPath) throws IOException {
		String sourceString = null;
		try {
			byte[] buf = StreamUtil.toByteArray(new FileInputStream(new File(cfgPath)));
			sourceString = SecurityUtil.decryptToString(buf);
		} catch (FileNotFoundException e) {
			throw new IOException("找不到XML文件或文件不可读");
		} catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}
		return sourceString;
	}

	public int getMinSpace() {
		return minSpace;
	}

	public void parseConfig(String entryXmlPath) throws IOException, XmlPullParserException {
		// An empty path returns before the maps are created, so a fresh parser's getters then
		// return null.
		if (StringUtil.isEmpty(entryXmlPath))
			return;

		commandEntries = new HashMap();
		entriesByName = new HashMap();

		String xmlString = readXmlFile(entryXmlPath);
		if (null == xmlString)
			return;

		String xmlnsValue = null;
		String xmlnsXsiValue = null;

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			// Starting at -1 makes the first pass fall to default and only call next(), so tags
			// are examined from the first real event on.
			int event = -1;
			String name = null;
			String dispatcherName = null;
			String dispatcherNameRef = null;
			String entryName = null;
			String entryCname = null;
			String entryJarName = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:

					name = xmlPullParser.getName();
					if (TAG_PROJECT.equals(name)) {
						xmlnsValue = xmlPullParser.getAttributeValue(null, "ve");
						xmlnsXsiValue = xmlPullParser.getAttributeValue(null, ATTR_MIN_SPACE);
						// Without a minspace attribute the default of 2 MB stays.
						if (xmlnsXsiValue != null) {
							minSpace = Integer.parseInt(xmlnsXsiValue);
						}
						LogConfig.version = xmlnsValue;
					} else if (TAG_JAR_API.equals(name)) {
						dispatcherName = xmlPullParser.getAttributeValue(null, "name");
						dispatcherNameRef = xmlPullParser.getAttributeValue(null, "entry");
						// Every jarApi name must resolve to a Commands value, otherwise parsing
						// fails, and DexLoader then wipes the files and retries.
						if (Commands.getCommand(dispatcherName) == null) {
							throw new XmlPullParserException("找不到配置文件定义的接口,配置文件错误");
						}
						this.commandEntries.put(Commands
								.getCommand(dispatcherName), dispatcherNameRef);
					} else if (TAG_ENTRY.equals(name)) {
						Entry entry = new Entry();
						entryName = xmlPullParser.getAttributeValue(null, "name");
						entryCname = xmlPullParser.getAttributeValue(null, ATTR_ENTRY_CLASS);
						entryJarName = xmlPullParser.getAttributeValue(null, ATTR_ENTRY_JAR);
						entry.entryClass = entryCname;
						entry.entryJar = entryJarName;
						entriesByName.put(entryName, entry);
					}

					break;

				default:

					break;
				}
				event = xmlPullParser.next();
			}

		} catch (IOException e) {
			// Both kinds of error are rethrown with a fixed message in place of the original one.
			throw new IOException("读取Jar配置文件出错");
		} catch (XmlPullParserException e) {
			throw new XmlPullParserException("解析Jar配置文件出错");
		}
	}

	public HashMap getCommandEntries() {
		return commandEntries;
	}

	public HashMap getEntries() {
		return entriesByName;
	}

	/**
	 * Plain holder for the class to load and the jar file name, which DexLoader resolves against
	 * its jarDir.
	 */
	public class Entry {
		public String entryClass;
		public String entryJar;
	}
}

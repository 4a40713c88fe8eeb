/*
 * Loads map descriptions from a text resource into a static cache keyed by map id, and serves them
 * by id. When an id has no entry, getMapInfo returns a fixed default string instead. load reads
 * lines of the form "key=value". It splits each value on the literal marker "/n", wraps each piece
 * in a font tag with a line break, and stores the result under the integer key. Lookups made
 * before load, or after a failed load, all get the default.
 */
package com.cyvolia;

import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.text.HtmlTags;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

//本类主要获取地图的一些信息
public final class MapInfo
{

	private static IntMap infoCache ;
	
	static {
		infoCache = new IntMap();
	}
	
	public static String getMapInfo(final int mapId)
	{
		String info = (String)infoCache.get(mapId);
		if (info==null)
		{
			info = "地图信息";
		}
		return info;
	}

	public static void load(){
		InputStream stream = null;
		// The path under "other" is tried first, then the bare file name; if both opens return
		// null, the cache stays empty.
		stream = FileStorage.openResourceStream("other"+File.separator+"mapinfo.txt", 1);
		if (stream==null){
			stream = FileStorage.openResourceStream("mapinfo.txt", 0);
			if (stream==null){
				KnightLog.log("无法找到对应的 mapinfo");
				return;
			}
		}
		BufferedReader text = null;
		String line = null;
		try {
			text = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			while ((line = text.readLine()) != null) {
				line = line.trim();
				if (line.length()<=0){
					continue;
				}
				// A line with no "=" gives split -1, so the key substring throws, key stays null
				// and the line is never stored.
				int split = line.indexOf("=");
				String key = null;
				try{
					key = line.substring(0, split).trim();
				}catch (Exception e) {
				}
				StringBuilder info = null;
				try {
					line = line.substring(split + 1, line.length()).trim();
					info = new StringBuilder(line.length() * 2);
					if (line.length()>0){
						String[] message = line.split("/n");
						for (int i = 0; i < message.length; i++) {
							// A colour of -1 is written as "ffffffff", so "3=ab/ncd" is stored as
							// "<font fcolor=ffffffff>ab<br><font fcolor=ffffffff>cd<br>".
							HtmlTags.appendColorFont(info, message[i], -1);
							info.append("<br>");
						}
					}
				} catch (Exception e) {
				}
				if (key != null && key.length() > 0) {
					// An empty value after "=" leaves info empty, so that id keeps returning the
					// default.
					if (info.length() > 0)
						infoCache.put(Integer.valueOf(key).intValue(), info.toString());
				}
			}
		} catch (Exception e) {
		} finally {
			if (text != null) {
				try {
					text.close();
				} catch (Exception e) {
				}
			}
		}
	}

}

/*
 * Lists the distribution channels, each with a numeric id and a channel name. toString returns the
 * id in decimal, so converting a constant to a string gives, for example, "3" rather than its
 * constant or channel name.
 */
package com.cyvolia.text;

import java.util.HashMap;
import java.util.Map;

public enum ChannelId {
	CHANNEL_ID_DEFAULT(0, "default"),
	CHANNEL_ID_CMGE(1, "cmge"),
	CHANNEL_ID_EGAME(2, "egame"),
	CHANNEL_ID_360(3, "奇虎360"),
	CHANNEL_ID_CMGEH(4, "cmgeh"),
	CHANNEL_ID_C1wan(5, "c1wan"),
	CHANNEL_ID_C1wan360(6, "c1wan_360"),
	CHANNEL_ID_YYwan(7, "YYwan"),
	CHANNEL_ID_Baina(8, "Baina"),
	CHANNEL_ID_downjoy(9, "DOWN_JOY"),
	CHANNEL_ID_zhidian(10, "ZHI_DIAN"),
	CHANNEL_ID_Sijiu_49(11, "Sijiu"),
	CHANNEL_ID_5Gwan(12, "5Gwan"),
	CHANNEL_ID_AnZhi(13, "AnZhi"),
	CHANNEL_ID_showmeng(14, "shoumeng"),
	CHANNEL_ID_gfan(15, "gfan"),
	CHANNEL_ID_91(16, "91"),
	CHANNEL_ID_UC(17, "uc"),
	CHANNEL_ID_baidu(18, "baidu"),
	CHANNEL_ID_xiaomi(19, "xiaomi");
	
	public final int id;
	public final String channelName;

	ChannelId(int id, String name) {
		this.id = id;
		this.channelName = name;
		this.code = id;
		this.label = name;
		this.name = name;
		this.version = name;
	}

	private static final Map idMap = new HashMap();
	private static final Map nameMap = new HashMap();
	static {
		ChannelId[] channels = values();

		for (ChannelId channel : channels) {
			// put returns the earlier entry when an id repeats, so a duplicate id makes class
			// initialisation fail. A duplicate name, by contrast, just replaces the earlier name
			// entry.
			if(idMap.put(channel.id, channel) != null) {
				throw new ExceptionInInitializerError();
			}
			nameMap.put(channel.channelName, channel);
		}

	}

	
	@Override
	public final String toString() {
		return String.valueOf(id);
	}

	// Other spellings the game calls: code is the id; label, name and version the channel name
	public final int code;
	public final String label;
	public final String name;
	public final String version;

}

/*
 * Holds the game, CP, server and channel ids, feature switches and a debug Bundle, and
 * toBundleObject flattens a subset of them into a Bundle. The class is Serializable but the debug
 * Bundle is transient, and field initializers do not run on deserialization, so getDebugConfig
 * returns null until setDebugConfig is called.
 */
package cn.uc.gamesdk.info;

import android.os.Bundle;

import java.io.Serializable;

public class GameParamInfo implements Serializable {

	private static final long serialVersionUID = -764793689144915374L;
	
	private int gameId;
	private  int cpId;
	private int serverId;
	private int channelId;
	private String serverName;
	private ExInfo exInfo;
	/**
	 * Starts non-null so toBundleObject can read the switches without a prior setFeatureSwitch;
	 * setting it to null makes toBundleObject throw.
	 */
	private FeatureSwitch featureSwitch = new FeatureSwitch();
	private transient Bundle debugConfig=new Bundle();
	public int getChannelId() {
		return channelId;
	}
	
	public int getCpId() {
		return cpId;
	}
	
	public Bundle getDebugConfig() {
		return debugConfig;
	}

	public ExInfo getExInfo() {
		return exInfo;
	}

	public FeatureSwitch getFeatureSwitch() {
		return featureSwitch;
	}

	public int getGameId() {
		return gameId;
	}

	public int getServerId() {
		return serverId;
	}
	
	public String getServerName() {
		// Never returns null; an unset name comes back as an empty string.
		return serverName == null ? "" : serverName;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public void setCpId(int cpId) {
		this.cpId = cpId;
	}
	
	public void setDebugConfig(Bundle debugConfig) {
		this.debugConfig = debugConfig;
	}
	
	public void setExInfo(ExInfo exInfo) {
		this.exInfo = exInfo;
	}
	
	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		this.featureSwitch = featureSwitch;
	}
	
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Copies cpId, gameId, serverId, the two feature flags and the debug Bundle; channelId,
	 * serverName and exInfo are not included.
	 */
	public Bundle toBundleObject(){
		Bundle bundle = new Bundle();
		bundle.putInt("",cpId);
		bundle.putInt("gameId",gameId);
		bundle.putInt("serverId",serverId);
		bundle.putBoolean("enablePayHistory",featureSwitch.isEnablePayHistory());
		bundle.putBoolean("enableUserChange",featureSwitch.isEnableUserChange());
		bundle.putBundle("debugConfig",getDebugConfig());
		return bundle;
	}

}

package com.solnonia;

/**
 * Keys of the values ChannelSdkHandler keeps between channel SDK callbacks.
 */
final class StoreKeys {
	/** Login data of the zhidian channel (its fuid), kept from ReAuthCode until the server login reply. */
	static final int CHANNEL_LOGIN_DATA = 1;
}

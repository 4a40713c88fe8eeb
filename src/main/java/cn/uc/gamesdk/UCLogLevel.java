/*
 * SDK log levels. SdkLog enables a level when level.ordinal() >= X.ordinal(), so verbosity rises
 * with the ordinal; the ordinal is also sent to the SDK implementation as "logLevel".
 */
package cn.uc.gamesdk;

public enum UCLogLevel {
	ERROR, WARN, DEBUG
}

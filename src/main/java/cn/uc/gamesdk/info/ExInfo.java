/*
 * Extra game information GameParamInfo and enterUserCenter carry; nothing reads it.
 */
package cn.uc.gamesdk.info;

public class ExInfo {
}

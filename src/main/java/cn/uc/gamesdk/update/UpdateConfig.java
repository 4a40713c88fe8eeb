/*
 * The resource project an SDK update installed; none is, so Logger reads its config from assets.
 */
package cn.uc.gamesdk.update;

public class UpdateConfig {
	public static String getCurrentRexProj() {
		return "";
	}
}

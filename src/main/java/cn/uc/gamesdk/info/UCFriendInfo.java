/*
 * One friend of UCFriendList.
 */
package cn.uc.gamesdk.info;

public class UCFriendInfo {
	private int ucid;

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}
}

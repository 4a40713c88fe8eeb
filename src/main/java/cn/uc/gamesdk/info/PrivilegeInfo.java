/*
 * One VIP privilege of VipInfo: its id and whether the user enjoys it.
 */
package cn.uc.gamesdk.info;

public class PrivilegeInfo {
	private String pId;
	private int enjoy;

	public void setpId(String pId) {
		this.pId = pId;
	}

	public void setEnjoy(int enjoy) {
		this.enjoy = enjoy;
	}
}

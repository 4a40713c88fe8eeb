/*
 * Plain holder for a friend-list result: a status, a total count that defaults to 0, and an
 * untyped list that stays null until setEntityList is called.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;

public class UCFriendList {
	private int status;
	private int totalCount = 0;
	private ArrayList entityList = null;
	
	public ArrayList getEntityList() {
		return entityList;
	}

	public int getStatus() {
		return status;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setEntityList(ArrayList entityList) {
		this.entityList = entityList;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
	
}

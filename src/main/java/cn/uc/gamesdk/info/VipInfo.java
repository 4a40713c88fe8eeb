/*
 * Plain holder for VIP data: a status, a grade, validity strings and an untyped privilege list.
 * toString joins these into one comma-separated line.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;

public class VipInfo {
	private boolean error;
	private int status;
	private int grade;
	private String validFrom;
	private String validTo;
	private ArrayList privilegeList;

	public boolean isError() {
		return error;
	}

	public int getGrade() {
		return grade;
	}

	public ArrayList getPrivilegeList() {
		return privilegeList;
	}

	public int getStatus() {
		return status;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidTo() {
		return validTo;
	}
	
	public void setGrade(int grade) {
		this.grade = grade;
	}
	
	public void setPrivilegeList(ArrayList privilegeList) {
		this.privilegeList = privilegeList;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}
	
	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and error is left out.
		return "status:" + status + ",grade:" + grade + ",validFrom:" + validFrom + ",validTo:" + validTo
				+ ",privilegeList:" + privilegeList;
	}

}

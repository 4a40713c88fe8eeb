/*
 * One payment request for UCGameSDK.pay.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * Implements Serializable and marks no field transient, so every field below, including amount and
 * the continuous-pay flag, goes into the serialized form of an instance.
 */
public class PaymentInfo implements Serializable {
	private String roleId;
	private String roleName;
	private String grade;
	private String customInfo;
	private float amount;
	private int serverId;
	/**
	 * Starts as true and no method in this class changes it, so isAllowContinuousPay answers true
	 * for every instance.
	 */
	private boolean allowContinuousPay = true;

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGrade() {
		return grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}
}

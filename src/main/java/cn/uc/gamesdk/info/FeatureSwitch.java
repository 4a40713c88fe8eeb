/*
 * Which SDK features the game enables: the pay history and changing the user.
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private boolean enablePayHistory;
	private boolean enableUserChange;

	public FeatureSwitch() {
	}

	public FeatureSwitch(boolean enablePayHistory, boolean enableUserChange) {
		this.enablePayHistory = enablePayHistory;
		this.enableUserChange = enableUserChange;
	}

	public boolean isEnablePayHistory() {
		return enablePayHistory;
	}

	public boolean isEnableUserChange() {
		return enableUserChange;
	}
}

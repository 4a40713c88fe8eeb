/*
 * What IUCBindGuest.bind answers: success and a message.
 */
package cn.uc.gamesdk;

public class UCBindGuestResult {
	private final boolean success;
	private final String msg;

	public UCBindGuestResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}

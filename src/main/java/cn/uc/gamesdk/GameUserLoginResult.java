/*
 * What IGameUserLogin.process answers: the login result code and the session id.
 */
package cn.uc.gamesdk;

public class GameUserLoginResult {
	private final int loginResult;
	private final String sid;

	public GameUserLoginResult(int loginResult, String sid) {
		this.loginResult = loginResult;
		this.sid = sid;
	}

	public int getLoginResult() {
		return loginResult;
	}

	public String getSid() {
		return sid;
	}
}

/*
 * How many days Logger keeps the logs of one type, and whether the internal copy is cleaned too.
 */
package cn.uc.gamesdk.log;

public class LogRule {
	private final LogType type;
	private final int days;
	private final boolean alsoInternal;

	public LogRule(LogType type, int days, boolean alsoInternal) {
		this.type = type;
		this.days = days;
		this.alsoInternal = alsoInternal;
	}

	public LogType getType() {
		return type;
	}

	public int getDays() {
		return days;
	}

	public boolean isAlsoInternal() {
		return alsoInternal;
	}
}

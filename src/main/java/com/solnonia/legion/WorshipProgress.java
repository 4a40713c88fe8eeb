/*
 * A progress bar whose text shows current as a percentage of total, cut to one decimal place, or
 * 0.0% when total is zero. For example, 1234 of 5000 gives 1234000 / 5000 = 246, and 246 / 10 =
 * 24.6%.
 */
package com.solnonia.legion;

import com.solnonia.widget.ProgressBar;

final class WorshipProgress extends ProgressBar {
	final WorshipScreen owner;

	WorshipProgress(WorshipScreen worshipscreen) {
		super();
		this.owner = worshipscreen;
	}

	@Override
	public final String describeProgress() {
		return (this.getTotal() == 0L ? 0.0F : (int) (this.getCurrent() * 1000L / this.getTotal()) / 10.0F) + "%";
	}
}

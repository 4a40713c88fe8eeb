package com.solnonia.audio;

/**
 * One step of a lieutenant attribute in the point allocation dialog (reply 3502): the level the
 * step leads to, its point cost, and the texts shown to confirm it or when points are short. The
 * last step's limit is the highest level the attribute can reach.
 */
final class AttributeStep {
	final int limit;
	final int cost;
	final String confirmText;
	final String lackText;

	AttributeStep(int limit, int cost, String confirmText, String lackText) {
		this.limit = limit;
		this.cost = cost;
		this.confirmText = confirmText;
		this.lackText = lackText;
	}
}

/*
 * Immutable pairing of a numeric resource id with its name.
 */
package com.cyvolia.kvm.engine.callback;

public final class ResourceEntry {

	public final int id;
	public final String name;

	public ResourceEntry(int id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * Empty marker interface; TextField.target holds a value of this type.
 */
package com.cyvolia.kvm.engine.widget;

public interface Anchor {
}

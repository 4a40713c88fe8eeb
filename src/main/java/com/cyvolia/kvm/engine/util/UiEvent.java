package com.cyvolia.kvm.engine.util;

/**
 * An input event other than a touch. SimpleWidget.dispatchEvent(UiEvent) receives it and, by
 * default, ignores it.
 */
public class UiEvent {
}

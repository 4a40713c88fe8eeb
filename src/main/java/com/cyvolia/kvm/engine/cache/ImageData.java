/*
 * Raw bytes kept in streamCache; getStream wraps data in a reader.
 */
package com.cyvolia.kvm.engine.cache;

public final class ImageData {
    public byte[] data = null;
    public int size = 0;
}

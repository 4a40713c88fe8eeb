/*
 * Text button that also carries a byte payload, kept as the same array passed in.
 */
package com.solnonia.shop;

import com.solnonia.widget.TextButton;

final class DataException extends TextButton {

    byte payload[];

    public DataException(String label, byte... payload) {
        super(label);
        this.payload = payload;
    }
}

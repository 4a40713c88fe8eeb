/*
 * Pairs a byte kind with a long value, both zero until set.
 */
package com.solnonia.shop;

final class PriceRecord {
    byte kind;

    long value;

}

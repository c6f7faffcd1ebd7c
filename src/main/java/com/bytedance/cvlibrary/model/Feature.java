/*
 * Plain holder for a timestamped feature stored as chars with a separate length.
 */
package com.bytedance.cvlibrary.model;

public class Feature {

    public long timestamp;
    public int length;
    public char[] feature;
}

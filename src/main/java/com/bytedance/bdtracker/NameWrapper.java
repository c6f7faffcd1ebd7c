/*
 * Wraps a single text string that is fixed once the object is constructed.
 */
package com.bytedance.bdtracker;

public class NameWrapper {
    public final String text;

    public NameWrapper(String text) {
        this.text = text;
    }
}

/*
 * Wraps a single label string that is fixed once the object is constructed.
 */
package com.bytedance.bdtracker;

public class IdWrapper {
    public final String label;

    public IdWrapper(String label) {
        this.label = label;
    }
}

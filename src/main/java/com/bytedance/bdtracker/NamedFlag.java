/*
 * Pairs a fixed name with a selected flag that can change later.
 */
package com.bytedance.bdtracker;

public class NamedFlag {
    public boolean selected = false;
    public final String name;

    public NamedFlag(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}

/*
 * Pairs a mutable title with a mutable visibility flag, both set at construction.
 */
package com.bytedance.bdtracker;

public class ItemInfo {
    public boolean visible;
    public String title;

    public ItemInfo(boolean visible, String title) {
        this.visible = visible;
        this.title = title;
    }
}

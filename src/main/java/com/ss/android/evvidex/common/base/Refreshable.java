package com.ss.android.evvidex.common.base;

/**
 * A page that can reload what it shows.
 */
public interface Refreshable {
    void refresh();
}

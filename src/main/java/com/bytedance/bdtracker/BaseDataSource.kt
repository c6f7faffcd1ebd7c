/*
 * Base for timeline data sources: it keeps a selection flag, makes subclasses supply the items and
 * a visible count, and gives observe a default that does nothing.
 */
package com.bytedance.bdtracker

import platform.http.PageLifecycle
import platform.http.result.IResult

public abstract class BaseDataSource : Any() {
    private var selected: Boolean = false

    public open fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    public open fun isSelected(): Boolean {
        return selected
    }

    public abstract fun getItems(): List<TimelineItem>

    public open fun observe(lifecycle: PageLifecycle, callback: (IResult) -> Unit): Unit {
    }

    public abstract fun getVisibleCount(): Int
}

/*
 * Stand-in for Tinker's DefaultLoadReporter (see com.tencent.tinker.entry.ApplicationLike): the base of Bugly's load reporter.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

public class DefaultLoadReporter implements LoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }
}

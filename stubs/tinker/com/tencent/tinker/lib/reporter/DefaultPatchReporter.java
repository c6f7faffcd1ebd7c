/*
 * Stand-in for Tinker's DefaultPatchReporter (see com.tencent.tinker.entry.ApplicationLike): the base of Bugly's patch reporter.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

public class DefaultPatchReporter implements PatchReporter {
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }
}

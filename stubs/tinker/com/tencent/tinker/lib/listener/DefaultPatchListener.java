/*
 * Stand-in for Tinker's DefaultPatchListener (see com.tencent.tinker.entry.ApplicationLike): the base of Bugly's patch listener.
 */
package com.tencent.tinker.lib.listener;

import android.content.Context;

public class DefaultPatchListener implements PatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }
}

// Stand-in for ByteDance's UI tools (com.ss.android.ui.tools.ViewInflater): inflates a layout without attaching it.
package com.ss.android.ui.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {
    public static View inflate(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    public static View inflate(Context context, int layoutResId) {
        return LayoutInflater.from(context).inflate(layoutResId, null, false);
    }
}

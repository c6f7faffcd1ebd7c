package com.ss.android.evvidex.common.dialog.controller;

import android.os.Bundle;

/**
 * Holds the listener of the dialog a DialogFactory last showed; the dialog reads it from its
 * host page when it is created. When the page itself is the listener, the listener survives the
 * page being recreated: its class name is saved with the page's state and the recreated page is
 * taken as the listener again.
 */
public class DialogListenerHolder {

    private static final String KEY_DIALOG_LISTENER = "dialog_listener_key";

    private BaseDialogFragment.BaseDialogListener mDialogListener;
    private String mDialogListenerKey;

    public void setDialogListener(BaseDialogFragment.BaseDialogListener listener) {
        mDialogListener = listener;
        mDialogListenerKey = listener == null ? null : listener.getClass().getName();
    }

    public BaseDialogFragment.BaseDialogListener getDialogListener() {
        return mDialogListener;
    }

    public void saveDialogListenerKey(Bundle outState) {
        if (outState != null && mDialogListenerKey != null) {
            outState.putString(KEY_DIALOG_LISTENER, mDialogListenerKey);
        }
    }

    public void getDialogListenerKey(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDialogListenerKey = savedInstanceState.getString(KEY_DIALOG_LISTENER);
        }
    }

    /** Takes the recreated page as the listener when it is the one that was saved. */
    public void restoreDialogListener(Object page) {
        if (mDialogListener == null && page instanceof BaseDialogFragment.BaseDialogListener
                && page.getClass().getName().equals(mDialogListenerKey)) {
            mDialogListener = (BaseDialogFragment.BaseDialogListener) page;
        }
    }
}

package com.ss.android.evvidex.common.dialog.controller;

import android.content.DialogInterface;

/**
 * A page told when one of its dialog fragments is dismissed.
 */
public interface DialogFragmentDismissListenerHolder {
    void onDialogFragmentDismiss(BaseDialogFragment fragment, DialogInterface dialog);
}

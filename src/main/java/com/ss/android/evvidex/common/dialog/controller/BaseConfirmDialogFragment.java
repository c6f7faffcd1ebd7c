/*
 * Lets subclasses supply only a layout id: onCreateView inflates it and keeps it in mRootView, and
 * onStart styles the dialog window once it exists.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

/**
 * A dialog whose content is the layout of getLayoutId, placed by mDialogGravity on a
 * transparent window.
 */
public abstract class BaseConfirmDialogFragment extends BaseDialogFragment {

    protected View mRootView;
    private int mDialogGravity = Gravity.CENTER;

    public abstract int getLayoutId();

    public void setMDialogGravity(int gravity) {
        mDialogGravity = gravity;
    }

    public int getMDialogGravity() {
        return mDialogGravity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootView stays null until this runs, so subclasses can reach it only from here on.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // The window is styled in onStart, once the dialog exists. Gravity is read on each start,
        // so setMDialogGravity must come before show to apply on the first display.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(mDialogGravity);
        }
    }
}

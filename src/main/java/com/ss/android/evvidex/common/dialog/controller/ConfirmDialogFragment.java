/*
 * Shows a title, a message and two buttons as an AlertDialog. One of three newInstance overloads
 * fills the arguments bundle, and onCreate reads it back with defaults for anything missing. Both
 * buttons report to the same ConfirmDialogListener, which tells them apart by the which argument.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ss.android.evvidex.common.fragment.PageName;

/**
 * Confirmation dialog whose content comes from onCreateDialog, with labels read from its
 * arguments.
 */
@PageName("dialog_confirm")
public class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Bundle keys shared by the newInstance overloads and onCreate.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_TEXT = "positive";
    private static final String KEY_CANCEL_TEXT = "cancel";

    /**
     * Set only when the delivered listener implements ConfirmDialogListener. While null, button
     * taps only close the dialog.
     */
    private ConfirmDialogListener mListener;
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mCancelText;

    /**
     * Joins the button click callback with BaseDialogListener so one object can be passed in.
     * which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface ConfirmDialogListener extends DialogInterface.OnClickListener, BaseDialogListener {

    }

    /**
     * Keeps only a ConfirmDialogListener and does not call the base implementation.
     */
    @Override
    protected void onReceiveDialogListener(BaseDialogListener listener) {
        if (listener instanceof ConfirmDialogListener){
            mListener = (ConfirmDialogListener)listener;
        }
    }

    /**
     * No labels are stored, so both buttons use the defaults from onCreate.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, boolean cancelable){
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        BaseDialogFragment.putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        confirmDialogFragment.setArguments(bundle);
        return confirmDialogFragment;
    }

    /**
     * Only the positive label is set; the negative button keeps its default.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String positiveText, boolean cancelable){
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        BaseDialogFragment.putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_TEXT, positiveText);
        confirmDialogFragment.setArguments(bundle);
        return confirmDialogFragment;
    }

    public static ConfirmDialogFragment newInstance(String title, String message, String positiveText, String cancelText, boolean cancelable){
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        BaseDialogFragment.putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_TEXT, positiveText);
        bundle.putString(KEY_CANCEL_TEXT, cancelText);
        confirmDialogFragment.setArguments(bundle);
        return confirmDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getString with a default also covers stored nulls, so a null title becomes "".
        // Missing button labels fall back to the two fixed Chinese labels.
        mTitle = bundle.getString(KEY_TITLE, "");
        mMessage = bundle.getString(KEY_MESSAGE, "");
        mPositiveText = bundle.getString(KEY_POSITIVE_TEXT, "确定");
        mCancelText = bundle.getString(KEY_CANCEL_TEXT, "取消");
    }

    /**
     * The dialog is built here rather than from a layout. Both buttons forward to mListener when
     * it is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null){
                            mListener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null){
                            mListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

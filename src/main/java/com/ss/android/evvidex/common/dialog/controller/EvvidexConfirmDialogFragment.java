/*
 * Shows a confirmation dialog with a title, a message and a cancel/confirm pair of buttons, and
 * reports which button the user chose. A newInstance overload packs the texts, a place code and
 * the cancelable flag into the arguments Bundle, and onCreate reads them back. onCreateDialog then
 * builds an AlertDialog from a custom layout. Clicks are sent to a listener that the base class
 * hands over through onReceiveDialogListener, so the dialog still dismisses when no listener was
 * given.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.util.DataTools;

import platform.android.extension.ViewKt;

import rx.functions.Action1;

@PageName("dialog_evvidex_confirm")
public class EvvidexConfirmDialogFragment extends BaseDialogFragment {
    /**
     * onCreate fills these from the arguments; after it runs, none of the four texts is null.
     */
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mCancelText;
    /**
     * Stays 0 when the arguments carry no place value; onCreateDialog treats only 1 differently.
     */
    private int mPlaceCode;
    /**
     * Stays null unless onReceiveDialogListener gets a matching listener; every click handler
     * checks for null before calling it.
     */
    private EvvidexConfirmDialogListener mListener;

    /**
     * Each newInstance overload writes under these keys and onCreate reads under the same keys, so
     * they must stay in step.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_TEXT = "positive";
    private static final String KEY_CANCEL_TEXT = "cancel";
    private static final String KEY_PLACE_TO_SHOW = "place";

    /**
     * Stores only title and message, so onCreate falls back to the default button labels and place
     * code 0.
     */
    public static EvvidexConfirmDialogFragment newInstance(String title, String message, boolean cancelable){
        EvvidexConfirmDialogFragment dialog = new EvvidexConfirmDialogFragment();
        Bundle bundle = new Bundle();
        putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static EvvidexConfirmDialogFragment newInstance(String title, String message, String positive, boolean cancelable){
        EvvidexConfirmDialogFragment dialog = new EvvidexConfirmDialogFragment();
        Bundle bundle = new Bundle();
        putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_TEXT, positive);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static EvvidexConfirmDialogFragment newInstance(String title, String message, String positive, String cancel, boolean cancelable){
        EvvidexConfirmDialogFragment dialog = new EvvidexConfirmDialogFragment();
        Bundle bundle = new Bundle();
        putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_TEXT, positive);
        bundle.putString(KEY_CANCEL_TEXT, cancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A placeToShow of 1 adds the close icon and the other cancel style; any other value behaves
     * like 0.
     */
    public static EvvidexConfirmDialogFragment newInstance(String title, String message, String positive, String cancel, int placeToShow,boolean cancelable){
        EvvidexConfirmDialogFragment dialog = new EvvidexConfirmDialogFragment();
        Bundle bundle = new Bundle();
        putCancelableParam(bundle, cancelable);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_TEXT, positive);
        bundle.putString(KEY_CANCEL_TEXT, cancel);
        bundle.putInt(KEY_PLACE_TO_SHOW, placeToShow);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read without a null check, so the fragment must be created through a
        // newInstance overload.
        Bundle arguments = getArguments();
        mTitle = arguments.getString(KEY_TITLE);
        mMessage = arguments.getString(KEY_MESSAGE);
        mPositiveText = arguments.getString(KEY_POSITIVE_TEXT);
        mCancelText = arguments.getString(KEY_CANCEL_TEXT);
        mPlaceCode = arguments.getInt(KEY_PLACE_TO_SHOW, 0);

        // A null or empty title becomes "", and onCreateDialog then hides the title view because
        // of the isEmpty check there.
        if (TextUtils.isEmpty(mTitle)){
            mTitle = "";
        }
        if (TextUtils.isEmpty(mMessage)){
            mMessage = "";
        }
        // A missing or empty button text is replaced by a fixed default label, so both buttons
        // always show some text.
        if (TextUtils.isEmpty(mPositiveText)){
            mPositiveText = "确定";
        }
        if (TextUtils.isEmpty(mCancelText)){
            mCancelText = "取消";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with the application context and no parent, and the builder then
        // takes it as the dialog's whole content.
        View contentView = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.dialog_evvidex_confirm, null);
        builder.setView(contentView);

        // Place code 1 shows a close button and the alternative cancel style
        ImageView closeView = contentView.findViewById(R.id.dialog_close);
        closeView.setVisibility(mPlaceCode == 1 ? View.VISIBLE : View.GONE);
        // The close icon does the same as the cancel button: it dismisses, then reports cancel.
        ViewKt.noDoubleClick(closeView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onCancelClicked();
                }
            }
        });

        TextView messageText = contentView.findViewById(R.id.message_dialog_tv);
        messageText.setText(mMessage);

        TextView titleText = contentView.findViewById(R.id.title_dialog_tv);
        // With a title shown, the message keeps its XML layout. With no title, new WRAP_CONTENT
        // params with only margins replace any XML layout rules, e.g. 56 dp left and right, 60 dp
        // top and 30 dp bottom, each converted to pixels.
        if (!TextUtils.isEmpty(mTitle)) {
            titleText.setText(mTitle);
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(
                    DataTools.dip2px(contentView.getContext(), 56), DataTools.dip2px(contentView.getContext(), 60),
                    DataTools.dip2px(contentView.getContext(), 56), DataTools.dip2px(contentView.getContext(), 30)
            );
            messageText.setLayoutParams(layoutParams);
        }

        TextView cancelText = contentView.findViewById(R.id.cancel_dialog_tv);
        cancelText.setText(mCancelText);

        // Only place code 1 swaps the cancel button's background and sets its text to black;
        // otherwise the layout's own style stays.
        if (mPlaceCode == 1) {
            cancelText.setBackgroundResource(R.drawable.bg_find_dialog_cancel);
            cancelText.setTextColor(Color.BLACK);
        }

        ViewKt.noDoubleClick(cancelText, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismissAllowingStateLoss();

                if (mListener != null) {
                    mListener.onCancelClicked();
                }
            }
        });

        TextView positiveTv = contentView.findViewById(R.id.confirm_dialog_tv);
        positiveTv.setText(mPositiveText);
        // Unlike cancel, the confirm handler calls the listener before dismissing.
        ViewKt.noDoubleClick(positiveTv, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mListener != null) {
                    mListener.onPositiveClicked();
                }
                dismissAllowingStateLoss();
            }
        });

        // The dialog has no builder buttons; the inflated view's own text views act as the
        // buttons.
        return builder.create();
    }

    /**
     * Only calls super; the content is set up in onCreateDialog, not here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A listener of another BaseDialogListener type is ignored and leaves mListener as it was.
     */
    @Override
    protected void onReceiveDialogListener(BaseDialogListener dialogListener) {
        if (dialogListener instanceof EvvidexConfirmDialogListener) {
            mListener = (EvvidexConfirmDialogListener) dialogListener;
        }
    }

    /**
     * Implemented by the receiver of the clicks. onCancelClicked fires for both the cancel text
     * and the close icon, so the two cannot be told apart.
     */
    public interface EvvidexConfirmDialogListener extends BaseDialogListener {
        void onPositiveClicked();
        void onCancelClicked();
    }
}

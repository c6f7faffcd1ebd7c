/*
 * Shows a full-screen translucent dialog for one medal model. newInstance stores the medal model,
 * the outer page name and the entry source in the arguments bundle. onCreateView reads them back
 * and passes them, with this fragment, to a WearingMedalView, which also receives a cancel action.
 * That cancel action and a debounced tap on the view both dismiss the dialog.
 */
package com.ss.android.evvidex.medal.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.medal.model.UserCameraMedalModel;
import com.ss.android.evvidex.medal.view.WearingMedalView;

import java.io.Serializable;

import platform.android.extension.ViewKt;

/**
 * 荣誉勋章-勋章展示
 */
@PageName("dialog_wearing_medal")
public class WearingMedalDialogFragment extends BaseDialogFragment {

    public static WearingMedalDialogFragment newInstance(UserCameraMedalModel medalModel, String outerPageName, String outerEnterFrom) {
        WearingMedalDialogFragment fragment = new WearingMedalDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("medal_model", medalModel);
        bundle.putString("outer_page_name", outerPageName);
        bundle.putString("outer_enter_from", outerEnterFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment applies it when its dialog is
        // built, which happens before onCreateView.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen_Transparent_50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WearingMedalView wearingMedalView = new WearingMedalView(getActivity());
        wearingMedalView.setCancelAction(() -> WearingMedalDialogFragment.this.dismissAllowingStateLoss());
        Bundle params = getArguments();
        if (params != null) {
            Serializable serializable = params.getSerializable("medal_model");
            String pageName = params.getString("outer_page_name", "");
            String enterFrom = params.getString("outer_enter_from","");
            // A missing or differently typed medal_model leaves the view without data instead of
            // failing the cast; absent strings default to empty.
            if (serializable instanceof UserCameraMedalModel) {
                wearingMedalView.setData(this, this, pageName, enterFrom, (UserCameraMedalModel) serializable);
            }
        }
        ViewKt.noDoubleClick(wearingMedalView,  v -> onCloseClick(v));
        return wearingMedalView;
    }

    private void onCloseClick(Void aVoid) {
        // dismissAllowingStateLoss is used so that dismissing after the host has saved its state
        // does not throw.
        dismissAllowingStateLoss();
    }
}

/*
 * Base dialog fragment that tracks its own lifecycle flags, reads referrer data and a cancelable
 * flag from its arguments, and runs a permission check before subclass view setup. onCreate clears
 * the three status flags, reads the refer data, calls parseArgs and then applies the cancelable
 * flag. onActivityCreated passes any bridge listener from the parent fragment or activity to
 * onReceiveDialogListener. It then asks the permission delegate, and once permission is granted
 * and a view exists it calls initializeView followed by addObservers. Load-state calls go to a
 * LoadStateManager created by setLoadView, and a dismiss is reported to a parent fragment or
 * activity that implements DialogFragmentDismissListenerHolder.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.TCPermissionDelegate;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.MemoryRecycleUtils;
import com.ss.android.evvidex.common.view.loading.LoadStateInterface;
import com.ss.android.evvidex.common.view.loading.LoadStateManager;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;

public abstract class BaseDialogFragment extends DialogFragment implements PageRefer , LoadStateInterface, PageLifecycle{

    /**
     * Argument key shared by putCancelableParam and parseArgs; the two stay in step only because
     * both use this constant.
     */
    private final static String EXTRA_DIALOG_CANELABLE_KEY= "EXTRA_DIALOG_CANELABLE_KEY";
    /**
     * Key for an int array of screen coordinates written by putLocationParam; BubbleDialogFragment
     * writes and reads the same literal string directly.
     */
    private final static String EXTRA_DIALOG_LOCATION = "extra_dialog_location";

    /**
     * Defaults to true; parseArgs overwrites it from the arguments and onCreate then passes it to
     * setCancelable.
     */
    protected boolean mIsCancelable = true;


    protected BaseActivity mBaseActivity;

    /**
     * statusActive is true only between onResume and onPause, and isActive returns it.
     */
    protected boolean statusActive;
    /**
     * statusViewValid runs from onViewCreated until onDestroyView or onDestroy, and isViewValid
     * returns it.
     */
    protected boolean statusViewValid;
    /**
     * statusDestroyed is set once in onDestroy, and isDestroyed returns it.
     */
    protected boolean statusDestroyed;

    protected String mReferer;
    protected String mReferContentId;
    public LoadStateManager mLoadStateManager;
    /**
     * Set in onActivityCreated and cleared in onDestroyView, so it tracks a narrower window than
     * statusViewValid.
     */
    public boolean isViewCreated = false;
    public TCPermissionDelegate mPermissionDelegate = new TCPermissionDelegate();

    @Nullable
    @Override
    public Activity getActivityContext() {
        return getActivity();
    }

    /**
     * A null view leaves any earlier manager in place. Otherwise a new manager is built whose
     * reLoad callback forwards to reload(), so subclasses add retry behaviour by overriding
     * reload.
     */
    public void setLoadView(View view) {
        if (view == null){
            return;
        }
        mLoadStateManager = new LoadStateManager(view) {
            @Override
            public void reLoad(){
                BaseDialogFragment.this.reload();
            }
        };
    }

    protected void reload(){

    }

    /**
     * 传递数据的桥接接口
     */
    public interface BaseDialogListener{

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags start cleared here; onViewCreated, onResume and onDestroy set them later in the
        // lifecycle.
        statusActive = false;
        statusViewValid = false;
        statusDestroyed = false;

        Bundle bundle = getArguments();
        mReferer = PageReferKt.readRefer(bundle);
        mReferContentId = PageReferKt.readReferContentId(bundle);
        // parseArgs runs before setCancelable so the value read from the arguments takes effect;
        // with no arguments mIsCancelable keeps its default of true.
        parseArgs(bundle);
        setCancelable(mIsCancelable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        BaseDialogListener bridgeListener = null;
        // A BaseFragment parent takes priority, and the activity is asked only when there is no
        // such parent. With neither, no listener is delivered.
        if(getParentFragment() instanceof BaseFragment){
            bridgeListener = ((BaseFragment) getParentFragment()).getDialogListener();
        }else if(getActivity() instanceof BaseActivity){
            bridgeListener = ((BaseActivity) getActivity()).getDialogListener();
        }
        if(bridgeListener != null){
            onReceiveDialogListener(bridgeListener);
        }

        // initializeView and addObservers run only when the delegate reports granted and the view
        // still exists, so a denied check skips all subclass view setup. The lambda returns null
        // because the callback type expects a return value.
        mPermissionDelegate.checkAndRequestOnPageCreate(this, savedInstanceState, necessaryPermissions(), granted -> {
            if (granted && getView() != null) {
                initializeView(getView(), savedInstanceState);
                addObservers();
            }
            return null;
        });
    }

    protected void onReceiveDialogListener(BaseDialogListener baseDialogListener){

    }

    protected void initializeView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    protected void addObservers() {
    }

    @Override
    public void showLoading() {
        // This and each following show method does nothing until setLoadView has created a
        // manager.
        if(mLoadStateManager != null) {
            mLoadStateManager.showLoading();
        }
    }

    @Override
    public void loadingFinished() {
        if(mLoadStateManager != null) {
            mLoadStateManager.loadingFinished();
        }
    }

    @Override
    public void showNoContent() {
        if(mLoadStateManager != null) {
            mLoadStateManager.showNoContent();
        }
    }

    @Override
    public void showNoConnect() {
        if(mLoadStateManager != null) {
            mLoadStateManager.showNoConnect();
        }
    }

    @Override
    public void showError() {
        if(mLoadStateManager != null) {
            mLoadStateManager.showError();
        }
    }

    @Override
    public void showNoReview() {
        if(mLoadStateManager != null) {
            mLoadStateManager.showNoReview();
        }
    }

    @Override
    public void showNoSearch() {
        if(mLoadStateManager != null) {
            mLoadStateManager.showNoSearch();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusViewValid = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);

        // The title feature is requested before the dialog's content is set, which is the point at
        // which window features can still be requested.
        if (result != null) {
            result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        statusActive = true;

        // Paired with removePageLifeCycleViewList in onDestroy.
        MemoryRecycleUtils.resumeActiveMemory(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        statusActive = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Subclasses override this to read extra arguments. It is called from onCreate before
     * setCancelable, so an override must call super to keep the cancelable flag.
     */
    protected void parseArgs(Bundle bundle){
        if(bundle != null){
            // A missing key reads as true, so dialogs are cancelable unless putCancelableParam
            // stored false.
            mIsCancelable = bundle.getBoolean(EXTRA_DIALOG_CANELABLE_KEY,true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        statusViewValid = false;
        isViewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MemoryRecycleUtils.removePageLifeCycleViewList(this);
        statusViewValid = false;
        statusDestroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @NonNull
    public static void putCancelableParam(Bundle bundle, boolean cancelable){
        bundle.putBoolean(EXTRA_DIALOG_CANELABLE_KEY,cancelable);
    }

    @NonNull
    protected static void putLocationParam(Bundle bundle, int[] location){
        bundle.putIntArray(EXTRA_DIALOG_LOCATION, location);
    }

    /**
     * Adds the fragment through the caller's transaction instead of show(). It sets
     * DialogFragment's private flags by reflection so the fragment is treated as showing its own
     * dialog. The caller must still commit ft.
     */
    public void showDialog (FragmentTransaction ft, String tag) {
        modifyBooleanValue("mDismissed", false);
        modifyBooleanValue("mShownByMe", true);
        ft.add(this, tag);
        modifyBooleanValue("mViewDestroyed", false);
    }

    /**
     * Looks up a field declared directly on DialogFragment. If the field is absent or cannot be
     * set, the error is logged and the value is left unchanged, so showDialog still adds the
     * fragment.
     */
    private void modifyBooleanValue(String fieldName, boolean value){
        try {
            Field field = DialogFragment.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(this, value);
        } catch (NoSuchFieldException e) {
            Log.e(getClass().getSimpleName(),"exception: " + e.toString());
        } catch (IllegalAccessException e) {
            Log.e(getClass().getSimpleName(),"exception: " + e.toString());
        } catch (Throwable throwable) {
            LogcatUtils.logException(throwable);
        }
    }

    @Override
    public boolean isActive() {
        return statusActive;
    }

    @Override
    public boolean isViewValid() {
        return statusViewValid;
    }

    @Override
    public boolean isDestroyed() {
        return statusDestroyed;
    }

    @NotNull
    @Override
    public String getPageName() {
        // Derived from the runtime class, so each subclass reports its own name.
        return PageNameUtils.getName(getClass());
    }

    @NotNull
    @Override
    public String getPageRefer() {
        return mReferer;
    }

    @NotNull
    @Override
    public String getReferContentId() {
        return mReferContentId;
    }

    /**
     * Moves the root vertically in units of its own height over 400 ms. With show it runs from one
     * height down (1) to its place (0) while alpha rises from 0 to 1. Otherwise it runs from 0 to
     * 1 with alpha starting at 1. The method always returns true.
     */
    protected boolean tryShowAnim(View root, boolean show, Animation.AnimationListener animationListener) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, show?1:0, TranslateAnimation.RELATIVE_TO_SELF, show?0:1);

        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(show?0.0f:1.0f, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator(3));
        alphaAnimation.setDuration(400);
        animationSet.addAnimation(alphaAnimation);

        root.startAnimation(animationSet);

        return true;
    }

    /**
     * Hides the soft keyboard attached to the window that holds view, and does nothing if the
     * input service is unavailable.
     */
    public void hidKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Subclasses list here the permissions checked in onActivityCreated before initializeView;
     * empty by default.
     */
    protected String[] necessaryPermissions() {
        return new String[0];
    }

    public TCPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    protected boolean forceFinishIfPermissionNotGranted() {
        return true;
    }

    protected boolean showPermissionToast() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the delegate that made the request from onActivityCreated.
        mPermissionDelegate.onRequestPermissionResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only one receiver is notified: the parent fragment if it implements the holder,
        // otherwise the activity.
        if (getParentFragment() instanceof DialogFragmentDismissListenerHolder) {
            ((DialogFragmentDismissListenerHolder) getParentFragment()).onDialogFragmentDismiss(this, dialog);
        } else if (getActivity() instanceof DialogFragmentDismissListenerHolder) {
            ((DialogFragmentDismissListenerHolder) getActivity()).onDialogFragmentDismiss(this, dialog);
        }
    }
}

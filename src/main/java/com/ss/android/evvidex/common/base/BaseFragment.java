/*
 * A shared base for the app's fragments that tracks each page's lifecycle state, referrer and load
 * state, and manages dialogs, permission checks and an optional pop-window overlay. onCreate reads
 * the referrer from the arguments, and onViewCreated builds the DialogFactory and then asks
 * mPermissionDelegate for necessaryPermissions(). Only when they are granted does it call
 * initializeView and addObservers. The three status flags are set through onCreate, onViewCreated,
 * onResume, onPause, onDestroyView and onDestroy, and callers read them through isActive,
 * isViewValid and isDestroyed. The show* methods forward to the LoadStateManager that setLoadView
 * installs.
 */
package com.ss.android.evvidex.common.base;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.AppUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.DialogFactory;
import com.ss.android.evvidex.common.dialog.controller.DialogFragmentDismissListenerHolder;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.MemoryRecycleUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.ToastUtils;
import com.ss.android.evvidex.common.view.loading.IndicatorHelper;
import com.ss.android.evvidex.common.view.loading.LoadStateInterface;
import com.ss.android.evvidex.common.view.loading.LoadStateManager;
import com.ss.android.evvidex.common.view.share.PopWindowContainerView;

import javax.annotation.Nonnull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;
import platform.http.result.IResult;

@SuppressWarnings("ConstantConditions")
public abstract class BaseFragment extends LazyFragment implements ComponentCallbacks2, PageRefer, DialogFragmentDismissListenerHolder, LoadStateInterface,
        PopWindowContainerView.Callback, PageLifecycle {

    /**
     * The root view inflated in onCreateView; the pop-window overlay and updateFakeStatusBarHeight
     * both look inside it.
     */
    private View mContentView;
    /**
     * Set in onResume and reLoadStartTime, so it holds the time this page last became active.
     */
    public long mStartTime;
    public String mReferer = "";
    protected String mReferContentId = "";

    /**
     * Left null when the host activity is not a BaseActivity.
     */
    protected BaseActivity mBaseActivity;

    /**
     * Must be set through addPopWindow before onViewCreated runs, because that is the only place
     * it is read.
     */
    private boolean mHasPopWindow = false;
    /**
     * Starts true and is cleared by the first onPause.
     */
    protected boolean isFirstLoad=true;

    public LoadStateManager mLoadStateManager;
    public DialogFactory mDialogFactory;

    /**
     * Has no null check, so it may only be called after onViewCreated has created mDialogFactory.
     */
    public BaseDialogFragment.BaseDialogListener getDialogListener() {
        return mDialogFactory.mListenerHolder.getDialogListener();
    }
    public void clearDialogListener() {
        if (mDialogFactory != null && mDialogFactory.mListenerHolder != null) {
            mDialogFactory.mListenerHolder.setDialogListener(null);
        }
    }

    /**
     * The status flags are reset here so that a recreated fragment starts inactive and without a
     * view until the later callbacks set them again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusActive = false;
        statusViewValid = false;
        statusDestroyed = false;

        Bundle arg = getArguments();
        mReferer = PageReferKt.readRefer(arg);
        mReferContentId = PageReferKt.readReferContentId(arg);
        parseArguments(arg);
    }

    public void addPopWindow(boolean addPopWindow) {
        mHasPopWindow = addPopWindow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutResId(), container, false);
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook that onCreate calls after the referrer fields are read; args is whatever getArguments
     * returned and may be null.
     */
    protected void parseArguments(@Nullable Bundle args) {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusViewValid = true;
        // With the overlay enabled, the root must be a RelativeLayout so the container can fill it
        // through MATCH_PARENT params; any other root, or any failure while adding it, ends in a
        // ClassCastException.
        if (mHasPopWindow) {
            try {
                if (mContentView instanceof RelativeLayout) {
                    this.mBasePopWindows = new PopWindowContainerView(getActivity());
                    this.mBasePopWindows.setCallBack(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ((RelativeLayout) mContentView).addView(mBasePopWindows, params);
                } else {
                    throw new ClassCastException("Fragment layout must RelativeLayout");
                }
            } catch (Exception e) {
                throw new ClassCastException("Fragment layout must RelativeLayout");
            }
        }
        // Passing savedInstanceState lets the factory rebuild dialogs that the child fragment
        // manager restored, and restoreDialogListener then points their listener back at this
        // fragment.
        mDialogFactory = new DialogFactory(getChildFragmentManager(), savedInstanceState);
        mDialogFactory.restoreDialogListener(this);

        // Runs only after the permission outcome is known; a denial, or a view already destroyed
        // by then, skips initializeView and addObservers.
        Function1<Boolean, Unit> permissionGranted = granted -> {
            if (granted && getView() != null) {
                initializeView(getView(), savedInstanceState);
                addObservers();
            }
            return null;
        };
        mPermissionDelegate.checkAndRequestOnPageCreate(this, savedInstanceState, necessaryPermissions(), permissionGranted);
    }

    /**
     * Returning true makes onResume restore recycled memory unconditionally; returning false makes
     * onResume and setUserVisibleHint restore it only while the page is visible to the user.
     */
    protected boolean resumeActiveMemoryByBase() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            this.mBaseActivity = (BaseActivity) context;
        }
    }

    /**
     * When nested, the request goes to the parent fragment, so the framework delivers the result
     * to the parent and not to this fragment.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    protected void addObservers(){
    }

    /**
     * The listener key is written before super so that, on recreation, the DialogFactory built in
     * onViewCreated can read it back from the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mDialogFactory != null) {
            mDialogFactory.mListenerHolder.saveDialogListenerKey(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A null view is ignored and leaves any earlier manager in place; the retry action of the new
     * manager calls firstLoad again.
     */
    public void setLoadView(View loadView) {
        if (loadView == null) {
            return;
        }
        mLoadStateManager = new LoadStateManager(loadView) {
            @Override
            public void reLoad() {
                BaseFragment.this.firstLoad();
            }
        };
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Called from the permission callback, so it never runs while necessaryPermissions are still
     * missing.
     */
    protected void initializeView(@NonNull View view, @Nullable Bundle savedInstanceState) {}

    /**
     * Both this and forceFinishIfPermissionNotGranted are read once, while mPermissionDelegate is
     * built during field initialization, so overrides must not depend on state that is set later.
     */
    protected boolean showPermissionToast() { return true; }
    protected boolean forceFinishIfPermissionNotGranted() { return true; }

    /**
     * An empty array means the page needs no permissions.
     */
    protected String[] necessaryPermissions() { return new String[0]; }

    @Override
    public void onResume() {
        super.onResume();
        statusActive = true;
        mStartTime = System.currentTimeMillis();
        if (this.isFirstLoad) {
            this.isFirstLoad = true;
        }
        // The loading animation restarts only when the page is user-visible, which keeps pages
        // hidden in a pager paused.
        if (getUserVisibleHint()) {
            IndicatorHelper.resumeLoadingAnimation(this, this);
        }

        // The three branches restore memory when the base policy allows it, otherwise only when
        // the page is visible, and in the remaining case they just log.
        if(MemoryRecycleUtils.needRecycleActiveMemory()){
            if(resumeActiveMemoryByBase()){
                MemoryRecycleUtils.resumeActiveMemory(this);
            }else if(isVisibleToUser()){
                LogcatUtils.i("onResume " + this.getClass().getSimpleName() + " resumeActiveMemoryByBase false isVisibleToUser true");
                MemoryRecycleUtils.resumeActiveMemory(this);
            }else{
                LogcatUtils.i("onResume " + this.getClass().getSimpleName() + " resumeActiveMemoryByBase false isVisibleToUser false");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        resumeActiveMemoryInUserVisibleHint(isVisibleToUser);
        // Showing the page resumes the animation only if the fragment is already resumed; hiding
        // it always pauses the animation.
        if (statusActive && isVisibleToUser) {
            IndicatorHelper.resumeLoadingAnimation(this, this);
        } else if (!isVisibleToUser) {
            IndicatorHelper.pauseLoadingAnimations(this, this);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public void resumeActiveMemoryInUserVisibleHint(boolean isVisibleToUser) {
        if (MemoryRecycleUtils.needRecycleActiveMemory()) {
            if (!resumeActiveMemoryByBase()){
                if(isVisibleToUser){
                    LogcatUtils.i("setUserVisibleHint " + this.getClass().getSimpleName() + " resumeActiveMemoryByBase false isVisibleToUser " + isVisibleToUser);
                    MemoryRecycleUtils.resumeActiveMemory(this);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause comes before statusActive is cleared, and statusActive is the flag that
        // setUserVisibleHint checks before resuming.
        IndicatorHelper.pauseLoadingAnimations(this, this);
        statusActive = false;
        this.isFirstLoad = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        statusViewValid = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the page from memory recycling and clears the animation listeners, so the
        // helpers hold nothing that belongs to a destroyed page.
        MemoryRecycleUtils.removePageLifeCycleViewList(this);

        IndicatorHelper.pauseLoadingAnimations(this, this);
        IndicatorHelper.clearLoadingAnimationListeners(this);
        statusViewValid = false;
        statusDestroyed = true;
        clearDialogListener();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * This and the other show* methods do nothing until setLoadView has installed a manager.
     */
    @Override
    public void showLoading() {
        if (mLoadStateManager != null) {
            mLoadStateManager.showLoading();
        }
    }

    @Override
    public void loadingFinished() {
        if (mLoadStateManager != null) {
            mLoadStateManager.loadingFinished();
        }
    }

    @Override
    public void showNoContent() {
        if (mLoadStateManager != null) {
            mLoadStateManager.showNoContent();
        }
    }

    @Override
    public void showNoConnect() {
        if (mLoadStateManager != null) {
            mLoadStateManager.showNoConnect();
        }
    }

    @Override
    public void showError() {
        if (mLoadStateManager != null) {
            mLoadStateManager.showError();
        }
    }

    @Override
    public void showNoReview() {
        if(mLoadStateManager!=null){
            mLoadStateManager.showNoReview();
        }
    }

    @Override
    public void showNoSearch() {
        if(mLoadStateManager!=null){
            mLoadStateManager.showNoSearch();
        }
    }

    protected PopWindowContainerView mBasePopWindows;

    /**
     * Public entry point that always allows the toast fallback.
     */
    public boolean showMessageDialog(int errorcode, String msg) {
        LogUtil.i("showMessageDialog", getPageName());
        return showMessageDialog(errorcode, msg, true);
    }

    /**
     * Returns true only when the host BaseActivity shows its maintain dialog for error code 13.
     * Before onViewCreated, mDialogFactory is null, so this returns false and shows no toast.
     */
    protected boolean showMessageDialog(int errorCode, String msg, boolean toast) {
        if (mDialogFactory == null) {
            return false;
        }

        if (13 == errorCode && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.mDialogFactory != null) {
                activity.mDialogFactory.showMaintainDialog(msg);
                return true;
            }
        }

        if (toast) {
            ToastUtils.showToastDefault(getActivity(), msg);
        }
        return false;
    }

    @Override
    public void onDialogFragmentDismiss(BaseDialogFragment fragment, DialogInterface dialog) {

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
        return PageNameUtils.getName(getClass());
    }

    @NotNull
    @Override
    public String getPageRefer() {
        return mReferer;
    }

    @Nullable
    @Override
    public Activity getActivityContext() {
        return getActivity();
    }

    @NotNull
    @Override
    public String getReferContentId() {
        return mReferContentId;
    }

    /**
     * These flags back PageLifecycle, and the lifecycle callbacks above are the only code shown
     * that changes them.
     */
    protected boolean statusActive = false;
    protected boolean statusViewValid = false;
    protected boolean statusDestroyed = false;



    public void reLoadStartTime() {
        mStartTime = System.currentTimeMillis();
    }


    @Override
    public void onLowMemory() {
        LogcatUtils.i("MemoryTest", "[onLowMemory] " + this.getClass().getName());
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogcatUtils.i("MemoryTest", "[onTrimMemory] " + this.getClass().getName());
    }

    /**
     * Hides the keyboard through the window token of v, so v must be attached to a window for the
     * call to take effect.
     */
    protected void hidKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Memory is freed, when over the threshold, before another activity is launched.
        AppUtils.freeMemoryIfExceed(1f);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Both static helpers pass straight to BaseActivity, so fragments and activities map results
     * to load states in the same way.
     */
    public static void handleListResult(@Nonnull RecyclerView.Adapter adapter,
                                        @Nonnull IResult result,
                                        @Nullable LoadStateInterface loadStateInterface) {
        BaseActivity.handleListResult(adapter, result, loadStateInterface);
    }

    public static void handleDetailResult(@Nonnull IResult result, @Nullable LoadStateInterface loadStateInterface) {
        BaseActivity.handleDetailResult(result, loadStateInterface);
    }

    protected void updateFakeStatusBarHeight() {
        if (getActivity() != null && mContentView != null) {
            View fakeStatusBar = mContentView.findViewById(R.id.fake_status_bar);
            if (fakeStatusBar != null && fakeStatusBar.getLayoutParams() != null
                    && fakeStatusBar.getLayoutParams() instanceof ViewGroup.LayoutParams) {
                // Only above API level M, that is from N onward, is the placeholder sized to the
                // real status-bar height and shown; on older levels it is hidden.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    ViewGroup.LayoutParams fakeStatusBarParams = fakeStatusBar.getLayoutParams();
                    fakeStatusBarParams.height = ScreenUtil.getStatusBarHeight(getActivity().getApplicationContext());
                    fakeStatusBar.setLayoutParams(fakeStatusBarParams);
                    fakeStatusBar.setVisibility(View.VISIBLE);
                } else {
                    fakeStatusBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public int getCompatInAnimResId(final boolean in) {
        return AppUtils.getSlideAnimRes(in);
    }

    protected final TCPermissionDelegate mPermissionDelegate = new TCPermissionDelegate(showPermissionToast(), forceFinishIfPermissionNotGranted());

    public TCPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The delegate gets the result after super, and it finishes the check that onViewCreated
        // started, which then runs permissionGranted.
        mPermissionDelegate.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }
}

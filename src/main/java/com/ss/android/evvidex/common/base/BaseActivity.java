/*
 * Base screen class that wires page referral tracking, dialogs, load-state views, runtime
 * permissions and analytics into the activity lifecycle. onCreate runs parseArguments first and
 * stops early if it returns true. Otherwise it reads the referer from the intent extras, inflates
 * getViewLayout and builds the DialogFactory. It calls initializeView and addObservers only after
 * the permission delegate reports the necessary permissions as granted. onResume stamps enterTime,
 * and onPause uses it to log how long the page stayed visible under getPageName and the referer.
 * The static handleListResult and handleDetailResult map a request result type onto a
 * LoadStateInterface, which this class implements by forwarding to mLoadStateManager once
 * setLoadView has created it.
 */
package com.ss.android.evvidex.common.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.PageIdProvider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.android.tea.common.applog.TeaAgent;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.applog.ImpressionLogHelper;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter;
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.DialogFactory;
import com.ss.android.evvidex.common.dialog.controller.DialogFragmentDismissListenerHolder;
import com.ss.android.evvidex.common.dialog.controller.PublishPostTipDialogFragment;
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.LeakCanaryUtil;
import com.ss.android.evvidex.common.util.MemoryRecycleUtils;
import com.ss.android.evvidex.common.view.loading.IndicatorHelper;
import com.ss.android.evvidex.common.view.loading.LoadStateInterface;
import com.ss.android.evvidex.common.view.loading.LoadStateManager;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.result.IResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseActivity extends AbsImmersedStatusBarActivity implements PageRefer, DialogFragmentDismissListenerHolder, LoadStateInterface, PageLifecycle {
    /**
     * Page that opened this one, read from the intent extras in onCreate and re-read in
     * onNewIntent; getPageRefer returns it.
     */
    public String mReferer = "";
    protected String mReferContentId = "";
    protected boolean isPause = false;
    /**
     * Set in onResume; onPause subtracts it from the current time to get the stay duration, e.g.
     * resumed at 10000 ms and paused at 13500 ms logs 3500 ms.
     */
    protected long enterTime;
    /**
     * Set true in onResume and false in onStop.
     */
    public boolean isActive = true;   // Activity是否处于活跃状态
    /**
     * Set in onDestroy; isViewValid returns its negation so late callbacks can tell that the page
     * is gone.
     */
    public boolean isDestroyed = false;
    protected boolean isFirstLoad = true;
    public DialogFactory mDialogFactory;
    public LoadStateManager mLoadStateManager;
    /**
     * Built during field initialization, so both overridable flags are read before any subclass
     * constructor body or subclass field initializer runs; overrides must not depend on subclass
     * fields.
     */
    protected final TCPermissionDelegate mPermissionDelegate =
            new TCPermissionDelegate(showPermissionToast(), forceFinishIfPermissionNotGranted());

    public BaseDialogFragment.BaseDialogListener getDialogListener() {
        // Requires mDialogFactory, which onCreate builds only when parseArguments did not end it
        // early.
        return mDialogFactory.mListenerHolder.getDialogListener();
    }

    public void clearDialogListener() {
        mDialogFactory.mListenerHolder.setDialogListener(null);
    }

    public void showPublishPostTipDialog(final CreatePicBlogEvent event) {
        // Video posts get only a centered toast; every other post goes through the photo tip
        // dialog.
        if (event.isVideo() || event.isBeatVideo()) {
            ToastUtils.showCenter("视频发布成功");
        } else {
            showPhotoPostTipDialog(event);
        }
    }

    private void showPhotoPostTipDialog(final CreatePicBlogEvent event) {
        final boolean isFilm = event.isFilm();
        FeedCard mFeedCard = event.mFeedCard;
        // Nothing is shown when the card or its post is missing, or when postCard.isSelf is 1 and
        // the post is a film.
        if (null == mFeedCard || null == mFeedCard.postCard ||
                (1 == mFeedCard.postCard.isSelf && mFeedCard.postCard.isFilm())) {
            return;
        }
        // Stays empty when the post has no images; otherwise the id of the first image is passed
        // to the dialog.
        String firstImageId = "";
        if (null != mFeedCard.postCard.getImages() && mFeedCard.postCard.getImages().size() > 0) {
            firstImageId = mFeedCard.postCard.getImages().get(0).getImg_id();
        }
        final PostCard postCard = mFeedCard.postCard;
        // Only posts flagged recommend get the tip dialog.
        if (!postCard.recommend) {
            return;
        }

        mDialogFactory.showPublishPostTipDialog(isFilm, firstImageId, mFeedCard, new PublishPostTipDialogFragment.PublishPostDialogListener() {
            @Override
            public void onPostClick() {
                // 已在首页时直接切到影集Tab，否则重新打开首页
                boolean isFinish = true;
                if (BaseActivity.this instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) BaseActivity.this;
                    if (isFilm) {
                        isFinish = false;
                        if (!"film".equalsIgnoreCase(mainActivity.getTabName())) {
                            mainActivity.selectTab("film");
                        }
                    }
                }

                // Reached from any activity other than the main one, and from the main activity
                // for non-film posts; a film opens the "film" tab, anything else opens "home" with
                // "follow" as the second argument.
                if (isFinish) {
                    String pageName = BaseActivity.this.getPageName();
                    PageRefer info = PageReferKt.newRefer(pageName, BaseActivity.this.getPageRefer(), BaseActivity.this, mReferContentId);
                    Intent intent = MainActivity.Companion.buildIntent(info, isFilm ? "film" : "home", isFilm ? "" : "follow");
                    BaseActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onShareClick(@NotNull String shareType) {
                String pageName = BaseActivity.this.getPageName();
                // The main activity reports its page through getPageKey rather than the name
                // derived from its class.
                if (BaseActivity.this instanceof MainActivity) {
                    pageName = ((MainActivity) BaseActivity.this).getPageKey();
                }
                PageRefer info = PageReferKt.newRefer(pageName, getPageRefer(), BaseActivity.this, mReferContentId);
                // Posts with a positive music id are shared as music albums with the "release"
                // source; all others are shared as blogs.
                if (postCard.musicModel != null && postCard.musicModel.musicId > 0) {
                    ShareUtils.shareMusicAlbum(BaseActivity.this, info, postCard, shareType, "release");
                } else {
                    ShareUtils.shareBlog(BaseActivity.this, info, postCard, shareType);
                }
            }
        });

        // Auto-dismisses the tip dialog 4000 ms after it is shown, on the main thread; the
        // finishing check keeps it from touching the dialogs of a closing activity.
        Observable.timer(4000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (!BaseActivity.this.isFinishing()) {
                    mDialogFactory.dismissPublishPostTipDialog();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result ends onCreate here, leaving mDialogFactory null and skipping layout and
        // permission setup; the null checks in onSaveInstanceState, onDestroy and
        // showMessageDialog cover this case.
        if (parseArguments(getIntent())) {
            return;
        }
        beforeContentView();

        final Bundle arguments = getIntent().getExtras();
        mReferer = PageReferKt.readRefer(arguments);
        mReferContentId = PageReferKt.readReferContentId(arguments);

        // Subclasses that return 0 or a negative id must set their content view themselves.
        int layoutId = getViewLayout();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        AppUtils.pushActivity(this);
        // Receives savedInstanceState so it can pair with the listener key that
        // onSaveInstanceState writes through saveDialogListenerKey.
        mDialogFactory = new DialogFactory(getSupportFragmentManager(), savedInstanceState);
        mDialogFactory.restoreDialogListener(this);
        TeaAgent.onActivityCreate(this);
        // Trimming on create applies only before Oreo and only when the app setting enables it;
        // 0.9f is the threshold here, while startActivityForResult passes 1.0f.
        if (AppUtils.isBeforeOreo() && AppSettingManager.instance().isTrimMemoryCategory()) {
            AppUtils.freeMemoryIfExceed(0.9f);
        }
        MemoryRecycleUtils.clearActiveMemory(true);

        // When success is false, neither initializeView nor addObservers runs; the lambda returns
        // null only to satisfy the callback's return type.
        mPermissionDelegate.checkAndRequestOnPageCreate(this, savedInstanceState, necessaryPermissions(), success -> {
            if (success) {
                initializeView(savedInstanceState);
                addObservers();
            }
            return null;
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent!= null) {
            // Only the referer is refreshed here; mReferContentId keeps its value from the first
            // intent, and the result of parseArguments is ignored.
            mReferer = PageReferKt.readRefer(intent.getExtras());
            parseArguments(intent);
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(boolean isTranslucent) {
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (isTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TeaAgent.onPause(this);
        MobclickAgent.onPause(this);
        IndicatorHelper.pauseLoadingAnimations(this, this);
        long duration = System.currentTimeMillis() - enterTime;
        // Pages with an empty name are not logged; pages that implement PageIdProvider add their
        // page id to the stay record.
        if (!TextUtils.isEmpty(getPageName())) {
            if (this instanceof PageIdProvider) {
                String pageId = ((PageIdProvider) this).getPageId();

                StayPageLogHelper.INSTANCE.stayPage(
                        enterTime, duration, getPageName(), getPageRefer(), pageId, "", "");
            } else {
                StayPageLogHelper.INSTANCE.stayPage(
                        enterTime, duration, getPageName(), getPageRefer(), "", "", "");
            }
        }
        isPause = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mDialogFactory is null when parseArguments stopped onCreate early.
        if (mDialogFactory != null) {
            mDialogFactory.mListenerHolder.saveDialogListenerKey(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TeaAgent.onResume(this);
        MobclickAgent.onResume(this);
        IndicatorHelper.resumeLoadingAnimation(this, this);
        isActive = true;
        enterTime = System.currentTimeMillis();
        MemoryRecycleUtils.resumeActiveMemory(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After the first stop, isFirstLoad stays false for the rest of the activity's life.
        isFirstLoad = false;
        isActive = false;
        // Impressions are flushed only when the whole app has gone to the background, not on every
        // screen change.
        boolean appIsActivity = AppUtil.isAppOnForeground();
        if (!appIsActivity) {
            isActive = false;
            ImpressionLogHelper.instance().flush();
        }
    }

    /**
     * 检测当前应用是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Scans the running processes for this package at foreground importance; returns false
        // when the list is null or no entry matches.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading animations are paused and their listeners cleared before isDestroyed is set;
        // then the dialog listener is dropped and the activity is removed from AppUtils, balancing
        // pushActivity in onCreate.
        MemoryRecycleUtils.removePageLifeCycleViewList(this);
        AppUtils.doNothing();
        IndicatorHelper.pauseLoadingAnimations(this, this);
        IndicatorHelper.clearLoadingAnimationListeners(this);
        isDestroyed = true;
        if (mDialogFactory != null) {
            clearDialogListener();
        }
        AppUtils.removeActivity(this);

        LeakCanaryUtil.eliminateOddLeak(this);
    }

    public void setLoadView(View loadView) {
        // A null view leaves mLoadStateManager unchanged, so the load-state methods below stay
        // no-ops if no manager was ever set.
        if (loadView == null) {
            return;
        }
        mLoadStateManager = new LoadStateManager(loadView) {
            @Override
            public void reLoad() {
                firstLoad();
            }
        };
    }

    @Override
    public void showLoading() {
        // Each load-state call below does nothing until setLoadView has created a manager.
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
        if (mLoadStateManager != null) {
            mLoadStateManager.showNoReview();
        }
    }

    @Override
    public void showNoSearch() {
        if (mLoadStateManager != null) {
            mLoadStateManager.showNoSearch();
        }
    }

    public DialogFactory getDialogFactory() {
        return mDialogFactory;
    }

    public boolean showMessageDialog(int errorCode, String message) {
        return showMessageDialog(errorCode, message, true);
    }

    /**
     * Returns true only when code 13 shows the maintain dialog; any other code may toast the
     * message and returns false, and false is also returned when no dialog factory exists.
     */
    public boolean showMessageDialog(int errorCode, String message, boolean showToast) {
        if (mDialogFactory == null) {
            return false;
        }
        if (errorCode == 13) {
            mDialogFactory.showMaintainDialog(message);
            return true;
        } else {
            if (showToast) {
                ToastUtils.show(message);
            }
            return false;
        }
    }

    @Override
    public boolean isViewValid() {
        return !isDestroyed;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onBackPressed() {
        // finish runs before finishTransition so that the override applies to this closing
        // transition.
        finish();
        finishTransition();
    }

    public void finishTransition() {
        // Oreo devices fade; other devices slide in with the resource from
        // AppUtils.getSlideAnimRes and move this screen out to the right.
        if (AppUtils.isOreoDevice()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right);
        }
    }

    public int getCompatInAnimResId(boolean hasTransitionInAnim) {
        return AppUtils.getSlideAnimRes(hasTransitionInAnim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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

    @NotNull
    @Override
    public String getReferContentId() {
        return mReferContentId;
    }

    /**
     * Subclasses list the permissions that the delegate must obtain before initializeView runs.
     */
    protected String[] necessaryPermissions() {
        return new String[0];
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Frees memory against a 1.0f threshold before launching another screen.
        AppUtils.freeMemoryIfExceed(1.0f);
        super.startActivityForResult(intent, requestCode);
    }

    public void hidKeyBoard(View view) {
        InputMethodManager service = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (service != null) {
            // Passing flag 0 hides the keyboard no matter how it was shown.
            service.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static int getAdapterDataSize(@Nonnull RecyclerView.Adapter adapter) {
        // Prefers the data list of the two known adapter types over getItemCount, which can
        // include extra rows; any other adapter falls back to getItemCount.
        if (adapter instanceof BaseRecyclerAdapter) {
            return ((BaseRecyclerAdapter) adapter).getItems().size();
        } else if (adapter instanceof BaseQuickAdapter) {
            return ((BaseQuickAdapter) adapter).getData().size();
        } else {
            return adapter.getItemCount();
        }
    }

    public static void handleListResult(@Nonnull RecyclerView.Adapter adapter, @Nonnull IResult result, @Nullable LoadStateInterface loadState) {
        if (loadState == null) return;
        // The state is chosen only for an empty list: type 2 shows no-connection, 1 and 3 to 5
        // show an error, and 0 or any other type shows no-content. A non-empty list just finishes
        // loading, e.g. a type 2 result with 5 items already shown keeps those items.
        int contentSize = getAdapterDataSize(adapter);
        if (contentSize == 0) {
            switch (result.type()) {
                case 2:
                    loadState.showNoConnect();
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                    loadState.showError();
                    break;
                case 0:
                default:
                    loadState.showNoContent();
            }
        } else {
            loadState.loadingFinished();
        }
    }

    public static void handleDetailResult(@Nonnull IResult result, @Nullable LoadStateInterface loadState) {
        if (loadState == null) return;
        // Unlike lists, a detail page finishes loading only on type 0; type 2 shows no-connection
        // and every other type shows an error.
        switch (result.type()) {
            case 0:
                loadState.loadingFinished();
                break;
            case 2:
                loadState.showNoConnect();
                break;
            default:
                loadState.showError();
                break;
        }
    }

    protected abstract int getViewLayout();

    protected abstract void firstLoad();

    public void beforeContentView() {
    }

    @Override
    public void onDialogFragmentDismiss(BaseDialogFragment baseDialogFragment, DialogInterface dialogInterface) {

    }

    public TCPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionDelegate.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 用于对intent参数做初始化
     *
     * @return 不再向后走onCreate
     */
    protected boolean parseArguments(Intent intent) {
        // Returning true skips the rest of onCreate; onNewIntent also calls this and ignores the
        // result.
        return false;
    }

    /**
     * TCPermissionDelegate没有必要权限的时候是否显示Toast
     *
     * @return true 必要权限没有的时候显示Toast
     *         false 不显示
     */
    protected boolean showPermissionToast() {
        // Read once when mPermissionDelegate is constructed, so an override has to return a fixed
        // value.
        return true;
    }

    /**
     * TCPermissionDelegate没有必要权限的时候是否需要关闭Activity
     *
     * @return true 关闭
     *         false 不关闭
     */
    protected boolean forceFinishIfPermissionNotGranted() {
        return true;
    }

    protected void addObservers() {
    }

    @Override
    public @Nullable
    Activity getActivityContext() {
        return this;
    }

    /**
     * Called from the permission callback in onCreate, only once the necessary permissions are
     * granted and before addObservers.
     */
    protected void initializeView(@Nullable Bundle savedInstanceState) {

    }
}

/*
 * Hosts a web page in a WebView, taking the url and title from the intent extras and the flags
 * no_head, no_more, status_bar and load_url_by_self from the url's query. onCreate builds the
 * views, installs the JS bridge and then loads the page. Bridge actions from the page can change
 * the title, the right navigation button and the header, or start login, share, reward, pay and ad
 * flows. Those flows register observers, and their results come back through dispatchChange, which
 * runs the helper's JS callbacks. The WebViewClient opens urls that BridgeUtil recognises as
 * native pages and injects the app-info script after each page finishes.
 */
package com.ss.android.evvidex.common.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bytedance.bdtracker.RewardVideoAdLoader;
import com.bytedance.bdtracker.WxPayHelper;
import com.google.gson.JsonObject;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.base.BaseWebView;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.base.JSBridge.CustomWebChromeClient;
import com.ss.android.evvidex.common.base.JSBridge.JavascriptObject;
import com.ss.android.evvidex.common.base.JSBridge.UrlParser;
import com.ss.android.evvidex.common.base.Refreshable;
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView;
import com.ss.android.evvidex.common.base.webview.WebViewJSBridgeHelper;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.WebViewRefreshEvent;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.observer.EventObserver;
import com.ss.android.evvidex.common.observer.EventObserverUtils;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.ImageUtils;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.util.WallpaperUtil;
import com.ss.android.evvidex.find.controller.FindFragment;
import com.ss.android.evvidex.find.controller.SearchActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import platform.android.extension.ActivityKt;
import platform.android.util.ImmersedStatusBarHelper;
import platform.android.util.ToastUtils;

/**
 * webview 页面
 */
public class WebViewActivity extends BaseSwipeActivity implements Refreshable, EventObserver {

    /**
     * Request code for the single-Uri file chooser callback; onActivityResult tells the two
     * chooser flows apart by this code and the next one.
     */
    public final int FILECHOOSER_RESULTCODE = 10001;
    /**
     * Request code for the Uri[] chooser callback, whose result is handled by
     * onActivityResultAboveL.
     */
    public final int FILECHOOSER_RESULTCODE_FOR_5 = 10002;
    /**
     * Query parameter key. When it is present with a value other than -1, shouldOverrideUrlLoading
     * does not load unrecognised urls itself and onReceivedError does not show the error view.
     */
    public static String LOAD_URL_BY_SELF = "load_url_by_self";

    /**
     * Created with the activity, so it is bound to the main looper; it is handed to
     * JavascriptObject.
     */
    protected Handler mHandler = new Handler();
    private WindowManager mWindowManager;

    private BaseWebView mBaseWebView;
    private ProgressBar pbLoading;
    private SimpleNavigationView mSimpleNavigationView;

    private String mUrl;
    private String mTitle;
    /**
     * App-info script from BridgeUtil.getSetAppInfoJS; it is evaluated when the bridge is set up
     * and again on every onPageFinished.
     */
    private String mJavaScriptStr;
    /**
     * The last url routed to a native page and its time; together they drop a repeat of the same
     * url within 500 ms.
     */
    private String mLastLocalUrl;
    private long mLastTime;

    /**
     * Chooser callbacks are held from the chooser's start until onActivityResult delivers a result
     * and sets them back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    protected WebViewJSBridgeHelper mWebViewJSBridgeHelper;

    /**
     * Reference kept from the last share action that had no platform. Later platform shares fill a
     * blank user_name or path from it, and dialog shares prefer it over the current page's url.
     */
    private ReferenceEntity mShareReference;
    /**
     * Created on the first ad request and reused after that.
     */
    protected RewardVideoAdLoader mRewardVideoManager;

    //设置默认导航按钮
    private boolean mSetNativeRightBtn = false;
    //JS设置导航按钮
    private boolean mJSSetRightBtn = false;
    /**
     * -1 means the value was not given. no_head 1 hides the header and 0 shows it; no_more 1
     * removes the right button and 0 shows the default one; status_bar 0 applies immersive layout.
     */
    private int mNoHead = -1;
    private int mNoMore = -1;
    private int mStatusBar = -1;
    private int needLoadUrlBySelf = -1;

    /**
     * Recomputed on every getPageName call from the current mUrl.
     */
    private String pageName = "page_web";

    /**
     * The title is passed as empty so the page's own title is shown, because onReceivedTitle only
     * sets the title while mTitle is empty.
     */
    public static void gotoPolicyActivity(Activity activity, PageRefer pageRefer) {
        Intent intent = makeIntent(Urls.TC_APP_POLICY_AGREEMENT_URL, "", pageRefer.getPageName());
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The keys "url" and "title" are the ones onCreate reads back from the extras.
     */
    public static Intent makeIntent(String url, String title, String referer) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive WebViewRefreshEvent; onDestroy unregisters
        // after super.onDestroy.
        EventBus.getDefault().register(this);
        // Opens the favicon database in the app-private "icons" directory.
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        mWindowManager = getWindowManager();
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // Bundle.getString with a default returns "" when the key is missing or mapped to
            // null, so mUrl is never null after this line.
            mUrl = extras.getString("url", "");
            mTitle = extras.getString("title");
            HashMap<String, String> params = UrlParser.parseUrl(mUrl).getParameters();
            if (params.containsKey("no_head")) {
                mNoHead = Integer.valueOf(params.get("no_head"));
            }
            if (params.containsKey("no_more")) {
                mNoMore = Integer.valueOf(params.get("no_more"));
            }
            if (params.containsKey("status_bar")){
                mStatusBar = Integer.valueOf(params.get("status_bar"));
                setmStatusBar(mStatusBar);
            }

            if (params.containsKey(LOAD_URL_BY_SELF)) {
                needLoadUrlBySelf = Integer.valueOf(params.get(LOAD_URL_BY_SELF));
            }

            // initView creates mBaseWebView, which initJSBridge needs. The bridge object is
            // registered before firstLoad so that it exists when the first page loads.
            initView();
            initJSBridge();
            firstLoad();
        } else {
            // Without extras the views are never built, so the lifecycle methods below check
            // mBaseWebView for null.
            finish();
        }
    }

    private void initView() {
        setLoadView(findViewById(R.id.loading_view));
        mSimpleNavigationView = (SimpleNavigationView) findViewById(R.id.navigate_layout);
        mSimpleNavigationView.setTitleText(mTitle);
        mSimpleNavigationView.setLeftOnClickListener(v -> onBackPressed());
        // Applies no_head from the url; -1 leaves the header as the layout defines it.
        setNavigateLayout(mNoHead);
        // Passing true marks the native right button as set when no_more came from the url, so
        // onPageFinished will not replace it with the default button.
        setNavigateMoreBtn(true);
        pbLoading = findViewById(R.id.pb_loading);
        mBaseWebView = (BaseWebView) findViewById(R.id.webview);
        mBaseWebView.setWebViewClient(mWebViewClient);
        mBaseWebView.setDownloadListener(mDownloadListener);
        mBaseWebView.setWebChromeClient(mWebChromeClient);
        // On a long press over an image, offers a dialog to save it. The listener returns false,
        // so the long click is not consumed.
        View.OnLongClickListener longListener = v -> {
            WebView.HitTestResult result = mBaseWebView.getHitTestResult();
            int mType = result.getType();
            if (mType == WebView.HitTestResult.IMAGE_TYPE || mType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                mDialogFactory.showConfirmDialogOutBottom("下载保存到相册", () -> {
                    String url = result.getExtra();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // An image inside a link is downloaded through WallpaperUtil, which shows a
                    // toast on success. A plain image is decoded by ImageUtils and saved as a
                    // 14-digit local timestamp plus ".jpg"; a null bitmap or any exception shows
                    // the failure toast.
                    if (mType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        WallpaperUtil.downloadPhoto(EvviDexAppContext.instance().getContext(), url,
                                () -> ToastUtils.showCenter("保存成功"));
                    } else {
                        //保存到相册
                        try {
                            Bitmap bitmap = ImageUtils.webDataToBitmap(url);
                            if (bitmap != null) {
                                ImageUtils.saveBitmapToPhonePhotoAlbum(bitmap, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg");
                            } else {
                                ToastUtils.showCenter("保存失败");
                            }
                        } catch (Exception e) {
                            ToastUtils.showCenter("保存失败");
                            e.printStackTrace();
                        }
                    }
                });
            }
            return false;
        };
        mBaseWebView.setOnLongClickListener(longListener);
    }

    private void initJSBridge() {
        mWebViewJSBridgeHelper = new WebViewJSBridgeHelper(this, mBaseWebView);
        mJavaScriptStr = BridgeUtil.getSetAppInfoJS();
        // The script runs here only on KitKat and later; older versions get it through a
        // javascript: url in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBaseWebView.evaluateJavascript(mJavaScriptStr, null);
        }
        JavascriptObject javascriptObject = new JavascriptObject(mHandler);
        javascriptObject.setJSBridge(mWebViewJSBridgeHelper);
        // Exposes the bridge object to page scripts under the global name "Evvidex".
        mBaseWebView.addJavascriptInterface(javascriptObject, "Evvidex");
        // On success the activity finishes with RESULT_OK, so the caller can see that the binding
        // succeeded.
        mWebViewJSBridgeHelper.setFeishuAuthAction(() -> {
            //绑定成功，结束当前页面
            setResult(RESULT_OK);
            finish();
        });

        // Page config can set the title and a custom right button (a search or refresh icon, or
        // text). Any of these sets mJSSetRightBtn, so onPageFinished keeps the button instead of
        // showing the default.
        mWebViewJSBridgeHelper.setJsConfigAction(configModel -> {
            if (!TextUtils.isEmpty(configModel.title)) {
                mTitle = configModel.title;
                mSimpleNavigationView.setTitleText(configModel.title);
            }
            //设置自定义的moreInfo
            if (configModel.moreInfo != null) {
                if (TextUtils.equals("icon", configModel.moreInfo.type)) {
                    if (TextUtils.equals(configModel.moreInfo.value, "search")) {
                        setRightSearchBtn();
                        mJSSetRightBtn = true;
                    } else if (TextUtils.equals(configModel.moreInfo.value, "refresh")) {
                        setRightRefreshBtn();
                        mJSSetRightBtn = true;
                    }
                } else if (TextUtils.equals("text", configModel.moreInfo.type)) {
                    setRightTextForJS(configModel.moreInfo.value, configModel.moreInfo.color);
                    mJSSetRightBtn = true;
                }
            }
            // no_more from config applies only while no JS button has been set. Passing false
            // leaves mSetNativeRightBtn unchanged. For example, no_more 2 updates mNoMore but
            // changes no button, and the default button can still appear when the page finishes.
            if (!mJSSetRightBtn && configModel.no_more != -1) {
                mNoMore = configModel.no_more;
                setNavigateMoreBtn(false);
                if (mNoMore == 1 || mNoMore == 0) {
                    mJSSetRightBtn = true;
                }
            }
            // -1 in the config means the field was not given; other values go to the same handling
            // as the url flags.
            if (configModel.no_head != -1) {
                setNavigateLayout(configModel.no_head);
            }
            if (configModel.status_bar != -1) {
                setmStatusBar(configModel.status_bar);
            }
        });
        mWebViewJSBridgeHelper.setJsRefreshAction(() -> refresh());
        mWebViewJSBridgeHelper.setJsCloseAction(() -> onBackPressed());
        // When the user is logged out, opens the login page and waits for user_login_success in
        // dispatchChange, which refreshes the page and unregisters the observer. When the user is
        // logged in, the page is refreshed at once.
        mWebViewJSBridgeHelper.setJsLoginAction(() -> {
            if (!AccountManager.instance().isLogin()) {
                ReferenceEntity reference = new ReferenceEntity();
                reference.type = "login";
                BridgeUtil.openPageFromType(WebViewActivity.this, null, reference, getPageName());
                EventObserverUtils.registerLoginObserver(WebViewActivity.this);
            } else {
                refresh();
            }
        });
        // A share without a platform opens the share dialog and remembers the reference. A share
        // with a platform goes out directly, after blank user_name and path are filled from the
        // remembered reference. The observer is registered only when the page passed a callback id
        // other than the default.
        mWebViewJSBridgeHelper.setJsShareAction((reference, isSingleEventPage) -> {
            if (TextUtils.isEmpty(reference.platform)) {
                mDialogFactory.showShareWebDialog(mShareDialogItemClickAction);
                mShareReference = reference;
            } else {
                if (mShareReference != null) {
                    if (TextUtils.isEmpty(reference.user_name)) {
                        reference.user_name = mShareReference.user_name;
                    }
                    if (TextUtils.isEmpty(reference.path)) {
                        reference.path = mShareReference.path;
                    }
                }
                ShareUtils.shareReference(this, reference, reference.platform);
            }

            if (isSingleEventPage != mWebViewJSBridgeHelper.getCALLBACK_ID_DEFAULT()) {
                EventObserverUtils.registerShareObserver(WebViewActivity.this);
            }
        });
        // Opens the reward screen for post_id. The observer is registered only when the page
        // supplied its own callback id, and the result arrives as common_reward_success.
        mWebViewJSBridgeHelper.setJsRewardAction((rewardParams, isSingleEventPage) -> {
            IntentUtils.startRewardActivity(this, rewardParams.post_id, getPageName());
            if (isSingleEventPage != mWebViewJSBridgeHelper.getCALLBACK_ID_DEFAULT()) {
                EventObserverUtils.registerRewardObserver(WebViewActivity.this);
            }
        });
        // The observer is registered only when submitWxPay returns true. The reward observer slot
        // is used, and dispatchChange matches the wx_pay_success type for it.
        mWebViewJSBridgeHelper.setJsWXPayAction((wxPayRequest, isSingleEventPage) -> {
            if (WxPayHelper.submitWxPay(wxPayRequest)) {
                if (isSingleEventPage != mWebViewJSBridgeHelper.getCALLBACK_ID_DEFAULT()) {
                    EventObserverUtils.registerRewardObserver(WebViewActivity.this);
                }
            }
        });
        mWebViewJSBridgeHelper.setJsOpenTTAdAction((ttRdModel, isSingleEventPage) -> showRewardVideoAd(ttRdModel.rdType, isSingleEventPage));

    }

    /**
     * Shows the progress bar until the loader reports it is ready. The page's callback is run with
     * callBackId only when the finish listener receives true. The lambdas return null to satisfy
     * their function return type.
     */
    private void showRewardVideoAd(String rdType, final int callBackId) {
        if (mRewardVideoManager == null) {
            mRewardVideoManager = new RewardVideoAdLoader(this);
        }
        pbLoading.setVisibility(View.VISIBLE);
        mRewardVideoManager.loadAndShowRewardVideo(rdType,
                readyShowVideoListener -> {
                    pbLoading.setVisibility(View.GONE);
                    return null;
                },
                videoPlayFinishListener -> {
                    if (videoPlayFinishListener) {
                        mWebViewJSBridgeHelper.runOpenTTRdJSCallBack(callBackId);
                    }
                    return null;
                });
    }

    /**
     * Only 0 has an effect. ActivityKt lays the content out full screen with no status bar
     * placeholder. FLAG_FULLSCREEN is added and then cleared from the attributes, so the status
     * bar stays visible, and LAYOUT_NO_LIMITS is cleared. Any other value leaves the window as it
     * is.
     */
    private void setmStatusBar(int isShow) {
        if (isShow == 0) {
            ActivityKt.fullScreen(this);
            //不添加占位高度
            ActivityKt.noStatusBar(this);
            //隐藏状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //显示状态栏
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    public void setStatusBar() {
        // Sets the status bar colour from sezhi_7 and clears the fullscreen flag.
        ImmersedStatusBarHelper.setColor(this, getResources().getColor(R.color.sezhi_7), 0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 1 hides the header and 0 shows it; any other value, including -1, leaves visibility
     * unchanged.
     */
    private void setNavigateLayout(int isShow) {
        if (isShow == 1) {
            mSimpleNavigationView.setVisibility(View.GONE);
        } else if (isShow == 0) {
            mSimpleNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The more button opens the share dialog, whose item clicks go to shareDialogItemClick.
     */
    private void setRightMoreBtn() {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.titlebar_more));
        mSimpleNavigationView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFactory.showShareWebDialog(mShareDialogItemClickAction);
            }
        });
    }

    private void setRightRefreshBtn() {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.titlebar_refresh));
        mSimpleNavigationView.setRightOnClickListener(v -> refresh());
    }

    private void setRightSearchBtn() {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.titlebar_search));
        mSimpleNavigationView.setRightOnClickListener(v -> {
            startActivity(SearchActivity.newIntent(WebViewActivity.this, WebViewActivity.this));
            // Opens search with the compat enter animation, while this page stays still
            // underneath.
            overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
        });
    }

    /**
     * A colour is applied only when it is non-empty, not "#0", and parseable; an invalid string is
     * logged and the default colour is kept. A click sends the page a "more" trigger with
     * native_id 0.
     */
    private void setRightTextForJS(String text, String color) {
        mSimpleNavigationView.setRightText(text);
        if (!TextUtils.isEmpty(color) && !TextUtils.equals("#0", color)) {
            try {
                mSimpleNavigationView.setRightTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mSimpleNavigationView.setRightOnClickListener(v -> {
            JsonObject callback = new JsonObject();
            callback.addProperty("native_id", 0);
            mWebViewJSBridgeHelper.runJSTrigger("more", callback);
        });
    }

    /**
     * no_more 1 clears the right icon and its click listener, 0 shows the default button, and any
     * other value changes nothing.
     */
    private void setNavigateMoreBtn(boolean isJsSet) {
        if (isJsSet && mNoMore != -1) {
            mSetNativeRightBtn = true;
        }
        if (mNoMore == 1) {
            mSimpleNavigationView.setRightDrawable(null);
            mSimpleNavigationView.setRightOnClickListener(null);
        } else if (mNoMore == 0) {
            showDefaultRightBtn();
        }
    }

    /**
     * Handles the page title, file choosers and full-screen custom views such as video.
     */
    private CustomWebChromeClient mWebChromeClient = new CustomWebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title is used only when neither the intent nor a JS config has set a title.
            if (TextUtils.isEmpty(mTitle)) {
                mSimpleNavigationView.setTitleText(title);
            }
        }

        @Override
        public void openFileChooserCallBackforAndroid5(ValueCallback<Uri[]> uploadCallbackAboveL, Intent intent) {
            // The callback is stored so that onActivityResult can answer it once the chooser
            // returns.
            mUploadCallbackAboveL = uploadCallbackAboveL;
            startActivityForResult(Intent.createChooser(intent, "选择文件"),
                    FILECHOOSER_RESULTCODE_FOR_5);
        }

        @Override
        public void openFileChooserCallBack(ValueCallback<Uri> uploadMessage, Intent intent) {
            mUploadMessage = uploadMessage;
            startActivityForResult(
                    Intent.createChooser(intent, "选择文件"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // While one custom view is showing, a second one is rejected at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            // The view is added over the whole decor view, and the sensor may rotate the screen
            // while it is shown.
            customView.setFitsSystemWindows(false);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView.addView(customView, params);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // The custom view currently shown, or null when none is shown.
        private View customView;

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.removeView(customView);
            customView = null;
            // Leaving the custom view locks the screen back to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // BridgeUtil returns null for urls it does not map to a native page.
            ReferenceEntity reference = BridgeUtil.parseWebViewUrl(url);
            if (reference == null) {
                // With load_url_by_self unset, the url is loaded into this web view explicitly,
                // and the superclass result is then returned.
                if (needLoadUrlBySelf == -1) {
                    mBaseWebView.loadUrl(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Drops a repeat of the same url within 500 ms. For example, a tap at t=0 opens the
            // page, a repeat at t=300 is dropped, and a repeat at t=600 opens it again. Dropped
            // taps do not update mLastTime.
            if (TextUtils.equals(url, mLastLocalUrl)) {
                if (System.currentTimeMillis() - mLastTime < 500) {
                    return true;
                }
            }
            mLastTime = System.currentTimeMillis();
            mLastLocalUrl = url;
            BridgeUtil.openPageFromType(WebViewActivity.this, null, reference, getPageName());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With no network connection the no-connection view replaces the normal end of
            // loading.
            if (!Utils.isConnected(WebViewActivity.this)) {
                showNoConnect();
            } else {
                loadingFinished();
            }
            // if JSBridge was created after webview, call method to notify webview;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Checks whether the page has JSBridge.appInfo, and evaluates the script again
                // when the result is empty or the string "null".
                mBaseWebView.evaluateJavascript("JSBridge.appInfo", value -> {
                    if (TextUtils.isEmpty(value) || TextUtils.equals("null", value)) {
                        mBaseWebView.evaluateJavascript(mJavaScriptStr, null);
                    }
                });
                mBaseWebView.evaluateJavascript(mJavaScriptStr, null);
            } else {
                // Before KitKat the script can only run through a javascript: url.
                mBaseWebView.loadUrl("javascript:" + mJavaScriptStr);
            }

            super.onPageFinished(view, url);

            // The default right button is shown once, and only when neither the url's no_more nor
            // a JS config has already set one.
            if (mBaseWebView != null && !mSetNativeRightBtn && !mJSSetRightBtn) {
                showDefaultRightBtn();
                mSetNativeRightBtn = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // After a load error, the right button becomes refresh so the user can retry.
            setRightRefreshBtn();
            if (needLoadUrlBySelf == -1) {
                showError();
            }
        }

    };

    /**
     * Every download is handed to an external ACTION_VIEW intent, and this page then closes with a
     * fade animation.
     */
    private DownloadListener mDownloadListener = (url, userAgent, contentDisposition, mimetype, contentLength) -> {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop);
    };

    /**
     * Values that are not Strings are ignored. Each recognised type runs the matching JS callback
     * and unregisters its observer. A reward success also offers the share dialog, and
     * wx_pay_success clears the reward observer slot that the pay action registered.
     */
    @Override
    public void dispatchChange(String type, Object value) {
        if (!(value instanceof String)) {
            return;
        }
        if (TextUtils.equals("user_login_success", type)) {
            refresh();
            EventObserverUtils.unregisterLoginObserver();
        } else if (TextUtils.equals("share_comm_success", type)) {
            mWebViewJSBridgeHelper.runShareJSCallBack();
            EventObserverUtils.unregisterShareObserver();
        } else if (TextUtils.equals("common_reward_success", type)) {
            mDialogFactory.showRewardShareDialog("分享至", mShareDialogItemClickAction);
            mWebViewJSBridgeHelper.runRewardJSCallBack();
            EventObserverUtils.unregisterRewardObserver();
        } else if (TextUtils.equals("wx_pay_success", type)) {
            mWebViewJSBridgeHelper.runWXPayJSCallBack();
            EventObserverUtils.unregisterRewardObserver();
        }
    }

    /**
     * EventBus calls this method on the main thread because of its name; a refresh is requested
     * only while the web view exists.
     */
    public void onEventMainThread(WebViewRefreshEvent event) {
        if (mBaseWebView != null) {
            refresh();
        }
    }

    /**
     * A null result is delivered when the user cancels or the data is missing, which tells the
     * page that the chooser closed. The callback is then cleared so that another chooser can
     * start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri result = null;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) {
                return;
            }
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_5) {
            if (mUploadCallbackAboveL == null) {
                return;
            }
            result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (result != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
            }
        }
    }

    /**
     * ClipData supplies several uris when several files are picked, and a data string replaces
     * them with a single uri. For example, three picks with clip data and no data string give
     * three uris, while a cancel gives null. The callback is always cleared afterwards.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE_FOR_5
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * An empty url, or one without an http prefix, shows the error view; the "http" prefix check
     * also accepts https.
     */
    @Override
    public void firstLoad() {
        showLoading();
        if (TextUtils.isEmpty(mUrl)) {
            showError();
            return;
        }
        if (!(mUrl.startsWith("http") || mUrl.startsWith("https"))) {
            showError();
        } else {
            mBaseWebView.loadUrl(mUrl);
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_webview;
    }

    /**
     * Reloads the current history entry, or mUrl when there is no entry. Urls without an http
     * prefix are ignored silently, so an empty mUrl does nothing.
     */
    @Override
    public void refresh() {
        String lastUrl = getLastNetUrl();
        if (TextUtils.isEmpty(lastUrl)) {
            lastUrl = mUrl;
        }
        if (!(lastUrl.startsWith("http") || lastUrl.startsWith("https"))) {
            return;
        } else {
            mBaseWebView.loadUrl(lastUrl);
        }
    }

    private void showDefaultRightBtn() {
        // The explore url opened from FindFragment gets a search button. The current user's
        // agreement url gets no button, and every other page gets the more button.
        boolean isExploreTagWeb = TextUtils.equals(mReferer, PageNameUtils.getName(FindFragment.class)) && TextUtils.equals(mUrl, Urls.TC_EXPLORE_WEB_URL);
        boolean isForeverUser = TextUtils.equals(mUrl, String.format(Urls.TK_USER_AGREEMENT_INFO, AccountManager.instance().getUserId()));
        if (!isExploreTagWeb) {
            if (!isForeverUser) {
                setRightMoreBtn();
            }
        } else {
            setRightSearchBtn();
        }
    }

    //当前页面对应url
    private String getLastNetUrl() {
        // Takes the current entry of the back-forward list; the result is null when there is no
        // entry or its url is empty.
        int currentIndex = mBaseWebView.copyBackForwardList().getCurrentIndex();
        WebHistoryItem item = mBaseWebView.copyBackForwardList().getItemAtIndex(currentIndex);
        if (item != null) {
            String location = item.getUrl();
            if (TextUtils.isEmpty(location)) {
                return null;
            }
            return location;
        }
        return null;
    }

    /**
     * Builds a share reference from the current history url, or from mUrl when there is no entry,
     * with the title from mTitle.
     */
    private ReferenceEntity getLocalShareInfo() {
        int currentIndex = mBaseWebView.copyBackForwardList().getCurrentIndex();
        WebHistoryItem item = mBaseWebView.copyBackForwardList().getItemAtIndex(currentIndex);
        String url = mUrl;
        if (item != null) {
            url = item.getUrl();
        }
        ReferenceEntity referenceEntity = new ReferenceEntity();
        referenceEntity.type = "share";
        referenceEntity.content = url;
        referenceEntity.title = mTitle;
        referenceEntity.url = url;
        return referenceEntity;
    }

    /**
     * The refresh entry only reloads the page. Other entries build a share trigger for the page
     * from the helper's native id and callback id, with the chosen button as the platform.
     */
    private void shareDialogItemClick(ShareDataInfo shareDataInfo) {
        mDialogFactory.dismissShareDialog();
        String shareBtnType = shareDataInfo.shareBtnType;

        boolean isShare = true;
        switch (shareBtnType) {
            case "btn_refresh":
                refresh();
                isShare = false;
                break;
            default:
                break;
        }

        if (isShare && mBaseWebView != null) {
            ReferenceEntity referenceEntity = getLocalShareInfo();
            JsonObject trigger = new JsonObject();
            trigger.addProperty("type", "link");
            trigger.addProperty("native_id", mWebViewJSBridgeHelper.getMShareNativeId());
            trigger.addProperty("platform", shareDataInfo.shareBtnType);
            trigger.addProperty("response_id", mWebViewJSBridgeHelper.getMShareCallBackId());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript returns a JSON-encoded result, such as "\"function\"", so the
                // quotes are stripped. When the page has JSBridge.trigger, the page handles the
                // share; otherwise the share is done natively.
                mBaseWebView.evaluateJavascript("typeof(JSBridge.trigger)", value -> {
                    //JS wrapped "function" with ""
                    if (TextUtils.equals("function", value.replace("\"", ""))) {
                        mWebViewJSBridgeHelper.runJSTrigger("share", trigger);
                    } else {
                        ShareUtils.shareReference(this, mShareReference == null ? referenceEntity : mShareReference, shareBtnType);
                    }
                });
            } else {
                // Before KitKat the page cannot be queried, so the share is done natively and the
                // trigger is also sent.
                ShareUtils.shareReference(this, mShareReference == null ? referenceEntity : mShareReference, shareBtnType);
                mWebViewJSBridgeHelper.runJSTrigger("share", trigger);
            }
        }
    }

    /**
     * Listener passed to the share dialogs so that their item clicks reach shareDialogItemClick.
     */
    private ShareDialogFragment.ShareDialogListener mShareDialogItemClickAction = this::shareDialogItemClick;

    @Override
    public void onPause() {
        // Without extras the page finishes in onCreate before its web view is set up, as onDestroy
        // allows for.
        if (mBaseWebView != null) {
            mBaseWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mBaseWebView != null) {
            mBaseWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the reward observer slot, which both the reward and pay actions use. The web view
        // is then detached from its parent and stopped, its clients and JavaScript are turned off,
        // its cache is cleared, and finally destroy is called.
        EventObserverUtils.unregisterRewardObserver();
        if (this.mBaseWebView != null) {
            ViewParent parent = this.mBaseWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.mBaseWebView);
            }
            this.mBaseWebView.stopLoading();
            this.mBaseWebView.setWebChromeClient(null);
            this.mBaseWebView.setWebViewClient(null);
            this.mBaseWebView.getSettings().setJavaScriptEnabled(false);
            this.mBaseWebView.clearCache(true);
            this.mBaseWebView.removeAllViews();
            this.mBaseWebView.setVisibility(View.GONE);
            this.mBaseWebView.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // With no web history to go back to, the activity finishes. When it is the task root, the
        // package's launch intent is started so the user returns to the app's entry screen instead
        // of leaving the app.
        if (mBaseWebView == null || !mBaseWebView.canGoBack()) {
            if (isFinishing()) {
                return;
            }
            Intent intent = null;
            if (isTaskRoot()) {
                intent = ToolUtils.getLaunchIntentForPackage(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom);
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            // Walks back past history entries whose url equals the current url. For example, with
            // history [A, B, B] at index 2, i=2 finds B, equal to the current url, and i=1 finds
            // A, so goBackOrForward(0-2) goes back two steps to A.
            int currentIndex = mBaseWebView.copyBackForwardList().getCurrentIndex();
            String currentUrl = mBaseWebView.copyBackForwardList().getItemAtIndex(currentIndex).getUrl();
            for (int i = currentIndex; i > 0/*小于等于0时，表示不能够再回退*/; i--) {
                String backPageUrl = mBaseWebView.copyBackForwardList().getItemAtIndex(i - 1).getUrl();
                if (TextUtils.equals(backPageUrl, currentUrl)) {
                    if (i == 1) {
                        super.onBackPressed();
                    }
                } else {
                    mBaseWebView.goBackOrForward(i - 1 - currentIndex);
                    break;
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // Maps known urls to analytics page names; the user-specific urls are formatted with the
        // current user id before they are compared.
        if (TextUtils.equals(mUrl, Urls.TC_EXPLORE_WEB_URL)) {
            pageName = "page_tag_list";
        } else if (TextUtils.equals(mUrl, Urls.TC_VISION_WEB_URL)) {
            pageName = "page_image";
        } else if (TextUtils.equals(mUrl, Urls.TC_COURSE_WEB_URL)) {
            pageName = "page_course";
        } else if (TextUtils.equals(mUrl, Urls.TC_EVENT_WEB_URL)) {
            pageName = "page_event_list";
        } else if (TextUtils.equals(mUrl, Urls.TC_PHOTO_GROUP_WEB_URL)) {
            pageName = "page_group_list";
        } else if (TextUtils.equals(mUrl, String.format(Urls.TK_USER_AGREEMENT_INFO, AccountManager.instance().getUserId()))) {
            pageName = "page_my_stock";
        } else if (TextUtils.equals(mUrl, String.format(Locale.ENGLISH, Urls.TC_VIDEO_WEB_URL, AccountManager.instance().getUserId()))) {
            pageName = "page_video";
        } else {
            pageName = "page_web";
        }

        return pageName;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the window to full screen and portrait forces it back out; other
        // orientations change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }
}

/*
 * Drives the login start screen, which offers phone login through a LoginPhoneView presenter, an
 * account screen (request 105), a QQ screen (request 106), Weibo and Weixin auth, and a visitor
 * entry. Each successful route ends in handleLoginResult or handleOtherLogin. handleOtherLogin may
 * first register the account and then hands off to handleLoginResult. Both replace the stored
 * account, report the device id, post UploadStatus, and then either finish the host, queue
 * GO_TO_MAIN when the referer is the splash page, or start the follow-up activity and finish with
 * RESULT_OK. setLoading shows the overlay from the start of a request until a failure or a
 * FocusState event hides it.
 */
package com.ss.android.evvidex.account.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.bdtracker.UploadStatus;
import com.bytedance.bdtracker.TagMarkApi;
import com.bytedance.bdtracker.DeviceIdReporter;
import com.bytedance.bdtracker.RedPacketApi;
import com.bytedance.bdtracker.LoginPhoneView;
import com.bytedance.bdtracker.MainTabHelper;
import com.bytedance.bdtracker.FocusState;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.model.RedPacketResultModel;
import com.ss.android.evvidex.account.view.LoginUIView;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.entity.LoginEntity;
import com.ss.android.evvidex.common.entity.LoginOtherEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.observer.EventObserverUtils;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.splash.controller.SplashActivity;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.FailedResult;
import platform.social.auth.AuthAction;
import platform.social.auth.AuthListener;
import platform.social.auth.AuthPlatform;
import platform.social.auth.DefaultAuthListener;

import rx.functions.Action1;

/**
 * 登录页面
 */
@PageName("page_login")
public class LoginStartFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Messages posted here run on the main thread in handleMsg; it carries the immediate and the
     * 200 ms delayed GO_TO_MAIN.
     */
    protected final Handler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * The only message code handled; onDestroy removes any pending one so a delayed jump cannot
     * fire after the fragment is gone.
     */
    private static final int GO_TO_MAIN = 100;

    private View loginStateLayout;
    private View loginLayout;
    private TextView wanderTextView;//游客浏览
    private ImageView redPacketView;
    private String loginType;//登录方式
    private boolean finishOnLogin;//登录成功后finish当前界面
    /**
     * Computed once in onCreate from mReferer; the login handlers compare mReferer again instead
     * of reading this field.
     */
    boolean fromSplash = false;
    /**
     * Read from arguments with a default of true and passed to every LogFacade call on this
     * screen.
     */
    boolean isVisitor = false;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case GO_TO_MAIN:
                // Drops any other queued GO_TO_MAIN so that the delayed one from onViewCreated and
                // one from a login opens the main page once.
                handler.removeMessages(GO_TO_MAIN);
                goToMainPage();
                break;
        }
    }

    /**
     * Extras are copied after "is_visitor", so any key in them, including "for_finish" and
     * "is_visitor", wins over the values set here. The whole bundle is later forwarded to
     * startActivityFromLogin.
     */
    public static LoginStartFragment newInstance(boolean isVisitor, Bundle intentExtra) {
        LoginStartFragment fragment = new LoginStartFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_visitor", isVisitor);
        if (intentExtra != null) {
            args.putAll(intentExtra);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisitor = getArguments().getBoolean("is_visitor", true);
        fromSplash = TextUtils.equals(mReferer, PageNameUtils.getName(SplashActivity.class));
        // Only the launching extras can set this; without it a login never just finishes the host.
        finishOnLogin = getArguments().getBoolean("for_finish",false);
        LogFacade.intoLoginPage(isVisitor);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_start_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onEventMainThread(FocusState); paired with the unregister in onDestroyView,
        // so it happens once per view.
        EventBus.getDefault().register(this);
        loginLayout.setVisibility(View.VISIBLE);
        //有登录状态，点击启动应用，需要直接进入应用
        if (AccountManager.instance().isLogin() && fromSplash) {
            // An already logged-in user arriving from the splash page skips this screen after 200
            // ms; the layout made visible above shows meanwhile.
            handler.sendEmptyMessageDelayed(GO_TO_MAIN, 200);
        }
        firstLoad();

        // The guide is shown until its flag records it as shown; the dismiss callback does
        // nothing.
        if (!SharedPrefTipUtils.getPersonalInfoProtectGuideHasShow()) {
            mDialogFactory.showPersonalInfoProtectGuide(this, protectGuideCallback);
        }
    }

    private void initViews(View view) {
        //登录类型切换视图
        LoginUIView loginUIView = view.findViewById(R.id.user_login_view);
        //登录逻辑处理
        if (loginPresenter == null && getActivity() != null && getActivity() instanceof BaseActivity) {
            loginPresenter = new LoginPhoneView((BaseActivity) getActivity());
        }
        loginPresenter.bindView(loginUIView, LoginUIView.getTYPE_DYNAMIC_PASSWORD(), "");
        //登录成功回调
        loginPresenter.setLoginCallback(new Action1<LoginEntity>() {
            @Override
            public void call(LoginEntity loginEntity) {
                onLoginSuccess(loginEntity);
            }

            public void onLoginSuccess(LoginEntity loginEntity) {
                // loginType must be set before handleLoginResult, which logs it.
                loginType = "cellphone";
                setLoading(true);
                SharedPrefTipUtils.setUserAgreeProtocolCheckable(false);
                // The agreement checkbox is locked once a phone login has succeeded.
                loginPresenter.setAgreementCheckable(false, true);
                handleLoginResult(loginEntity);
            }
        });
        //标记为选中动态密码Tab时，记录item事件
        loginPresenter.setCallback(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onTypeChanged(integer);

            }

            public void onTypeChanged(Integer code) {
                // Only selection of the dynamic-password tab is logged.
                if (code == LoginUIView.getTYPE_DYNAMIC_PASSWORD()) {
                    LogFacade.recordStartPage("cellphone", isVisitor);
                }
            }
        });


        loginStateLayout = view.findViewById(R.id.login_state_layout);
        loginLayout = view.findViewById(R.id.login_layout);
        redPacketView = view.findViewById(R.id.red_packet);

        wanderTextView = view.findViewById(R.id.wander_txt);
        wanderTextView.setOnClickListener(this);
        // The visitor entry is offered only when hosted by SplashActivity; inside
        // LoginStartActivity it stays hidden.
        if (getActivity() instanceof SplashActivity) {
            wanderTextView.setVisibility(View.VISIBLE);
        } else {
            wanderTextView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.login_weixin).setOnClickListener(this);
        view.findViewById(R.id.login_weibo).setOnClickListener(this);
        view.findViewById(R.id.tv_qq_login).setOnClickListener(this);
        view.findViewById(R.id.login_tc).setOnClickListener(this);

    }

    @Override
    public void firstLoad() {
        // The red packet tip is fetched only if it has not been opened yet and the app channel
        // equals "hongbao".
        if (!AppSettingManager.instance().getHongbaoOpend() && EvviDexAppContext.instance().getChannel().equals("hongbao")) {
            loadRedPacket();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tc:
                // Request code 105 matches the evvidex branch of onActivityResult.
                IntentUtils.startLoginActivityForResult(getActivity(), this, 105, mReferer);
                getActivity().overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
                LogFacade.recordStartPage("login", isVisitor);
                break;
            case R.id.login_weibo:
                new AuthAction.Builder(getActivity())
                        .platform(AuthPlatform.Weibo)
                        .listener(authListener)
                        .build().doAuth();
                LogFacade.recordStartPage("weibo", isVisitor);
                break;
            case R.id.login_weixin:
                new AuthAction.Builder(getActivity())
                        .platform(AuthPlatform.Weixin)
                        .listener(authListener)
                        .build().doAuth();
                LogFacade.recordStartPage("weixin", isVisitor);
                break;
            case R.id.tv_qq_login:
                Intent intent = new Intent(mBaseActivity, LoginQQActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("referer", mReferer);
                intent.putExtras(bundle);
                // 106 is matched in onActivityResult to read the QQ result; the referer travels
                // along in the extras.
                startActivityForResult(intent, 106);
                getActivity().overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
                LogFacade.recordStartPage("qq", isVisitor);
                break;
            case R.id.wander_txt:
                goToMainPage();
                LogFacade.recordStartPage("visitor", isVisitor);
                break;
        }
    }

    private void loadRedPacket() {
        RedPacketApi.getRedPacketTip(new JsonResponseHandler<RedPacketResultModel>() {

            @Override
            public void success(@NotNull RedPacketResultModel data) {
                onRedPacketResult((RedPacketResultModel) data);
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return LoginStartFragment.this;
            }

            public void onRedPacketResult(@NotNull RedPacketResultModel data) {
                // A false prompt leaves the view as the layout defines it; only a failure hides it
                // explicitly.
                if (data.prompt) {
                    redPacketView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                redPacketView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored and leave the overlay as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 106 && data != null) {
                loginType = "qq";
                setLoading(true);
                // The QQ screen returns a LoginOtherEntity under "qq_auth_res", which then follows
                // the same path as Weibo and Weixin.
                handleOtherLogin((LoginOtherEntity) data.getExtras().getSerializable("qq_auth_res"));

            } else if (data != null && requestCode == 105) {
                loginType = "evvidex";
                setLoading(true);
                handleLoginResult((LoginEntity) data.getSerializableExtra(LoginUIView.getLoginResultKey()));
            }
        }
    }

    private AuthListener authListener = new ThirdPartyAuthListener();
    private LoginPhoneView loginPresenter = null;

    /**
     * service_code is the lowercased platform name and service_uid is the JSON text of the auth
     * parameters built in ThirdPartyAuthListener.
     */
    private void loginThirdParty(final String service_code, String service_uid) {
        TagMarkApi.loginWithOther(service_code, service_uid, new JsonResponseHandler<LoginOtherEntity>() {

            @Override
            public void success(@NotNull LoginOtherEntity data) {
                onOtherLoginSuccess((LoginOtherEntity) data);
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return LoginStartFragment.this;
            }

            @Override
            public void begin() {
                setLoading(true);
            }

            public void onOtherLoginSuccess(@NotNull LoginOtherEntity data) {
                handleOtherLogin(data);
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                super.failed(result);
                setLoading(false);
            }
        });
    }

    private void handleOtherLogin(LoginOtherEntity data) {
        // isNew == 1 means the third-party identity has no account yet; the registered LoginEntity
        // then goes through handleLoginResult.
        if (data.isNew == 1) {//需要注册
            TagMarkApi.registerWithOther(data.data.name, data.data.service_name, data.data.service_uid, new JsonResponseHandler<LoginEntity>() {

                @Override
                public void success(@NotNull LoginEntity data) {
                    onLoginResult((LoginEntity) data);
                }

                @Nullable
                @Override
                public PageLifecycle lifecycle() {
                    return LoginStartFragment.this;
                }

                public void onLoginResult(@NotNull LoginEntity data) {
                    handleLoginResult(data);
                }

                @Override
                public void failed(@NotNull FailedResult result) {
                    super.failed(result);
                    setLoading(false);
                }

            });
            // Logged as not-logged-in right after the registration request is sent, before its
            // outcome is known; handleLoginResult logs again on success.
            LogFacade.loginSuccessEvent(loginType, false, isVisitor);
        } else {//已注册，跳转到首页
            // The old account data is cleared before the new entity is stored, and the device id
            // is reported afterwards.
            AppUtil.clearAllAccount();
            AccountManager.instance().modifyAccount(data);
            clearLoginSession();
            // A response that arrives after the fragment is detached stores the account but skips
            // all navigation.
            if (getActivity() == null) {
                setLoading(false);
                return;
            }
            if (finishOnLogin) {
                Utils.hideKeyBoard(getActivity(), 0);
                getActivity().finish();
                // A plain post in this branch; the other branches post sticky events.
                EventBus.getDefault().post(new UploadStatus(true));
            } else {
                if (TextUtils.equals(mReferer, PageNameUtils.getName(SplashActivity.class))) {//从闪屏页进入的直接跳转，否则直接finish
                    handler.sendEmptyMessage(GO_TO_MAIN);
                    // A sticky post keeps the last UploadStatus, so subscribers that register
                    // after the main page opens still receive it.
                    EventBus.getDefault().postSticky(new UploadStatus(true));
                } else {
                    Utils.hideKeyBoard(getActivity(), 0);
                    EventObserverUtils.notifyLoginSuccess("");
                    EventBus.getDefault().postSticky(new UploadStatus(true));
                    // getArguments carries the original launch extras forward to the next
                    // activity.
                    IntentUtils.startActivityFromLogin(getActivity(), getArguments());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
            LogFacade.loginSuccessEvent(loginType, true, isVisitor);

        }
    }


    private void handleLoginResult(LoginEntity data) {
        if (data == null) {
            setLoading(false);
            return;
        }
        // The create-blog data is cleared only when the user changes. For example, with "A" stored
        // and "B" returned it is cleared; with "A" returned again it is kept.
        if (!TextUtils.equals(data.identity, AccountManager.instance().getUserId())) {
            AppUtil.clearCreateBloagData();
        }
        AppUtil.clearAllAccount();
        AccountManager.instance().modifyAccount(data);
        clearLoginSession();
        if (getActivity() == null) {
            setLoading(false);
            return;
        }
        if (finishOnLogin) {
            getActivity().finish();
            EventBus.getDefault().post(new UploadStatus(true));
        } else {
            if (TextUtils.equals(mReferer, PageNameUtils.getName(SplashActivity.class))) {//从闪屏页进入的直接跳转，否则直接finish
                EventBus.getDefault().postSticky(new UploadStatus(true));
                handler.sendEmptyMessage(GO_TO_MAIN);
                // Clearing the inputs means a user who comes back to this screen in the splash
                // flow sees empty fields.
                if (getActivity() instanceof SplashActivity) {
                    loginPresenter.clearInputs();
                }
            } else {
                EventObserverUtils.notifyLoginSuccess("");
                EventBus.getDefault().postSticky(new UploadStatus(true));
                IntentUtils.startActivityFromLogin(getActivity(), getArguments());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_alpha);
            }
        }
        // Runs for every branch, including after the host was finished.
        Utils.hideKeyBoard(getActivity(), 0);
        LogFacade.recordStartPage(loginType, isVisitor);
        // Unlike handleOtherLogin, the logged flag comes from the entity itself.
        LogFacade.loginSuccessEvent(loginType, data.isLogin, isVisitor);
    }

    /**
     * The null checks cover callbacks that arrive before initViews has found the overlay.
     */
    private void setLoading(boolean flg) {
        if (flg) {
            if (loginStateLayout != null) loginStateLayout.setVisibility(View.VISIBLE);
        } else {
            if (loginStateLayout != null) loginStateLayout.setVisibility(View.GONE);
        }
    }

    private void goToMainPage() {
        // The helper decides which main tab and argument to open. The null return only satisfies
        // the callback's return type, and this fragment's host is not finished here.
        MainTabHelper.dispatchDefaultPage((pageName, pageArg) -> {
            Utils.hideKeyBoard(getActivity(), 0);
            Intent intent = MainActivity.Companion.buildIntent(this, pageName, pageArg);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop);
            return null;
        });
    }

    private void clearLoginSession() {
        // Clearing the session only reports the device id for the newly stored account.
        DeviceIdReporter.INSTANCE.reportDeviceId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mStartTime and getPageRefer come from BaseFragment; the stay is logged on every pause.
        StayPageLogHelper.INSTANCE.stayPageFragment(this, mStartTime, getPageRefer(), "");
    }

    /**
     * Regaining focus hides the overlay, for example after returning from an auth app without a
     * result.
     */
    public void onEventMainThread(FocusState state) {
        if (state.isFocused()) {
            setLoading(false);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeMessages(GO_TO_MAIN);
        // The countdown is cancelled only if the presenter was bound to a view.
        if (loginPresenter.isBound()) loginPresenter.cancelCountDown();
    }


    private static void onProtectGuideAgreed() {

    }

    /**
     * The guide dialog calls this on dismiss; onProtectGuideAgreed is empty.
     */
    private PersonalInfoProtectGuideDialogFragment.DismissListener protectGuideCallback = () -> onProtectGuideAgreed();

    class ThirdPartyAuthListener extends DefaultAuthListener {
        private ThirdPartyAuthListener() {
        }

        @Override
        public void onComplete(@NonNull AuthPlatform platform, @NonNull Map<String, String> params) {
            // Every auth parameter becomes a key in one JSON object, whose text is sent as the
            // service uid.
            JSONObject obj = new JSONObject();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    obj.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
            }
            // For example, AuthPlatform.Weibo becomes "weibo", which matches the label
            // recordStartPage used when the button was tapped.
            loginType = platform.name().toLowerCase();
            loginThirdParty(loginType, obj.toString());
        }

        @Override
        public void onError(@NonNull AuthPlatform platform, @NonNull Throwable throwable) {
            // As when the sign-in request fails: the overlay goes and the user sees why.
            setLoading(false);
            ToastUtils.show(throwable.getMessage());
        }

    }

}

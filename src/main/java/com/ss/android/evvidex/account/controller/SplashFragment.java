/*
 * Shows the launch screen and then opens MainActivity: either a cached welcome image or video with
 * its title and author, or a built-in default picture. Every path to the main screen is a
 * SPLASH_MAIN message on handler. Such a message comes from the timer set in onViewCreated, a
 * shorter timer for the default picture, a 5000 ms timer once a video starts, a tap on skip, a tap
 * on a linked image, or a video error. handleMsg ignores all messages once onDestroy has cleared
 * active, and jumpToMain removes the other queued SPLASH_MAIN messages so that queued timers do
 * not fire after it.
 */
package com.ss.android.evvidex.account.controller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bytedance.bdtracker.ReferenceHolder;
import com.bytedance.bdtracker.SplashImageCache;
import com.bytedance.bdtracker.MainTabHelper;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.instrumentation.LaunchDurationManager;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppConsts;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.entity.WelcomeImgListEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.main.controller.MainActivity;

import de.greenrobot.event.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@PageName("page_open_screen")
public class SplashFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, WeakHandler.IHandler {

    /**
     * Message codes for handler: SPLASH_MAIN leaves for the main screen and carries a
     * ReferenceEntity in obj only when an image tap sends it; SPLASH_VIDEO reveals and starts the
     * video.
     */
    private static final int SPLASH_MAIN = 100;
    private static final int SPLASH_VIDEO = 101;

    /**
     * Delivers SPLASH_MAIN and SPLASH_VIDEO to handleMsg on the main thread; the delayed posts
     * made on it are the splash timers.
     */
    protected final                 Handler  handler = new WeakHandler(Looper.getMainLooper(), this);

    private VideoView splashVideoView;
    private ImageView splashImageView;
    private TextView skipView;
    private ImageView goImageView;
    private TextView titleView;
    private TextView authorNameView;
    private View bottomLineView;

    /**
     * Created in onCreate, before any view exists, because setupVideo attaches it to the video
     * view while the views are still being built.
     */
    private MediaController mediaController;
    /**
     * Set by showWelcome only when a cached welcome is shown; it stays null for the default
     * picture, and then an image tap does nothing.
     */
    private WelcomeImgListEntity welcomeImg;

    /**
     * Keeps the referer in the arguments bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static SplashFragment newInstance(String referer){
        SplashFragment splashFragment = new SplashFragment();
        Bundle bundle = new Bundle();
        bundle.putString("referer",referer);
        splashFragment.setArguments(bundle);
        return splashFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LaunchDurationManager.INSTANCE.setStartTime("splash_to_main");

        mediaController = new MediaController(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cleared in onDestroy and checked first in handleMsg, so messages still queued after
     * destruction do nothing.
     */
    protected volatile boolean            active           = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        active = true;
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ordinary timer is 1000 ms for channels that skip login and 3200 ms otherwise. It
        // adds to anything initViews already queued, so the earliest SPLASH_MAIN wins; a video's
        // SPLASH_VIDEO later replaces them all with one 5000 ms timer.
        if (AppConsts.INSTANCE.checkAppChannelForSkipLogin()) {
            handler.sendEmptyMessageDelayed(SPLASH_MAIN, 1000);
        } else {
            handler.sendEmptyMessageDelayed(SPLASH_MAIN, 3200);
        }
    }

    @Override
    public void firstLoad() {}

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_splash;
    }

    private void initViews(View contentView) {
        splashVideoView = (VideoView) contentView.findViewById(R.id.splash_video_view);

        {
            // Sizes the video to cover the screen at 9:16 and centres it, pushing the overflow
            // past both edges with equal negative margins.
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splashVideoView.getLayoutParams();
            // The ratio is compared in whole percent. For example, 1080x1920 gives 108000/1920 =
            // 56, and 56 times 100 = 5600. That is not above 5600, so it takes the height-fitting
            // branch, where 1920*9/16 = 1080 fits exactly.
            if (width * 100 / height * 100 > 5600) {// 宽高比大于 0.56
                layoutParams.width = width;
                // Wider screens fit the width: on 1200x1600 the height becomes 1200*16/9 = 2133,
                // and the 533 px excess becomes top and bottom margins of -266.
                layoutParams.height = width * 16 / 9;
                if (layoutParams.height > height) {
                    int cropMargin = -((layoutParams.height - height) / 2);
                    layoutParams.setMargins(0, cropMargin, 0, cropMargin);
                }
            } else {
                // Taller screens fit the height: on 1080x2340 the width becomes 2340*9/16 = 1316,
                // cropped by margins of -118 on each side.
                layoutParams.height = height;
                layoutParams.width = height * 9 / 16;
                if (layoutParams.width > width) {
                    int cropMargin = -((layoutParams.width - width) / 2);
                    layoutParams.setMargins(cropMargin, 0, cropMargin, 0);
                }
            }
            splashVideoView.setLayoutParams(layoutParams);

            // Kept transparent until handleMsg handles SPLASH_VIDEO and starts playback.
            splashVideoView.setAlpha(0.0f);
        }

        splashImageView = (ImageView) contentView.findViewById(R.id.splash_view);
        splashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 点击splash到指定页面
                // Only a cached welcome with a link reacts. The link is turned into a
                // ReferenceEntity and sent as SPLASH_MAIN's obj, which jumpToMain passes on. A
                // link that parses to null leaves the timers running.
                if (welcomeImg != null && !TextUtils.isEmpty(welcomeImg.evvidex_url)) {
                    LaunchDurationManager.INSTANCE.setStartTime("click_splash_content_to_main");
                    ReferenceEntity referenceEntity = BridgeUtil.parseWebViewUrl(welcomeImg.evvidex_url);
                    if (referenceEntity != null) {
                        handler.obtainMessage(SPLASH_MAIN, referenceEntity).sendToTarget();
                    }
                }
            }
        });

        skipView = (TextView) contentView.findViewById(R.id.skip_splash);
        goImageView = (ImageView) contentView.findViewById(R.id.iv_go);
        titleView = (TextView) contentView.findViewById(R.id.splash_pic_title);
        authorNameView = (TextView) contentView.findViewById(R.id.splash_pic_user_name);
        bottomLineView = contentView.findViewById(R.id.splash_pic_bottom_line);

        //判断有没有启动cache图片
        SplashImageCache splash = SplashImageCache.get();
        // The cached welcome is used only when it exists, is not the default entry and its file is
        // still on disk. Otherwise the bundled picture is shown and a 1000 ms timer replaces any
        // queued one.
        if (splash != null && !splash.isDefault && FileUtil.exists(splash.filePath)) {
            LogcatUtils.e("SplashFragment use custom image");
            showWelcome(splash.filePath, splash.welcomeImg);
        } else {
            LogcatUtils.e("SplashFragment use default image");
            splashImageView.setImageResource(R.drawable.splash_russian_girl);
            goImageView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.INVISIBLE);
            handler.removeMessages(SPLASH_MAIN);
            handler.sendEmptyMessageDelayed(SPLASH_MAIN, 1000);
        }
        SplashImageCache.clear();
        skipView.setOnClickListener(this);
    }

    /**
     * 图片/视频信息
     * @param filePath
     * @param welcomeImg
     */
    private void showWelcome(String filePath, WelcomeImgListEntity welcomeImg) {
        try {
            this.welcomeImg = welcomeImg;
            if (!welcomeImg.image_url.endsWith(".mp4")) {
                ImageLoaderUtils.displayImage(this, "file://" + filePath, splashImageView);
            } else {
                setupVideo(filePath);
                handler.sendEmptyMessageDelayed(SPLASH_VIDEO, 100);
            }

            // The bottom line stays visible only when both author and title are non-blank, because
            // a blank author or a blank title each hides it. Blank means empty after trim. A null
            // field throws, and the catch below logs it and leaves the remaining views as the
            // layout set them.
            if (TextUtils.isEmpty(welcomeImg.author_name.trim())) {
                authorNameView.setVisibility(View.INVISIBLE);
                bottomLineView.setVisibility(View.INVISIBLE);
            } else {
                authorNameView.setText(welcomeImg.author_name);
                bottomLineView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(welcomeImg.title.trim())) {
                titleView.setText(welcomeImg.title);
                goImageView.setVisibility(View.VISIBLE);
            } else {
                bottomLineView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                goImageView.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
            LogcatUtils.logException(throwable);
        }
    }

    /**
     * VideoView
     * @param videoPath
     */
    private void setupVideo(String videoPath) {
        // The path is parsed without a scheme. The controller is attached but hidden, and this
        // fragment receives the prepared, completion and error callbacks.
        splashVideoView.setVideoURI(Uri.parse(videoPath));
        splashVideoView.setMediaController(mediaController);
        mediaController.setVisibility(View.INVISIBLE);
        splashVideoView.setOnCompletionListener(this);
        splashVideoView.setOnPreparedListener(this);
        splashVideoView.setOnErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping leaves at once without a ReferenceEntity; jumpToMain removes the pending
            // timers.
            case R.id.skip_splash:
                LaunchDurationManager.INSTANCE.setStartTime("skip_splash_to_main");
                handler.sendEmptyMessage(SPLASH_MAIN);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stopping at the end does not navigate; the 5000 ms timer set by SPLASH_VIDEO still
        // decides when the main screen opens.
        mp.stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The splash video always plays muted.
        mp.setVolume(0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A failed video leaves at once instead of waiting for the timer. Returning true marks the
        // error as handled, so MediaPlayer does not go on to call onCompletion.
        mp.stop();
        handler.removeMessages(SPLASH_MAIN);
        handler.sendEmptyMessage(SPLASH_MAIN);
        return true;
    }

    private void jumpToMain(Message msg) {
        // obj is null for every SPLASH_MAIN except one sent by an image tap, so the sticky
        // ReferenceHolder below may wrap null.
        ReferenceEntity referenceEntity = (ReferenceEntity) msg.obj;
        handler.removeMessages(SPLASH_MAIN);

        // MainTabHelper picks the tab and item. The callback builds the MainActivity intent from
        // them, starts it, finishes the hosting activity and applies the fade transition,
        // returning null as its Unit result.
        MainTabHelper.dispatchDefaultPage(new Function2() {
            @Override
            public Object invoke(Object param1, Object param2) {
                return invoke2((String) param1, (String) param2);
            }

            public Unit invoke2(String tabName, String currentItem) {
                Intent intent = MainActivity.Companion.buildIntent(SplashFragment.this, tabName, currentItem);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop);
                return null;
            }
        });
        // Posted sticky so that a subscriber registering after this call still receives the latest
        // ReferenceHolder.
        EventBus.getDefault().postSticky(new ReferenceHolder(referenceEntity));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs how long the splash stayed on screen, measured from mStartTime kept by
        // BaseFragment.
        StayPageLogHelper.INSTANCE.stayPageFragment(this, mStartTime, "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the video to hidden and stopped. Only a SPLASH_VIDEO message shows
        // and starts it, and showWelcome posts that message a single time.
        splashVideoView.setAlpha(0.0f);
        splashVideoView.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only SPLASH_MAIN is removed here; a queued SPLASH_VIDEO stays, but the active check in
        // handleMsg drops it.
        active = false;
        if (handler != null) {
            handler.removeMessages(SPLASH_MAIN);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (!active) {
            return;
        }
        switch (msg.what) {
            case SPLASH_MAIN:
                jumpToMain(msg);
                break;
            case SPLASH_VIDEO:
                // Replaces every pending timer with one 5000 ms timer counted from the video's
                // start, then makes the video visible and plays it.
                handler.removeMessages(SPLASH_MAIN);
                handler.sendEmptyMessageDelayed(SPLASH_MAIN, 5000);
                splashVideoView.setAlpha(1.0f);
                splashVideoView.start();
                break;
        }
    }
}

/*
 * Runs app background jobs in a Service, picked by the action string of each start intent:
 * fetching welcome images and quick-comment data at app start, and downloading APKs, filter lookup
 * tables, sky-animation and water-color resources and short videos. Each action stores its startId
 * in its own field. The matching job passes that id to stopSelf when it finishes, so the service
 * stops only after the most recent start request has finished. Welcome images take a two-step
 * path: the HTTP result is saved to the database, and a delayed handler message later reads
 * pending images back and downloads them on an io thread. EventBus is registered between onCreate
 * and onDestroy so that video-cancel events reach the service on the main thread.
 */
package com.ss.android.evvidex.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.bytedance.bdtracker.FilterLookupManager;
import com.bytedance.bdtracker.SkyAnimationResManager;
import com.bytedance.bdtracker.WaterColorConfig;
import com.bytedance.bdtracker.WelcomeImageDownloadResult;
import com.bytedance.bdtracker.WelcomeImageDownloader;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.google.gson.JsonObject;
import com.ss.android.evvidex.comment.eventbus.FilmVideoDownloadStateEvent;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.db.WelcomeImagesDbManager;
import com.ss.android.evvidex.common.entity.WelcomeImgListEntity;
import com.ss.android.evvidex.common.entity.WelcomeImgsResult;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.filter.FilterBaseCaseModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import platform.http.HttpAgent;
import platform.http.responsehandler.FileResponseHandler;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.http.result.SucceedResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implementing WeakHandler.IHandler routes messages posted on mHandler back into handleMsg on the
 * handler's thread.
 */
public class EvviDexService extends Service implements WeakHandler.IHandler {

    private WelcomeImagesDbManager mDBWelcomeImagesManager;
    private List<WelcomeImgListEntity> mWelcomeImageList;
    /**
     * Returned from every onBind, so a bound client can call getService and use the running
     * instance directly, for example to call sendDynamic.
     */
    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public EvviDexService getService() {
            return EvviDexService.this;
        }
    }

    protected WeakHandler mHandler;
    private final int MSG_WHAT_DOWNLOAD_WELCOME_IMAGES = 1002;
    /**
     * One remembered startId per action; stopSelf(id) is ignored by Android when a newer start has
     * arrived since, so an overlapping intent keeps the service alive.
     */
    private int start_id_start_app;
    private int start_id_download_new_apk;
    private int start_id_download_filter_lookup_table;
    private int start_id_download_sky_animation_data;
    private int start_id_download_water_color_data;

    public EvviDexService() {
        // Created in the constructor so the handler already exists before the first start command
        // posts the delayed welcome-image message.
        mHandler = new WeakHandler(this);
        mDBWelcomeImagesManager =  WelcomeImagesDbManager.instance();
        mWelcomeImageList = new ArrayList<>();
    }

    @Override
    public void handleMsg(Message msg) {
        // Only MSG_WHAT_DOWNLOAD_WELCOME_IMAGES is handled; any other message code falls through
        // and is ignored.
        switch (msg.what) {
            case MSG_WHAT_DOWNLOAD_WELCOME_IMAGES:
                 Observable.just(mDBWelcomeImagesManager)
                        .map(new Func1<WelcomeImagesDbManager, Boolean>() {
                            @Override
                            public Boolean call(WelcomeImagesDbManager model) {
                                // The field is replaced on an io thread and read later by
                                // downloadWelcomeImage on the main thread, after observeOn has
                                // delivered the boolean.
                                mWelcomeImageList = mDBWelcomeImagesManager.getFlyingImages();

                                // An empty list means nothing is left to download, so expired rows
                                // are purged and true tells the subscriber to stop the service; a
                                // non-empty list returns false and triggers the download.
                                if (mWelcomeImageList.isEmpty()) {
                                    mDBWelcomeImagesManager.deleteExpiredImages();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean all_expired) {
                                        if (all_expired) {
                                            EvviDexService.this.stopSelf(start_id_start_app);
                                        } else {
                                            sendDynamic();
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Errors are only logged here; stopSelf is not called for
                                        // start_id_start_app on this path.
                                        LogcatUtils.logException(throwable);
                                    }
                                }
                        );
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration pairs with the unregister in onDestroy; without it onEventMainThread never
        // receives FilmVideoDownloadStateEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FilmVideoDownloadStateEvent event) {
        // 取消短视频下载
        if (event.state == 0) {
            VideoDownloadHelper helper = VideoDownloadHelper.Companion.getInstance();
            String id = event.postCard.getPost_id();
            // The cancel applies only when a download is running for this same post id, so a
            // cancel event for a different post leaves the current download untouched.
            if (!TextUtils.isEmpty(id) && helper.isLoading() && helper.checkContentId(id)) {
                helper.cancelDownloadFile();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all actions and just returns the superclass's default start mode.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // The extras bundle is read only by the DOWNLOAD_APK and DOWNLOAD_VIDEO cases.
            Bundle bundle = intent.getExtras();

            switch (action) {
                case "android.intent.action.START_APP":
                    // The startId is recorded before any async work starts, so later callbacks
                    // stop this exact start request.
                    start_id_start_app = startId;
                    LogcatUtils.e("EvviDexService ACTION_START_APP startId file index=" + startId);

                    // Both requests run in parallel; only the welcome-image chain ends in stopSelf
                    // for this id, while getNimbleComment never stops the service.
                    getWelcomeImages();
                    getNimbleComment();

                    break;

                case "android.intent.action.DOWNLOAD_APK":
                    start_id_download_new_apk = startId;
                    LogcatUtils.e("EvviDexService ACTION_DOWNLOAD_NEW_APK startId file index=" + startId);

                    String name = bundle.getString("name");
                    String url = bundle.getString("url");
                    // The download starts only when both the url and name extras are non-empty;
                    // otherwise the intent does nothing.
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                        APKDownloadHelper downloadHelper = APKDownloadHelper.Companion.get();
                        downloadHelper.startDownloadAPK(url, name);
                    }
                    break;

                case "android.intent.action.DOWNLOAD_FILTER_LOOKUP_TABLE":
                    start_id_download_filter_lookup_table = startId;
                    LogcatUtils.e("EvviDexService ACTION_DOWNLOAD_FILTER_LOOKUP_TABLE startId file index=" + startId);
                    getFilterCaseData();
                    break;

                case "android.intent.action.DOWNLOAD_FILTER_SKY_ANIMATION":
                    start_id_download_sky_animation_data = startId;
                    LogcatUtils.e("EvviDexService ACTION_DOWNLOAD_FILTER_SKY_ANIMATION startId file index=" + startId);

                    downLoadSkyAnimationFileData();
                    break;
                case "android.intent.action.DOWNLOAD_FILTER_WATER_COLOR":
                    start_id_download_water_color_data = startId;
                    LogcatUtils.e("EvviDexService ACTION_DOWNLOAD_FILTER_WATER_COLOR startId file index=" + startId);
                    downLoadWaterColorFileData();
                    break;
                case "android.intent.action.DOWNLOAD_VIDEO":
                    // 短视频开始下载
                    String post_id = bundle.getString("url");
                    String resolution_id = bundle.getString("type");
                    String video_name = bundle.getString("name");
                    String public_path = bundle.getString("save_path");
                    DownloadVideoEntry position = null;
                    if (bundle.containsKey("position")) {
                        // The position extra is optional; when the key is absent, null is passed
                        // to the helper.
                        position = (DownloadVideoEntry) bundle.getSerializable("position");
                    }
                    // Only the post id and resolution id must be non-empty; the name and save path
                    // are passed through even when null.
                    if (!TextUtils.isEmpty(post_id) && !TextUtils.isEmpty(resolution_id)) {
                        VideoDownloadHelper.Companion.getInstance()
                                .startDownloadFile(post_id, video_name, resolution_id, public_path, position);
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取欢迎页，动态
     */
    private void getWelcomeImages() {
        Map<String, String> params = new ArrayMap<>();
        // Screen size is sent as decimal strings, for example a width of 1080 becomes "1080".
        params.put("width", "" + UIUtils.getScreenWidth(this));
        params.put("height", "" + UIUtils.getScreenHeight(this));
        HttpAgent.get(Urls.TC_APP_GET_WELCOME_IMAGES, params, new JsonResponseHandler<WelcomeImgsResult>() {

            @Override
            public void postProcess(@NotNull IResult result) {
                // postProcess runs before the base handler continues, so a successful response is
                // written to the database before success fires and schedules the delayed read.
                if (result instanceof SucceedResult) {
                    SucceedResult succeedResult = (SucceedResult) result;
                    if (succeedResult.data instanceof WelcomeImgsResult) {
                        WelcomeImgsResult data = (WelcomeImgsResult) succeedResult.data;
                        mDBWelcomeImagesManager.addAllWelcomeImages(data);
                    }
                }
                super.postProcess(result);
            }

            @Override
            public void success(@NotNull WelcomeImgsResult model) {
                // The 10000 ms delay posts MSG_WHAT_DOWNLOAD_WELCOME_IMAGES, so handleMsg reads
                // the database ten seconds after a successful fetch.
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_DOWNLOAD_WELCOME_IMAGES, 10000);
            }

            @Override
            public void failed(@NotNull FailedResult failedResult) {
                // Marking the failure as handled is the only action taken, so this start request
                // is not stopped on this path.
                failedResult.setIsHandled(true);
            }
        });
    }

    private void getFilterCaseData() {
        // With no network the method returns at once, with no downloads and no stopSelf for this
        // start request.
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }

        List<FilterBaseCaseModel> hasDownloadCases = FilterLookupManager.obtain().getNotDownloadedCases(null);

        String path = FilterLookupManager.obtain().getLookupTableDir();

        // Single-element arrays let the anonymous callbacks update the counts: listCount holds the
        // downloads still expected and endCount holds the ones finished so far.
        final int listCount[] = {hasDownloadCases.size()};
        final int endCount[] = {0};
        for (FilterBaseCaseModel model : hasDownloadCases) {
            final String url = model.getLookupTableUrl();
            // Example: three cases, one with an empty url, gives listCount 2, so cleanup starts
            // when the second end callback brings endCount to 2.
            if(TextUtils.isEmpty(model.getLookupTableUrl())) {
                // cases without a lookup table are not waited for
                listCount[0]--;
                continue;
            }
            final String fileName = FilterLookupManager.obtain().toFileName(url);

            // Each table is saved under the lookup directory with the file name that toFileName
            // derives from its url.
            final String filePath = path + File.separator + fileName;
            FilterLookupManager.obtain().downloadLookupTable(url, new FileResponseHandler(filePath) {
                @Override
                public void failed(@NotNull FailedResult result) {
                    // The target file is deleted on failure so no partly written table stays in
                    // the lookup directory.
                    FileUtil.deleteFile(filePath);
                }

                @Override
                public void end(@NotNull IResult result) {
                    endCount[0]++;
                    LogcatUtils.e("EvviDexService getFilterCaseData file index=" + endCount[0] + ",type" + result.type());
                    // Only the end call that makes the counts equal runs deleteUnusedLookupTables,
                    // and the service stops for this id inside its completion callback.
                    if (endCount[0] == listCount[0]) {
                        FilterLookupManager.obtain().deleteUnusedLookupTables(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                EvviDexService.this.stopSelf(start_id_download_filter_lookup_table);
                                return null;
                            }
                        });
                    }
                }

                @Override
                public void success() {

                }
            });
        }
        // When no case needed a download, no end callback will ever fire, so cleanup and stopSelf
        // run here directly.
        if (listCount[0] == 0) {
            FilterLookupManager.obtain().deleteUnusedLookupTables(() -> {
                EvviDexService.this.stopSelf(start_id_download_filter_lookup_table);
                return null;
            });
        }
    }

    private void downLoadSkyAnimationFileData() {
        // With no network this returns without calling stopSelf for the sky-animation start
        // request.
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }
        // Observable.create bridges the callback-based downloadResources into Rx; subscribeOn(io)
        // starts it off the main thread and each boolean the callback passes is emitted.
        Observable.<Boolean>create(subscriber -> SkyAnimationResManager.Companion.getInstance().downloadResources(aBoolean -> {
            subscriber.onNext(aBoolean);
            return null;
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // True runs getFilteredList and then cleanUnusedFiles, and the service stops
                    // only after cleanup calls back; false stops straight away; errors are only
                    // logged.
                    if (aBoolean) {
                        SkyAnimationResManager.Companion.getInstance().getFilteredList();
                        SkyAnimationResManager.Companion.getInstance().cleanUnusedFiles(() -> {
                            EvviDexService.this.stopSelf(start_id_download_sky_animation_data);
                            return null;
                        });
                    } else {
                            EvviDexService.this.stopSelf(start_id_download_sky_animation_data);
                    }
                }, throwable -> LogcatUtils.logException(throwable), () -> {
                });
    }

    private void downLoadWaterColorFileData(){
        // With no network this returns without calling stopSelf for the water-color start request.
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }

        Observable.<Boolean>create(subscriber -> WaterColorConfig.Companion.getInstance().downloadMissingFiles(aBoolean -> {
            subscriber.onNext(aBoolean);
            return null;
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // This follows the sky-animation pattern: on true, getItems runs, then
                    // cleanupStaleFiles, and the service stops in its callback; on false it stops
                    // directly.
                    if (aBoolean) {
                        WaterColorConfig.Companion.getInstance().getItems();
                        WaterColorConfig.Companion.getInstance().cleanupStaleFiles(() -> {
                            EvviDexService.this.stopSelf(start_id_download_water_color_data);
                            return null;
                        });
                    } else {
                        EvviDexService.this.stopSelf(start_id_download_water_color_data);
                    }
                }, throwable -> LogcatUtils.logException(throwable), () -> {
                });
    }

    private void getNimbleComment() {
        Map<String, String> params = new ArrayMap<>();
        params.put("width", "" + UIUtils.getScreenWidth(this));
        params.put("height", "" + UIUtils.getScreenHeight(this));
        HttpAgent.get(Urls.TC_GET_QUICK_COMMENT, params, new JsonResponseHandler<JsonObject>() {

            @Override
            public void success(@NotNull JsonObject model) {
                // The raw JSON is stored only if at least one list key is present; for example
                // {"text_list":[]} is saved under comment_nimble_list, while {} leaves the old
                // setting unchanged.
                if (!model.isJsonNull() &&
                        (model.has("post_list") || model.has("text_list") || model.has("video_list"))) {
                    AppSettingManager.instance().modify("comment_nimble_list", model.toString());
                }
            }

            @Override
            public void failed(@NotNull FailedResult failedResult) {
                failedResult.setIsHandled(true);
            }
        });
    }

    /**
     * Volatile because it is set on the main thread and cleared in Rx callbacks; it keeps a second
     * call from starting while a batch is still downloading.
     */
    private volatile boolean isInImageDownloading = false;
    private void downloadWelcomeImage() {
        String saveFolder = WelcomeImagesDbManager.Companion.getWELCOME_IMAGE_DOWNLOAD_PATH();
        // The network check comes after the save folder is resolved; with no network nothing is
        // downloaded and the service is not stopped here.
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }
        if (mWelcomeImageList.size() > 0) {
            List<WelcomeImageDownloader> tasks = new ArrayList<>();

            for (WelcomeImgListEntity image : mWelcomeImageList) {
                if (!TextUtils.isEmpty(image.image_url)) {
                    // Images with an empty image_url get no task, so a list made only of such
                    // entries makes tasks empty and the method returns below.
                    tasks.add(new WelcomeImageDownloader(saveFolder, image.vid, image.image_url, 0));
                }
            }

            // The flag is checked and set only after the tasks are built; an early return here
            // leaves the flag unchanged and does not call stopSelf.
            if (isInImageDownloading || tasks.size() <= 0) {
                return;
            }
            isInImageDownloading = true;
            Observable.create(new Observable.OnSubscribe<WelcomeImageDownloadResult>() {
                @Override
                public void call(Subscriber<? super WelcomeImageDownloadResult> subscriber) {
                    LogcatUtils.e("EvvidexService start downloading");
 					// Tasks run one after another on the io thread, and a single result is emitted
 					// only after the last one returns.
 					for (WelcomeImageDownloader task : tasks) {
                        task.downloadAndMarkImage();
                    }
					subscriber.onNext(WelcomeImageDownloadResult.create());
					subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WelcomeImageDownloadResult>() {
                        @Override
                        public void call(WelcomeImageDownloadResult downloadResult) {
                            WelcomeImageDownloadResult.handle(downloadResult);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
							// Both terminal callbacks clear the flag and stop the start-app
							// request, so a new batch can run on a later start.
							isInImageDownloading = false;
							LogcatUtils.logException(throwable);
							EvviDexService.this.stopSelf(start_id_start_app);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
							isInImageDownloading = false;
							EvviDexService.this.stopSelf(start_id_start_app);
                        }
                    });
        }

    }

    /**
     * Public entry point; handleMsg calls it when pending images exist, and a bound client can
     * call it through MyBinder.
     */
    public void sendDynamic() {
        downloadWelcomeImage();
    }
}

/*
 * Runs photo-blog uploads as a foreground Android service: an intent either starts a new post or
 * reloads cached tasks, and the photos are then prepared on an IO thread and handed as a
 * PicBlogPublishTask to the UploadTaskManager queue. Preparation moves the tcc background and
 * watermark files into a "tcc" subfolder, then for each selected photo either copies it, renders
 * its filter, or compresses it, retrying with a smaller size after an OutOfMemoryError. Each
 * photo's output goes into a per-post cache folder under mUploadDir, which onCreate sets before
 * any command is handled. Any failure goes through handleCompressError, which saves the post as a
 * cache model and sends a fail progress event. Events go through EventBus in the main process and
 * as a broadcast in any other process.
 */
package com.ss.android.evvidex.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.GpuImageAdjuster;
import com.bytedance.bdtracker.PicBlogPublishTask;
import com.bytedance.bdtracker.MediaValidator;
import com.bytedance.bdtracker.UploadTaskManager;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.PicBlogEntity;
import com.ss.android.evvidex.common.entity.PicBlogSharePram;
import com.ss.android.evvidex.common.eventbus.NoCacheFailUploadTaskEvent;
import com.ss.android.evvidex.common.util.BitmapUtil;
import com.ss.android.evvidex.common.util.DeviceUtil;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.publish.model.PublishPicBlogCacheModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import platform.util.tuple.Tuple3;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadService extends Service {
    /**
     * Extra key and intent action used by sendEventBroadcastReceiver when it runs outside the main
     * process.
     */
    public static final String KEY_EVENT = "key_event";
    public static final String ACTION_EVENT_BUS_EVENT = "action_event_bus_event";
    /**
     * Returned to every bound client so it can reach this service instance.
     */
    private final IBinder binder = new MyBinder();
    /**
     * Cache root; each post gets a subfolder named by its compressedDirName.
     */
    private String mUploadDir;
    /**
     * Replaced on every start command that has extras; handleUpload copies it into a final local
     * for its async work.
     */
    private String mReferer;
    /**
     * Set only by the create-blog action; handleCompressError falls back to a new PicBlogSharePram
     * when this is not one.
     */
    private Object mSharePrm = null;

    /**
     * Compression targets passed as both max width and max height. After an OutOfMemoryError,
     * LARGE drops to SMALL and then the size is divided by 1.5 while it stays above MIN, so 5120
     * goes to 2500, then 1666, then 1110, which gives up.
     */
    private final static int SMALL_MAX_SIZE = 2500;
    private final static int LARGE_MAX_SIZE = 1024 * 5;
    private final static int MIN_MAX_SIZE = 1500;
    // Photos smaller than this many MB are uploaded as originals
    public static int ORIGINAL_PIC_SIZE_LIMIT = 5;
    /**
     * Latest entity from a create-blog command.
     */
    private PicBlogEntity picBlogEntity;

    @Override
    public void onCreate() {
        super.onCreate();
        mUploadDir = UploadTaskManager.Companion.getCacheRoot();
        // Uploads run in the foreground; AliveKeeperService takes the same notification id and
        // stops at once, which removes the notification while this service stays in the foreground.
        startForeground(AliveKeeperService.SERVICE_ID, AliveKeeperService.getNotification(this));
        startService(new Intent(this, AliveKeeperService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns the superclass result. Intents that are null, have an empty action or
        // have no extras are ignored. The "tabs" extra holds a PicBlogEntity for create and a
        // Boolean for reload.
        LogcatUtils.e(UploadService.class.getSimpleName(), "onStartCommand");
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        mReferer = bundle.getString("referer", "");
        Serializable object = bundle.getSerializable("tabs");

        if ("android.intent.action.UPLOAD_SERVICE_CREATE_BLOG".equals(action)) {
            mSharePrm = bundle.getSerializable("share_prm");
            if (!(object instanceof PicBlogEntity)) {
                return super.onStartCommand(intent, flags, startId);
            }
            handleUpload(object);
        } else if ("android.intent.action.UPLOAD_SERVICE_RELOAD_BLOG".equals(action)) {
            if (!(object instanceof Boolean)) {
                return super.onStartCommand(intent, flags, startId);
            }
            boolean backGroundTaskExisted = (boolean) object;
            // A reload runs only when the flag is true. It loads the cached tasks for this referer
            // and sends NoCacheFailUploadTaskEvent when none exist.
            if (backGroundTaskExisted) {
                ArrayList<PicBlogPublishTask> localTaskList = UploadTaskManager.loadCachedTasks(this, mReferer);
                if (localTaskList.isEmpty()) {
                    sendEventBroadcastReceiver(this, new NoCacheFailUploadTaskEvent());
                } else {
                    handleReUpload(localTaskList);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleUpload(Object object) {
        // The entity, referer and share parameter are copied into finals, so the task queued later
        // uses this request's values even if another command replaces the fields first.
        picBlogEntity = (PicBlogEntity) object;
        final PicBlogEntity blogEntity = picBlogEntity;
        final String referer = mReferer;
        final Object sharePrm = mSharePrm;
        final PhotoUpLoadProgressEvent event = PicBlogPublishTask.createProgressEvent(picBlogEntity);
        if (picBlogEntity != null && picBlogEntity.mSelectedPhotoList != null
                && picBlogEntity.mSelectedPhotoList.size() > 0) {
            // The first selected photo's path goes on the progress event for display.
            event.photoPath = picBlogEntity.mSelectedPhotoList.get(0).filePath;
        }
        event.state = PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD;
        event.stateStr = event.getStart();
        if (picBlogEntity != null) {
            if (picBlogEntity.needNotifyProgressEvent) {
                sendEventBroadcastReceiver(this, event);
            }
        }

        // The timestamp names the cache folder and is saved on the entity, so handleReUpload can
        // rebuild the same dirPath later.
        final String fileName = String.valueOf(System.currentTimeMillis());
        picBlogEntity.compressedDirName = fileName;
        // Copying and compressing run on the IO scheduler and the result is seen on the main
        // thread. An empty or null folder means copyAndCompressPhoto has already reported the
        // failure, so nothing is queued.
        Observable.just(picBlogEntity).map(new Func1<PicBlogEntity, String>() {
            @Override
            public String call(PicBlogEntity picBlogEntity) {
                String dirPath = mUploadDir + File.separator + fileName;
                return copyAndCompressPhoto(picBlogEntity, event, sharePrm, dirPath);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String tempDir) {
                        if (!TextUtils.isEmpty(tempDir)) {
                            PicBlogPublishTask task = new PicBlogPublishTask(UploadService.this, blogEntity, referer, sharePrm, tempDir);
                            UploadTaskManager.getInstance().enqueue(task);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogFacade.customThrowableLog(UploadService.class.getSimpleName(), "发布图博图片压缩拷贝失败", throwable);
                        // With cacheFail true, the cache save is moved to an IO thread because
                        // this callback runs on the main thread.
                        handleCompressError(blogEntity, event, throwable, true);
                    }
                });
    }

    /**
     * Runs the whole loop on an IO thread, with no observeOn, so tasks are queued from that
     * thread. Tasks whose photos are all cached in the rebuilt folder are queued at once. The rest
     * are prepared again with a null share parameter, so hasAgreePost is false, and are queued
     * only if that succeeds. Tasks without an entity are skipped.
     */
    private void handleReUpload(final ArrayList<PicBlogPublishTask> localTaskList) {
        Observable.just(localTaskList).map(new Func1<ArrayList<PicBlogPublishTask>, Boolean>() {
            @Override
            public Boolean call(ArrayList<PicBlogPublishTask> picBlogPublishTasks) {
                for (PicBlogPublishTask task : picBlogPublishTasks) {
                    PicBlogEntity blogEntity = task.getBlogEntity();
                    if (blogEntity == null) {
                        continue;
                    }
                    String dirPath = mUploadDir + File.separator + blogEntity.compressedDirName;

                    if (!task.allFilesCached(dirPath)) {
                        PhotoUpLoadProgressEvent event = PicBlogPublishTask.createProgressEvent(blogEntity);
                        event.stateStr = event.getStart();
                        event.state = PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD;
                        String tempDir = copyAndCompressPhoto(task.getBlogEntity(), event, null, dirPath);
                        if (!TextUtils.isEmpty(tempDir)) {
                            UploadTaskManager.getInstance().enqueue(task);
                        }
                    } else {
                        UploadTaskManager.getInstance().enqueue(task);
                    }
                }
                return null;
            }
        })
        .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogcatUtils.logException(throwable);
                        LogFacade.customThrowableLog(UploadService.class.getSimpleName(), "重试发布图博图片压缩拷贝失败", throwable);
                    }
                });
    }

    /**
     * Saves the post and its share parameters as a PublishPicBlogCacheModel, asynchronously when
     * cacheFail is true and inline otherwise, since callers passing false already run on the IO
     * thread. Then it marks the event as failed and sends it if the entity asks for progress
     * events. The throwable is null when the photo list was empty.
     */
    private void handleCompressError(PicBlogEntity picBlogEntity, PhotoUpLoadProgressEvent event, Throwable throwable, boolean cacheFail) {
        PublishPicBlogCacheModel model = new PublishPicBlogCacheModel();
        model.setPicBlog(picBlogEntity);
        model.setParameters(mSharePrm instanceof PicBlogSharePram ? (PicBlogSharePram) mSharePrm : new PicBlogSharePram());
        if (cacheFail) {
            Observable.just(model).map(new Func1<PublishPicBlogCacheModel, Boolean>() {
                @Override
                public Boolean call(PublishPicBlogCacheModel picBlogCacheModel) {
                    UploadTaskManager.saveCache(model);
                    return true;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean bool) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t1) {
                            LogcatUtils.logException(t1);
                        }
                    });
        } else {
            UploadTaskManager.saveCache(model);
        }

        event.stateStr = "图片上传失败";
        event.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL;
        if (picBlogEntity != null) {
            if (picBlogEntity.needNotifyProgressEvent) {
                sendEventBroadcastReceiver(this, event);
            }
        }
        LogcatUtils.logException(throwable);
    }

    /**
     * Thrown by genFilterImage when the filtered output looks far too small. copyAndCompressPhoto
     * catches it and falls back to compression.
     */
    public static class FilterImageGenerateError extends Exception {
    }

    /**
     * Returns dirPath when every photo is ready, or null after handleCompressError has run. A
     * photo is skipped when a valid, non-empty cache file already exists. Otherwise a photo under
     * ORIGINAL_PIC_SIZE_LIMIT is marked original, for example 3.2 gives original. A non-original
     * photo without agreementPost is compressed with isOrig false. Other photos are compressed
     * when over the 50 limit, filtered when they need a filter, or else copied unchanged.
     */
    private @Nullable
    String copyAndCompressPhoto(PicBlogEntity picBlogEntity, PhotoUpLoadProgressEvent event, Object mSharePrm, String dirPath) {
        try {
            // Runs before the photo folder is created. Its errors are logged and swallowed, so
            // photo preparation still goes ahead.
            copyTccPhoto(picBlogEntity, dirPath);
            boolean hasAgreePost = false;
            if (mSharePrm instanceof PicBlogSharePram) {
                hasAgreePost = ((PicBlogSharePram) mSharePrm).agreementPost;
            }
            List<PhotoUpImageItem> selectedPhotoList = picBlogEntity.mSelectedPhotoList;
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Counts only filtered photos; genFilterImage receives the pre-incremented value
            // starting at 1 and uses it to call gc every fifth image.
            int filterCount = 0;
            if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
                GpuImageAdjuster imageAdjuster = new GpuImageAdjuster(EvviDexAppContext.instance().getContext());
                for (PhotoUpImageItem item : selectedPhotoList) {
                    String path = item.getFilePath();
                    String cacheFilePath = item.getUploadCachePath(dirPath);
                    if (!FileUtil.existsWithSize(cacheFilePath) || !MediaValidator.INSTANCE.isValidPhoto(cacheFilePath, false)) {
                        double imageSize = FileUtil.getFormatFileSize(item.getFileSize(), 3);
                        if (imageSize < ORIGINAL_PIC_SIZE_LIMIT) {
                            item.setIsOrignalImg(true);
                        }
                        if (!item.getIsOrignalImg() && !hasAgreePost) {
                            compressPic(false, item.getFileId(), imageSize, imageAdjuster, path, cacheFilePath, item);
                        } else {
                            if (exceedMaxFileSizeLimit(path)) {
                                compressPic(true, item.getFileId(), imageSize, imageAdjuster, path, cacheFilePath, item);
                                item.setIsOrignalImg(false);
                            } else if (item.needFilter()) {
                                try {
                                    genFilterImage(++filterCount, imageAdjuster, path, item, cacheFilePath);
                                    item.setIsOrignalImg(true);
                                } catch (Throwable err) {
                                    LogcatUtils.logException(err);
                                    compressPic(true, item.getFileId(), imageSize, imageAdjuster, path, cacheFilePath, item);
                                    item.setIsOrignalImg(false);
                                }
                            } else {
                                FileUtil.copyfile(path, cacheFilePath);
                                item.setIsOrignalImg(true);
                            }
                        }
                    }
                }
                return dirPath;
            } else {
                // An empty or missing photo list counts as a failure with no throwable.
                handleCompressError(picBlogEntity, event, null, false);
                return null;
            }
        } catch (Throwable throwable) {
            handleCompressError(picBlogEntity, event, throwable, false);
            return null;
        }
    }

    /**
     * True when the file size in unit code 3, the same code the original-size check uses, is above
     * 50.
     */
    public static boolean exceedMaxFileSizeLimit(String path) {
        double oriSize = FileUtil.getFileOrFilesSize(path, 3);
        return oriSize > 50;
    }

    /**
     * Oreo or later always gets LARGE. Earlier systems on MIDDLE, BAD or LOW devices get SMALL.
     * Other devices get LARGE only for isOrig photos over the 50 limit, and SMALL otherwise.
     */
    public static int getMaxCompressSize(boolean isOrig, String path) {
        DeviceUtil.LEVEL deviceLevel = DeviceUtil.getMachineLevel(EvviDexApplication.instance());
        boolean oreoOrLater = AppUtils.isOreoOrLater();
        if (oreoOrLater) {
            return LARGE_MAX_SIZE;
        }
        return deviceLevel == DeviceUtil.LEVEL.MIDDLE || deviceLevel == DeviceUtil.LEVEL.BAD || deviceLevel == DeviceUtil.LEVEL.LOW ? SMALL_MAX_SIZE : isOrig && exceedMaxFileSizeLimit(path) ? LARGE_MAX_SIZE
                : SMALL_MAX_SIZE;
    }

    /**
     * Entry point that picks the starting size from device level and file size, then runs the
     * retrying overload.
     */
    public static void compressPic(boolean isOrig, String fileId, double imageSize,
                                   GpuImageAdjuster imageAdjuster, String srcPath,
                                   String cacheFilePath, final PhotoUpImageItem item) throws Throwable {
        compressPic(isOrig, fileId, imageSize, imageAdjuster, srcPath, cacheFilePath, item, getMaxCompressSize(isOrig, srcPath));
    }

    /**
     * compressPicture returns the error or null in first; second and third are only logged, with
     * 100 and 1.0 used when they are null. On success, an output that fails the photo check is
     * deleted and reported as IllegalArgumentException. Otherwise EXIF is copied and filtered
     * items are also copied to the gallery. Errors other than OutOfMemoryError are rethrown as is.
     */
    private static void compressPic(boolean isOrig, String fileId, double imageSize,
                                    GpuImageAdjuster imageAdjuster, String srcPath,
                                    String cacheFilePath, final PhotoUpImageItem item, int maxSize) throws Throwable {
        Tuple3<Throwable, Integer, Float> result = ImageUtils.compressPicture(imageAdjuster, srcPath, cacheFilePath,
                maxSize, maxSize, item.filterModel, item.adjustParams);
        LogcatUtils.e("compressPic isOrigin:" + isOrig + " srcPath:" + srcPath + " imageSize:" + imageSize + " maxSize:" + maxSize);
        LogFacade.logCompressImage(fileId, srcPath, cacheFilePath, result.third == null ? 1.0f : result.third, result.second == null ? 100 : result.second);
        if (result.first == null) {
            boolean validSize = MediaValidator.INSTANCE.isValidPhoto(cacheFilePath, false);
            if (!validSize) {
                FileUtil.deleteFile(cacheFilePath);
                throw new IllegalArgumentException("File size not fit");
            }
            ImageUtils.saveExif(srcPath, cacheFilePath);
            copyDestFileAndScan(item.needFilter(), cacheFilePath);
        } else if (result.first instanceof OutOfMemoryError) {
            // Out of memory: retry with a smaller target size
            System.gc();
            // Example: a first OutOfMemoryError at 2500 retries at 1666, and a second one leaves
            // 1110, which is not above MIN, so the error is rethrown.
            if (maxSize == LARGE_MAX_SIZE) {
                maxSize = SMALL_MAX_SIZE;
            } else if (maxSize <= SMALL_MAX_SIZE) {
                maxSize = (int) (maxSize / 1.5f);
            }

            if (maxSize > MIN_MAX_SIZE) {
                // Gives up early when the scaled shorter side would fall below 480. A 4000x3000
                // photo at 1666 keeps 1249 and retries, while a 9000x1000 panorama at 2500 keeps
                // 277, so the cache file is deleted and the error rethrown.
                int[] sizes = ImageUtils.getImageSize(srcPath, false);
                if (sizes != null) {
                    final int max = Math.max(sizes[0], sizes[1]);
                    final int min = Math.min(sizes[0], sizes[1]);
                    if (max > 0 && min > 0 && (int) ((float) min * maxSize / max) < 480) {
                        FileUtil.deleteFile(cacheFilePath);
                        throw result.first;
                    }
                }
                compressPic(isOrig, fileId, imageSize, imageAdjuster,
                        srcPath, cacheFilePath, item, maxSize);
            } else {
                throw result.first;
            }
        } else {
            throw result.first;
        }
    }

    /**
     * Copies the prepared image into the app's image save folder as the cache path's hashCode plus
     * ".jpg", so the same cache path always maps to the same gallery file, then runs a scan on it.
     * All errors are logged and swallowed, so a failed gallery copy never fails the upload.
     */
    private static void copyDestFileAndScan(boolean needCopyFile, String cacheFilePath) {
        if (!needCopyFile) {
            return;
        }
        try {
            LogcatUtils.e("copyDestFileAndScan " + "destPath:" + cacheFilePath);
            String imagePath = AppUtils.getImageSaveDirPath(true);
            if (imagePath != null) {
                String destPath = imagePath + File.separator + cacheFilePath.hashCode() + ".jpg";
                FileUtil.copyfile(cacheFilePath, destPath);
                ArrayList<String> paths = new ArrayList<>();
                paths.add(destPath);
                FileUtil.scanFilePath(paths);
            }
        } catch (Throwable err) {
            LogcatUtils.logException(err);
        }
    }

    /**
     * Sizes are read in unit code 2 and truncated to int. The output counts as broken when the
     * source is positive and the output is empty or more than ten times smaller: 40 against 3
     * fails, and 40 against 4 passes because 40 is not greater than 40.
     */
    public static boolean isFilterImageGenerateError(String srcPath, String cacheFilePath) {
        int srcSize = (int) FileUtil.getFileOrFilesSize(srcPath, 2);
        int desSize = (int) FileUtil.getFileOrFilesSize(cacheFilePath, 2);
        LogcatUtils.e("srcPath:" + srcPath + " size:" + srcSize + " destPath:" + cacheFilePath + " size:" + desSize);
        if (srcSize > 0 && (desSize <= 0 || srcSize > desSize * 10)) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the source, applies the item's filter and adjustments, and saves at quality 100,
     * then checks the size and copies EXIF and the gallery copy. When decoding or filtering gives
     * null, the original file is copied instead. Both bitmaps are always recycled, and gc runs
     * when count is a multiple of 5.
     */
    public static void genFilterImage(int count, GpuImageAdjuster imageAdjuster, String filePath,
                                      final PhotoUpImageItem item, String cacheFilePath) throws Throwable {
        Bitmap bitmap = null;
        Bitmap origin = null;
        try {
            origin = BitmapUtil.readBitmapFromFileDescriptor(filePath);
            if (origin != null) {
                LogcatUtils.e("get filter bitmap " + count);
                bitmap = ImageUtils.getBitmapForFilter(imageAdjuster, origin, item.filterModel, item.adjustParams);
                if (bitmap != null) {
                    LogcatUtils.e("save filter bitmap " + count);
                    ImageUtils.saveBitmapToFile(bitmap, cacheFilePath, 100);
                    if (isFilterImageGenerateError(filePath, cacheFilePath)) {
                        throw new FilterImageGenerateError();
                    }
                    ImageUtils.saveExif(filePath, cacheFilePath);
                    copyDestFileAndScan(true, cacheFilePath);
                } else {
                    FileUtil.copyfile(filePath, cacheFilePath);
                    LogcatUtils.e("copy origin bitmap " + count);
                }
            } else {
                FileUtil.copyfile(filePath, cacheFilePath);
            }
        } finally {
            ImageUtils.recycleBitmap(origin);
            ImageUtils.recycleBitmap(bitmap);
            if (count % 5 == 0) {
                LogcatUtils.e("call system gc " + count);
                System.gc();
            }
        }
    }

    @Override
    public void onDestroy() {
        LogcatUtils.e(UploadService.class.getSimpleName(), "onDestroy");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    public class MyBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * Moves the tcc background and watermark files into a "tcc" subfolder and points each item at
     * its new path. Items already at their target are skipped, which lets the step run again on
     * reload. The source is deleted only when the copy is non-empty; otherwise the partial copy is
     * deleted and the item keeps its old path.
     */
    private void copyTccPhoto(PicBlogEntity model, String outputDir) {
        try {
            File file = new File(outputDir, "tcc");
            if (!file.exists()) {
                file.mkdir();
            }
            ArrayList<PhotoUpImageItem> photoList = new ArrayList<>();
            photoList.addAll(model.tccBgList);
            photoList.addAll(model.tccWaterMarkList);
            for (PhotoUpImageItem picItem : photoList) {
                String path = picItem.getFilePath();
                String destPath = picItem.getUploadCachePath(file.getPath());
                if (path.equals(destPath)) {
                    continue;
                }

                FileUtil.copyfile(path, destPath);
                if (FileUtil.existsWithSize(destPath)) {
                    FileUtil.deleteFile(path);
                    picItem.setFilePath(destPath);
                } else {
                    FileUtil.deleteFile(destPath);
                }
            }
        } catch (Throwable err) {
            LogcatUtils.logException(err);
        }
    }

    /**
     * In the main process the event is posted straight to the default EventBus. Elsewhere it
     * travels as a broadcast with ACTION_EVENT_BUS_EVENT, serialized under KEY_EVENT.
     */
    public static void sendEventBroadcastReceiver(Context context, Serializable event) {
        if (EvviDexApplication.instance().isMainProcess()) {
            EventBus.getDefault().post(event);
        } else {
            Intent intent = new Intent(ACTION_EVENT_BUS_EVENT);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_EVENT, event);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }
}

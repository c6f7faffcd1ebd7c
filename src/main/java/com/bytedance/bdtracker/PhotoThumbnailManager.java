/*
 * Builds thumbnails for picked media on its own handler thread and reports the result through
 * weakly held callbacks. requestThumb queues a ThumbnailTask under a fixed message code, and
 * ThumbnailWorkHandler routes photos to handlePhotoThumb and videos to handleVideoThumb. Both
 * write into the thumb cache directory and record the new path on the media item. Callbacks run
 * directly on the worker thread, not on the main thread. clearThumbCache works on that directory
 * from an RxJava io thread.
 */
package com.bytedance.bdtracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.BaseHandlerThreadManager;
import com.ss.android.evvidex.common.entity.MediaItem;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.VideoUpItem;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.glide.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import platform.util.action.Action2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 只做缩略图的操作。
 */
public class PhotoThumbnailManager extends BaseHandlerThreadManager {
    /**
     * One message code is used for every thumbnail job; unlike the filter manager, queued jobs are
     * never replaced, so each request is processed in arrival order.
     */
    private static int THUMB_MSG_WHAT = 2005;

    private PhotoThumbnailManager() {
    }

    /**
     * Read once when the singleton is built; handlePhotoThumb uses them both as the "small enough"
     * limit and as the compression target.
     */
    private int screenHeight = ScreenUtil.getScreen_Height();
    private int screenWidth = ScreenUtil.getScreen_width();

    static class InstanceHolder {
        private static PhotoThumbnailManager INSTANCE = new PhotoThumbnailManager();
    }

    public static PhotoThumbnailManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public String threadName() {
        return PhotoThumbnailManager.class.getSimpleName();
    }

    @Override
    public BaseHandlerThreadManager.BaseWorkHandler createHandler(Looper looper) {
        return new ThumbnailWorkHandler(looper);
    }

    /**
     * Work item carried in Message.obj; callback stays null when requestThumb got no success
     * action.
     */
    static class ThumbnailTask {
        MediaItem mediaItem;

        @Nullable WeakReference<Action2<MediaItem, String>> callback;

        private ThumbnailTask() {
        }
    }

    /**
     * The cache name depends only on the video's file name plus .jpg, e.g. /a/clip.mp4 becomes
     * clip.mp4.jpg. An existing non-empty file there is reused without decoding, and the callback
     * gets its path.
     */
    private static void handleVideoThumb(VideoUpItem mediaItemInterface, @Nullable WeakReference<Action2<MediaItem, String>> callback) {
        try {
            String path = mediaItemInterface.filePath;
            String name = path.substring(path.lastIndexOf(File.separator) + 1) + ".jpg";

            File dir = StorageUtils.getThumbCacheDir();
            File outFile = new File(dir.getPath(), name);

            if (FileUtil.existsWithSize(outFile.getAbsolutePath())) {
                mediaItemInterface.coverImagePath = outFile.getPath();
                notifyThumbReady(callback, mediaItemInterface, outFile.getPath());
                Log.v(PhotoThumbnailManager.class.getSimpleName(), "handleVideoThumb use cache file originPath:" + path + " thumbPath:" + mediaItemInterface.coverImagePath);
                return;
            }

            Log.v(PhotoThumbnailManager.class.getSimpleName(), "start handleVideoThumb originPath:" + path);

            // Blocks the worker thread until Glide has decoded the frame at time 0, asking for the
            // frame closest to that time rather than a nearby sync frame.
            Bitmap bitmap = Glide.with(EvviDexApplication.instance())
                    .asBitmap()
                    .load(Uri.fromFile(new File(mediaItemInterface.filePath)))
                    .apply(RequestOptions.frameOf(0L).set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST))
                    .submit()
                    .get();

            // The cover path is set and the callback fired only when decoding and saving at
            // quality 95 both succeed; otherwise nothing is reported.
            if (bitmap != null && !bitmap.isRecycled()
                    && ImageUtils.saveBitmapToFile(bitmap, outFile.getAbsolutePath(), 95)) {
                mediaItemInterface.coverImagePath = outFile.getPath();
                notifyThumbReady(callback, mediaItemInterface, outFile.getPath());
                Log.v(PhotoThumbnailManager.class.getSimpleName(), "handleVideoThumb originPath:" + path + " thumbPath:" + mediaItemInterface.coverImagePath);
            }
        } catch (ExecutionException e) {
            // Failures here are only logged, and the caller gets no callback for this video.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
    }

    /**
     * Calls the action on the current thread, here the worker thread, and does nothing when there
     * is no callback or it has been collected.
     */
    private static void notifyThumbReady(@Nullable WeakReference<Action2<MediaItem, String>> callback, @Nonnull final MediaItem item, final String thumbPath) {
        if (callback == null)
            return;

        Action2<MediaItem, String> action2 = callback.get();
        if (action2 != null) {
            action2.action(item, thumbPath);
        }
    }

    /**
     * Runs FileUtil.deleteFolderFile on the thumb cache directory on an RxJava io thread; the
     * emitted value is ignored and errors are only logged.
     */
    public static void clearThumbCache() {
        Observable.just(EvviDexApplication.instance())
                .map(new Func1<EvviDexApplication, Boolean>() {
                    @Override
                    public Boolean call(EvviDexApplication evviDexApplication) {
                        File file = StorageUtils.getThumbCacheDir();
                        FileUtil.deleteFolderFile(file.getPath(), false);
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean aBoolean) {

                               }
                           },
                        LogcatUtils::logException);
    }


    /**
     * Reports a null path when the original or an earlier small copy should be used, and a real
     * path only after a new compressed file has been saved.
     */
    private void handlePhotoThumb(PhotoUpImageItem mediaItemInterface, @Nullable WeakReference<Action2<MediaItem, String>> callback) {
        final String smallImagePath = mediaItemInterface.tmpSmallSizePhotoPath;

        // A non-empty small copy from an earlier run means there is no work to do; the callback
        // gets null and tmpSmallSizePhotoPath is left unchanged.
        if (!TextUtils.isEmpty(smallImagePath)) {
            File tmpFile = new File(smallImagePath);

            if (tmpFile.exists() && tmpFile.length() > 0) {
                notifyThumbReady(callback, mediaItemInterface, null);
                return;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;       //不加载到内存，仅返回长宽
        String originPath = mediaItemInterface.getFilePath();

        BitmapFactory.decodeFile(originPath, options);  //options返回文件的参数
        int bitmapWidth = options.outWidth;    //原始图片宽度
        int bitmapHeight = options.outHeight;   //原始图片高度

        //如果图片尺寸小于屏幕则无需生成缩略图，直接使用原图
        if (bitmapWidth < screenWidth && bitmapHeight < screenHeight) {
            // The size check is trusted only when the screen size is known. With a 1080x1920
            // screen an 800x600 photo is used as is, while a 4000x3000 photo goes on to
            // compression. If the bounds decode fails, outWidth and outHeight are -1 and also pass
            // the check.
            if (screenWidth > 0 && screenHeight > 0) {
                notifyThumbReady(callback, mediaItemInterface, null);
                return;
            }
        }

        // The thumbnail is named after the source file name, prefixed with a hash of the full
        // path, inside the thumb cache dir. saveBitmapToFile
        // below gets the same name and dir, so it writes to outFile.
        String fileName = Integer.toHexString(originPath.hashCode()) + "_"
                + originPath.substring(originPath.lastIndexOf(File.separator) + 1);

        File dir = StorageUtils.getThumbCacheDir();
        File outFile = new File(dir.getPath(), fileName);

        //指定宽高，并压缩
        Bitmap compressedBitmap = ImageUtils.compressImage(originPath, screenWidth, screenHeight);
        // A failed compression still answers the caller, with a null path, so the caller can use
        // the original.
        if (compressedBitmap == null || compressedBitmap.isRecycled()) {
            notifyThumbReady(callback, mediaItemInterface, null);
            return;
        }

        try {

            // Saved at quality 100; tmpSmallSizePhotoPath is updated and the callback fired only
            // when the save reports success, and a thrown error is logged with no callback.
            boolean isOk = ImageUtils.saveBitmapToFile(compressedBitmap, fileName, dir.getPath(), 100);   //文件质量无需太低了。
            if (isOk) {
                mediaItemInterface.tmpSmallSizePhotoPath = outFile.getPath();
                notifyThumbReady(callback, mediaItemInterface, outFile.getPath());
            }
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        } finally {
            // The compressed bitmap belongs to this method, so it is recycled whatever the save
            // result; callers only ever receive a path.
            ImageUtils.recycleBitmap(compressedBitmap);
        }
    }

    /**
     * 所有缩略图操作，都是先启动线程，然后再排队请求
     *
     * @param mediaItem:       photo or video
     */
    public void requestThumb(@NonNull MediaItem mediaItem,
                             @Nullable Action2<MediaItem, String> successAction) {

        // Video items return here before the thread is started, and their callback is never
        // called.
        if (mediaItem instanceof VideoUpItem) {
            return;
        }


        // Requests are not deduplicated, so asking twice for one photo queues two jobs; the second
        // returns early if the first saved a small copy.
        start();
        ThumbnailTask task = new ThumbnailTask();
        task.mediaItem = mediaItem;
        if (successAction != null) {
            task.callback = new WeakReference<>(successAction);
        }

        Message msg = Message.obtain();
        msg.what = THUMB_MSG_WHAT;
        msg.obj = task;
        mWorkHandler.sendMessage(msg);
    }


    class ThumbnailWorkHandler extends BaseHandlerThreadManager.BaseWorkHandler {

        ThumbnailWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // Catches everything so a failing task is logged instead of escaping the looper's
            // dispatch, and later tasks are still handled.
            try {
                if (msg.what == THUMB_MSG_WHAT) {
                    if (msg.obj instanceof ThumbnailTask) {
                        ThumbnailTask task = (ThumbnailTask) msg.obj;
                        MediaItem mediaItemInterface = task.mediaItem;

                        if (mediaItemInterface instanceof PhotoUpImageItem) {
                            PhotoUpImageItem photoElement = (PhotoUpImageItem) mediaItemInterface;

                            handlePhotoThumb(photoElement, task.callback);
                        } else if (mediaItemInterface instanceof VideoUpItem) {
                            handleVideoThumb((VideoUpItem) mediaItemInterface, task.callback);
                        }
                    }
                }
            } catch (Throwable e) {
                LogcatUtils.logException(e);
            }
        }
    }
}

/*
 * Android service that prepares and uploads a photo post. onStartCommand takes a PicBlogEntity
 * from the intent and copies or compresses its local photos into a new timestamp-named folder on
 * an IO thread. Back on the main thread, sendDynamic checks preconditions and starts one
 * ImageUploadTask per local photo, handing each task the WeakHandler. handleMsg treats what 10 as
 * one image uploaded and what 11 as a failure, and counts uploaded ids until they match the
 * selected list. It then reports success, deletes the temporary folder and stops the service,
 * while a 200-second timeout and failure messages also report through the listener that a bound
 * client sets via MyBinder.
 */
package com.ss.android.evvidex.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.LorriRenApi;
import com.bytedance.bdtracker.GpuImageAdjuster;
import com.bytedance.bdtracker.ImageUploadTask;
import com.bytedance.bdtracker.PicBlogPublishTask;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.PicBlogEntity;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.LogcatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditUploadService extends Service implements WeakHandler.IHandler {
    /**
     * Private message codes for this service's own handler: the upload timeout, overall success,
     * and a failure during preparation or checks.
     */
    private final int MSG_WHAT_TIMEOUT = 1001;
    private final int MSG_WHAT_UPLOAD_SUCCESS = 1002;
    private final int MSG_WHAT_UPLOAD_FAILED = 1003;

    protected WeakHandler mHandler = new WeakHandler(this);
    private final IBinder binder = new MyBinder();
    private PicBlogEntity picBlogEntity;
    private String mFileName;
    private String mUploadDir;
    /**
     * Compares keys by reference rather than equals, so its size counts each put with a distinct
     * String object. That size is compared with mSelectedPhotoList's size to decide when every
     * photo is done.
     */
    private Map<String, String> allUploadedMap = new IdentityHashMap<>();

    /**
     * Loops over this container skip null entries before cancelling tasks.
     */
    private WeakContainer<ImageUploadTask> uploadRunnables = new WeakContainer<>();

    private List<PhotoUpImageItem> mSelectedPhotoList = new ArrayList<>();
    @Nullable
    private OnSuccessListener onSuccessListener;
    /**
     * True only while the background copy and compress step is running.
     */
    public boolean isCopyAndCompressing = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls back to the default Service behaviour, and no upload starts.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle pram = intent.getExtras();
        if (pram != null) {
            Object pramValue = pram.get("photo_selected_pram");
            if (pramValue instanceof PicBlogEntity) {
                picBlogEntity = (PicBlogEntity) pramValue;
                // Resets per-request state so that counts from an earlier post cannot satisfy the
                // completion check for this one.
                mFileName = null;
                // 清空上一次发布状态
                allUploadedMap.clear();
                mSelectedPhotoList.clear();

                // The start callback fires only if a listener is already bound, and
                // hasOnCopyAndCompressStartedCalled records that it did.
                if (onSuccessListener != null) {
                    onSuccessListener.onCopyAndCompressStarted();
                    hasOnCopyAndCompressStartedCalled = true;
                }
                isCopyAndCompressing = true;
                // Compression runs on an IO scheduler and its result is handled on the main
                // thread, so the lists and handler are touched on the main thread.
                Observable.just(picBlogEntity)
                        .map(new Func1<PicBlogEntity, String>() {
                            @Override
                            public String call(PicBlogEntity picBlogEntity) {
                                return copyAndCompressPhoto(picBlogEntity);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String compressedDirName) {
                                isCopyAndCompressing = false;
                                //不管有木有文字描述就去发布
                                if (!TextUtils.isEmpty(compressedDirName)) {
                                    // The working list is filled only after compression succeeds,
                                    // because the completion check in handleMsg compares against
                                    // its size.
                                    mSelectedPhotoList.addAll(picBlogEntity.mSelectedPhotoList);
                                    mFileName = compressedDirName;
                                    sendDynamic();
                                } else {
                                    mSelectedPhotoList.clear();
                                    mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_FAILED);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                isCopyAndCompressing = false;
                                mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_FAILED);
                                LogcatUtils.logException(throwable);
                            }
                        });
            }
        }
        // START_REDELIVER_INTENT asks Android to restart the service and redeliver the last intent
        // if the process is killed.
        return START_REDELIVER_INTENT;

    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    public void handleMsg(Message msg) {
        // While no listener is set, every message is dropped, including success, so the temporary
        // folder is not deleted and stopSelf is not called.
        if (onSuccessListener == null) {
            return;
        }

        switch (msg.what) {
            case 10: {
                Bundle data = msg.getData();
                String imgId = data.getString("img_id");
                String webImgId = data.getString("web_img_id");
                String filePath = data.getString("file_path");
                allUploadedMap.put(webImgId, filePath);
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setFileId(imgId);
                // A probe item carrying only the file id is matched through indexOf, which depends
                // on PhotoUpImageItem's equals.
                int pos = mSelectedPhotoList.indexOf(item);
                if (pos >= 0) {
                    mSelectedPhotoList.get(pos).setFileUploadId(webImgId);
                }
                int uploadedCount = allUploadedMap.size();
                int selectedCounts = mSelectedPhotoList.size();
                LogUtil.i("-----------uploadedCount=" + uploadedCount);
                // With 3 selected photos, one of them a net photo already counted in
                // genUploadRunnableAndExecute, two uploads bring the count to 3 and trigger
                // success.
                if (selectedCounts == uploadedCount) {
                    LogUtil.i("图片上传成功!");
                    mHandler.removeMessages(MSG_WHAT_TIMEOUT);
                    mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_SUCCESS);
                }
                break;
            }
            case 11: {
                mHandler.removeMessages(MSG_WHAT_TIMEOUT);
                Bundle data = msg.getData();
                if (onSuccessListener != null) {
                    // msg.arg1 is mapped to an error-source label before the listener is told
                    // about the failure.
                    String errorSource = PicBlogPublishTask.getErrorSource(msg.arg1);
                    onSuccessListener.onSuccessListener(false, mSelectedPhotoList,
                            errorSource,
                            data.getString("sub_cause"), data.getString("message"));
                }
                cancelPublish();

                break;
            }

            case MSG_WHAT_TIMEOUT: {
                onSuccessListener.onSuccessListener(false, mSelectedPhotoList, "上传超时", "上传超时", "");
                cancelPublish();
                break;
            }

            case MSG_WHAT_UPLOAD_SUCCESS: {
                onSuccessListener.onSuccessListener(true, mSelectedPhotoList, "", "", "");
                // 生成的压缩目录的路径
                String deleteFilePath = getUploadFilePath() + File.separator + mFileName;
                FileUtil.deleteFolderFile(deleteFilePath, true); // 删除发布目录以及发布目录下的所有临时文件
                stopSelf();
                break;
            }

            case MSG_WHAT_UPLOAD_FAILED: {
                // Reports the failure only: running tasks are not cancelled and the service keeps
                // running.
                onSuccessListener.onSuccessListener(false, mSelectedPhotoList, "编辑失败", "编辑失败", "网络、文案不全、压缩失败等");
                break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        public EditUploadService getService() {
            return EditUploadService.this;
        }
    }

    public interface OnSuccessListener {

        void onCopyAndCompressStarted();

        void onUploadStarted();

        void onSuccessListener(boolean success, @Nullable List<PhotoUpImageItem> mSelectedPhotoList, @NonNull String cause, String sub_cause, String message);
    }

    /**
     * Appends the entity's photos to the working list without clearing it first, and needs
     * picBlogEntity to have been set by onStartCommand.
     */
    public void startUpload() {
        mSelectedPhotoList.addAll(picBlogEntity.mSelectedPhotoList);
    }

    /**
     * Decides whether uploads use the LorriRen id. The app setting forces true,
     * AppUtils.isLollipopToMarshmallow() forces false, and otherwise the bind check's isBind is
     * used, with false on a null result. The callback may run later from the bind check.
     */
    public static void checkUseLorriRenFunction(@NonNull Action1<Boolean> callback) {
        if (AppSettingManager.instance().getUploadImageWithLorrirenId()) {
            callback.call(true);
            return;
        }
        if (AppUtils.isLollipopToMarshmallow()) {
            callback.call(false);
        } else {
            // 如果绑定了相印id则用相印id上传
            LorriRenApi.getInstance().checkBindWithCallback(null, input -> {
                callback.call(input != null ? input.isBind() : false);
                return null;
            });
        }
    }

    /**
     * Has the side effect of caching the directory in mUploadDir, which the later path building
     * reads.
     */
    private String getUploadFilePath() {
        mUploadDir = AppUtils.getUploadDirPath();
        return mUploadDir;
    }

    public boolean hasOnCopyAndCompressStartedCalled = false;

    /**
     * Returns the new folder's name only when it processed a non-empty photo list, and stores that
     * name on the entity, where sendDynamic checks it. Net photos are skipped. Small or original
     * photos within the size limit are copied as they are, and the rest are compressed. Any
     * throwable is logged and yields null.
     */
    private String copyAndCompressPhoto(PicBlogEntity picBlogEntity) {
        String compressedDirName = null;
        try {
            List<PhotoUpImageItem> selectedPhotoList = picBlogEntity.mSelectedPhotoList;
            String path = mUploadDir;
            // Makes sure mUploadDir is set before the folder path is built from it.
            if (TextUtils.isEmpty(path)) {
                getUploadFilePath();
            }
            String fileName = String.valueOf(System.currentTimeMillis());
            String filePath = mUploadDir + File.separator + fileName; // 新建压缩的目录
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
                GpuImageAdjuster gpuImageAdjuster = new GpuImageAdjuster(EvviDexAppContext.instance().getContext());
                for (PhotoUpImageItem photoUpImageItem : selectedPhotoList) {
                    if (photoUpImageItem.getNetPhoto()) {
                        continue;
                    }
                    String originPath = photoUpImageItem.getFilePath(); // 临时路径
                    String compressPath = filePath + File.separator + photoUpImageItem.getFileId();
                    double sizeKB = FileUtil.getFormatFileSize(photoUpImageItem.getFileSize(), 3);
                    // Files below UploadService.ORIGINAL_PIC_SIZE_LIMIT are flagged as original,
                    // so they take the copy branch unless they exceed the maximum file size.
                    if (sizeKB < UploadService.ORIGINAL_PIC_SIZE_LIMIT) {     // 小于原图大小限制时按原图处理
                        photoUpImageItem.setIsOrignalImg(true);
                    }

                    // 如果是选择原图的话, 并且图片没有超过限制
                    if (photoUpImageItem.getIsOrignalImg()
                            && !UploadService.exceedMaxFileSizeLimit(originPath)) { //本地拷贝
                        FileUtil.copyfile(originPath, compressPath);
                    } else { //压缩
                        UploadService.compressPic(photoUpImageItem.getIsOrignalImg(), photoUpImageItem.getFileId(), sizeKB,
                                gpuImageAdjuster, originPath, compressPath, photoUpImageItem);
                    }
                }
                compressedDirName = fileName;
                picBlogEntity.compressedDirName = compressedDirName;
            }
        } catch (Throwable ex) {
            LogcatUtils.logException(ex);
        }
        return compressedDirName;
    }

    public void sendDynamic() {
        // Each failed precondition posts MSG_WHAT_UPLOAD_FAILED and returns before any task is
        // started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_FAILED);
            return;

        }

        if (TextUtils.isEmpty(picBlogEntity.title) && picBlogEntity.mSelectedPhotoList.size() == 0) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_FAILED);
            return;

        }

        if (TextUtils.isEmpty(picBlogEntity.compressedDirName)) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_FAILED);
            return;
        }

        if (onSuccessListener != null) {
            onSuccessListener.onUploadStarted();
        }

        String path = mUploadDir;
        if (TextUtils.isEmpty(path)) {
            getUploadFilePath();
        }
        // Cancels the previous timeout and any earlier tasks before new ones are created, so two
        // upload rounds do not overlap.
        mHandler.removeMessages(MSG_WHAT_TIMEOUT);
        for (ImageUploadTask m : uploadRunnables) {
            if (m == null) {
                continue;
            }
            m.cancel();
        }
        uploadRunnables.clear();
        // The task list is built inside the callback, which may run after sendDynamic has
        // returned.
        checkUseLorriRenFunction(this::genUploadRunnableAndExecute);
    }

    /**
     * Creates one task per local photo, each pointing at its compressed file named by file id
     * inside the compressed folder. Net photos count as uploaded at once under their existing
     * upload id. If every photo is a net photo and the counts match, success is posted with no
     * timeout. Otherwise a timeout of 200000 ms (200 s) is armed, and with an empty list only that
     * timeout is scheduled.
     */
    private void genUploadRunnableAndExecute(@NonNull boolean useLorrirenUpload) {
        if (mSelectedPhotoList.size() > 0) {
            String path = mUploadDir + File.separator + picBlogEntity.compressedDirName + File.separator;
            boolean hasTask = false;
            for (PhotoUpImageItem photoUpImageItem : mSelectedPhotoList) {
                if (!photoUpImageItem.getNetPhoto()) {
                    hasTask = true;
                    ImageUploadTask m = new ImageUploadTask(mHandler,
                            photoUpImageItem.getFileId(),
                            path + photoUpImageItem.getFileId(),
                            this, 0,
                            Urls.TC_USER_POST_IMAGES,
                            useLorrirenUpload ? photoUpImageItem.getFilePath() : "");
                    uploadRunnables.add(m);
                    // Tasks run on PicBlogPublishTask's shared upload executor and report back
                    // through mHandler.
                    PicBlogPublishTask.getUploadExecutor().execute(m);
                } else {
                    allUploadedMap.put(photoUpImageItem.getFileUploadId(), "");
                }
            }
            if (!hasTask && allUploadedMap.size() == mSelectedPhotoList.size()) {
                mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_SUCCESS);
                return;
            }
        }
        Message msg = mHandler.obtainMessage(MSG_WHAT_TIMEOUT);
        mHandler.sendMessageDelayed(msg, 200000L);
    }

    /**
     * Cancels and forgets every tracked task. Exceptions are printed rather than propagated, and
     * the timeout message is left in place.
     */
    private void cancelPublish() {
        try {
            for (ImageUploadTask m : uploadRunnables) {
                if (m == null) {
                    continue;
                }
                m.cancel();
            }
            uploadRunnables.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared first, so any message still queued is dropped by the guard in
        // handleMsg.
        onSuccessListener = null;
        cancelPublish();
    }
}

/*
 * Shows a preview of a water-color result from file paths passed in the arguments, with buttons to
 * save the image or the video to public storage and to open an external app for sharing. onCreate
 * reads the save name, the local video and image paths and the model, and finishes the activity
 * when any of them is blank or missing. Each save asks the permission delegate first, copies the
 * file on an io thread, then returns to the main thread to build a MediaScanHelper, show a toast
 * and call a Boolean callback. Sharing reuses the video path built from saveFileName and saves the
 * video first when that file does not exist yet. onResume and becoming visible both start
 * playback, and onResume also schedules the share guide dialog.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MediaScanHelper
import com.bytedance.bdtracker.VideoDownloadLogger
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.WaterColorLogHelper
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.smash.model.WaterColorItemModel
import java.io.File
import java.util.concurrent.TimeUnit
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WaterColorDownloadFragment : BaseWaterColorVideoFragment() {

    /**
     * The bundle must carry the keys that onCreate reads (save_file_name, local_video_path,
     * local_image_path, water_color_model); otherwise the host activity is finished.
     */
    companion object factory {
        @JvmStatic
        fun newInstance(bundle: Bundle): WaterColorDownloadFragment {
            val fragment = WaterColorDownloadFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Used only for its id in log calls, which fall back to 0 when the model is null.
     */
    private var model: WaterColorItemModel? = null

    private val ivPreviewVImage by bind<ImageView>(R.id.iv_water_color_preview)
    private val mPreviewVideo by bind<VideoView>(R.id.vv_water_color_preview)
    private val ivImageDownload by bind<View>(R.id.cl_image_download)
    private val ivVideoDownload by bind<View>(R.id.cl_video_download)
    private val ivOpenDY by bind<View>(R.id.cl_open_dy)
    private val mExitIv by bind<ImageView>(R.id.iv_exit)

    /**
     * These paths stay empty until onCreate fills them from the arguments.
     */
    private var localVideoPath = ""
    private var localImagePath = ""
    /**
     * Base name for both saved files; buildVideoDownloadPath and savePicToAlbum append .mp4 or
     * .jpg when it is missing.
     */
    private var saveFileName= ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_water_color_download
    }

    override fun firstLoad() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        saveFileName = arguments?.getString("save_file_name") ?: ""
        localVideoPath = arguments?.getString("local_video_path") ?: ""
        localImagePath = arguments?.getString("local_image_path") ?: ""
        // A missing value or one of another type becomes null through the safe cast, which the
        // check below treats as fatal.
        model = arguments?.getSerializable("water_color_model") as? WaterColorItemModel
        if ((saveFileName.isBlank() || localVideoPath.isBlank() || localImagePath.isBlank()) ||
                (model == null)) {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = ScreenUtil.getFullActivityHeight()
        val size = ImageUtils.getImageSize(localImagePath, false)
        // When getImageSize returns null, 0 is passed for both width and height.
        setVideoLayout(mPreviewVideo, screenWidth, screenHeight, size?.get(0) ?: 0, size?.get(1) ?: 0)
        mExitIv?.noDoubleClick {
            activity?.finish()
        }
        ivImageDownload?.noDoubleClick {
            savePicToAlbum(localImagePath) {
                if (!it) ToastUtils.showCenter("保存到相册失败")
                // The download is logged whether the save succeeded or not.
                WaterColorLogHelper.downloadAction(model?.id ?: 0, WaterColorLogHelper.CONTENT_TYPE_PHOTO)
            }
        }
        ivVideoDownload?.noDoubleClick {
            saveVideoToAlbum(localVideoPath){
                if (!it) ToastUtils.showCenter("保存到相册失败")
                WaterColorLogHelper.downloadAction(model?.id ?: 0, WaterColorLogHelper.CONTENT_TYPE_VIDEO)
            }
        }
        ivOpenDY?.noDoubleClick {
            WaterColorLogHelper.shareAction(model?.id ?: 0)

            // A video copied by an earlier save is shared directly; otherwise the video is saved
            // first, and sharing happens only when that save reports success.
            val downloadPath = buildVideoDownloadPath()
            if (File(downloadPath).exists()){
                shareToDouyin()
            }else{
                saveVideoToAlbum(localVideoPath) {
                    if (it){
                        shareToDouyin()
                    }else ToastUtils.showCenter("保存到相册失败")
                }
            }
        }

        ImageLoaderUtils.displayImage(this, localImagePath, ivPreviewVImage)
    }

    private fun showShareGuideDialog() {
        val appTipInfo = AppSettingManager.instance().getAppTipInfo()
        // The dialog shows only while the fragment is active, its view is valid and it is
        // user-visible. The setting flag is then cleared and stored, so later calls skip it unless
        // the testing override is on.
        if (isActive && isViewValid && userVisibleHint && (appTipInfo.showWaterColorShareDy || TestingEnvManager.isBubbleAlways())) {
            mDialogFactory.showWaterColorShareGuideDialog(activity, ivOpenDY)
            appTipInfo.showWaterColorShareDy = false
            AppSettingManager.instance().modifyAppTip(appTipInfo)
        }
    }

    private fun saveVideoToAlbum(videoPath: String, function: (Boolean) -> Unit) {
        VideoDownloadLogger.logDownloadStep(
                position = "water_color_save_video",
                path = videoPath,
                currentPage = pageName,
                enterFrom = pageRefer
        )
        // The step is logged before this check. A blank path returns without calling function, so
        // the caller gets no result at all.
        if (videoPath.isBlank()) return
        // On denial the callback is never invoked; only a grant starts the copy.
        permissionDelegate?.checkAndRequestOnAllGranted(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), { granted: Boolean ->
            if (granted) {
                // With saveFileName "clip", the target becomes <download dir>/clip.mp4, the same
                // path the share button checks.
                val toFile = File(buildVideoDownloadPath())
                // The copy runs on an io thread, and the target path is delivered on the main
                // thread. An exception from the copy reaches the error branch, which reports
                // false.
                Observable.just(videoPath).map {
                    FileUtil.copyfile(videoPath, toFile.absolutePath)
                    toFile.absolutePath
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ s ->
                            MediaScanHelper(EvviDexAppContext.getContext(), arrayListOf(File(s)))
                            VideoDownloadHelper.showToastDownloadPath(s)
                            function(true)
                        }, {
                            LogcatUtils.logException(it)
                            function(false) })
            }
        })
    }

    private fun savePicToAlbum(imagePath: String, function: (Boolean) -> Unit) {
        // As with the video, a blank path or a denied permission ends without a callback.
        if (imagePath.isBlank()) return
        permissionDelegate?.checkAndRequestOnAllGranted(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), { granted: Boolean ->
            if (granted) {
                // "pic" becomes "pic.jpg", and "pic.jpg" is kept as is.
                val fileName = if (saveFileName.endsWith(".jpg")) saveFileName else "$saveFileName.jpg"
                val targetPath = AppUtils.getImageSaveDirPath(false) + File.separator +  fileName
                Observable.just(targetPath).map {
                    // Any earlier file at the target is deleted before the copy, so a second save
                    // replaces the first one.
                    FileUtil.deleteFile(targetPath)
                    FileUtil.copyfile(imagePath, targetPath);it }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    AppUtils.showSavedToast(it)
                    MediaScanHelper(EvviDexAppContext.getContext(), arrayListOf(File(it)))
                    function(true)
                },  {
                    function(false)
                    LogcatUtils.logException(it)
                })
            }
        })

    }

    private fun buildVideoDownloadPath(): String {
        val fileName = if (saveFileName.endsWith(".mp4")) saveFileName else "$saveFileName.mp4"
        return VideoDownloadHelper.getVideoDownloadFileDir() + File.separator + fileName
    }

    private fun shareToDouyin() {
        try {
            // The deep link is sent only when that package is installed; otherwise just a toast is
            // shown.
            if (AppUtils.isPackageInstalled("com.ss.android.ugc.aweme")) {
                mDialogFactory.showProgressDialog("正在分享...", true)

                val uri = Uri.parse("snssdk1128://feed/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                activity?.startActivity(intent)

                // After 2000 ms on the main thread, the share action is logged again and a toast
                // is shown, but only if the fragment is still active and visible. The progress
                // dialog is dismissed in both the success and error paths.
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (isActive && isVisibleToUser) {
                                WaterColorLogHelper.shareAction(model?.id ?: 0)
                                ToastUtils.showCenter("分享失败")
                            }

                            mDialogFactory.dissProgressDialog()
                        }, {
                            mDialogFactory.dissProgressDialog()
                        })
            } else {
                ToastUtils.showCenter("未安装抖音App")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Playback restarts each time the fragment becomes visible, in addition to the call from
        // onResume.
        if (isVisibleToUser) {
            saveLocalVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        saveLocalVideo()
        if (activity != null) {
            // The 800 ms delay is followed by a second isActive check, and showShareGuideDialog
            // repeats its own visibility checks. Errors from the timer are ignored.
            Observable.timer(800, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (isActive) {
                            showShareGuideDialog()
                        }
                    }, { })
        }
    }

    private fun saveLocalVideo() {
        // Only passes localVideoPath to playVideo; nothing is written to storage here.
        playVideo(localVideoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/*
 * Shows the progress and result of a pending photo or video publish as a status bar, and lets the
 * user retry or drop a failed upload. Hosts push state in through setProgressState,
 * setPublishBlogState or restoreUploadStateFromCache; each one toggles between the count text and
 * the retry/close row and recolours the bar. The isVideo and targetDir values set there are shared
 * with the click handlers, which bindClickListeners attaches only once a failure is shown. Video
 * retries load the cached entity on an IO thread and continue on the main thread, possibly through
 * a Wi-Fi confirmation dialog.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.bdtracker.UploadTaskManager
import com.bytedance.bdtracker.VideoUploadManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.db.VideoDbManager
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.explore.util.ViewLogUtils

import platform.android.extension.visible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.result.FailedResult

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 负责发博页面视频上传的进度状态条UI及逻辑
 */
class PhotoUploadStateView : FrameLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Order matters: style attributes are read first and the layout is inflated before initViews,
     * because initViews looks up the inflated children and applies the colours and icons just
     * read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        readStyleAttributes(context, attrs)
        LayoutInflater.from(context).inflate(R.layout.widget_photo_upload_status_view, this, true)
        initViews()
    }

    private var backgroundColor: Int? = null
    private var textColor: Int? = null

    private lateinit var uploadLayout: RelativeLayout
    private lateinit var pbProgressBar: ProgressBar
    private lateinit var ivPhotoView: ImageView
    private lateinit var tvTip: TextView
    private lateinit var tvUploadCount: TextView
    private lateinit var llResetLayout: LinearLayout
    private lateinit var ivClose: ImageView
    private lateinit var ivResend: ImageView
    private var targetDir: String? = null
    private var isVideo = false
    private var resendIconRes: Int = R.drawable.sending_refresh
    private var closeIconRes: Int = R.drawable.sending_close

    /**
     * The positive button calls uploadVideo with checkWifi false, so a confirmed upload on mobile
     * data does not open the same dialog again.
     */
    private val dialogListener = object : ConfirmDialogFragment.ConfirmDialogListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                uploadVideo(false)
            }
        }
    }

    /**
     * The elvis fallbacks repeat the defaults that readStyleAttributes already passes to the typed
     * array.
     */
    private fun initViews() {
        uploadLayout = findViewById<View>(R.id.upload_layout) as RelativeLayout
        pbProgressBar = findViewById<View>(R.id.upload_progessbar) as ProgressBar
        ivPhotoView = findViewById<View>(R.id.upload_imageview) as ImageView
        tvTip = findViewById<View>(R.id.upload_tip) as TextView
        tvUploadCount = findViewById<View>(R.id.upload_count) as TextView
        llResetLayout = findViewById<View>(R.id.upload_resend_layout) as LinearLayout
        ivClose = findViewById<View>(R.id.upload_colse) as ImageView
        ivResend = findViewById<View>(R.id.upload_refresh) as ImageView

        //apply style attributes
        uploadLayout.setBackgroundColor(backgroundColor ?: context.resources.getColor(R.color.baise_2))
        tvTip.setTextColor(textColor ?: Color.BLACK)
        tvUploadCount.setTextColor(textColor ?: Color.BLACK)
        ivClose.setImageResource(closeIconRes.toInt())
        ivResend.setImageResource(resendIconRes.toInt())
    }

    /**
     * A missing attribute falls back to the same colours and icons that the field initializers
     * use; the typed array is recycled once all four values have been copied out.
     */
    private fun readStyleAttributes(context : Context , attrs : AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoUploadStateView)
        backgroundColor = ta.getColor(R.styleable.PhotoUploadStateView_upload_state_bg_color,
                context.resources.getColor(R.color.baise_2))
        textColor = ta.getColor(R.styleable.PhotoUploadStateView_upload_state_text_color, Color.BLACK)
        resendIconRes = ta.getResourceId(R.styleable.PhotoUploadStateView_upload_state_resend_icon,
                R.drawable.sending_refresh)
        closeIconRes = ta.getResourceId(R.styleable.PhotoUploadStateView_upload_state_close_icon,
                R.drawable.sending_close)
        ta.recycle()
    }

    /**
     * 重试按钮,点击退出按钮，放弃发布
     */
    private fun bindClickListeners() {
        // setOnClickListener replaces any earlier listener, so binding again on each failure does
        // not stack handlers. Close hides the bar at once; the video cache is deleted
        // asynchronously after that.
        ivClose.setOnClickListener {
            if (targetDir == null) {
                UploadTaskManager.getEntryDir()
            }
            if(!isVideo){//非视频场景
                UploadTaskManager.clearCache()
                PublishLogHelper.releaseFailOperation("photo", "close")
            } else{//视频场景清除视频上传缓存
                clearVideoCache()
            }
            visibility = View.GONE
        }
        // Photo retries restart the upload service. Video retries go through uploadVideo with the
        // Wi-Fi check turned on, using the isVideo value from the most recent setProgressState.
        ivResend.setOnClickListener {
            if (!Utils.isConnected(EvviDexApplication.getAppContext())) {
                ToastUtils.show(R.string.no_network)
            } else {
                if(!isVideo){
                    PublishLogHelper.releaseFailOperation("photo", "re_upload")
                    IntentUtils.startUploadService(EvviDexApplication.getAppContext(), true)
                }else {
                    uploadVideo(true)
                }
            }
        }
    }
    /**
     * 清除数据库中的视频上传缓存
     */
    private fun clearVideoCache(){
        // Observable.just("") only acts as a trigger, so deleteCache runs on an IO thread; the
        // success value is ignored and errors are only logged.
        PublishLogHelper.releaseFailOperation("video", "close")
        Observable.just("")
                .map { VideoDbManager.deleteCache() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }) { throwable -> LogcatUtils.logException(throwable) }
    }

    /**
     * The entity is read from the database off the main thread, and the network checks run on the
     * main thread after it arrives. A null entity means there is nothing to retry, so the bar
     * hides. Without Wi-Fi, the dialog appears only when the context resolves to a BaseActivity;
     * otherwise the call does nothing further.
     */
    private fun uploadVideo(checkWifi:Boolean) {
        PublishLogHelper.releaseFailOperation("video", "re_upload")
        Observable.just("")
                .map { VideoDbManager.getVideoUploadEntity() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ entity ->
                    if (entity != null) {
                        //无网络情况
                        if (!Utils.isConnected(EvviDexApplication.getAppContext())) {
                            ToastUtils.show(R.string.no_network)
                        } else if(checkWifi && !Utils.isWIFI(EvviDexApplication.getAppContext())){
                            val activity = ViewLogUtils.findActivity(context)
                            if (activity is BaseActivity) {
                                activity.mDialogFactory.showConfirmDialog("", activity.getString(R.string.no_wifi_upload_tip),
                                        "继续上传", "取消", false, dialogListener)
                            }
                        } else {
                            uploadEntity(entity)
                        }
                    } else {
                        visibility = View.GONE
                    }
                }) { throwable -> LogcatUtils.logException(throwable) }
    }

    /**
     * Stops with a toast when filePath is null or FileUtil.existsWithSize rejects it. Otherwise it
     * hands the entity to VideoUploadManager, whose getEntity callback returns this same entity; a
     * start failure shows only msg, and canRetry and result are unused.
     */
    private fun uploadEntity(entity: VideoUploadEntity) {
        val filePath = entity.filePath
        if (filePath == null || !FileUtil.existsWithSize(filePath)) {
            ToastUtils.show("文件已经被删除")
            return
        }
        VideoUploadManager.upload(null, object : VideoUploadManager.UploadCallback {
            override fun onReady() {

            }

            override fun getEntity(): VideoUploadEntity {
                return entity
            }

            override fun onStartFailed(msg: String, canRetry: Boolean, result: FailedResult?) {
                ToastUtils.show(msg)
            }

        }, entity)
    }

    /**
     * 修改post界面上传图片状态【成功、失败】
     */
    fun setPublishBlogState(event: CreatePicBlogEvent) {
        // Success shows the message for 500 ms and then hides the bar. Failure keeps the bar
        // visible, stores targetDir for the close handler and switches to white text on the
        // theme_1 background.
        if (event.isSuccess) {
            visibility = View.VISIBLE
            setUploadError(false)
            tvTip.text = event.eventStr
            tvTip.setTextColor(textColor ?: Color.BLACK)
            tvTip.postDelayed({
                visibility = View.GONE
            }, 500)
        } else {
            visibility = View.VISIBLE
            setUploadError(true)
            tvTip.text = event.eventStr
            targetDir = event.targetDir

            //bind click listener
            bindClickListeners()

            //set background and text color
            tvTip.setTextColor(Color.WHITE)
            uploadLayout.setBackgroundResource(R.color.theme_1)
        }
    }

    /**
     * isVideo is updated before the switch, so the click handlers bound in the failure branch act
     * on this event's type. States not listed below change only the tip text and isVideo.
     */
    fun setProgressState(pageLifecycle: PageLifecycle, event: PhotoUpLoadProgressEvent) {
        LogcatUtils.e("PhotoUploadStateView setProgressState isVideoOrBeatVideo:" + event.isVideo() + " " + event.state)
        isVideo = event.isVideo() || event.isBeatVideo()
        tvTip.text = event.stateStr
        when (event.state) {
            PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL ->{//上传失败
                // hideWhenFailed lets a failure update the views while the bar stays hidden; the
                // progress is forced to 100 so the error bar looks full.
                visible = !event.hideWhenFailed

                setUploadError(true)
                bindClickListeners()

                setBackgroundColor(true)
                pbProgressBar.progress = 100
                if (!TextUtils.isEmpty(event.photoPath)) {
                    ImageLoaderUtils.displayImage(pageLifecycle, event.photoPath, ivPhotoView)
                }
            }
            PhotoUpLoadProgressEvent.STATE_UPLOADING -> {//上传中，按已上传数量刷新进度
                visibility = View.VISIBLE
                setUploadError(false)
                if (!TextUtils.isEmpty(event.photoPath)) {
                    ImageLoaderUtils.displayImage(pageLifecycle, event.photoPath, ivPhotoView)
                }
                tvUploadCount.text = buildUploadCountText(event)
                if (event.photoCount > 0) {
                    // The progress is computed in doubles and then truncated, for example 3 of 8
                    // gives 37.5, shown as 37. A photoCount of zero skips the division and shows a
                    // full bar.
                    pbProgressBar.progress = (event.uploadedCount.toDouble() * 100 / event
                            .photoCount.toDouble()).toInt()
                } else {
                    pbProgressBar.progress = 100
                }
                setBackgroundColor(false)
            }
            // Starting an upload clears any earlier thumbnail, replacing it with the sezhi_1
            // colour, and resets the bar to 0.
            PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD ->{//重置进度并显示占位图
                visibility = View.VISIBLE
                setUploadError(false)
                ivPhotoView.setImageResource(R.color.sezhi_1)
                pbProgressBar.progress = 0
                tvUploadCount.text = buildUploadCountText(event)
                setBackgroundColor(false)
            }
            // The success state does not reset the background, so the bar keeps whichever colour
            // the previous state set.
            PhotoUpLoadProgressEvent.STATE_UPLOAD_SUCCESS->{//上传图片/视频成功
                visibility = View.VISIBLE
                setUploadError(false)
                if (!TextUtils.isEmpty(event.photoPath)) {
                    ImageLoaderUtils.displayImage(pageLifecycle, event.photoPath, ivPhotoView)
                }
                tvUploadCount.text = buildUploadCountText(event)
                pbProgressBar.progress = 100
            }
        }
    }

    /**
     * For video, uploadedCount is shown as a percentage, for example 42 gives "42%". For photos it
     * is shown as uploaded over total, for example 3 and 8 give "3/8".
     */
    private fun buildUploadCountText(event: PhotoUpLoadProgressEvent) : String {
        return if (event.isVideo() || event.isBeatVideo())  event.uploadedCount.toString() + "%"
        else event.uploadedCount.toString() + "/" + event.photoCount
    }

    /**
     * This overloads View.setBackgroundColor(Int) with a Boolean flag. The error branch uses theme
     * resources, and the normal branch uses the styled colours.
     */
    private fun setBackgroundColor(isError: Boolean) {
        if (isError) {
            uploadLayout.setBackgroundResource(R.color.theme_1)
            tvTip.setTextColor(context.resources.getColor(R.color.sezhi_1))
        } else {
            tvTip.setTextColor(textColor ?: Color.BLACK)
            uploadLayout.setBackgroundColor(backgroundColor ?: context.resources.getColor(R.color
                    .baise_2))
        }
    }

    /**
     * Exactly one of the retry/close row and the count text is visible after each call.
     */
    private fun setUploadError(isError: Boolean) {
        if (isError) {
            llResetLayout.visibility = View.VISIBLE
            tvUploadCount.visibility = View.GONE
        } else {
            llResetLayout.visibility = View.GONE
            tvUploadCount.visibility = View.VISIBLE
        }
    }

    /**
     * 从缓存恢复上传失败状态的展示
     */
    fun restoreUploadStateFromCache(pageLifecycle: PageLifecycle) {
        // Rebuilds a failure display from the cached publish data. The event is always marked
        // STATE_UPLOAD_FAIL, so the retry/close row appears and the counts stay hidden.
        val blogCacheModel = UploadTaskManager.loadCache()
        if (blogCacheModel != null && blogCacheModel.picBlog != null) {
            val event = PhotoUpLoadProgressEvent()
            // A non-zero musicId marks the restored event with setTypeToFilm before the state is
            // applied.
            if (blogCacheModel.picBlog == null || blogCacheModel.picBlog!!.musicId != 0) {
                event.setTypeToFilm()
            }
            event.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL
            event.stateStr = "重新上传"
            // The counts come from the cache, for example two entries in uploadedMap and five
            // selected photos give 2 and 5.
            event.uploadedCount = blogCacheModel.picBlog?.uploadedMap?.size ?: 0
            event.photoCount = blogCacheModel.picBlog?.mSelectedPhotoList?.size ?: 0
            // The cached state is applied only while the bar is not visible, so an upload that is
            // already showing is not overwritten.
            if (visibility != View.VISIBLE) {
                setProgressState(pageLifecycle, event)
            }
        }
    }
}

/*
 * Shows the download progress of one post's film video and lets the user cancel, close or retry
 * it. setDownloadData supplies the post, whose post_id becomes the key for matching incoming
 * ProgressChangeEvents. While the view is attached it is registered on the default EventBus, and
 * onEventMainThread turns each matching event into bar progress, tip text and a downloadState.
 * updateButtons then picks the cancel and retry buttons from that state. A retry requests the
 * video URL, deletes any old file with the same name, and starts the download service.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.bdtracker.PhotoMovieApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.FilmLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.eventbus.ProgressChangeEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import de.greenrobot.event.EventBus
import java.io.File
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.util.action.Action0

class FilmVideoDownloadStateView : FrameLayout {

    private lateinit var downloadLayout: RelativeLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var videoImage: ImageView
    private lateinit var tipText: TextView
    private lateinit var cancelText: TextView
    private lateinit var againText: TextView
    private var postCard: PostCard? = null
    private var fragment: BaseFragment? = null
    private var pageName = ""
    private var postId = ""

    // state
    private val stateIdle = 0
    private val stateDone = 1
    private val stateFailed = -1
    private var downloadState = stateIdle

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_film_video_dowonload_status_view, this, true)
        initViews()
        initListeners()
    }

    private fun initViews() {
        downloadLayout = findViewById(R.id.rl_film_video_download) as RelativeLayout
        progressBar = findViewById(R.id.pb_download) as ProgressBar
        videoImage = findViewById(R.id.iv_image) as ImageView
        tipText = findViewById(R.id.tv_download_tip) as TextView
        cancelText = findViewById(R.id.tv_cancel) as TextView
        againText = findViewById(R.id.tv_again) as TextView

    }

    private fun initListeners() {
        againText.setOnClickListener {
            // A retry needs a network connection first. Without one, a toast is shown and no
            // request is made.
            if (!Utils.isConnected(EvviDexApplication.instance())) {
                ToastUtils.show("没有网络连接...")
                return@setOnClickListener
            }
            var downloadFilePath = VideoDownloadHelper.getVideoDownloadFileDir()
            if (!downloadFilePath.isNullOrBlank()) {
                // The bar must be reset before retrying because onEventMainThread only moves the
                // bar forward. If a failed run had reached 60%, new events at 10% would otherwise
                // never show.
                progressBar.progress = 0
                startDownloadVideo(postCard, downloadFilePath)
            } else {
                ToastUtils.show("获取下载目录失败!")
            }
        }
    }

    /**
     * A null postCard keeps the previous postCard and postId, but still replaces fragment and
     * pageName. Only the first image is loaded, and its path is built from the image_url string
     * resource with user_id, "f" and img_id. The fragment is cast to PageLifecycle for the image
     * loader.
     */
    fun setDownloadData(fragment: BaseFragment?, pageName: String, postCard: PostCard?) {
        this.fragment = fragment
        this.pageName = pageName
        if (postCard != null) {
            this.postCard = postCard
            this.postId = postCard.post_id
            if (postCard.images.size > 0) {
                val img = postCard.images[0]
                var imgUrl = resources.getString(R.string.image_url, img.user_id, "f", img.img_id)
                ImageLoaderUtils.displayImage(fragment as PageLifecycle?, Urls.API_IMAGE_SERVER_URL + imgUrl, videoImage)
            }
        }
    }

    /**
     * addView throws if the child already has this parent, so removing it first makes repeated
     * calls safe. Re-adding also places the view last, on top of its siblings.
     */
    fun attachTo(contentView: RelativeLayout) {
        contentView.removeView(this)
        contentView.addView(this)
    }

    /**
     * Worked example of how events map to state. A fake failure at 30 sets the bar to 30 even if
     * that is lower, and stays idle. A real failure marks the state failed and logs it. Progress
     * 100 marks the state done, logs success and schedules removal. The later greater-than check
     * then skips, because 100 is not above 100, so the completion text stays.
     */
    fun onEventMainThread(event: ProgressChangeEvent) {
        if (postId != event.contentId)
            return

        downloadState = stateIdle
        if (event.isFailure) {
            if (event.isFake) {
                progressBar.progress = event.Progress
                tipText.text = "正在下载  " + progressBar.progress + "%"
            } else {
                tipText.text = "下载失败..."
                downloadState = stateFailed
                postCard?.let {
                    FilmLogHelper.downloadFilmVideo(pageName, it.post_id, it.author_id, false)
                }
            }
        } else {
            if (event.Progress == 100) {
                progressBar.progress = event.Progress
                tipText.text = "下载完成  " + 100 + "%"
                downloadState = stateDone
                postCard?.let {
                    FilmLogHelper.downloadFilmVideo(pageName, it.post_id, it.author_id, true)
                }
                // The parent is read when the delayed task runs, 600 ms later. The view is only
                // removed if it is still inside a RelativeLayout at that point.
                postDelayed({
                    val parent = parent
                    if (parent is RelativeLayout) {
                        parent.removeView(this@FilmVideoDownloadStateView)
                    }
                }, 600)
            }
            if (event.Progress > progressBar.progress) {
                progressBar.progress = event.Progress
                tipText.text = "正在下载  " + progressBar.progress + "%"
            }
        }
        updateButtons()
    }

    // 改变 cancel/again状态
    private fun updateButtons() {
        // The cancel button is visible in every state. In done and failed it reads "close" and
        // only hides this view. In idle it reads "cancel", hides the view and also runs
        // cancelClickAction. Retry is shown only after a real failure.
        when (downloadState) {
            stateDone -> {
                cancelText.setVisible(true)
                cancelText.text = "关闭"
                cancelText.setOnClickListener {
                    visibility = GONE
                }
                againText.setVisible(false)
            }
            stateFailed -> {
                cancelText.setVisible(true)
                cancelText.text = "关闭"
                cancelText.setOnClickListener {
                    visibility = GONE
                }
                againText.setVisible(true)
            }
            stateIdle -> {
                cancelText.setVisible(true)
                cancelText.text = "取消"
                cancelText.setOnClickListener {
                    visibility = GONE
                    cancelClickAction?.action()
                }
                againText.setVisible(false)
            }
        }
    }

    /**
     * This is the owner's hook for the idle cancel button. It is called after the view has been
     * hidden.
     */
    var cancelClickAction: Action0? = null

    /**
     * Nothing happens when postCard is null. If the post has no music model, musicId is sent as an
     * empty string.
     */
    private fun startDownloadVideo(postCard: PostCard?, dir: String) {
        postCard?.let {
            val musicId = postCard.musicModel?.let { it.musicId.toString() } ?: ""
            PhotoMovieApi.requestFilmVideoUrl(pageName, fragment, null, it.post_id, musicId) { text, code, errorMsg ->
                if (text.isEmpty()) {
                    ToastUtils.showCenter(errorMsg)
                    // An empty URL means no video is available. A ProgressChangeEvent for this
                    // post is posted and the failure is logged with ACTION_NO_EXIST.
                    EventBus.getDefault().post(ProgressChangeEvent(1, it.post_id, true, false))
                    FilmLogHelper.downloadFilmVideo(pageName, it.post_id, it.author_id, false,
                            FilmLogHelper.ACTION_NO_EXIST)
                } else {
                    // delete old file.
                    val downloadName = VideoDownloadHelper.getDownLoadFileName(text)
                    val file = File(dir, downloadName)
                    // Any file with the same download name is removed before the service writes
                    // the new one.
                    if (file.exists()) file.delete()

                    // start file download service
                    IntentUtils.startDownloadVideoService(context, text, it.post_id, downloadName, dir)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops events from reaching a view that is off screen.
        EventBus.getDefault().unregister(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus rejects registering the same subscriber twice, so repeated attaches must check
        // first. Under EventBus's naming convention, onEventMainThread is called on the main
        // thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}

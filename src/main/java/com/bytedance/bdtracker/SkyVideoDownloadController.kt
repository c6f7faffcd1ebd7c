/*
 * Drives a download progress overlay (FilmVideoFloatView) placed inside contentView and publishes
 * progress through EventBus ProgressChangeEvents. startDownload checks the URL and target
 * directory and posts a terminal event when either fails; otherwise it starts the download service
 * and can show the overlay. startProgressPolling shows the overlay and emits timed progress ticks
 * from 0 to 98, and finishProgress stops them and posts 100 or 0. The subscription, isDownloading
 * and downloadProgress fields are shared between these calls and the overlay's callbacks, which
 * cancel the ticker and log the outcome.
 */
package com.bytedance.bdtracker

import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.comment.eventbus.DownloadVideoDownloadStateEvent
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.SkyAnimationLogHelper
import com.ss.android.evvidex.common.eventbus.ProgressChangeEvent
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.photomovie.view.FilmVideoFloatView

import de.greenrobot.event.EventBus

import java.io.File
import java.util.concurrent.TimeUnit

import platform.http.PageLifecycle

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

class SkyVideoDownloadController(mLifecycle: PageLifecycle, private val pageName: String,
                                 val contentView: RelativeLayout?) {
    private val pageLifecycle: PageLifecycle = mLifecycle
    /**
     * A single overlay instance is reused. showFloatView removes it before adding it again, so it
     * is never attached twice.
     */
    private var floatView: FilmVideoFloatView = FilmVideoFloatView(EvviDexAppContext.context)
    private var subscription: Subscription? = null
    private var isDownloading: Boolean = false
    /**
     * A value of -1 means no recorded progress. The finish listener resets it to -1 after logging.
     */
    private var downloadProgress = -1
    val waterColorVideoTag = "water_color_video"
    val skyAnimationVideoTag = "sky_animation_video"
    /**
     * Callers set this field. It is compared with the two tags above to pick the overlay label and
     * to decide on logging.
     */
    var currentVideoType = "" // water_color_video\sky_animation_video

    /**
     * Any earlier ticker is cancelled first so only one feeds events. interval(2, 200 ms) fires
     * first after 2 ms and then every 200 ms, and take(99) emits 0..98. Progress therefore stops
     * at 98 after about 19.6 s unless finishProgress posts the final value.
     */
    fun startProgressPolling(contentMarkId: String) {
        floatView.resetShowTime()
        subscription?.unsubscribe()
        subscription = null
        showFloatView(contentMarkId)
        subscription = Observable
            .interval(2L, 200L, TimeUnit.MILLISECONDS)
            .take(99)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(contentMarkId), ErrorLogger, EmptyAction0)
    }

    fun startDownload(
        showFloat: Boolean,
        saveFileName: String, progress: Int,
        strUrl: String, saveDirPath: String = "",
        entry: DownloadVideoEntry? = null
    ) {
        // The value is recorded even when a check below fails and returns.
        downloadProgress = progress

        // An empty URL starts nothing; it only posts progress 99 for saveFileName with both flags
        // true.
        if (strUrl.isEmpty()) {
            EventBus.getDefault().post(ProgressChangeEvent(99, saveFileName, true, true))
            return
        }
        // A blank saveDirPath uses the default download dir. A non-blank path must be an existing
        // directory, otherwise it becomes "" and is rejected below; for example, a missing "/x"
        // leads to the toast.
        val saveFile: String? = if (saveDirPath.isBlank()) {
            VideoDownloadHelper.getVideoDownloadFileDir()
        } else {
            val file = File(saveDirPath)
            if (file.exists() && file.isDirectory) {
                saveDirPath
            } else {
                ""
            }
        }
        // This also catches a null default dir.
        if (saveFile.isNullOrBlank()) {
            EventBus.getDefault().post(ProgressChangeEvent(0, saveFileName, true, true))
            VideoDownloadHelper.showToastDownPathIsNULL()
            return
        }
        // For example, "clip" becomes "clip.mp4", while "clip.mp4" stays unchanged.
        val videoURLSuffix = if (saveFileName.endsWith(".mp4")) {
            saveFileName
        } else {
            "$saveFileName.mp4"
        }
        // The file deleted is saveFile/saveFileName, using the name as passed without the added
        // ".mp4".
        val downFile = File(saveFile, saveFileName)
        if (downFile.exists()) {
            downFile.delete()
        }
        var activity = pageLifecycle.toActivity()
        if (activity != null) {
            // saveDirPath is passed exactly as given, which may be blank, not the resolved
            // saveFile.
            IntentUtils.startDownloadVideoService(activity, strUrl, saveFileName, videoURLSuffix, saveDirPath, entry)
            // isDownloading is set only once the service has started. With no activity, nothing
            // starts and no event is posted.
            isDownloading = true
            if (showFloat) {
                floatView.resetShowTime()
                showFloatView(saveFileName)
            }

        }
    }

    /**
     * This is a no-op when there is no contentView.
     */
    private fun showFloatView(contentId: String) {
        val contentLayout = contentView ?: return
        contentLayout.removeView(floatView)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        contentLayout.addView(floatView, layoutParams)
        // Only the water color type gets a label text.
        floatView.show(
            contentId, isDownloading, if (waterColorVideoTag == currentVideoType) {
                "惊喜生成中..."
            } else ""
        )
        floatView.setProgressVisible(true)
        // Tapping back animates the overlay away, and the progress ticker keeps running.
        floatView.onClickBackStag = object : platform.util.action.Action0 {
            override fun action() {
                animateFloatViewOut(contentId)
            }

        }

        // Close hides progress, stops the ticker and posts download state 0 for this content.
        floatView.onClickClose = object : platform.util.action.Action0 {
            override fun action() {
                floatView.setProgressVisible(false)
                if (subscription != null && !subscription!!.isUnsubscribed) {
                    subscription!!.unsubscribe()
                }
                EventBus.getDefault().post(DownloadVideoDownloadStateEvent(0, contentId))
            }
        }

        // The ticker is stopped, and for the sky animation type the result is logged with the
        // progress stored by startDownload.
        floatView.setOnProgressFinishListener(object : FilmVideoFloatView.ProgressFinishListener {
            override fun onProgressFinish(isSuc: Boolean) {
                if (subscription != null && !subscription!!.isUnsubscribed) {
                    subscription!!.unsubscribe()
                }
                if (currentVideoType == skyAnimationVideoTag) {
                    SkyAnimationLogHelper.downloadAction(
                        downloadProgress, SkyAnimationLogHelper.CONTENT_TYPE_VIDEO,
                        isSuc
                    )
                }
                downloadProgress = -1
            }

        })
    }

    /**
     * Success posts 100 with the failure flag false; failure posts 0 with it true. The
     * subscription reference is kept, not cleared.
     */
    fun finishProgress(contentId: String, isSuc: Boolean) {
        subscription?.unsubscribe()
        isDownloading = false
        EventBus.getDefault().post(
            ProgressChangeEvent(
                if (isSuc) {
                    100
                } else {
                    0
                }, contentId, !isSuc, true
            )
        )
    }

    /**
     * Each tick index becomes the progress value directly, so tick 42 posts 42.
     */
    private class ProgressSubscriber internal constructor(private val contentMarkId: String) :
        Action1<Long> {

        override fun call(l: Long) {
            postProgress(l)
        }

        private fun postProgress(l: Long) {
            EventBus.getDefault().post(ProgressChangeEvent(l.toInt(), contentMarkId,false, true))
        }
    }

    /**
     * Errors are only printed, and the ticker stream ends.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            printError(throwable)
        }

        private fun printError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * On completion the overlay stays at 98 until finishProgress runs.
     */
    private object EmptyAction0 : Action0 {
        override fun call() {}
    }

    /**
     * Shrinks the progress layout to 30% about its center while moving it up by half the screen
     * height.
     */
    private fun animateFloatViewOut(contentId: String) {
        val localFrameLayout = floatView.mProgressbarLayout
        val end = IntArray(2)
        val height = UIUtils.getScreenHeight(EvviDexAppContext.context) / 2
        val width = UIUtils.getScreenWidth(EvviDexAppContext.context) / 2
        end[0] = width
        end[1] = height
        val topLeft = IntArray(2)
        topLeft[0] = end[0]
        topLeft[1] = 0
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f/0.5f scales about the view's center.
        val scaleAnimation = ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, 1, 0.5f, 1, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.fillAfter = true
        scaleAnimation.interpolator = AccelerateInterpolator()

        // On a 1920 px-high screen, end[1] is 960, so toY = 0 - 960 = -960 px, an upward move.
        var toY = topLeft[1] - end[1]
        val translateAnimation = TranslateAnimation(0.0f, 0.0f, 0.0f, toY.toFloat())
        translateAnimation.interpolator = AccelerateInterpolator()
        translateAnimation.duration = 500
        scaleAnimation.fillAfter = true
        translateAnimation.repeatCount = 0
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // State 1 is posted only while a download is running. The view is then detached,
            // unless contentView is null.
            override fun onAnimationEnd(animation: Animation?) {
                if (isDownloading) {
                    EventBus.getDefault().post(DownloadVideoDownloadStateEvent(1, contentId))
                }
                if (contentView == null) {
                    return
                }
                floatView.setProgressVisible(false)
                contentView.removeView(floatView)
                localFrameLayout.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        // With AnimationSet(false), each child keeps its own interpolator. The 300 ms scale and
        // the 500 ms move start together.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.fillAfter = false
        animationSet.addAnimation(translateAnimation)
        localFrameLayout.startAnimation(animationSet)
    }
}

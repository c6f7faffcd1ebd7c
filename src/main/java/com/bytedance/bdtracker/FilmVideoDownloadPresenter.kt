/*
 * Fetches a film's video URL and either starts a download service or, while the URL is not ready
 * yet, shows a floating progress view driven by a timed progress stream. download asks
 * PhotoMovieApi for the URL. On the first call, an empty URL starts an interval that posts
 * ProgressChangeEvents; when it completes, download runs once more with isFirst false, which
 * either starts the download or reports failure. The single floatView and the subscription field
 * are shared by download, showFloatView and the close handler, so a new download or a close stops
 * any running ticker. The float view's buttons lead either to playCollapseAnimation or to a close
 * event, both reported through EventBus.
 */
package com.bytedance.bdtracker

import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.comment.eventbus.FilmVideoDownloadStateEvent
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.FilmLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.eventbus.ProgressChangeEvent
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry
import com.ss.android.evvidex.photomovie.view.FilmVideoFloatView

import de.greenrobot.event.EventBus

import java.io.File
import java.util.concurrent.TimeUnit

import platform.android.util.ToastUtils

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

class FilmVideoDownloadPresenter(
    val fragment: BaseFragment,
    val pageName: String,
    val contentView: RelativeLayout
) {
    /**
     * True only for the exact page name "page_film"; it is passed to the float view and also gates
     * the event posted when the collapse ends.
     */
    private val isFilmPage = pageName == "page_film"
    /**
     * Ticker of the waiting-for-URL progress; it is replaced on each download call and cancelled
     * by the close button or once the fragment is detached.
     */
    private var subscription: Subscription? = null
    /**
     * Created once with the application context and reused: showFloatView detaches and re-adds
     * this same instance each time.
     */
    private val floatView: FilmVideoFloatView = FilmVideoFloatView(EvviDexAppContext.getContext())

    /**
     * 获取视频下载相关接口
     *
     * @param entry share video entry that download results are reported to, if any
     */
    fun download(
        postCard: PostCard,
        entry: DownloadVideoEntry? = null,
        isFirst: Boolean = true
    ) {
        // Drops the ticker of an earlier call, so two streams never post progress for this
        // presenter at once.
        subscription?.unsubscribe()
        subscription = null
        val musicId = postCard.musicModel?.musicId?.toString() ?: ""
        // The callback gets the URL, a duration in seconds that is used only by the waiting
        // ticker, and a message that is shown when the retry still gets no URL.
        PhotoMovieApi.requestFilmVideoUrl(pageName, fragment, filmId = postCard.post_id, musicId = musicId) { strUrl, duration, msg ->
            if (strUrl.isEmpty()) {
                // The first empty answer shows progress, waits out the duration and then asks once
                // more; a second empty answer falls to the else branch and is final.
                if (isFirst) {
                    showFloatView(postCard)
                    // spread 99 progress ticks over the given duration
                    val period: Long = duration * 1000 / 100L
                    // Example: a duration of 10 gives a period of 100 ms; after a 1 ms delay,
                    // values 0..98 arrive on the main thread, so the last progress posted is 98 at
                    // about 9.8 s, and then completion triggers the retry.
                    subscription = Observable.interval(1, period, TimeUnit.MILLISECONDS)
                        .take(99)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Action1 {
                                // Once the fragment has left its activity the ticker stops;
                                // completion then never fires, so no retry happens.
                                if (!fragment.isAdded) {
                                    subscription?.unsubscribe()
                                    return@Action1
                                }
                                val progress = it.toInt()
                                EventBus.getDefault()
                                    .post(ProgressChangeEvent(progress, postCard.post_id, false, true))
                            },
                            Action1 {
                                // Errors are only printed; an error ends the stream without
                                // calling onCompleted, so no retry happens.
                                it.printStackTrace()
                            },
                            Action0 {
                                // isFirst is always true in this branch; the retry passes false so
                                // it cannot loop, and it is skipped once the fragment is detached.
                                if (isFirst && fragment.isAdded) download(postCard, entry, false)
                            })
                } else {
                    // The retry still has no URL: show the server message, tell the share entry it
                    // failed, and post progress 99 with the third flag set, unlike the ticker's
                    // events.
                    ToastUtils.showCenter(msg)
                    if (entry != null) {
                        EventBus.getDefault().post(VideoSaveOutcome(entry, false, msg))
                    }
                    EventBus.getDefault().post(ProgressChangeEvent(99, postCard.post_id, true, true))
                    FilmLogHelper.downloadFilmVideo(pageName, postCard.post_id, postCard.author_id, false, FilmLogHelper.ACTION_NO_EXIST)
                }
            } else {
                // The URL is ready. A blank target directory stops everything after a toast, with
                // no float view and no event for entry.
                val downLoadPath = VideoDownloadHelper.getVideoDownloadFileDir()
                if (downLoadPath.isNullOrBlank()) {
                    VideoDownloadHelper.showToastDownPathIsNULL()
                    return@requestFilmVideoUrl
                }
                val downLoadFileName = VideoDownloadHelper.getDownLoadFileName(strUrl)
                val videoFile = File(downLoadPath, downLoadFileName)
                // With a share entry, an existing file is reused and reported as success, without
                // starting the service or showing the float view; without one, the old file is
                // deleted so that the service writes a fresh copy.
                if (videoFile.exists()) {
                    if (entry != null) {
                        // File already exists: report it with its local path
                        EventBus.getDefault().post(VideoDownloadResult(entry, videoFile.absolutePath, true))
                        return@requestFilmVideoUrl
                    }
                    videoFile.delete()
                }
                // Records the resolved URL, target path and page context before the service
                // starts.
                VideoDownloadLogger.logDownloadStep(
                    "load_video_url_success",
                    strUrl,
                    videoFile.absolutePath,
                    fragment.pageName,
                    fragment.pageRefer,
                    postCard.post_id,
                    downLoadFileName,
                    downLoadPath
                )
                // Passes the URL, post id, file name, directory and entry to the download service,
                // started from the fragment's activity.
                IntentUtils.startDownloadVideoService(
                    fragment.activity,
                    strUrl,
                    postCard.post_id,
                    downLoadFileName,
                    downLoadPath,
                    entry
                )
                // On the retry path the float view is already on screen from the first call, so it
                // is not shown a second time.
                if (isFirst) {
                    showFloatView(postCard)
                }
            }
        }
    }

    /**
     * Attaches floatView full-size over contentView and wires its buttons for this postCard; the
     * handlers are replaced on every call, so they refer to the latest post.
     */
    private fun showFloatView(postCard: PostCard) {
        // Removing the view first lets the same view be added again, since addView throws when a
        // view still has a parent.
        contentView.removeView(floatView)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        contentView.addView(floatView, layoutParams)
        floatView.show(postCard.post_id, isFilmPage)
        floatView.setProgressVisible(true)
        // The back button collapses the progress toward the top of the screen instead of removing
        // it at once.
        floatView.onClickBackStag = platform.util.action.Action0 {
            playCollapseAnimation(postCard)
        }
        // Close hides the progress, stops the ticker if it is still running and posts state 0.
        floatView.onClickClose = platform.util.action.Action0 {
            floatView.setProgressVisible(false)
            if (subscription != null && subscription?.isUnsubscribed == false) {
                subscription?.unsubscribe()
            }
            EventBus.getDefault().post(FilmVideoDownloadStateEvent(0, postCard))
        }
        // The float view reports when its progress ends, and the result is logged as success or
        // failure.
        floatView.setOnProgressFinishListener(object : FilmVideoFloatView.ProgressFinishListener {
            override fun onProgressFinish(success: Boolean) {
                FilmLogHelper.downloadFilmVideo(
                    pageName,
                    postCard.post_id,
                    postCard.author_id,
                    success
                )
            }
        })
    }

    /**
     * 缩小并上移进度布局，结束后移除悬浮视图
     */
    private fun playCollapseAnimation(postCard: PostCard) {
        // Only the progress layout inside floatView is animated.
        val progressLayout = floatView.mProgressbarLayout
        val screenHeight = UIUtils.getScreenHeight(EvviDexAppContext.getContext())
        val screenWidth = UIUtils.getScreenWidth(EvviDexAppContext.getContext())
        // Screen centre and top centre; only their vertical distance is used. Example: a 1920 px
        // tall screen gives 0 - 960 = -960 px, an upward move of half the screen.
        val locO = intArrayOf(screenWidth / 2, screenHeight / 2)
        val locP = intArrayOf(screenWidth / 2, 0)

        // Shrinks the layout to 30% around its own centre in 300 ms, while the move below lasts
        // 500 ms.
        val scaleAnimation = ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.fillAfter = true
        scaleAnimation.interpolator = AccelerateInterpolator()

        val translateAnimation = TranslateAnimation(0f, 0f, 0f, (locP[1] - locO[1]).toFloat())
        translateAnimation.interpolator = AccelerateInterpolator()
        translateAnimation.duration = 500
        scaleAnimation.fillAfter = true
        translateAnimation.repeatCount = 0
        // The listener sits on the longer translation, so both parts are done when it ends. It
        // then hides and removes the view, clears the held animation and, on the film page only,
        // posts state 1.
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                floatView.setProgressVisible(false)
                contentView.removeView(floatView)
                progressLayout.clearAnimation()
                if (isFilmPage) {
                    EventBus.getDefault().post(FilmVideoDownloadStateEvent(1, postCard))
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // Passing false lets each part keep its own AccelerateInterpolator instead of sharing the
        // set's.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.fillAfter = false
        animationSet.addAnimation(translateAnimation)
        progressLayout.startAnimation(animationSet)
    }
}

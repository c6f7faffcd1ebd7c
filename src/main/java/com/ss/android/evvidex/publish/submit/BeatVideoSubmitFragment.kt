/*
 * Collects a title, privacy flag and authorization switches for a beat video made from selected
 * photos and a template, then hands a submit task to BeatSubmitQueue. The arguments read in
 * parseArguments build a VideoPublishDraft, which submit() fills from the views just before
 * enqueuing. Progress and outcome come back over EventBus as PhotoUpLoadProgressEvent and
 * CreatePicBlogEvent; these drive the loading dialog and re-enable the buttons on failure. On
 * success the fragment opens MainActivity. When the douyin button started the submit, it first
 * waits for the created card, shares it, and opens MainActivity from the share callback.
 */
package com.ss.android.evvidex.publish.submit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bytedance.bdtracker.BeatSubmitQueue
import com.bytedance.bdtracker.VideoActionController
import com.bytedance.bdtracker.VideoPublishDraft
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.publish.beat.BeatTemplatePreviewActivity
import com.ss.android.evvidex.publish.view.PublishPhotoFooterView

import de.greenrobot.event.EventBus

import java.io.File

import platform.android.extension.setVisible
import platform.android.util.ToastUtils

class BeatVideoSubmitFragment : BaseFragment() {

    private lateinit var mPreviewImageView: ImageView
    private lateinit var mSelectParam: PhotoSelectedPram
    private lateinit var mTemplate: PhotoMovieTemplate
    private lateinit var mSubmitModel: VideoPublishDraft
    private lateinit var mDialog: SubmitLoadingDialog
    private lateinit var mFooterView: PublishPhotoFooterView
    private lateinit var mTitleInputView: EditText
    private lateinit var mSubmitBtn: View
    private lateinit var mSubmitEvvidexBtn: View
    private lateinit var mSubmitDouyinBtn: View
    private val mShareManager = VideoActionController()
    /**
     * Set by whichever submit button was tapped. onSubmitSuccess and shareVideoToDouyin read it to
     * choose between navigating at once and waiting for the created card to share.
     */
    private var mShareToDouyin = false
    private var mCustomBgm: String? = null
    /**
     * Set by navigateToMain and never cleared here, so once it is true, every later onResume
     * starts MainActivity again.
     */
    private var mNavigatingToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events for the fragment's whole lifetime.
        EventBus.getDefault().register(this)
        // The error handler is set on the queue itself and cleared in onDetach. While the fragment
        // is attached, a failing queued task shows its message and closes the loading dialog.
        BeatSubmitQueue.setErrorHandler {
            ToastUtils.show(it.localizedMessage, 2000)
            dismissLoadingDialog()
        }
    }

    override fun onDetach() {
        BeatSubmitQueue.clearErrorHandler()
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        mFooterView.mAuthWorkSwitchView.refreshAuthorized()
    }

    override fun onResume() {
        super.onResume()
        mFooterView.mAuthWorkSwitchView.syncAuthStatus()
        if (mNavigatingToMain) {
            navigateToMain()
        }
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        arguments?.let {
            // mSelectParam, mTemplate and mSubmitModel are assigned only here. If arguments is
            // null they stay uninitialised, and the first access in initializeView throws.
            mSelectParam = it.getSerializable("photo_selected_pram") as PhotoSelectedPram
            // Drops photos whose file no longer exists. For example, five selected photos with one
            // deleted file become four, and that reduced count is what gets logged and used for
            // the preview.
            mSelectParam.selectPhotoList = ArrayList(mSelectParam.selectPhotoList.filter {
                File(it.filePath).exists()
            })
            mTemplate = it.getParcelable("effectl") as PhotoMovieTemplate
            mCustomBgm = it.getString("custom_bgm")
            mSubmitModel = VideoPublishDraft(mSelectParam, mTemplate, mCustomBgm)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_beat_video_submit
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)

        view.findViewById<View>(R.id.beat_video_submit_iv_back).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<View>(R.id.beat_video_submit_fl_preview_container).setOnClickListener {
            openTemplatePreview()
        }

        mPreviewImageView = view.findViewById(R.id.beat_submit_video_iv_preview_image)
        mFooterView = view.findViewById(R.id.beat_video_submit_ll_footer)
        mTitleInputView = view.findViewById(R.id.beat_submit_video_et_input)
        initLoadingDialog()
        mSubmitBtn = view.findViewById(R.id.beat_video_submit_tv_submit)
        mSubmitEvvidexBtn = view.findViewById(R.id.beat_video_submit_tv_submit_evvidex)
        mSubmitDouyinBtn = view.findViewById(R.id.beat_video_submit_tv_submit_douyin)
        // The plain and evvidex buttons behave identically: clear the share flag, save the auth
        // switch state, then submit.
        mSubmitBtn.setOnClickListener {
            mShareToDouyin = false
            mFooterView.mAuthWorkSwitchView.saveAuthSwitch()
            submit()
        }
        mSubmitEvvidexBtn.setOnClickListener {
            mShareToDouyin = false
            mFooterView.mAuthWorkSwitchView.saveAuthSwitch()
            submit()
        }
        mSubmitDouyinBtn.setOnClickListener {
            mShareToDouyin = true
            mFooterView.mAuthWorkSwitchView.saveAuthSwitch()
            submit()
        }
        // These calls rely on the button and footer views found above, so they must stay after the
        // findViewById assignments.
        updateSubmitButtons()
        loadPreviewImage()
        setFooterItemsVisibility()
        setupAuthSwitch()

        PublishLogHelper.enterBeatVideoRelease(pageRefer, mSelectParam.selectPhotoList.size)
    }

    private fun initLoadingDialog() {
        mDialog = SubmitLoadingDialog()
    }

    private fun updateSubmitButtons() {
        // Only the first element of the returned pair is used. When it is true, the two-button
        // layout replaces the single submit button.
        if (ShareUtils.checkDouyinInstallVersion(activity!!).first) {
            mSubmitDouyinBtn.setVisible(true)
            mSubmitEvvidexBtn.setVisible(true)
            mSubmitBtn.setVisible(false)
        } else {
            mSubmitDouyinBtn.setVisible(false)
            mSubmitEvvidexBtn.setVisible(false)
            mSubmitBtn.setVisible(true)
        }
    }

    private fun setFooterItemsVisibility() {
        mFooterView.mCirclesEntryView.setVisible(false)
        mFooterView.mContainerDefaultSync.setVisible(false)
        mFooterView.mRecommendEventView.setVisible(false)
        mFooterView.mGroupsEntryView.setVisible(false)
        mFooterView.mMusicLinearLayout.setVisible(false)
        mFooterView.mSyncToToutiaoView.setVisible(false)
        mFooterView.llUserTagLayout.setVisible(false)
        mFooterView.commentTagContainer.setVisible(false)
        mFooterView.mPrivateContainer.setVisible(true)

        mFooterView.mAuthWorkSwitchView.setVisible(true)
        // Relabels the reused footer switch with this page's own authorization text.
        mFooterView.mAuthWorkSwitchView.findViewById<TextView>(R.id.switch_cover_view).setText(R.string.publish_film_video_auth_text)
    }

    private fun setupAuthSwitch() {
        mFooterView.mAuthWorkSwitchView.pageRefer = this
        mFooterView.mAuthWorkSwitchView.setEventAuthStatus(mSelectParam.feedsSwitch)
    }

    private fun loadPreviewImage() {
        // With an empty photo list nothing is loaded and the preview stays blank.
        if (mSelectParam.selectPhotoList.isEmpty().not()) {
            val previewPath = mSelectParam.beatTemplatePreviewImagePath
            // Prefers the template preview file, loaded with both disk and memory caching off, so
            // a file rewritten at the same path is shown fresh. Otherwise it falls back to the
            // first remaining photo.
            if (previewPath.isNullOrEmpty().not() && File(previewPath).exists()) {
                ImageLoaderUtils.genGlideRequests(this, activity)?.load(previewPath)
                        ?.diskCacheStrategy(DiskCacheStrategy.NONE)
                        ?.skipMemoryCache(true)
                        ?.into(mPreviewImageView)
            } else {
                ImageLoaderUtils.displayImage(this, mSelectParam.selectPhotoList[0].filePath, mPreviewImageView)
            }
        }
    }

    private fun openTemplatePreview() {
        val intent = BeatTemplatePreviewActivity.createIntent(mTemplate, mSelectParam, false)
        startActivity(intent)
    }

    private fun submit() {
        // Options are read from the views at tap time, so edits made after a failed attempt are
        // picked up on retry.
        mSubmitModel.options.title = mTitleInputView.text.toString()
        mSubmitModel.options.isSelf = mFooterView.isPrivateEnabled()
        mSubmitModel.options.agreementPost = mFooterView.mAuthWorkSwitchView.authSwitch
        mSubmitModel.options.authAllWork = mFooterView.mAuthWorkSwitchView.isAllAuthChecked()

        showLoadingDialog()
        // All three buttons are disabled to block duplicate enqueues. They come back only through
        // resetSubmitButtons, which runs on failure or when offline.
        mSubmitBtn.isEnabled = false
        mSubmitDouyinBtn.isEnabled = false
        mSubmitEvvidexBtn.isEnabled = false


        // When offline, nothing is enqueued; the dialog is dismissed, the buttons are re-enabled
        // and a network error is shown.
        if (Utils.isConnected(EvviDexApplication.instance())) {
            PublishLogHelper.beatVideoRelease(pageName, mSelectParam.selectPhotoList.size)

            val task = BeatSubmitVideoTask(mSubmitModel, pageName, pageRefer)
            BeatSubmitQueue.enqueue(task)
        } else {
            resetSubmitButtons()
            ToastUtils.show(R.string.ss_error_network_error)
        }

    }

    fun onEventMainThread(event: PhotoUpLoadProgressEvent) {
        // Upload events from non-beat publishes are ignored, since this fragment only tracks its
        // own task.
        if (!event.isBeatVideo()) {
            return
        }

        LogcatUtils.d("BeatVideoSubmit on event:" + event.stateStr)

        when (event.state) {
            -1 -> {
                resetSubmitButtons()
                ToastUtils.show(event.stateStr)
            }
            0 -> // publishing
                if (event.photoCount > 0) {
                    // Uploads that reach 91–100 percent are lowered by one, so state 0 never shows
                    // 100 while photos exist. For example, 19 of 20 gives 95, shown as 94, and 20
                    // of 20 gives 100, shown as 99.
                    var progress: Int = (event.uploadedCount * 100.0 / event.photoCount).toInt()
                    if (progress > 90) {
                        progress -= 1
                    }
                    mDialog.setProgress(progress)
                } else {
                    // With no photos to upload, the dialog jumps straight to full progress.
                    mDialog.setProgress(100)
                }
            2 -> {
                // submit complete
                onSubmitSuccess()
            }

        }
    }

    fun onEventMainThread(event: CreatePicBlogEvent) {
        if (!event.isBeatVideo) {
            return
        }

        if (event.isSuccess) {
            val cardVideo = event.mFeedCard?.videoCard
            // Sharing happens only for a new-film card, while the view is valid and the activity
            // is still alive. Any other success event leaves the user on this page.
            if (cardVideo != null && cardVideo.isNewFilm) {
                if (isViewValid && activity != null && !activity!!.isFinishing) {
                    shareVideoToDouyin(cardVideo)
                }
            }
        }

    }

    private fun resetSubmitButtons() {
        dismissLoadingDialog()
        mSubmitBtn.isEnabled = true
        mSubmitDouyinBtn.isEnabled = true
        mSubmitEvvidexBtn.isEnabled = true
    }

    private fun onSubmitSuccess() {
        // On the share path, navigation is left to the share callback, which runs once the
        // CreatePicBlogEvent has delivered the card.
        if (mShareToDouyin) {
            //new_film,will wait to share
            LogcatUtils.d("BeatVideoSubmit onSubmitSuccess,wait onCreateSuccess to douyin")
        } else {
            LogcatUtils.d("BeatVideoSubmit onSubmitSuccess,go main act and finish")
            navigateToMain()
        }
    }

    private fun shareVideoToDouyin(videoCard: VideoCard) {
        if (mShareToDouyin) {
            LogcatUtils.d("BeatVideoSubmit onCreateSuccess,share to douyin")
            mShareManager.lifecycle = this
            // The callback logs the click or result according to the share type and video type,
            // then always navigates to MainActivity, whether or not the share succeeded.
            mShareManager.shareCallback = { video, shareType, success, code ->
                if (ShareUtils.isCommonSocialShare(shareType)) {
                    if ("new_film" == video.type) {
                        ShareLogHelper.clickShareActionForBeatVideo(pageName, shareType, video.vid)
                    } else {
                        ShareLogHelper.clickShareActionForVideo(video.vid, shareType, pageName)
                    }
                } else if (shareType == "douyin" && video.type == "new_film") {
                    ShareLogHelper.shareResult(success, "douyin", "beatvideo", code)
                }
                navigateToMain()
            }
            mShareManager.shareToDouyin(videoCard)
        }
    }

    private fun navigateToMain() {
        mNavigatingToMain = true
        val mainIntent = MainActivity.buildIntent(this, tabName = "home", tabPageName = "newfilm")
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it,
        // including this submit screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
    }

    fun onEventMainThread(event: BlogAuthSuccessEvent) {
        // Any event with a picCount of zero or more turns the auth switch on.
        if (event.picCount >= 0) {
            mFooterView.mAuthWorkSwitchView.authSwitch = true
        }
    }

    override fun firstLoad() {

    }

    private fun showLoadingDialog() {
        // Requires an attached fragment manager. commitAllowingStateLoss lets the dialog show even
        // after the activity has saved its state.
        val ft = fragmentManager!!.beginTransaction()
        mDialog.showDialog(ft, pageName)
        ft.commitAllowingStateLoss()
    }

    private fun dismissLoadingDialog() {
        // Dismissal is posted to the calling thread's looper. Any exception from dismiss, such as
        // for a dialog never shown, is printed rather than thrown.
        Handler().post {
            try {
                mDialog.dismiss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releasing the share manager here pairs with the lifecycle it was given in
        // shareVideoToDouyin.
        mShareManager.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share manager sees the result before the base fragment, so share flows that return
        // through an activity result reach its callback.
        mShareManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Plays a local video for preview, with a toolbar that can go back or move on to publishing.
 * parseArguments reads the preview type, the video item and an optional selection parameter.
 * onCreate registers a lifecycle handler with the video context. initializeView finishes at once
 * when there is no video; otherwise it sets up Fresco, the window brightness and the cover, then
 * calls setupPlayer. setupPlayer adds the toolbar and auto-replay layers, commits the editor,
 * points the play entity at the file and starts playback. The toolbar's next step writes the video
 * into the selection parameter and launches PublishVideoActivity. That button is hidden when the
 * preview type is 2.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

import com.facebook.drawee.backends.pipeline.Fresco
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.XGBrightnessUtils
import com.ss.android.evvidex.publish.model.AutoReplayLayer
import com.ss.android.evvidex.publish.view.BaseVideoPreviewToolbarView
import com.ss.android.evvidex.publish.view.SelectVideoPreviewToolbarView
import com.ss.android.evvidex.publish.view.VideoPreviewToolbarLayer
import com.ss.android.videoshop.api.stub.AutoPauseResumeLifeCycleHandler
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.layer.LayerZIndexConstant
import com.ss.android.videoshop.layer.VideoShopLayerInitHelper
import com.ss.android.videoshop.mediaview.SimpleMediaView

import platform.android.extension.bind
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

@PageName("page_preview_video")
class PreviewVideoActivity : BaseActivity() {

    private val mSimpleMediaView: SimpleMediaView by bind(R.id.simple_media_view)
    private var videoItem: VideoUpItem? = null
    private var photoSelectedParam: PhotoSelectedPram? = null
    /**
     * The 2 survives only when there are no extras. Bundle.getInt("type") returns 0 for a missing
     * key, so a missing type shows the next-step button.
     */
    private var previewType: Int = 2


    override fun parseArguments(intent: Intent?): Boolean {
        val result = super.parseArguments(intent)

        intent?.extras?.apply {
            previewType = getInt("type")
            // The safe cast gives null for an absent or wrongly typed extra. A null video makes
            // initializeView finish the activity.
            videoItem = getSerializable("video_item") as? VideoUpItem
            photoSelectedParam = (getSerializable("photo_select_param") as? PhotoSelectedPram)
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Vector drawables from resources are enabled before super.onCreate, and only on releases
        // before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
        super.onCreate(savedInstanceState)
        val videoContext = VideoContext.getVideoContext(this)
        // AutoResumeHandler is tied to this activity's lifecycle after super.onCreate has run.
        videoContext.registerLifeCycleVideoHandler(lifecycle, AutoResumeHandler(videoContext))
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)

        val videoItem: VideoUpItem? = videoItem
        // finish() returns Unit, so let runs and the return leaves initializeView. This also
        // smart-casts the local videoItem to non-null below.
        videoItem ?: finish().let { return }

        // Fresco is initialized at most once: until then it has no controller builder supplier.
        if (Fresco.getDraweeControllerBuilderSupplier() == null) {
            Fresco.initialize(this)
        }

        // Copies the brightness reported by XGBrightnessUtils onto this window only.
        window.attributes.screenBrightness = XGBrightnessUtils.getScreenBrightness(this)
        val editor = VideoShopLayerInitHelper.Editor(mSimpleMediaView)
        editor.coverUrl("file://${videoItem.filePath}")
        setupPlayer(editor, videoItem)
    }

    /**
     * Sets the auto-resume timeout to Long.MAX_VALUE, the largest value a Long can hold.
     */
    inner class AutoResumeHandler(videoContext: VideoContext?) : AutoPauseResumeLifeCycleHandler(videoContext) {
        init {
            autoPauseResumeCoordinator.setAutoResumeTimeOut(Long.MAX_VALUE)
        }
    }

    private fun setupPlayer(editor: VideoShopLayerInitHelper.Editor, videoItem: VideoUpItem) {
        val videoToolbarLayer = VideoPreviewToolbarLayer(createToolbarView())
        mSimpleMediaView.addLayers(videoToolbarLayer, AutoReplayLayer())

        // duration is divided by 1000 with integer truncation, so 15500 gives 15. The id is this
        // activity instance's hashCode.
        editor.portraitFullScreenAnim(true).setId(hashCode()).duration((videoItem.duration / 1000).toInt()).defaultUI().commit()

        val playEntity = mSimpleMediaView.playEntity
        playEntity.setLocalUrl(videoItem.filePath)

        // After the commit, the layer at REPLAY_Z_INDEX is removed, and then playback starts from
        // the local file path.
        mSimpleMediaView.removeLayer(LayerZIndexConstant.REPLAY_Z_INDEX)
        mSimpleMediaView.play()
    }

    private fun createToolbarView(): BaseVideoPreviewToolbarView {
        val toolbar = SelectVideoPreviewToolbarView(this)
        toolbar.onPreviewVideoToolbarClickedListener = object : SelectVideoPreviewToolbarView.PreviewVideoToolbarClickedListener {
            override fun onNextStepClicked() {
                PublishLogHelper.showVideoToRelease(pageName)
                // selectVideo is overwritten only when a video exists.
                var video: VideoUpItem? = videoItem
                if (video != null) {
                    photoSelectedParam?.selectVideo = video
                }
                // Without a selection parameter the button only logs and nothing is launched.
                photoSelectedParam?.apply {
                    PublishVideoActivity.launcher.launch(this@PreviewVideoActivity, pageName, this)
                }
            }

            override fun onBackClicked() {
                onBackPressed()
            }

        }
        // Type 2 hides the next step, leaving only back; any other type, including the 0 from a
        // missing extra, keeps it visible.
        if (previewType == 2) {
            toolbar.setNextStepVisible(false)
        }
        return toolbar
    }

    override fun onBackPressed() {
        // The transition is set before super.onBackPressed finishes the activity, the same as in
        // PreviewPhotoActivity.
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_alpha)
        super.onBackPressed()
    }

    override fun firstLoad() {}

    override fun getViewLayout(): Int {
        return R.layout.activity_preview_video
    }

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, false, 1.0f)
        }
    }

    override fun necessaryPermissions(): Array<String> {
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Extra keys here must match parseArguments. The selection parameter is added only when
     * non-null, so the activity then reads null for it.
     */
    companion object launcher {

        @JvmStatic
        fun createIntent(
                activity: Activity,
                previewType: Int,
                videoUpItem: VideoUpItem,
                photoSelectedPram: PhotoSelectedPram?,
                referer: String
        ): Intent {

            var intent = Intent(activity, PreviewVideoActivity::class.java)
            intent.putExtra("type", previewType)
            intent.putExtra("video_item", videoUpItem)
            photoSelectedPram?.apply {
                intent.putExtra("photo_select_param", photoSelectedPram)
            }
            intent.putExtra("referer", referer)
            return intent
        }
    }

}

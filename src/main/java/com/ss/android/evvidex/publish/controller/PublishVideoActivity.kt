/*
 * The picked video arrives in the "photo_selected_pram" extra and is checked in parseArguments
 * before any view is built. initializeView then shows the video file as the cover and wires the
 * publish button. publish requires a logged-in user, reads the title at that moment, and hands
 * VideoUploadManager a callback whose getEntity builds the upload entity through VideoDbManager.
 * The page finishes only when upload returns true.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.bytedance.bdtracker.VideoUploadManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.db.VideoDbManager
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.bind
import platform.android.util.ToastUtils
import platform.http.result.FailedResult

/**
 * Publishes a picked video: its cover, a title, and "publish", which saves the upload entry and
 * hands the video to VideoUploadManager; the page closes once the upload has started.
 */
@PageName("page_publish_video")
class PublishVideoActivity : BaseActivity() {

    companion object launcher {
        @JvmStatic
        fun launch(activity: Activity?, pageName: String?, param: PhotoSelectedPram) {
            // A null activity starts nothing; the referer extra carries the caller's page name.
            activity ?: return
            activity.startActivity(Intent(activity, PublishVideoActivity::class.java).apply {
                putExtra("photo_selected_pram", param)
                putExtra("referer", pageName)
            })
        }
    }

    private val navigationView: SimpleNavigationView by bind(R.id.simple_navigation_view)
    private val coverView: ImageView by bind(R.id.publish_video_iv_cover)
    private val titleInput: EditText by bind(R.id.publish_video_et_title)
    private var param: PhotoSelectedPram? = null

    override fun getViewLayout(): Int = R.layout.activity_publish_video

    override fun parseArguments(intent: Intent?): Boolean {
        // The param is checked before super.parseArguments, so a missing video closes the page
        // before the base class sees the intent.
        param = intent?.extras?.getSerializable("photo_selected_pram") as? PhotoSelectedPram
        // Without the picked video there is nothing to publish: the page closes.
        if (param?.selectVideo == null) {
            finish()
            return true
        }
        return super.parseArguments(intent)
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        val video = param?.selectVideo ?: return
        navigationView.setLeftOnClickListener { onBackPressed() }
        ImageLoaderUtils.displayImage(this, "file://${video.filePath}", coverView)
        navigationView.setRightText("发布")
        navigationView.setRightOnClickListener { publish() }
    }

    override fun firstLoad() {
    }

    private fun publish() {
        val video = param?.selectVideo ?: return
        // When the user is not logged in, only a toast is shown and nothing is saved or uploaded.
        if (!AccountManager.isLogin()) {
            ToastUtils.show("请先登录")
            return
        }
        // The title is read when publish is pressed, and an empty title is passed on as it is.
        val title = titleInput.text.toString()
        val extraInfo = VideoDbManager.VideoEntityExtraInfo().apply {
            videoType = "video"
            // isSelf is true only when the param's isSelf equals 1.
            isSelf = param?.isSelf == 1
        }
        val started = VideoUploadManager.upload(video, object : VideoUploadManager.UploadCallback {
            override fun onReady() {
            }

            override fun onStartFailed(message: String, retry: Boolean, r: FailedResult?) {
                ToastUtils.show(message)
            }

            // The entity is created when VideoUploadManager asks for it, with the current user id,
            // the title captured above, and four new empty lists.
            override fun getEntity(): VideoUploadEntity {
                return VideoDbManager.saveInitVideoUploadEntity(AccountManager.userId, video, title,
                    ArrayList(), ArrayList(), ArrayList(), ArrayList(), extraInfo)
            }
        })
        // When upload returns false the page stays open.
        if (started) finish()
    }
}

/*
 * Shows a guide dialog that plays a bundled raw video in a loop and cannot be cancelled by back or
 * an outside touch. Playback starts when the content view is added and again on resume or when the
 * dialog becomes visible. It pauses on pause or when hidden. The optional whenDismiss callback
 * runs after every dismiss.
 */
package com.ss.android.evvidex.publish.sky

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.VideoView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.InnerCloseIconDialogFragment

class DynamicCloudEffectGuideDialogFragment(
    private val whenDismiss: (() -> Unit)? = null
) : InnerCloseIconDialogFragment() {
    private lateinit var videoView: VideoView

    private var prepared = false

    override val mUseMaxWidth: Boolean
        get() = true

    override fun addContentView(inflater: LayoutInflater, container: ViewGroup?) {
        videoView = inflater.inflate(R.layout.dialog_dynamic_cloud_effect_guide, container, true).findViewById(R.id.cloud_effect_guide_vv_video)
        // Draws the video surface above the dialog window, so the video is not hidden behind it.
        videoView.setZOrderOnTop(true)
        playVideo()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = false
    }

    /**
     * Each call sets the source again and starts it, so the video plays from the beginning;
     * without an attached activity nothing happens.
     */
    private fun playVideo() {
        activity?.let {
            videoView.setVideoURI(Uri.parse("android.resource://${it.packageName}/${R.raw.cloud_effect_guide}"))
            // Looping can only be set on the player handed to this listener, and prepared records
            // that at least one prepare has happened.
            videoView.setOnPreparedListener {
                prepared = true
                it.isLooping = true
            }
            videoView.start()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        whenDismiss?.invoke()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the first prepare, or without a live view, visibility changes are ignored.
        if (prepared && isViewValid && isViewCreated) {
            if (isVisibleToUser) {
                playVideo()
            } else {
                videoView.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        playVideo()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }
}

/*
 * Reads the template, the picked photos and the next flag from its arguments in onViewCreated. It
 * then starts the looping preview in firstLoad and pauses it in onPause. The make button shows
 * only when next is true. A tap on it opens the beat video submit screen and finishes the host
 * activity.
 */
package com.ss.android.evvidex.publish.beat

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.publish.submit.BeatVideoSubmitActivity
import platform.android.extension.setVisible

/**
 * Plays a beat template's sample video in a loop. Opened with "next", it offers to make the film
 * from the picked photos with this template.
 */
@PageName("page_beat_template_preview")
class BeatTemplatePreviewFragment : BaseFragment() {

    private var template: PhotoMovieTemplate? = null
    private var photoParam: PhotoSelectedPram? = null
    private var videoView: VideoView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_beat_template_preview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        template = arguments?.getParcelable("effectl")
        photoParam = arguments?.getSerializable("photo_selected_pram") as? PhotoSelectedPram
        // next defaults to true both when the key is missing and when there are no arguments.
        val next = arguments?.getBoolean("next", true) ?: true
        view.findViewById<TextView>(R.id.beat_template_preview_tv_name).text = template?.getEffect()?.name ?: ""
        videoView = view.findViewById<VideoView>(R.id.beat_template_preview_vv_video).apply {
            setOnPreparedListener { it.isLooping = true }
            // Returning true marks playback errors as handled, so VideoView shows no error dialog
            // of its own.
            setOnErrorListener { _, _, _ -> true }
        }
        val makeView = view.findViewById<View>(R.id.beat_template_preview_tv_make)
        makeView.setVisible(next)
        makeView.setOnClickListener {
            // Without a template or picked photos the tap does nothing.
            val selected = template ?: return@setOnClickListener
            val param = photoParam ?: return@setOnClickListener
            startActivity(BeatVideoSubmitActivity.createIntent(param, selected, null))
            activity?.finish()
        }
    }

    override fun firstLoad() {
        val url = template?.getPreviewUrl()
        // An empty or missing preview url leaves the video view idle.
        if (!url.isNullOrEmpty()) {
            videoView?.setVideoURI(Uri.parse(url))
            videoView?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }
}

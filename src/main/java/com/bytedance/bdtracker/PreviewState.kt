/*
 * Shows the template's preview URL on entry and on view start, and hides the video on exit and on
 * view stop. The view always shows a preview while the state is active and visible. makeVideo is
 * not overridden here, so it only logs.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

class PreviewState(private val template: PhotoMovieTemplate, view: PhotoMovieMakeView) :
        PhotoMovieState(view) {
    override fun onEnter() {
        super.onEnter()
        view.showVideo(template.getPreviewUrl())
    }

    override fun onExit() {
        super.onExit()
        view.hideVideo()
    }

    override fun onViewStart() {
        super.onViewStart()
        view.showVideo(template.getPreviewUrl())
    }

    override fun onViewStop() {
        super.onViewStop()
        view.hideVideo()
    }
}

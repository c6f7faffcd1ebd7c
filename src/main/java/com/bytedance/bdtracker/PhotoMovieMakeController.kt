/*
 * Picks the playback state from which inputs have been set. Every setTemplate or setMaterial call
 * re-runs updateState, which selects idle with no template, preview with a template only, and
 * making with both. switchState exits the old state before entering the new one. View start, stop
 * and makeVideo calls go to whichever state is current. Surface setup and release go straight to
 * the shared maker.
 */
package com.bytedance.bdtracker

import android.view.SurfaceView

import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

class PhotoMovieMakeController(private val view: PhotoMovieMakeView) {
    private var template: PhotoMovieTemplate? = null
    private var material: PhotoMovieMaterial? = null
    /**
     * A single instance, so the identity check in switchState can skip re-entering idle.
     */
    private val idleState: PhotoMovieState = IdleState(view)
    private var currentState: PhotoMovieState

    init {
        currentState = idleState
    }

    fun setSurfaceView(surfaceView: SurfaceView) {
        PhotoMovieService.instance.photoMovieMaker.initEditor(surfaceView)
    }

    fun release() {
        PhotoMovieService.instance.photoMovieMaker.destroy()
    }

    fun stopView() {
        currentState.onViewStop()
    }

    fun startView() {
        currentState.onViewStart()
    }

    fun setTemplate(photoMovieTemplate: PhotoMovieTemplate) {
        this.template = photoMovieTemplate
        updateState()
    }

    fun setMaterial(photoMovieMaterial: PhotoMovieMaterial) {
        this.material = photoMovieMaterial
        updateState()
    }

    fun makeVideo() {
        currentState.makeVideo()
    }

    private fun updateState() {
        val template = template
        // A material set with no template still leaves the controller idle.
        if (template == null) {
            switchState(idleState)
            return
        }

        val material = material
        if (material == null) {
            switchState(PreviewState(template, view))
            return
        }
        switchState(MakingState(template, material, view))
    }

    private fun switchState(state: PhotoMovieState) {
        // PhotoMovieState does not override equals, so this is reference equality; fresh Preview
        // and Making instances never match. Setting the template twice with a material present
        // therefore exits one MakingState, which stops the maker, and enters a new one.
        if (currentState == state) {
            return
        }
        currentState.onExit()
        currentState = state
        currentState.onEnter()
    }
}

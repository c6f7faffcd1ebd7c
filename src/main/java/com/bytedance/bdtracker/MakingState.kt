/*
 * Runs playback once both a template and a material are present. Entering the state starts a
 * coroutine that loads the template's effect package off the main thread, then asks the shared
 * maker to prepare with it and play. The viewStopped flag records whether the view has stopped, so
 * a load that finishes late does not start playback behind a stopped view. Leaving the state
 * cancels the load and stops the maker. View start and stop callbacks re-prepare, play and stop
 * the same maker.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MakingState(private val template: PhotoMovieTemplate,
                  private val material: PhotoMovieMaterial,
                  view: PhotoMovieMakeView) : PhotoMovieState(view) {
    /**
     * Null until the background load finishes, so a prepare attempted earlier is skipped.
     */
    private var vePackage: MVEffectPackage? = null
    /**
     * Kept so that onExit can cancel a load that is still running.
     */
    private var loadJob: Job? = null
    private var viewStopped = false

    override fun onEnter() {
        super.onEnter()
        // Loads on a background dispatcher, so loading the effect package does not block the
        // caller.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val templateRepository = PhotoMovieService.instance.templateRepository
                vePackage = withContext(Dispatchers.Default) { templateRepository.loadEffectPackage(template.getEffectId()) }
                logDebug("MakePlay.vePackage:" + vePackage)
                // If the view stopped while the package was loading, prepare and play are skipped
                // here; onViewStart does both later.
                if (viewStopped) return@launch
                logPrepareResult()
                logErrorWithThread("MakePlay.play")
                PhotoMovieService.instance.photoMovieMaker.play()
            } catch (e: Exception) {
                logError(e.toString())
            }
            withContext(Dispatchers.Main) {
            }
        }
    }

    override fun onExit() {
        super.onExit()
        // Cancels first so a pending load cannot resume and call play after the stop below.
        loadJob?.cancel()
        PhotoMovieService.instance.photoMovieMaker.stop()
    }

    override fun onViewStart() {
        super.onViewStart()
        viewStopped = false
        // Re-prepares with the cached package; if loading has not finished, this does nothing and
        // the coroutine prepares later.
        logPrepareResult()
        PhotoMovieService.instance.photoMovieMaker.play()
    }

    override fun onViewStop() {
        super.onViewStop()
        viewStopped = true
        PhotoMovieService.instance.photoMovieMaker.stop()
    }

    override fun makeVideo() {
        super.makeVideo()
        PhotoMovieService.instance.photoMovieMaker.makeVideo()
    }

    private fun logPrepareResult() {
        // Any exception thrown by prepare is swallowed, so its result is only logged when prepare
        // returns.
        vePackage?.run {
            try {
                logErrorWithThread("MakePlay.prepareResult:" + PhotoMovieService.instance.photoMovieMaker.prepare(material, this))
            } catch (e: Exception) {
            }
        }
    }
}

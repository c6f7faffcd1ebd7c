/*
 * Hosts a photo-movie preview made of two views: a surface handed to PhotoMovieMakeController for
 * rendering, and an ExoPlayer player view that the controller drives through the
 * PhotoMovieMakeView callbacks showVideo and hideVideo. The player and the controller are both
 * created in onActivityCreated, so setTemplate, setMaterial and those callbacks must only run
 * after that point. Lifecycle start and stop are forwarded to the controller. The player is
 * released with the view, while the controller is released on detach.
 */
package com.ss.android.evvidex.photomovie.demo

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.PhotoMovieMakeController
import com.bytedance.bdtracker.PhotoMovieMakeView
import com.bytedance.bdtracker.PhotoMovieMaterial
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ss.android.evvidex.photomovie.R
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import kotlinx.android.synthetic.main.fragment_photomovie_play.*

class PhotoMoviePlayFragment : Fragment(), PhotoMovieMakeView {

    // Assigned in onActivityCreated; any access before then throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: PhotoMovieMakeController
    private lateinit var player: SimpleExoPlayer

    override fun showVideo(videoUrl: String) {
        val dataSourceFactory = DefaultDataSourceFactory(context,
            Util.getUserAgent(context, "yourApplicationName"))

        val videoUri = Uri.parse(videoUrl)

        // Builds a progressive, extractor-based source from the URL; preparing it replaces
        // whatever the player held, and playWhenReady starts playback once buffered.
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(videoUri)
        player.prepare(mediaSource)
        player.playWhenReady = true
        playerView.visibility = View.VISIBLE
    }

    override fun hideVideo() {
        // Stop keeps the player reusable, so a later showVideo can prepare it again; INVISIBLE
        // keeps the view's layout space.
        player.stop()
        playerView.visibility = View.INVISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_photomovie_play, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        player = ExoPlayerFactory.newSimpleInstance(context, DefaultTrackSelector())
        playerView.player = player

        presenter =
                PhotoMovieMakeController(this)
        // Places this surface above other media surfaces in the window, such as the player view's,
        // while staying below the window itself.
        surfaceView.setZOrderMediaOverlay(true)
        presenter.setSurfaceView(surfaceView)
    }

    override fun onDetach() {
        super.onDetach()
        presenter.release()
    }

    fun setTemplate(photoMovieTemplate: PhotoMovieTemplate) {
        presenter.setTemplate(photoMovieTemplate)
    }

    fun setMaterial(photoMovieMaterial: PhotoMovieMaterial) {
        presenter.setMaterial(photoMovieMaterial)
    }

    override fun onStart() {
        super.onStart()
        presenter.startView()
    }

    override fun onStop() {
        super.onStop()
        presenter.stopView()
    }

    fun cancelMake() {
        presenter.makeVideo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the player created in onActivityCreated, which makes a new one if the view is
        // recreated.
        player.release()
    }
}

package kotlinx.android.synthetic.main.fragment_photomovie_play

import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ui.PlayerView
import com.ss.android.evvidex.photomovie.R

// The view accessors that Kotlin's Android-extensions plugin generated from layout/fragment_photomovie_play
// (no Maven build runs that plugin).

val Fragment.playerView: PlayerView
    get() = view!!.findViewById(R.id.playerView)

val Fragment.surfaceView: SurfaceView
    get() = view!!.findViewById(R.id.surfaceView)

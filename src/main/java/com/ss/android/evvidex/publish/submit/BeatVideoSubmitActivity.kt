/*
 * Hosts BeatVideoSubmitFragment as a full page without the title layout. createIntent packs the
 * picked photos, the template and an optional custom background music into extras, and
 * parseArguments refuses to open the page when the photo extra is not a PhotoSelectedPram. The
 * keys used here must stay the same in both places.
 */
package com.ss.android.evvidex.publish.submit

import android.content.Intent
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

class BeatVideoSubmitActivity : BaseFragmentWrapperActivity() {
    override val mShowTitleLayout: Boolean
        get() = false

    override fun parseArguments(intent: Intent?): Boolean {
        // Without the picked photos of createIntent there is no film to submit: the page closes.
        if (intent?.extras?.getSerializable("photo_selected_pram") !is PhotoSelectedPram) {
            finish()
            return true
        }
        return super.parseArguments(intent)
    }

    override fun getFragment(): Fragment {
        return createFragment()
    }

    fun createFragment(): BeatVideoSubmitFragment {
        return BeatVideoSubmitFragment()
    }

    companion object {

        fun createIntent(selectParam: PhotoSelectedPram, effect: PhotoMovieTemplate, customBgm: String?): Intent {
            return TCIntentBuilder()
                    .append(BeatVideoSubmitActivity::class.java)
                    .appendObject("photo_selected_pram", selectParam)
                    .appendObject("effectl", effect)
                    .apply {
                        // A null customBgm adds no "custom_bgm" extra at all, rather than an empty
                        // value.
                        customBgm?.let {
                            append("custom_bgm", it)
                        }
                    }
                    .build()
        }
    }
}

/*
 * Shows BeatTemplatePreviewFragment inside BaseFragmentWrapperActivity with the title layout
 * hidden. createIntent packs the template, the photo parameter and a "next" flag as extras.
 */
package com.ss.android.evvidex.publish.beat

import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import java.io.Serializable

class BeatTemplatePreviewActivity : BaseFragmentWrapperActivity() {
    companion object IntentFactory {
        /**
         * next defaults to true, and the casts throw ClassCastException if either object lacks the
         * needed interface.
         */
        fun createIntent(template: PhotoMovieTemplate, photoParam: PhotoSelectedPram, next: Boolean = true): Intent {
            return TCIntentBuilder()
                    .append(BeatTemplatePreviewActivity::class.java)
                    .append("next", next)
                    .appendObject("effectl", template as Parcelable)
                    .appendObject("photo_selected_pram", photoParam as Serializable)
                    .build()
        }
    }

    override fun getFragment(): Fragment {
        return createFragment()
    }

    /**
     * A new fragment is returned on each call.
     */
    fun createFragment():BeatTemplatePreviewFragment{
        return BeatTemplatePreviewFragment()
    }

    override val mShowTitleLayout: Boolean
        get() = false
}

/*
 * Hosts LocalPhotoStartFragment in this activity's frame layout, driven by an intent that carries
 * the page refer, a page type, the selected-photo parameter and the template. createIntent packs
 * those extras, and initializeView hands them to the fragment as its arguments with an added
 * "fake_bar" flag set to true.
 */
package com.ss.android.evvidex.publish.beat

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.publish.controller.LocalPhotoStartFragment
import java.io.Serializable

class BeatTemplatePickImageActivity : BaseActivity() {
    companion object IntentFactory{
        /**
         * pram may be null, but the template is cast to Parcelable, so a template that does not
         * implement it throws ClassCastException here.
         */
        fun createIntent(pageName:String,pram: PhotoSelectedPram?,template: PhotoMovieTemplate): Intent{
            return TCIntentBuilder()
                    .appendPageRefer(pageName)
                    .append("page_type","musicPost")
                    .appendObject("photo_selected_pram",pram as Serializable?)
                    .appendObject("effectl",template as Parcelable)
                    .append(BeatTemplatePickImageActivity::class.java)
                    .build()
        }
    }
    override fun getViewLayout(): Int {
        return R.layout.activity_beat_template_pick_image
    }

    override fun initializeView(bundle: Bundle?) {
        super.initializeView(bundle)
        // On a restore the saved fragment is left in place rather than replaced by a new one.
        if (bundle != null) return
        val fragment = LocalPhotoStartFragment.newInstance(intent?.extras)
        if (intent.extras != null) {
            // This replaces any arguments bundle that newInstance attached, so the extras plus the
            // flag become the fragment's arguments.
            fragment.arguments = intent.extras
            val arguments = fragment.arguments
            arguments!!.putBoolean("fake_bar", true)
        } else {
            // Without extras the fragment still gets a bundle, holding only the flag.
            val bundle = Bundle()
            bundle.putBoolean("fake_bar", true)
            fragment.arguments = bundle
        }
        supportFragmentManager?.beginTransaction()?.apply {
            replace(R.id.beat_template_fl_fragment, fragment)
            // The transaction commits even after state was saved, at the cost of not being kept if
            // the activity is restored.
            commitAllowingStateLoss()
        }
    }

    override fun firstLoad() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set after super has handled the back press.
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
    }
}

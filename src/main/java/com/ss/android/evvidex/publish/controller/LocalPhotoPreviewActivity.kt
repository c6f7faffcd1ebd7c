/*
 * Shows LocalPhotoPreviewFragment for a list of album photos and hands the data over through an
 * EventBus sticky event rather than intent extras. createIntent posts a
 * LocalPhotoPreviewTransferLargeDataEvent as a side effect of building the intent. On a fresh
 * start, onCreate takes that event, removes it and builds the fragment from its model. EventBus
 * keeps one sticky event per class, so createIntent must be called right before the launch, and a
 * later call replaces the earlier model. Back presses are routed to whichever BackHandledFragment
 * registered itself through setSelectedFragment.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.LocalPhotoPreviewTransferLargeDataEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.publish.model.LocalPhotoPreviewPramModel
import de.greenrobot.event.EventBus

/**本地图片预览*/


class LocalPhotoPreviewActivity : BaseActivity(), BackHandledInterface {
    companion object {
        @JvmStatic
        fun createIntent(pageRefer: PageRefer,
                         currentPosition: Int,
                         currentAlbumPhotoList: List<PhotoUpImageItem>,
                         photoSelectedPram: PhotoSelectedPram): Intent? {

            // The intent carries only the page bundle, so the photo list never passes through the
            // extras.
            return Intent(pageRefer.activityContext as Context, LocalPhotoPreviewActivity::class.java).also {
                it.putExtras(
                        pageRefer.newBundle())
                val previewPramModel = LocalPhotoPreviewPramModel(currentPosition, currentAlbumPhotoList, photoSelectedPram)
                EventBus.getDefault().postSticky(LocalPhotoPreviewTransferLargeDataEvent(localPhotoPreviewPramModel = previewPramModel))
            }
        }
    }

    override fun firstLoad() { }

    /**
     * The fragment that last registered through setSelectedFragment; null until one does.
     */
    private var selectedFragment: BackHandledFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fm = supportFragmentManager
        var fragment: Fragment? = fm.findFragmentById(R.id.fragment_container)
        if (fragment == null) {
            fragment = null
        }

        if (savedInstanceState == null) {
            // The event is removed right after being read, so a later launch that posted nothing
            // finds no model and closes.
            val event = EventBus.getDefault().getStickyEvent(LocalPhotoPreviewTransferLargeDataEvent::class.java)
            EventBus.getDefault().removeStickyEvent(LocalPhotoPreviewTransferLargeDataEvent::class.java)
            event?.let {
                val begin = it.localPhotoPreviewPramModel
                fragment = LocalPhotoPreviewFragment.newInstance(begin)
            }
        }

        // This catches three cases: no event on a fresh start, no restored fragment after
        // recreation, and a restored fragment of another type.
        if (null == fragment || fragment !is LocalPhotoPreviewFragment) {
            finish()
            return
        }
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment!!).commitAllowingStateLoss()
        firstLoad()
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun getSelectedFragment(): BackHandledFragment? {
        return this.selectedFragment
    }

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun onBackPressed() {
        // With no registered fragment, or one that returns false, the default back behaviour runs.
        if (null == selectedFragment || !selectedFragment!!.onBackPressed()) {
            super.onBackPressed()
        }
    }
}

/*
 * Opens a page of albums that share one piece of music, given a MusicModel in the intent extras.
 * createIntent stores the refer data and the model under extraKey. onCreate reads the model back,
 * closes when it is missing or has id 0, and places a MusicAlbumSameListDetailPagerFragment in the
 * container. On back with an empty back stack, the music id goes back to the caller as the result
 * before the activity closes.
 */
package com.ss.android.evvidex.photomovie.controller

import com.bytedance.bdtracker.AppUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.model.bean.MusicModel

class MusicAlbumSameListDetailActivity: BaseMusicAlbumPagerActivity() {

    private var musicId: String? = null
    private var backFragment: BackHandledFragment? = null

    override fun getViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(intent == null || intent.extras == null) {
            finish()
            return
        }
        // Without a model in the extras the activity finishes at once.
        val musicModel = intent.extras?.getSerializable(extraKey) as MusicModel? ?: return finish()
        if (musicModel.musicId == 0) {
            return finish()
        }
        musicId = musicModel.musicId.toString()

        // firstLoad is overridden to do nothing here, so loading is left to the list fragment.
        firstLoad()
        showFragment(musicModel)

        AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this)
    }

    override fun firstLoad() {
    }

    private fun showFragment(musicModel: MusicModel) {
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        // A pager fragment already in the container, such as one restored after recreation, is
        // reused instead of being built again.
        if (fragment !is MusicAlbumSameListDetailPagerFragment) {
            fragment = MusicAlbumSameListDetailPagerFragment.newInstance(intent.extras!!, musicModel)
        }
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        if (backFragment != null && backFragment!!.onBackPressed()) {
            return
        }
        val fragmentManager = supportFragmentManager
        // With no fragment entries left, the music id is returned as RESULT_OK and the activity
        // closes; otherwise back only pops one entry.
        if (fragmentManager.backStackEntryCount == 0) {
            val resultIntent = Intent()
            resultIntent.putExtra("music_id", musicId)
            setResult(Activity.RESULT_OK, resultIntent);
            super.onBackPressed()
        } else {
            fragmentManager.popBackStack()
        }
    }

    companion object {
        val extraKey = "music_model"

        @JvmStatic
        fun createIntent(refer: PageRefer, musicModel: MusicModel) : Intent {
            val intent = Intent()
            val bundle = newBundle(refer)
            bundle.putSerializable(extraKey, musicModel)
            intent.putExtras(bundle)
            intent.setClass(refer.getActivityContext() as Context, MusicAlbumSameListDetailActivity::class.java)
            return intent
        }
    }
}

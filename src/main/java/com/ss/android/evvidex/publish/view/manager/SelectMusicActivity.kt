/*
 * Hosts a music-selection fragment in a single container and closes itself once that fragment
 * reports it is ready. Callers build the launch intent with createIntent, and on first launch
 * onCreate hands the nested bundle from that intent to the fragment factory.
 */
package com.ss.android.evvidex.publish.view.manager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.publish.controller.NormalSelectMusicFragment
import com.ss.android.evvidex.publish.controller.SelectMusicFragment

class SelectMusicActivity : BaseActivity(), SelectMusicFragment.SelectMusicCallback {

    override fun firstLoad() {
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_select_music
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fm = supportFragmentManager
        var mFragment: Fragment? = fm.findFragmentById(R.id.fragment_container)
        // On first launch the fragment is built from the nested bundle, and the activity quits if
        // the bundle is absent. After recreation the restored fragment is reused, and the activity
        // quits if it is not a SelectMusicFragment.
        if (savedInstanceState == null) {
            val bundle = intent?.extras?.getBundle("fragment_bundle") ?: kotlin.run {
                finish()
                return
            }
            mFragment = NormalSelectMusicFragment.factory.createFragment(bundle)
        } else if (mFragment !is SelectMusicFragment) {
            finish()
            return
        }
        fm.beginTransaction()
            .replace(R.id.fragment_container, mFragment!!)
            .commitAllowingStateLoss()
        firstLoad()
    }

    /**
     * Calls the base back handling directly to leave this screen.
     */
    override fun onFragmentReady(fragment: SelectMusicFragment?) {
        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, fragmentBundle: Bundle): Intent {
            val intent = Intent(context, SelectMusicActivity::class.java)
            val bundle = Bundle()
            bundle.putBundle("fragment_bundle", fragmentBundle)
            intent.putExtras(bundle)
            return intent
        }
    }
}

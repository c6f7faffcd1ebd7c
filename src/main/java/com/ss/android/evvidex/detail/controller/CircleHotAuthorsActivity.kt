/*
 * Hosts a TagHotAuthorsFragment under a navigation bar whose left button acts as back. The static
 * start method has TagHotAuthorsFragment.buildArguments pack the tag details into a bundle and
 * stores that bundle under the "bundle" extra. onCreate reads the extra back and builds a fragment
 * from it only when none is already attached to the container.
 */
package com.ss.android.evvidex.detail.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BackHandleActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.fragment.PageName
import platform.android.extension.bind

@PageName("circle_users_page")
class CircleHotAuthorsActivity: BackHandleActivity() {
    private val mSimpleNavigationView by bind<SimpleNavigationView>(R.id.navigationView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container after recreation is reused, so its state survives
        // instead of being replaced by a fresh instance.
        var fragment = supportFragmentManager.findFragmentById(R.id.fl_content_circle_hot_authors)
                as? TagHotAuthorsFragment
        if (fragment == null) {
            fragment = TagHotAuthorsFragment.newInstance(intent.getBundleExtra("bundle"))
        }
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction().replace(
                R.id.fl_content_circle_hot_authors,
                fragment
        ).commitAllowingStateLoss()

        mSimpleNavigationView.setLeftOnClickListener { onBackPressed() }
    }

    override fun firstLoad() {

    }

    override fun finishTransition() {
        // Closing fades out instead of using the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun getViewLayout() = R.layout.activity_cicle_hot_authors

    companion object {
        @JvmStatic
        fun start(context: Context, tagId: String, tagName: String, refer: String, tagType: String, isEquipment: Boolean){
            // The same bundle is unpacked in onCreate through getBundleExtra("bundle"), so the
            // extra key must match there.
            val bundle = TagHotAuthorsFragment.buildArguments(tagId, tagName, refer, tagType, isEquipment)
            val intent = Intent(context, CircleHotAuthorsActivity::class.java)
            intent.putExtra("bundle", bundle)
            IntentUtils.startActivity(context, intent)
        }
    }
}

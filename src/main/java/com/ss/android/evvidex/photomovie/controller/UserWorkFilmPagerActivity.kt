/*
 * Opens a full-screen pager over a list of user posts. createIntent posts the list as a sticky
 * EventBus event and packs the fragment arguments under "fragment_bundle". On a fresh start,
 * onCreate takes that event and removes it so it is used once. It then puts a
 * UserWorkFilmPagerFragment built from the list and the bundle into fragment_container. If the
 * list or the bundle is missing, or the activity is being recreated from saved state, it finishes
 * instead of showing anything.
 */
package com.ss.android.evvidex.photomovie.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.UserFilmListEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.PostCard
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic

class UserWorkFilmPagerActivity : BaseMusicAlbumPagerActivity() {
    companion object IntentFactory {
        @JvmStatic
        fun createIntent(activity: Activity, fragmentBundle: Bundle, posts: ArrayList<PostCard>): Intent{
            // The sticky event must be posted before the activity starts so onCreate can read it,
            // and a new post replaces any earlier UserFilmListEvent.
            EventBus.getDefault().postSticky(UserFilmListEvent(posts))
            val intent = Intent(activity, UserWorkFilmPagerActivity::class.java)
            val bundle = Bundle()
            bundle.putBundle("fragment_bundle", fragmentBundle)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun getViewLayout(): Int = R.layout.activity_user_works_film_pager

    override fun firstLoad() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (savedInstanceState == null) {
            val bundle = intent?.extras?.getBundle("fragment_bundle")

            // The post list is handed over through a sticky event, not through the intent
            val userFilmListEvent: UserFilmListEvent? = EventBus.getDefault().getStickyEvent(UserFilmListEvent::class.java)
            if (userFilmListEvent != null) {
                // Removing the event here keeps a later launch from picking up this same list.
                EventBus.getDefault().removeStickyEvent(userFilmListEvent)
            }
            val postCardList = userFilmListEvent?.postCardList

            // An empty list counts as missing, so a list of zero posts closes the screen.
            if (postCardList.isNullOrEmpty() || bundle == null) {
                finish()
                return
            }
            val pagerFragment: Fragment = if (fragment !is UserWorkFilmPagerFragment) {
                UserWorkFilmPagerFragment.newInstance(bundle, postCardList)
            } else {
                fragment
            }

            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, pagerFragment)
                .commitAllowingStateLoss()
            firstLoad()
            AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this)
        } else {
            finish()
        }
    }
}

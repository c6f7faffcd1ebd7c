/*
 * Opens a pager over a list of post cards. The list is handed over through a sticky EventBus event
 * rather than the intent, and the fragment type is chosen by a page-type string. buildIntent posts
 * the list as sticky before the intent is started, and onCreate takes it and removes it, so it is
 * used once. Only a first creation with a non-empty list, a fragment bundle and a page type shows
 * anything. Any other case, including recreation, finishes the activity.
 */
package com.ss.android.evvidex.photomovie.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.PostCardListEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.PostCard

import de.greenrobot.event.EventBus

class MusicAlbumEventListActivity : BaseMusicAlbumPagerActivity() {
    companion object {
        /**
         * @param fragmentBundle 实际fragment的bundle
         * @param posts 数据
         * @param pageType actual fragment的page tyoe
         */
        @JvmStatic
        fun buildIntent(activity: Activity, fragmentBundle: Bundle, posts: ArrayList<PostCard>, pageType: String): Intent {
            // The list stays out of the intent extras; as a sticky event it waits for onCreate,
            // and a later call replaces it with the newer list.
            EventBus.getDefault().postSticky(PostCardListEvent(posts))
            val intent = Intent(activity, MusicAlbumEventListActivity::class.java)
            val bundle = Bundle()
            bundle.putBundle("fragment_bundle", fragmentBundle)
            bundle.putString("fragment_page_type", pageType)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fm = supportFragmentManager
        val listFragment = fm.findFragmentById(R.id.fragment_container)
        // A recreated instance finishes instead of rebuilding, since the sticky list was removed
        // on first creation and cannot be read again.
        if (savedInstanceState == null) {
            val fragmentBundle = intent?.extras?.getBundle("fragment_bundle")
            val fragmentPageType = intent?.extras?.getString("fragment_page_type")
            val postCardEvent = EventBus.getDefault().getStickyEvent(PostCardListEvent::class.java)
            if (postCardEvent != null) {
                // Removed at once so that a later launch without a new post does not reuse this
                // list.
                EventBus.getDefault().removeStickyEvent(postCardEvent)
            }
            val postCardList = postCardEvent?.postCardList
            //根据bundle pagetype 实例化界面
            if (postCardList != null && postCardList.isNotEmpty() && fragmentBundle != null) {
                if (!fragmentPageType.isNullOrEmpty()) {
                    var fragment: Fragment? = listFragment
                    // A type with no matching branch, or a container already holding the requested
                    // type, keeps the current fragment; if that is null, nothing is committed but
                    // the activity stays open.
                    when {
                        listFragment !is UserWorkFilmListFragment && "fragment_user_film" == fragmentPageType -> fragment = UserWorkFilmListFragment.newInstance(fragmentBundle, postCardList)
                        listFragment !is MusicAlbumEventPagerFragment && "fragment_event_film" == fragmentPageType -> fragment = MusicAlbumEventPagerFragment.newInstance(fragmentBundle, postCardList)

                    }
                    if (fragment != null) {
                        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
                    }
                    firstLoad()
                    AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this)
                    return
                }
            }
            finish()//finish 无数据的activity
            return
        }
        finish()//finish 重建的activity
    }

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_fragment_container
    }
}

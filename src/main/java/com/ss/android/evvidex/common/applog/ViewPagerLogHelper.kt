/*
 * Tracks stay time for the fragments of a paged container. The constructor registers a callback on
 * the given IPrimaryAction. Each time it reports a new primary fragment, the stay of the previous
 * fragment is logged and timing restarts for the new one. The new fragment's enter-from is the
 * previous page's name unless outerEnterFrom was set. The host must call onPause and onResume so
 * that paused time is not counted.
 */
package com.ss.android.evvidex.common.applog

import androidx.fragment.app.Fragment
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.fragment.IPrimaryAction
import java.lang.ref.WeakReference
import platform.util.action.Action1

class ViewPagerLogHelper(val primaryAction: IPrimaryAction) {
    var enterTimestamp = 0L
    var cFragment: WeakReference<Fragment>? = null
    var cEnterFrom = ""
    /**
     * One-shot enter-from for the next fragment; it is consumed and cleared on the next primary
     * change.
     */
    var outerEnterFrom = ""
    var tagName: String? = ""
    fun onPause() {
        stayPageForCurrentFragment()
    }

    fun onResume() {
        // Restarts timing so that the paused interval is not added to the current page's stay.
        enterTimestamp = System.currentTimeMillis()
    }

    private fun stayPageForCurrentFragment() {
        (cFragment?.get() as? BaseFragment)?.let {
            // An empty cEnterFrom logs through stayPage with the fragment's own page refer as
            // enter_from. Otherwise stayPageFragment is used, which can also add a page id.
            if (cEnterFrom == "") {
                StayPageLogHelper.stayPage(enterTimestamp,
                        System.currentTimeMillis() - enterTimestamp,
                        it.getPageName(),
                        it.getPageRefer(), tagName = tagName ?: "")
            } else {
                StayPageLogHelper.stayPageFragment(it as PageRefer, enterTimestamp, cEnterFrom, tagName = tagName ?: "")
            }
        }

    }
    init {
        primaryAction.setPrimaryAction(object : Action1<Fragment> {
            override fun action(fragment: Fragment) {
                onPrimaryAction(fragment)
            }
        })
    }

    private fun onPrimaryAction(fragment: Fragment) {
        // Logs the outgoing fragment before cFragment is replaced.
        stayPageForCurrentFragment()
        (cFragment?.get() as? BaseFragment).let {
            if (outerEnterFrom.isNotEmpty()) {
                cEnterFrom = outerEnterFrom
                outerEnterFrom = ""
            } else {
                // If the previous fragment is gone or is not a BaseFragment, enter-from becomes
                // "", which selects the stayPage branch for this fragment later.
                cEnterFrom = it?.getPageName() ?: ""
            }
            cFragment = WeakReference<Fragment>(fragment)
            enterTimestamp = System.currentTimeMillis()
        }
    }


}

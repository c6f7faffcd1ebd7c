/*
 * Measures how long each fragment selected through an IPrimaryAction stays in front and reports
 * that time through StayPageLogHelper.stayPageFragment. A stay is reported only while isActive is
 * true, either when another fragment is selected or when onPause runs. Selecting a fragment and
 * calling onResume or active restart the timer. The page name of the previously selected fragment
 * becomes the enter source of the next one.
 */
package com.ss.android.evvidex.common.applog

import android.util.Log
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.fragment.IPrimaryAction
import java.lang.ref.WeakReference
import platform.util.action.Action1

class SearchFragmentLogHelper(val primaryAction: IPrimaryAction) {

    var isActive = false
    var cFragment: WeakReference<Fragment>? = null
    var enterTimestamp: Long = 0
    var cEnterFrom = ""

    init {
        primaryAction.setPrimaryAction(object : Action1<Fragment> {
            override fun action(fragment: Fragment) {
                onPrimaryAction(fragment)
            }

        })
    }

    private fun onPrimaryAction(fragment: Fragment){
        Log.e(javaClass.simpleName, "onPrimaryAction: ${fragment.javaClass.simpleName}")
        if(isActive) {
            // The outgoing fragment is reported before cFragment, cEnterFrom and the timer are
            // replaced.
            stayPageForCurrentFragment()
        }
        // page of the previously selected fragment becomes the enter source
        cEnterFrom = (cFragment?.get() as? BaseFragment)?.pageName ?: ""
        cFragment = WeakReference(fragment)
        enterTimestamp = System.currentTimeMillis()
    }

    fun onPause() {
        Log.e(javaClass.simpleName, "onPause")
        if(isActive) {
            stayPageForCurrentFragment()
        }
    }

    fun onResume() {
        Log.e(javaClass.simpleName, "onResume")
        enterTimestamp = System.currentTimeMillis()
    }

    fun active() {
        isActive = true
        onResume()
    }

    fun deactive() {
        // onPause runs before isActive is cleared so that the final stay is still reported.
        onPause()
        isActive = false
    }

    private fun stayPageForCurrentFragment() {
        // The fragment is held weakly; if it has been collected or is not a BaseFragment, no stay
        // is reported.
        val fragment = cFragment?.get() as? BaseFragment
        if(fragment != null) {
            StayPageLogHelper.stayPageFragment(fragment, enterTimestamp, cEnterFrom)
        }
    }

}

/*
 * Sends each back press first to the selected fragment, which can consume it by returning true.
 * Otherwise it pops one fragment back-stack entry, and only falls back to the default activity
 * behaviour when the stack is empty.
 */
package com.ss.android.evvidex.common.base

abstract class BackHandleActivity : BaseSwipeActivity(), BackHandledInterface {

    /**
     * When this is null, no fragment gets first chance at back presses.
     */
    protected var mBackHandedFragment: BackHandledFragment? = null

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        mBackHandedFragment = selectedFragment
    }

    override fun getSelectedFragment(): BackHandledFragment? = mBackHandedFragment

    override fun onBackPressed() {
        if (mBackHandedFragment?.onBackPressed() == true) {
            return
        }

        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            fragmentManager.popBackStack()
        }
    }

}

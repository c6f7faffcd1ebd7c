/*
 * Adapts the three-callback TabLayout listener into the single MaterialTabSelectedListener. The
 * adapter is kept in mMaterialListener so it can be removed again, and reselection is ignored.
 */
package com.ss.android.evvidex.common.view.tablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * A TabLayout that tells one listener both when a tab is selected (isChecked true) and when it
 * is left (isChecked false).
 */
open class MaterialTabLayout : TabLayout {

    interface MaterialTabSelectedListener {
        fun onTabSelected(tab: Tab, isChecked: Boolean)
    }

    private var mMaterialListener: OnTabSelectedListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnMaterialTabSelectedListener(listener: MaterialTabSelectedListener?) {
        // The previous adapter is removed first, so adapters set through this method never pile
        // up. Passing null just clears the listener. Listeners added to the TabLayout directly are
        // untouched.
        mMaterialListener?.let { removeOnTabSelectedListener(it) }
        mMaterialListener = null
        if (listener == null) {
            return
        }
        val tabListener = object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) = listener.onTabSelected(tab, true)

            override fun onTabUnselected(tab: Tab) = listener.onTabSelected(tab, false)

            override fun onTabReselected(tab: Tab) {}
        }
        mMaterialListener = tabListener
        addOnTabSelectedListener(tabListener)
    }
}

/*
 * Hosts one subclass-supplied fragment in a body container, with an optional title bar and back
 * button. During initializeView it builds the fragment and gives it the intent extras plus any
 * extra arguments. It then places the fragment in the container and registers it for back handling
 * if it is a BackHandledFragment. Subclasses pick the fragment, title, title-bar visibility and
 * layout variant through overridable members.
 */
package com.ss.android.evvidex.common.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.R
import platform.android.extension.bind
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible

abstract class BaseFragmentWrapperActivity : BackHandleActivity() {

    private var mFragment: Fragment? = null
    private val mTitleLayout: View? by bind(R.id.base_fragment_wrapper_i_title_layout)
    open val pageTitle: String = ""
    open val mShowTitleLayout: Boolean = true
    //是否需要fitSystemWindow
    open val mFitSystemWindow: Boolean = true

    override fun getViewLayout(): Int {
        return if(mFitSystemWindow)R.layout.activity_fragment_wrapper else R.layout.activity_fragment_wrapper_nofit
    }

    abstract fun getFragment(): Fragment
    open fun addExtraArguments(bundle: Bundle) {

    }

    override fun initializeView(bundle: Bundle?) {
        super.initializeView(bundle)

        val leftBtn = findViewById<View>(R.id.left_btn)

        if (backArrowEnabled()) {
            leftBtn.setVisible(true)
            leftBtn.setOnClickListener {
                onBackPressed()
            }
        } else {
            leftBtn.setVisible(false)
        }

        // A fragment is created when there is no saved state, or when this instance does not hold
        // one yet.
        if (bundle == null || mFragment == null) {
            mFragment = getFragment()
            var arguments = intent.extras
            // Missing extras become an empty Bundle, so addExtraArguments always gets a non-null
            // bundle to add to.
            if (arguments == null) arguments = Bundle()
            addExtraArguments(arguments)

            mFragment?.arguments = arguments
            // The commit goes ahead even after state has been saved, but then the transaction can
            // be lost on restore.
            supportFragmentManager.beginTransaction().replace(R.id.base_fragment_wrapper_fl_body, mFragment!!).commitAllowingStateLoss()

            if (mFragment is BackHandledFragment) {
                setSelectedFragment(mFragment as BackHandledFragment)
            }
        }
        // An empty pageTitle leaves the title alone; otherwise the assignment goes through
        // setTitle below, which also fills the title view.
        if (!TextUtils.isEmpty(pageTitle)) title = pageTitle
        mTitleLayout?.setVisible(mShowTitleLayout)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Each title change is copied into the page_title view so the custom title bar shows it.
        val titleTv = findViewByIdCompat(R.id.page_title) as TextView
        titleTv.text = title?.toString()
    }

    override fun firstLoad() {

    }

    open fun getTitleBar(): View? = findViewById<View>(R.id.navigation_top_rl_root)

    open fun backArrowEnabled() = true
}

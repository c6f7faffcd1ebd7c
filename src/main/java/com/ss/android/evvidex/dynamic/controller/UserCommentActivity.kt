/*
 * Shows a UserCommentFragment in a wrapper activity titled with the comment string, and passes the
 * incoming "referer" extra to the fragment as its arguments. onStop cancels the stored
 * subscription if one is set.
 */
package com.ss.android.evvidex.dynamic.controller

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.fragment.PageName
import rx.Subscription

@PageName("page_msg_comment")
class UserCommentActivity: BaseFragmentWrapperActivity() {
    private var subscription: Subscription? = null
    /**
     * The same Bundle instance is given to each fragment that getFragment creates.
     */
    private var arguments: Bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.putString("referer", intent.getStringExtra("referer"))
        setTitle(R.string.ss_comment)
    }

    override fun getFragment(): Fragment {
        val fragment = UserCommentFragment()
        fragment.arguments = arguments
        return fragment
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onStop() {
        super.onStop()
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
    }
}

/*
 * Hosts a CommentExpandViewWrapper inside a fragment. initializeView reads the note id and post
 * from the arguments, adds the wrapper's view to the container and binds it, and onDestroyView
 * unregisters the wrapper's events and drops it.
 */
package com.ss.android.evvidex.comment.controller

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bytedance.bdtracker.CommentExpandViewWrapper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment

/**
 * The replies of one comment inside another page; takes the same arguments as
 * CommentExpandListActivity.createBundle and closes its host when the close button is hit.
 */
class CommentExpandFragment : BaseFragment() {

    private var wrapper: CommentExpandViewWrapper? = null

    override fun getLayoutResId(): Int = R.layout.activity_comment_expand_list

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        // If the host is not a BaseActivity or either argument is missing, the view stays empty
        // and wrapper stays null, so onDestroyView has nothing to release.
        val host = activity as? BaseActivity ?: return
        val noteId = arguments?.getString(CommentExpandListActivity.KEY_NOTE_ID) ?: return
        val post = arguments?.getSerializable(CommentExpandListActivity.KEY_POST) ?: return
        val wrapper = CommentExpandViewWrapper()
        view.findViewById<ViewGroup>(R.id.comment_expand_fl_container)!!.addView(wrapper.contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The close callback finishes the whole host activity, not only this fragment.
        wrapper.bind(host, pageName, noteId, post) { host.finish() }
        this.wrapper = wrapper
    }

    override fun firstLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Events are released with the view rather than the fragment, and each new view builds a
        // fresh wrapper.
        wrapper?.unregisterEvents()
        wrapper = null
    }
}

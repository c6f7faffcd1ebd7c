/*
 * Runs after a successful delete: it posts a PostDeleteEvent with the handler's post id on the
 * default EventBus, then finishes the host activity if there is one.
 */
package com.ss.android.evvidex.detail.controller

import androidx.fragment.app.FragmentActivity

import com.bytedance.bdtracker.PostDeleteEvent

import de.greenrobot.event.EventBus

class DeleteFinishAction(private val handler: DeleteBlogHandler) : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(PostDeleteEvent(handler.postId))
        val activity: FragmentActivity? = handler.fragment.activity
        activity?.finish()
    }
}

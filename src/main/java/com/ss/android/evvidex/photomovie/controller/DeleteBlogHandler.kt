/*
 * Handles the response to a post delete request made from a BaseMusicAlbumListFragment. begin
 * shows a progress dialog and end dismisses it. On success, a hint dialog is shown, and its
 * callback removes the post from the fragment's adapter and posts a PostDeleteEvent.
 */
package com.ss.android.evvidex.photomovie.controller

import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import com.ss.android.evvidex.common.model.bean.PostCard

import de.greenrobot.event.EventBus

import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

class DeleteBlogHandler internal constructor(private val fragment: BaseMusicAlbumListFragment, val postId: String) : JsonResponseHandler<DeleBlogResultEntity>() {
    override fun success(data: DeleBlogResultEntity) {
        showDeleteKeepHint(data)
    }

    override fun lifecycle(): PageLifecycle? {
        // The fragment must also be a PageLifecycle, or this cast throws.
        return fragment as PageLifecycle
    }

    override fun begin() {
        fragment.mDialogFactory.showProgressDialog("正在删除", true)
    }

    override fun end(result: IResult) {
        fragment.mDialogFactory.dissProgressDialog()
    }

    fun showDeleteKeepHint(data: DeleBlogResultEntity){
        TCDialogs.showDeleteBlogLorrirenKeepHint(fragment) {
            var listSize = fragment.mAdapter.getItems().size
            var items = fragment.mAdapter.getItems()
            var newItems: MutableList<PostCard> = ArrayList<PostCard>()
            items.forEach({
                if (it.post_id != postId) {
                    newItems.add(it)
                }
            })
            // Example: three items with one match leave two, so the adapter is updated. If no item
            // matches, the sizes are equal and the adapter is left alone.
            if (newItems.isNotEmpty()) {
                if (newItems.size != listSize) {
                    var selectedPostId = fragment.findSnapHolder()?.item?.post_id
                    // If the deleted post is the one currently snapped, playback stops and is
                    // rescheduled after 400 so the next item can play.
                    if (selectedPostId == postId) {
                        fragment.stopPlayback()
                        fragment.postponePlay(400)
                    }
                    fragment.mAdapter.setItems(newItems)
                    fragment.mAdapter.notifyDataSetChanged()
                }
            } else {
                // An emptied list closes the screen instead of updating the adapter.
                fragment.activity?.finish()
            }
            // Posted in every branch, including when the activity is finishing or no item matched.
            EventBus.getDefault().post(PostDeleteEvent(postId));
        }
    }


}

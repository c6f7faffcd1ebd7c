/*
 * Shows the works a user has liked, fetched from the favorites URL through UserApi, and patches
 * the list locally when like events for posts or videos arrive. Each event handler ignores events
 * that arrive before the first fetch or concern users other than mUserId. It then removes any
 * existing row for the item, re-inserts the item at the top if the event says liked, redraws the
 * whole list, and shows the empty state when nothing remains. Requests go through a wrapper
 * handler that forwards to the given handler, drops responses with no work list, and logs out on
 * errNo 1.
 */
package com.ss.android.evvidex.mine.controller

import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.FeedItemEntity
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.WorksListResponseHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.mine.model.UserWorksListResultModel

import okhttp3.Call

import platform.http.PageLifecycle
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult

class UserWorksLikeFragment : UserWorksBaseFragment() {

    override fun onBackPressed(): Boolean {
        return false
    }

    @Suppress("unused")
    fun onEventMainThread(event: LikePostEvent) {
        // Example: unliking a listed post removes its row, and liking it again adds a fresh row at
        // index 0. A re-like therefore moves the item to the top instead of duplicating it.
        if (!isDataFetched) return
        if (mUserId != event.user.site_id) return
        val position = mAdapter.data.indexOfFirst {
            it.postCard != null && it.postCard.post_id == event.postId
        }

        if (position != -1) {
            mAdapter.data.removeAt(position)
        }

        if (event.liked) {
            val blog = FeedCard()
            // Typed "film" only when the post is not a text post and has a music model; otherwise
            // typed "post".
            blog.type = if (event.post?.isPostText == false && event.post?.musicModel != null) "film" else "post"
            blog.postCard = event.post
            mAdapter.data.add(0, FeedItemEntity(blog))
        }

        // Rows are changed directly on the data list rather than through per-row notifications, so
        // a full refresh is needed.
        mAdapter.notifyDataSetChanged()
        if (mAdapter.data.size == 0) {
            showNoContent()
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: VideoLikeEvent) {
        // Same flow as the post handler, keyed on video id. The row type is "new_film" or "video",
        // depending on the card's isNewFilm flag.
        if (!isDataFetched) return
        if (mUserId != event.user.site_id) return
        val position = mAdapter.data.indexOfFirst {
            it.videoCard != null && it.videoCard.vid == event.vid
        }

        if (position != -1) {
            mAdapter.data.removeAt(position)
        }

        if (event.liked) {
            val blog = FeedCard()
            blog.type = if (event.videoCard.isNewFilm) "new_film" else "video"
            blog.videoCard = event.videoCard
            mAdapter.data.add(0, FeedItemEntity(blog))
        }

        mAdapter.notifyDataSetChanged()
        if (mAdapter.data.size == 0) {
            showNoContent()
        }
    }

    override fun requestUserWorks(pager: Pager, isRefresh: Boolean, handler: WorksListResponseHandler<UserWorksListResultModel>): Call? {
        return UserApi.getUserWorks(pager, postUrl, object : WorksListResponseHandler<UserWorksListResultModel>() {
            override fun success(response: UserWorksListResultModel) {
                // A response with a null workList never reaches handler.success, but begin and end
                // are still forwarded.
                if (response.workList != null) {
                    handler.success(response)
                }
            }

            override fun begin() {
                handler.begin()
            }

            override fun end(result: IResult) {
                handler.end(result)
            }

            override fun failed(result: FailedResult) {
                handler.failed(result)
            }

            override fun lifecycle(): PageLifecycle {
                return this@UserWorksLikeFragment
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                // errNo 1 logs every account out and restarts at login. Other codes are ignored
                // and not forwarded.
                when (result.errNo) {
                    1 -> {
                        AppUtil.clearAllAccount()
                        activity?.finish()
                        IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                        activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    }
                }
            }
        })
    }

    override fun getPageName(): String {
        // The user's own page and other users' pages log under different page names.
        return if (isCurrentUser()) "tab_me_like" else "tab_user_like"
    }

    override val postUrl: String
        get() = String.format(Urls.TC_USER_GET_USER_FAVORITES, mUserId)
}

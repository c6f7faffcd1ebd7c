/*
 * Sets the common contract for feed card view holders: subclasses redraw likes, comments, shares,
 * collects, follow state, circle pin state and hot comments when these change. An optional
 * CircleTagListener tells the holder which circle page it is shown in. That decides whether a post
 * shows its circle name and whether it counts as pinned there. The companion shortens large counts
 * and binds a post's first topic to a text view that opens that tag's page when tapped.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.TextView
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.common.TagLogHelper
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.detail.controller.TagPageActivity
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import rx.functions.Action1
import kotlin.math.roundToInt

abstract class BaseFeedViewHolder(itemView: View) : BaseViewHolder<FeedCard>(itemView) {

    /**
     * Supplies the name and alias of the circle page that is currently showing the feed.
     */
    interface CircleTagListener {
        fun getCircleName(): String?
        fun getCircleAlias(): String?
    }
    interface CircleTagProvider {
        fun getCircleTagListener(): CircleTagListener
    }

    abstract fun updateLike(isFavorite: Boolean, favoriteCount: Int)

    abstract fun updateComment(comments: Int)

    abstract fun updateShare(shareCount: Int)

    abstract fun updateCollect(isCollected: Boolean, collectCount: Int)

    abstract fun updateFollow(isFollowing: Boolean, isFollower: Boolean)

    abstract fun updateCircleWorkTop(isCircleWorkTop: Boolean)

    abstract fun updateHotComments(post: PostCard)

    /**
     * Null means the card is not shown inside a circle page.
     */
    var belongCircleTagListener: CircleTagListener? = null

    fun isCircleWorkTop(postCard: PostCard): Boolean {
        // A post counts as pinned if it is pinned under either the circle's name or its alias.
        return postCard.isCircleWorkTop(belongCircleTagListener?.getCircleName())
                || postCard.isCircleWorkTop(belongCircleTagListener?.getCircleAlias())
    }

    fun showCircleWorkTop(): Boolean {
        // Always returns false, whatever the post's pin state.
        return false
    }

    fun showCircleName(postCard: PostCard): Boolean {
        // The circle name is shown only outside a circle page, and only when the post has at least
        // one topic.
        return !postCard.topics.isNullOrEmpty() && belongCircleTagListener == null
    }

    companion object {

        @JvmStatic
        fun getFormatCountStr(number: Int): String {
            // Only values above 100000 are shortened to tens of thousands with the 万 suffix,
            // rounded to the nearest: 123456 becomes 12.3456 and shows as "12万", while 100000
            // stays "100000".
            return if (number > 100000) {
                (number / 10000F).roundToInt().toString() + "万"
            } else {
                number.toString()
            }
        }

        @JvmStatic
        fun updateTopicTagView(
            postCard: PostCard,
            topicTagTv: TextView,
            pageLifecycle: PageLifecycle,
            isRecommended: Boolean = false,
            isMagicBody: Boolean = true
        ): TagModel? {
            // Only the first topic is used. An empty list or a null first entry falls through and
            // hides the view.
            val topics = postCard.topics
            if (!topics.isNullOrEmpty()) {
                val tagModel = topics[0]
                if (tagModel != null) {
                    if (isRecommended) {
                        // The recommended form pads the name with spaces and adds the shortened
                        // participant count, so 250000 participants shows as "25万".
                        topicTagTv.text =
                            "  " + tagModel.tagName + "  " + getFormatCountStr(tagModel.participantCount) + "人在创作  "
                    } else {
                        topicTagTv.text = tagModel.tagName
                    }
                    // Visibility changes only when isMagicBody is true; otherwise the caller
                    // controls it.
                    if (isMagicBody) {
                        topicTagTv.visibility = View.VISIBLE
                    }

                    // Each bind installs a new click action in place of the previous one.
                    topicTagTv.noDoubleClick(
                        TopicTagClickAction(
                            tagModel,
                            isRecommended,
                            topicTagTv,
                            isMagicBody,
                            pageLifecycle
                        )
                    )

                    return tagModel
                }
            }
            if (isMagicBody) {
                topicTagTv.visibility = View.GONE
            }

            return null
        }

        private class TopicTagClickAction(
            private val model: TagModel,
            private val showParticipantCount: Boolean,
            private val topicTagTv: TextView?,
            private val showTagView: Boolean,
            private val pageLifecycle: PageLifecycle
        ) : Action1<Void> {
            override fun call(t: Void?) {
                AppUtils.toBaseActivity(pageLifecycle)?.also{
                    // The page name falls back to an empty string when no page referrer is found.
                    // The same name is used for the click log and as the tag page's entry source.
                    val refer = AppUtils.toPageRefer(pageLifecycle)
                    val pageName = refer?.pageName ?: ""
                    TagLogHelper.clickTagAction(
                        pageName,
                        TagLogHelper.TYPE_CIRCLE
                    )
                    val intent = TagPageActivity.createIntent(
                        pageName,
                        model.tagId.toString(),
                        model.tagName
                    )
                    // Sets the target class on the intent explicitly before starting it.
                    intent.setClass(it, TagPageActivity::class.java)
                    it.startActivity(intent)
                }
            }
        }


    }

}

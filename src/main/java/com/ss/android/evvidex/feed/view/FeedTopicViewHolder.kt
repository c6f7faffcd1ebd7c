/*
 * Binds a feed card to a horizontal list of topic tags and a vertical ticker of circle messages.
 * updateWithItem fills the tag list first and then the ticker. The tag list is capped at a fixed
 * count, and a footer view is added when the cap is reached. When there are no messages, two
 * placeholder entries take their place. Each ticker item stores its message's tagId as its view
 * tag, and the shared click handler reads it from the flipper's current child to decide where to
 * navigate.
 */
package com.ss.android.evvidex.feed.view

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.AppUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.FeedMsgModel
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.feed.model.FeedTopicAdapter

import platform.http.PageLifecycle

@LayoutResource(R.layout.feed_list_item_topic)
class FeedTopicViewHolder constructor(pageLifecycle: PageLifecycle,
                                      pageName: String,
                                      itemView: View) :
        BaseFeedTopicViewHolder<BaseViewHolder, FeedTopicAdapter>(pageLifecycle, pageName, itemView,
                R.id.recycler_view,
                R.id.discover,
                "tab_home_circle_area",
                R.layout.item_feed_topic_more),
        OnViewRecycledListener {

    /**
     * This is the most tags shown inline; at this count or above, a footer view is added after
     * them.
     */
    private val listMaxCount = 10

    override fun genAdapter(pageLifecycle: PageLifecycle, glideRequest: GlideRequests?): FeedTopicAdapter {
        return FeedTopicAdapter(pageLifecycle, glideRequest)
    }

    override fun addItemDecoration() {
        mRecyclerView.addItemDecoration(
                RecycleViewDivider(mRecyclerView.context, RecyclerView.HORIZONTAL, R.drawable.shape_divider_transparent_10dp).apply {
                    setShowLastDivider(false)
                }
        )
    }

    override fun updateWithItem(item: FeedCard) {
        updateTags(item)
        updateMsgs(item)
    }

    private fun updateTags(item: FeedCard) {
        // If the model or its tag list is null, this returns before touching the adapter, so the
        // previously bound tags stay in place.
        val topicList = item.topicListModel?.getTagList() ?: return
        // The footer is cleared first so that rebinding a reused holder never stacks a second
        // footer.
        mAdapter.removeAllFooterView()
        // Because the check is >=, 12 tags show the first 10 plus the footer, and exactly 10 tags
        // also get the footer, while 9 show all nine with none.
        if (topicList.size >= listMaxCount) {
            mAdapter.setNewData(topicList.subList(0, listMaxCount))
            mAdapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        } else {
            mAdapter.setNewData(topicList)
        }
    }

    private fun updateMsgs(item: FeedCard) {
        var msgs = item.topicListModel?.getMsgList()
        // A null or empty list is replaced by two placeholder entries, so updateTicker always
        // receives two or more items from here.
        if (msgs == null || msgs.isEmpty()) {
            // placeholder messages shown when the circle has no news
            msgs = arrayListOf(FeedMsgModel().apply { type = "fake1" }, FeedMsgModel().apply { type = "fake2" })
        }
        updateTicker(msgs)
    }

    private fun updateTicker(list: List<FeedMsgModel?>) {
        val msgLayout: View = itemView.findViewById(R.id.msg)
        if (list.isEmpty()) {
            msgLayout.visibility = View.GONE
        } else {
            msgLayout.visibility = View.VISIBLE
            val viewFlipper: ViewFlipper = itemView.findViewById(R.id.viewflipper)
            // The flipper is reused across binds, so old ticker children are removed before the
            // new messages are added.
            viewFlipper.removeAllViews()
            viewFlipper.setInAnimation(EvviDexAppContext.getContext(), R.anim.in_from_bottom_slow)
            viewFlipper.setOutAnimation(EvviDexAppContext.getContext(), R.anim.out_from_top_slow)
            viewFlipper.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onTickerClick(viewFlipper)
                }
            })
            for (msg in list.filterNotNull()) {
                viewFlipper.addView(createTickerItem(msg))
            }
            // Flipping starts only with more than one child, so a single message stays still; null
            // entries are filtered out before this count is taken.
            if (viewFlipper.childCount > 1) {
                viewFlipper.startFlipping()
            }
            // The arrow and the flipper share one handler, so tapping either acts on whichever
            // message is showing.
            itemView.findViewById<View>(R.id.arrow).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            onTickerClick(viewFlipper)
                        }
                    }
            )
        }
    }

    private fun onTickerClick(viewFlipper: ViewFlipper) {
        val view: View = viewFlipper.currentView
        // The tag was set to the message's tagId in createTickerItem; a positive id opens the tag
        // page, while zero or a negative id goes to the follow tab with that id.
        val tagId = view.tag as Int
        if (tagId > 0) {
            val intent: Intent = TagPageActivity.createIntent(
                    "tab_home_circle_area_broadcast",
                    tagId.toString(),
                    null
            )
            AppUtils.toBaseActivity(pageLifecycle)?.startActivity(intent)
        } else {
            gotoTopicPageActivityFollowTab(0,tagId)
        }
    }

    private fun createTickerItem(msg: FeedMsgModel): View {
        val view: View = LayoutInflater.from(EvviDexAppContext.getContext()).inflate(R.layout.layout_topic_msg_item, null)
        var icon = view.findViewById<AvatarImageView>(R.id.icon)
        var text1 = view.findViewById<TextView>(R.id.text1)
        var text2 = view.findViewById<TextView>(R.id.text2)
        // Placeholder items hide the avatar, blank the first line and show a fixed prompt that
        // depends on which placeholder it is.
        if (msg.type == "fake1" || msg.type == "fake2") {
            icon.visibility = View.GONE
            text1.text = ""
            text2.text = if (msg.type == "fake1") "你的圈子暂无新动态，快去评论大家的作品吧！" else "你的圈子暂无新动态，快去发布你的作品吧！"
        } else {
            icon.updateItem(pageLifecycle, msg.coverUrl, 0, emptyList<Any>())
            text1.text = "${msg.tagName} . "
            // The message count and a label picked from the type fill the topic_circle_msg string;
            // any type other than the three listed gets the default label.
            text2.text = EvviDexAppContext.getContext().getString(R.string.topic_circle_msg, msg.count,
                    when (msg.type) {
                        "comments" -> "动态"
                        "excellents" -> "精选"
                        "posts" -> "作品"
                        else -> "消息"
                    })
        }
        // onTickerClick reads this tag back from the flipper's current view.
        view.tag = msg.tagId
        return view
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle,
                 pageName: String,
                 view: View?): FeedTopicViewHolder {
            // When no view is passed, one is inflated through makeView.
            return FeedTopicViewHolder(pageLifecycle, pageName, view
                    ?: com.ss.android.evvidex.common.base.recycler.BaseViewHolder.makeView(FeedTopicViewHolder::class.java))
        }
    }
}

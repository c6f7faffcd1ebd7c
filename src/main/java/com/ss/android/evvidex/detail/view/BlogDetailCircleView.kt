/*
 * Shows a block listing up to two circles (tags) a blog post was also published to, with a header
 * giving the total count. The layout is inflated and its children looked up once at construction;
 * setData then stores the list and fills the block, or hides it when the list is empty. Only the
 * first two list entries get their own item views, and the second turns invisible when the list
 * has one entry. Taps go out through circleItemClickAction with the tapped TagModel, and through
 * circleMoreClickAction for the count line.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

class BlogDetailCircleView(context: Context) : RelativeLayout(context) {

    /**
     * These lateinit views are assigned in initViews, which init runs right after inflating, so
     * they are set before any other method can use them.
     */
    private lateinit var circleLayout: RelativeLayout

    private lateinit var circleTextView: TextView

    private lateinit var circleDetailsView: TextView

    private lateinit var circleContainer: LinearLayout

    private lateinit var circleLeftItem: RelativeLayout

    private lateinit var circleRightItem: RelativeLayout

    var circleItemClickAction: Action1<TagModel>? = null

    var circleMoreClickAction: Action0? = null

    private var topics: ArrayList<TagModel> = arrayListOf()

    private var tagId : String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_circle_selection, this)
        initViews()
    }

    private fun initViews() {
        // circleLayout is looked up on this view and the rest inside their parent containers,
        // keeping each lookup within its own part of the inflated layout.
        circleLayout = findViewByIdCompat(R.id.circle_selection_layout) as RelativeLayout
        circleTextView = circleLayout.findViewById(R.id.circle_selection_text)
        circleDetailsView = circleLayout.findViewById(R.id.circle_selection_details)
        circleContainer = circleLayout.findViewById(R.id.circle_selection_container)
        circleLeftItem = circleContainer.findViewById(R.id.circle_selection_item_1)
        circleRightItem = circleContainer.findViewById(R.id.circle_selection_item_2)
    }

    fun setData(pageLifecycle: PageLifecycle, topics: ArrayList<TagModel>, tagId: String) {
        this.topics = topics
        this.tagId = tagId
        bindTopics(pageLifecycle, topics)
    }

    /**
     * With five topics the header reads 同时发布于 and the detail line reads 5个圈子可看到: one count for the
     * whole list even though at most two items are shown.
     */
    private fun bindTopics(lifecycle: PageLifecycle, list: ArrayList<TagModel>) {
        if (list.size > 0) {
            circleLayout.visibility = View.VISIBLE
            circleTextView.text = "同时发布于"
            circleDetailsView.text = "${list.size}个圈子可看到"
            // The listener reads circleMoreClickAction only when tapped, so the action may be set
            // before or after setData.
            circleDetailsView.setOnClickListener {
                circleMoreClickAction?.action()
            }
            bindFirstItem(lifecycle, circleLeftItem, list, 0)
            bindSecondItem(lifecycle, circleRightItem, list, 1)
        } else {
            // An empty list hides the whole block with GONE; the item views keep whatever they
            // showed before but are not visible.
            circleLayout.visibility = View.GONE
        }
    }

    /**
     * Reflects circleLayout's visibility, which after setData is VISIBLE exactly when the list was
     * non-empty.
     */
    fun isCircleVisible(): Boolean {
        return circleLayout.visibility == View.VISIBLE
    }

    /**
     * An out-of-range index leaves the item untouched. A null coverUrl leaves the avatar as it was.
     */
    private fun bindFirstItem(lifecycle: PageLifecycle, view: View, list: ArrayList<TagModel>, index: Int) {
        if (index >= list.size) return
        view.visibility = View.VISIBLE
        val topic = list[index]
        val avatarImageView = view.findViewById<ImageView>(R.id.circle_selection_item_1_avatar)
        val tagTextView = view.findViewById<TextView>(R.id.circle_selection_item_1_tag)
        val sizeTextView = view.findViewById<TextView>(R.id.circle_selection_item_1_size)
        topic.coverUrl?. let {
            ImageLoaderUtils.displayRoundedImage(
                    lifecycle,
                    it,
                    null,
                    avatarImageView,
                    DataTools.dip2px(context, 6.0F),
                    EvviDexApplication.instance().resources.getDrawable(R.drawable.shape_sezhi3_round),
                    true)
        }
        tagTextView.text = "#" + topic.tagName
        // participantCount is formatted by BaseFeedViewHolder.getFormatCountStr and followed by
        // the 人已加入 suffix.
        sizeTextView.text = "${BaseFeedViewHolder.getFormatCountStr(topic.participantCount)}人已加入"
        // Each bind replaces the item's click listener, so the captured topic matches the latest
        // data.
        view.setOnClickListener {
            circleItemClickAction?.action(topic)
        }
    }

    /**
     * Same as bindFirstItem but uses the item_2 child IDs, since each item has its own IDs, and
     * hides the item for an out-of-range index.
     */
    private fun bindSecondItem(lifecycle: PageLifecycle, view: View, list: ArrayList<TagModel>, index: Int) {
        if (index >= list.size) {
            // INVISIBLE rather than GONE keeps the right slot's space in the layout while showing
            // nothing.
            view.visibility = View.INVISIBLE
            return
        }
        view.visibility = View.VISIBLE
        val topic = list[index]
        val avatarImageView = view.findViewById<ImageView>(R.id.circle_selection_item_2_avatar)
        val tagTextView = view.findViewById<TextView>(R.id.circle_selection_item_2_tag)
        val sizeTextView = view.findViewById<TextView>(R.id.circle_selection_item_2_size)
        topic.coverUrl?. let {
            ImageLoaderUtils.displayRoundedImage(
                    lifecycle,
                    it,
                    null,
                    avatarImageView,
                    DataTools.dip2px(context, 6.0F),
                    EvviDexApplication.instance().resources.getDrawable(R.drawable.shape_sezhi3_round),
                    true)
        }
        tagTextView.text = "#" + topic.tagName
        sizeTextView.text = "${BaseFeedViewHolder.getFormatCountStr(topic.participantCount)}人已加入"
        view.setOnClickListener {
            circleItemClickAction?.action(topic)
        }
    }
}

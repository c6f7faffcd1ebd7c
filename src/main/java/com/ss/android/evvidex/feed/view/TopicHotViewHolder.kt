package com.ss.android.evvidex.feed.view

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.TagCardViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.main.controller.MainActivity
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import rx.functions.Action1

@LayoutResource(R.layout.card_topic_hot)
class TopicHotViewHolder(val activity: FragmentActivity,
                         val pageLifecycle: PageLifecycle,
                         val pageName: String,
                         itemView: View) : BaseViewHolder<FeedCard>(itemView) {

    var item1: TagCardViewHolder
    var item2: TagCardViewHolder
    var item3: TagCardViewHolder

    companion object {
        @JvmStatic
        fun create(activity: FragmentActivity,
                 pageLifecycle: PageLifecycle,
                 pageName: String,
                 convertView: View?): TopicHotViewHolder {
            // A null convertView gets a fresh view built for this class; a non-null one is reused
            // as the item view.
            val v = convertView ?: makeView(TopicHotViewHolder::class.java)
            return TopicHotViewHolder(activity, pageLifecycle, pageName, v)
        }
    }

    /**
     * The three slots have no initializer, so they must be set here; each wraps its own child view
     * and gets a distinct index 0, 1, 2.
     */
    init {
        item1 = TagCardViewHolder(itemView.findViewByIdCompat(R.id.item1), activity, pageName, pageLifecycle, 0)
        item2 = TagCardViewHolder(itemView.findViewByIdCompat(R.id.item2), activity, pageName, pageLifecycle, 1)
        item3 = TagCardViewHolder(itemView.findViewByIdCompat(R.id.item3), activity, pageName, pageLifecycle, 2)
    }

    override fun init() {
        val image = itemView.findViewByIdCompat<View>(R.id.discover)
        image.noDoubleClick(Action1<Void> {
            gotoTopicPageActivity()
        })
    }

    /**
     * Binds at most three tags in order: a missing model binds nothing, and a list of two fills
     * only item1 and item2.
     */
    override fun updateWithItem(item: FeedCard) {
        var tagList = item.topicListModel?.tagList ?: return

        if (tagList.size <= 0) return
        item1.bind(tagList[0])

        if (tagList.size <= 1) return
        item2.bind(tagList[1])

        if (tagList.size <= 2) return
        item3.bind(tagList[2])
    }

    private fun gotoTopicPageActivity() {
        // When no activity can be resolved from the lifecycle, the click neither logs nor
        // navigates.
        val activity = AppUtils.toBaseActivity(pageLifecycle)
        activity?.let {
            ButtonClickLogHelper.clickViewMoreCircleAll(pageName,"topic_hot_more")
            it.startActivity(MainActivity.buildIntent(it, "find", "", true, "tab_home_circle_area"))
        }
    }
}

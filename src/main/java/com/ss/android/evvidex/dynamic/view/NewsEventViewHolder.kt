/*
 * Binds one news event to a list row: the creation time is parsed and shown in a relative form,
 * the title and description fill two text views, an optional image loads from the prize URL, and a
 * dot marks new items. make builds the holder with a page lifecycle, which is handed to the image
 * loader. init must run before updateWithItem because it fills the lateinit view fields, and only
 * after that does a tap on the main layout reach innerClickAction.
 */
package com.ss.android.evvidex.dynamic.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.dynamic.model.NewsEventModel
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1
import widget.RoundCornerTextView

@LayoutResource(R.layout.widget_news_event_view)
class NewsEventViewHolder private constructor(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<NewsEventModel>(itemView) {

    private lateinit var tvDatetime: RoundCornerTextView
    private lateinit var llMain: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var ivContent: ImageView
    private lateinit var mNewDot: View

    /**
     * The owner sets this to receive taps on the main layout; while it is null, a tap does
     * nothing.
     */
    var innerClickAction: Action1<NewsEventViewHolder>? = null
    private fun assignViews() {
        tvDatetime = itemView.findViewByIdCompat(R.id.tv_datetime) as RoundCornerTextView
        llMain = itemView.findViewByIdCompat(R.id.ll_main) as LinearLayout
        tvTitle = itemView.findViewByIdCompat(R.id.tv_title) as TextView
        tvContent = itemView.findViewByIdCompat(R.id.tv_content) as TextView
        ivContent = itemView.findViewByIdCompat(R.id.iv_content) as ImageView
        mNewDot = itemView.findViewById(R.id.event_list_iv_new_dot);
    }

    override fun init() {
        assignViews()
        llMain.setOnClickListener {
            innerClickAction?.action(this)
        }
    }

    override fun updateWithItem(item: NewsEventModel) {
        val datetime = item.createdAt
        val date = DateTimeUtils.parse(datetime)
        val prettyDaminaTime = DateTimeUtils.formatPretty(date)
        tvDatetime.text = prettyDaminaTime
        tvTitle.text = item.title
        tvContent.text = item.description
        // TextUtils.isEmpty treats both a null and an empty URL as no image, and the view is then
        // set to GONE so a recycled row drops the previous item's picture and its space.
        if (!TextUtils.isEmpty(item.prizeUrl)) {
            ivContent.visibility = View.VISIBLE
            ImageLoaderUtils.displayImage(pageLifecycle, item.prizeUrl, ivContent)
        } else {
            ivContent.visibility = View.GONE
        }

        itemView.requestLayout()
        mNewDot.setVisible(item.isNew);

    }


    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): NewsEventViewHolder {
            return NewsEventViewHolder(pageLifecycle, makeView(NewsEventViewHolder::class.java))
        }
    }
}

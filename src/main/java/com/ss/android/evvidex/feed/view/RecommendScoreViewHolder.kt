/*
 * Shows a rating prompt card with a close button, a good-score button and a feedback button. Each
 * button passes this holder to an optional callback that the owner sets. An appearance log entry
 * for the page name is written once, when the holder is constructed, not on each bind.
 * updateWithItem ignores the card's contents and only wires the listeners. Because the lambdas
 * read the callback fields at click time, callbacks assigned after binding still take effect.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.LogFacade
import platform.util.action.Action1

@LayoutResource(R.layout.item_feed_list_score)
class RecommendScoreViewHolder(val pageRefer: PageRefer, itemView: View) : BaseViewHolder<FeedCard>(itemView) {

    /**
     * Runs during construction, so the log counts created holders, not binds.
     */
    init {
        LogFacade.scoreAppearance(pageRefer.pageName)
    }
    companion object ScoreViewHolderFactory {
        @JvmStatic
        fun create(pageRefer: PageRefer): RecommendScoreViewHolder {
            return RecommendScoreViewHolder(pageRefer, makeView(RecommendScoreViewHolder::class.java))
        }

    }

    private lateinit var mBtnClose: ImageView
    private lateinit var mGoodScore: TextView
    private lateinit var mFeedback: TextView

    /**
     * When a callback is null, its click does nothing.
     */
    var goodScoreClickAction: Action1<RecommendScoreViewHolder>? = null
    var scoreCloseClickAction: Action1<RecommendScoreViewHolder>? = null
    var feedbackClickAction: Action1<RecommendScoreViewHolder>? = null

    override fun init() {
        mBtnClose = itemView.findViewById(R.id.btn_banner_close)
        mGoodScore = itemView.findViewById(R.id.good_score_txt)
        // This view, the bad_score_txt id, is the one that triggers feedbackClickAction.
        mFeedback = itemView.findViewById(R.id.bad_score_txt)

    }

    override fun updateWithItem(item: FeedCard) {

        mBtnClose.setOnClickListener { scoreCloseClickAction?.action(this) }
        mGoodScore.setOnClickListener { goodScoreClickAction?.action(this) }
        mFeedback.setOnClickListener { feedbackClickAction?.action(this) }

    }
}

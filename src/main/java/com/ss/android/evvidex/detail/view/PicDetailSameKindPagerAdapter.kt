/*
 * Shows each tag group as one ViewPager page holding a grid of post thumbnails, leaving out any
 * post whose id equals postId. For each page, instantiateItem inflates the group layout, builds
 * the filtered card list and hands it to the grid. A click in the grid is passed to
 * groupClickAction with the group's Int key, the clicked index and that filtered list.
 */
package com.ss.android.evvidex.detail.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import platform.util.action.Action2
import platform.util.action.Action3

class PicDetailSameKindPagerAdapter(private val postGroups: List<Pair<Int, TagBlogListResult>>, private val postId: String)
    : PagerAdapter() {

    private var groupClickAction: Action3<Int, Int, List<PostCard>>? = null

    fun getPostGroups(): List<Pair<Int, TagBlogListResult>> = postGroups

    fun getGroupClickAction(): Action3<Int, Int, List<PostCard>>? = groupClickAction

    fun setGroupClickAction(groupClickAction: Action3<Int, Int, List<PostCard>>?) {
        this.groupClickAction = groupClickAction
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_pic_detail_same_kind_group, null)
        // A position past the end of postGroups still gets the inflated layout, but it has no
        // posts and no click handler.
        if (position < postGroups.size) {
            val imageView = view.findViewById<PicDetailGridImageView>(R.id.pic_detail_same_vg_body)
            val cards = postGroups[position].second.post_list
            val toShowPostCards = ArrayList<PostCard>()//过滤掉当前帖子
            for (postCard in cards) {
                if (!TextUtils.equals(postCard.post_id, postId)) {
                    toShowPostCards.add(postCard)
                }
            }
            imageView.posts = toShowPostCards
            imageView.postClickAction = object : Action2<Int, PostCard> {
                override fun action(index: Int, card: PostCard) {
                    if (getGroupClickAction() != null) {
                        // The index comes from the grid, so it counts within toShowPostCards and
                        // not the group's original post_list, which is why the filtered list is
                        // passed along with it.
                        getGroupClickAction()!!.action(getPostGroups()[position].first, index,
                                toShowPostCards)
                    }

                }
            }
        }
        container.addView(view)
        // The page view itself is the key object, so isViewFromObject below only needs an equality
        // check.
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    override fun getCount() = postGroups.size
}

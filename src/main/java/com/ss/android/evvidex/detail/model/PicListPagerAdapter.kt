/*
 * Presents the images of several post cards as one flat run of pager pages, so a card with three
 * images fills three pages in a row. getCount sums image counts, locateImage turns a page index
 * into a (card, image) pair and getGlobalImageIndex does the reverse. getView builds a
 * PicDetailView, hands it the callbacks held by the adapter and binds it to the located post and
 * image. The callback setters should run before pages are built, since each view copies the
 * callback values at the moment it is created.
 */
package com.ss.android.evvidex.detail.model

import android.content.Context
import android.view.View

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.adapter.BasePagerAdapter
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.detail.view.PicDetailView

import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

class PicListPagerAdapter(
    private val pageLifecycle: PageLifecycle,
    private val context: Context
) : BasePagerAdapter() {

    /**
     * Private copy made by setPosts, so later changes to the caller's list do not alter page
     * counts until setPosts runs again.
     */
    private var posts: ArrayList<PostCard> = arrayListOf()

    private var verticalSwitchAction: Action1<Int>? = null

    private var imageClickAction: Action0? = null

    private var imageLongPressAction: Action0? = null

    private var imageDoubleClickAction: Action0? = null

    private var needChangeVisibleOfTitleAction: Action1<Boolean>? = null

    private var touchFinishedAction: Action2<Int, Int>? = null

    private var commentAction: Action0? = null

    private var equipDetailMoreAction: Action0? = null

    private var moreSameEquipClickAction: Action1<PostCard>? = null

    private var moreSameUserClickAction: Action1<PostCard>? = null

    private var sameKindPostClickAction: Action3<Int, Int, List<PostCard>>? = null

    fun setVerticalSwitchAction(verticalSwitchAction: Action1<Int>?) {
        this.verticalSwitchAction = verticalSwitchAction
    }

    fun setImageClickAction(imageClickAction: Action0?) {
        this.imageClickAction = imageClickAction
    }

    fun setImageLongPressAction(imageLongPressAction: Action0?) {
        this.imageLongPressAction = imageLongPressAction
    }

    fun setImageDoubleClickAction(imageDoubleClickAction: Action0?) {
        this.imageDoubleClickAction = imageDoubleClickAction
    }

    fun setNeedChangeVisibleOfTitleAction(needChangeVisibleOfTitleAction: Action1<Boolean>?) {
        this.needChangeVisibleOfTitleAction = needChangeVisibleOfTitleAction
    }

    fun setCommentAction(commentAction: Action0?){
        this.commentAction = commentAction
    }

    fun setMoreSameEquipClickAction(action: Action1<PostCard>?){
        moreSameEquipClickAction = action
    }

    fun setMoreSameUserClickAction(action: Action1<PostCard>?){
        moreSameUserClickAction = action
    }

    fun setSameKindPostClickAction(sameKindPostClickAction: Action3<Int, Int, List<PostCard>>?){
        this.sameKindPostClickAction = sameKindPostClickAction
    }

    /**
     * Copies the given list rather than keeping it, then notifies the pager so getCount and page
     * positions are recomputed.
     */
    fun setPosts(posts: ArrayList<PostCard>) {
        this.posts = arrayListOf<PostCard>().also {
            it.addAll(posts)
        }
        notifyDataSetChanged()
    }

    override fun getView(convertView: View?, position: Int): View {
        // A convertView that is a PicDetailView is returned as is; only a newly built view is
        // wired and bound in the apply block.
        val itemView: PicDetailView = convertView as? PicDetailView ?: PicDetailView(context).apply {
            setVerticalSwitchAction(verticalSwitchAction)
            setImageClickAction(imageClickAction)
            setImageLongPressAction(imageLongPressAction)
            setImageDoubleClickAction(imageDoubleClickAction)
            setNeedChangeVisibleOfTitleAction(needChangeVisibleOfTitleAction)
            this.touchFinishedAction = this@PicListPagerAdapter.touchFinishedAction
            setCommentAction(commentAction)
            this.equipDetailMoreAction = this@PicListPagerAdapter.equipDetailMoreAction
            setMoreSameUserClickAction(moreSameUserClickAction)
            setMoreSameEquipClickAction(moreSameEquipClickAction)
            setSameKindPostClickAction(sameKindPostClickAction)

            // A position past the last image makes locateImage return null, and the view is then
            // bound with no post and image index -1.
            locateImage(position)?.let {
                bindPost(pageLifecycle, posts[it.first], it.second)
            } ?: bindPost(pageLifecycle, null, -1)

        }

        return itemView
    }

    override fun getCount(): Int {
        // Null images count as zero, so sizes [3, null, 2] give 5 pages.
        return posts.fold(0){ sum, card -> sum + (card.images?.size ?: 0)}
    }

    /**
     * Inverse of locateImage: with sizes [3, 2], card 1 image 1 gives 3 + 1 = 4. A cardIndex at or
     * past the number of cards returns the total image count, a negative one returns 0, and
     * imageIndex is not checked against the card's size.
     */
    fun getGlobalImageIndex(cardIndex: Int, imageIndex: Int): Int{
        var sum = 0
        posts.forEachIndexed { index, postCard ->
            when {
                index < cardIndex -> {
                    sum += postCard.images?.size ?: 0
                }
                index == cardIndex -> {
                    return sum + imageIndex
                }
            }
        }
        return sum
    }

    /**
     * Reads the page index stored on the view under tag_viewpager_item_index; a view without an
     * Int tag, or a non-View object, gives POSITION_NONE, which tells the pager to drop and
     * rebuild that page.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if(`object` is View){
            (`object`.getTag(R.id.tag_viewpager_item_index) as? Int) ?: POSITION_NONE
        } else{
            POSITION_NONE
        }
    }

    /**
     * Maps a flat page index to (card index, image index within card): sizes [3, 2] with index 4
     * give (1, 1). Like getCount, null images are counted as none.
     */
    fun locateImage(index: Int): Pair<Int, Int>? {
        var i = index
        var k = 0
        posts.forEach { card ->
            if(i < (card.images?.size ?: 0)){
                return Pair(k, i)
            } else {
                i -= card.images?.size ?: 0
            }
            k++
        }
        return null
    }

    /**
     * Looks up the page view cached by the base adapter at this position; returns null when none
     * is cached there or it is not a PicDetailView.
     */
    fun getPageView(position: Int): PicDetailView? {
        return mPageViews.get(position, null) as? PicDetailView
    }
}

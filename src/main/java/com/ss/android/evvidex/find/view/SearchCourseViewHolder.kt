/*
 * Binds one course row in search results to a PostCard. make builds the row view through
 * BaseViewHolder.makeView and keeps the page lifecycle and page name. init looks up the child
 * views into lateinit fields, so it must run before updateWithItem, which fills them from the
 * item. Clicks on the author name or avatar pass the item's siteId to userClickAction.
 */
package com.ss.android.evvidex.find.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.AvatarImageView

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(value = R.layout.widget_search_course_item)
class SearchCourseViewHolder: BaseViewHolder<PostCard>{

    private lateinit var ivCoverImage: ImageView
    private lateinit var mAvatarImage: AvatarImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvTitile: TextView
    private lateinit var tvExcerpt: TextView
    private lateinit var tvReadCount: TextView
    val pageLifecycle: PageLifecycle
    val pageName: String
    /**
     * Set by the owner of the holder; while it is null, name and avatar clicks do nothing.
     */
    var userClickAction: Action1<String>? = null

    constructor(pageLifecycle: PageLifecycle, itemView: View, pageName: String) : super(itemView) {
        this.pageLifecycle = pageLifecycle
        this.pageName = pageName
    }


    override fun init() {
        ivCoverImage = itemView.findViewByIdCompat(R.id.iv_curse_image) as ImageView
        mAvatarImage = itemView.findViewByIdCompat(R.id.avatar_small) as AvatarImageView
        tvUserName = itemView.findViewByIdCompat(R.id.tv_author_name) as TextView
        tvTitile = itemView.findViewByIdCompat(R.id.tv_course_title) as TextView
        tvExcerpt = itemView.findViewByIdCompat(R.id.tv_course_excerpt) as TextView
        tvReadCount = itemView.findViewByIdCompat(R.id.tv_course_read_count) as TextView
    }

    override fun updateWithItem(item: PostCard) {
        // A missing title image is passed to the loader as an empty string rather than null.
        ImageLoaderUtils.displayImage(pageLifecycle, item.title_image?.url ?: "", ivCoverImage)
        // With no site, the avatar is hidden and the name is cleared.
        item.site?.let {
            mAvatarImage.visibility = View.VISIBLE
            mAvatarImage.updateItem(pageLifecycle, it.icon,it.verifications, it.verification_list)
            tvUserName.text = it.name
        } ?: run {
            // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
            // shift.
            mAvatarImage.visibility = View.INVISIBLE
            tvUserName.text = ""
        }

        tvTitile.text = item.title
        tvExcerpt.text = item.excerpt
        tvReadCount.text = "阅读数 " + item.views

        // The click handlers are set again on every bind and capture this item, so a recycled row
        // always reports the siteId of the item it last showed.
        tvUserName.noDoubleClick(rx.functions.Action1<Void?> {
            userClickAction?.action(item.siteId)
        })

        mAvatarImage.noDoubleClick(rx.functions.Action1<Void?> {
            userClickAction?.action(item.siteId)
        })
    }


    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, pageName: String): SearchCourseViewHolder {
            return SearchCourseViewHolder(pageLifecycle, BaseViewHolder.makeView(SearchCourseViewHolder::class.java), pageName)
        }
    }
}

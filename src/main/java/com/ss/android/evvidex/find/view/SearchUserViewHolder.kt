package com.ss.android.evvidex.find.view

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * A user (or photography group) found by a search: avatar, name and a follow button.
 */
@LayoutResource(value = R.layout.widget_hot_user_item)
class SearchUserViewHolder(private val pageLifecycle: PageLifecycle, itemView: View, val pageName: String) : BaseViewHolder<SiteModel>(itemView) {

    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ctvFollow: CheckedTextView
    // A public field: it hides the superclass field of the same name, so an assignment from
    // another class reaches the action that the clicks here read.
    @JvmField
    var itemClickAction: Action1<SearchUserViewHolder>? = null
    private var followClickAction: Action1<SearchUserViewHolder>? = null

    init {
        init()
    }

    override fun init() {
        ivAvatar = itemView.findViewByIdCompat(R.id.iv_user_avatar) as ImageView
        tvName = itemView.findViewByIdCompat(R.id.tv_user_name) as TextView
        ctvFollow = itemView.findViewByIdCompat(R.id.ctv_user_follow) as CheckedTextView
        itemView.setOnClickListener { itemClickAction?.action(this) }
        ctvFollow.setOnClickListener { followClickAction?.action(this) }
    }

    fun setFollowClickAction(action: Action1<SearchUserViewHolder>?) {
        followClickAction = action
    }

    /** Groups ("group") open the group page in place of a user page. */
    fun isGroup(type: String?): Boolean = type == "group"

    override fun updateWithItem(item: SiteModel) {
        ImageLoaderUtils.displayImage(pageLifecycle, item.getIconUrl(), ivAvatar)
        tvName.text = item.name
        ctvFollow.visibility = if (isGroup(item.type)) View.GONE else View.VISIBLE
        updateFollow(item.isFollowing, item.isFollower)
    }

    fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        ctvFollow.isChecked = isFollowing
        ctvFollow.text = Utils.getFollowText(isFollowing, isFollower)
    }

    companion object {
        @JvmStatic
        fun newInstance(pageLifecycle: PageLifecycle, pageName: String): SearchUserViewHolder {
            return SearchUserViewHolder(pageLifecycle, BaseViewHolder.makeView(SearchUserViewHolder::class.java), pageName)
        }
    }
}

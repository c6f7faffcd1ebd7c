/*
 * Binds one SiteEntity to a hot user row and forwards taps to actions that the adapter sets. Call
 * init before updateWithItem, because the lateinit views are looked up there. Set the page
 * lifecycle before binding, since the avatar load reads it at that moment. The actions can be set
 * at any time, as the listeners read them only when tapped. updateWithItem keeps the entity, so a
 * follow handler can read it back through getItem and then redraw the button with updateFollow.
 */
package com.ss.android.evvidex.find.view

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * A row of the hot users list on the search page (layout hot_author_list_item): avatar, name,
 * medal and follow button.
 */
class SearchHotUserViewHolder(view: View) : BaseViewHolder(view) {

    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivMedal: ImageView
    private lateinit var ctvFollow: CheckedTextView
    private var followClickAction: Action1<SearchHotUserViewHolder>? = null
    private var medalClickAction: Action1<String>? = null
    private var pageLifecycle: PageLifecycle? = null
    private var item: SiteEntity? = null

    fun init() {
        ivAvatar = itemView.findViewById(R.id.iv_user_avatar)
        tvName = itemView.findViewById(R.id.tv_user_name)
        ivMedal = itemView.findViewById(R.id.iv_user_madel)
        ctvFollow = itemView.findViewById(R.id.ctv_user_follow)
    }

    fun setFollowClickAction(action: Action1<SearchHotUserViewHolder>?) {
        followClickAction = action
    }

    fun setMedalClickAction(action: Action1<String>?) {
        medalClickAction = action
    }

    fun setPageLifecycle(pageLifecycle: PageLifecycle?) {
        this.pageLifecycle = pageLifecycle
    }

    fun getItem(): SiteEntity? = item

    fun updateWithItem(item: SiteEntity, position: Int) {
        this.item = item
        // pageLifecycle stays null until setPageLifecycle has run.
        ImageLoaderUtils.displayImage(pageLifecycle, item.getIcon(), ivAvatar)
        tvName.text = item.name
        updateFollow(item.is_following, item.is_follower)
        ctvFollow.setOnClickListener { followClickAction?.action(this) }
        // The medal listener captures the site_id of the item bound here.
        ivMedal.setOnClickListener { medalClickAction?.action(item.site_id) }
    }

    fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        ctvFollow.isChecked = isFollowing
        ctvFollow.text = Utils.getFollowText(isFollowing, isFollower)
    }
}

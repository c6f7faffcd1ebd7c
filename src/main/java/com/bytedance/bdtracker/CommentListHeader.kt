/*
 * Binds the header views of a comment list row to typed properties, looking each one up by id
 * inside the supplied view. Every lookup is lazy, so findViewById runs only on the first read of
 * that property and the result is reused afterwards; the view passed in must therefore already
 * hold the inflated header layout before any property is read.
 */
package com.bytedance.bdtracker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.kedian.wei.R
import com.ss.android.evvidex.common.view.AvatarImageView

class CommentListHeader(val view: View) {

    //评论者头像
    private val mUserIconView: AvatarImageView by lazy {
        view.findViewById<AvatarImageView>(R.id.comment_list_header_civ_avatar)
    }
    //评论者名称
    private val mUserNameView: TextView by lazy {
        view.findViewById<TextView>(R.id.comment_list_header_tv_username)
    }
    //评论内容
    private val mDescView: ExpandableTextView by lazy {
        view.findViewById<ExpandableTextView>(R.id.comment_list_header_tv_desc)
    }
    //评论日期
    private val mDateView: TextView by lazy {
        view.findViewById<TextView>(R.id.comment_list_header_tv_comment_time)
    }
    //评论赞图标
    private val mFavIconView: ImageView by lazy {
        view.findViewById<ImageView>(R.id.comment_list_header_iv_fav_icon)
    }
    //评论赞数字
    private val mFavCountView: TextView by lazy {
        view.findViewById<TextView>(R.id.comment_list_header_tv_fav_count)
    }
    //评论赞视图组
    private val mFavGroup: ViewGroup by lazy {
        view.findViewById<ViewGroup>(R.id.comment_list_header_ll_fav_group)
    }
}

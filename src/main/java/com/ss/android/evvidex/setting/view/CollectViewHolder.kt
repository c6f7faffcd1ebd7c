/*
 * Binds a collected post or video to a row and turns its taps into actions that the list's owner
 * sets. The view lookups and click listeners are set once, from the constructor through init, and
 * updateWithItem only changes the cover and title. setCheckable shows or hides the check mark and
 * clears the check when editing ends. The checkState setter keeps the mark's selected state in
 * step with the value.
 */
package com.ss.android.evvidex.setting.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.setting.model.CollectCardModel
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * A collected post or video: its cover and title, and a check mark while the list is edited.
 */
@LayoutResource(value = R.layout.collect_list_item)
class CollectViewHolder(private val pageLifecycle: PageLifecycle, itemView: View, val pageName: String) : BaseViewHolder<CollectCardModel>(itemView) {

    private lateinit var ivCover: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivChecked: ImageView
    // A public field: it hides the superclass field of the same name, so an assignment from
    // another class reaches the action that the clicks here read.
    @JvmField
    var itemClickAction: Action1<BaseViewHolder<CollectCardModel>>? = null
    var itemLongClickAction: Action1<BaseViewHolder<CollectCardModel>>? = null
    private var checkable = false

    /** Whether the item is checked; shown only while the list is checkable. */
    var checkState: Boolean = false
        /**
         * Gives the setter a different JVM name, so it does not clash with setCheckState(Boolean),
         * which has the same signature.
         */
        @JvmName("updateCheckState")
        set(value) {
            field = value
            // ivChecked is already bound, because init runs in the constructor before any caller
            // can set this.
            ivChecked.isSelected = value
        }

    init {
        // Called here, so the views and listeners exist before make returns the holder.
        init()
    }

    override fun init() {
        ivCover = itemView.findViewByIdCompat(R.id.iv_collect_cover) as ImageView
        tvTitle = itemView.findViewByIdCompat(R.id.tv_collect_title) as TextView
        ivChecked = itemView.findViewByIdCompat(R.id.iv_checked_image) as ImageView
        // The listener reads itemClickAction at click time, so an action assigned after
        // construction still takes effect.
        itemView.setOnClickListener { itemClickAction?.action(this) }
        itemView.setOnLongClickListener {
            itemLongClickAction?.action(this)
            // Returning true consumes the long press even when no action is set, so no click
            // follows it.
            true
        }
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
        ivChecked.visibility = if (checkable) View.VISIBLE else View.GONE
        // Turning editing off also clears the check; turning it on leaves the current check as it
        // is.
        if (!checkable) checkState = false
    }

    fun setCheckState(checked: Boolean) {
        checkState = checked
    }

    override fun updateWithItem(item: CollectCardModel) {
        val post = item.postCard
        val video = item.videoCard
        // Both the flag and the card must be present. An item that matches neither branch keeps
        // the cover and title that the row showed before.
        if (item.isPost && post != null) {
            // A post without a title image passes an empty address to the loader.
            ImageLoaderUtils.displayImage(pageLifecycle, post.title_image?.url ?: "", ivCover)
            tvTitle.text = post.title
        } else if (item.isVideo && video != null) {
            ImageLoaderUtils.displayImage(pageLifecycle, video.cover, ivCover)
            tvTitle.text = video.title
        }
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, pageName: String): CollectViewHolder {
            // pageName is only stored on the holder, and nothing in this class reads it.
            return CollectViewHolder(pageLifecycle, BaseViewHolder.makeView(CollectViewHolder::class.java), pageName)
        }
    }
}

/*
 * Binds one group into a selectable list row: name, icon, and a check image whose level encodes
 * not selected, selected or disabled. init() looks up the views and must run before
 * updateWithItem, because the view fields are lateinit. Enabled rows toggle item.isCurrentSelected
 * on click, capped at 10 by the count from EventDataManager. Disabled rows share one listener that
 * only shows a toast.
 */
package com.ss.android.evvidex.publish.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.EventDataManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.GroupModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.findViewByIdCompat
import platform.android.util.ToastUtils
import platform.http.PageLifecycle

@LayoutResource(R.layout.layout_my_photo_group_list)
class PhotoGroupListItemHolder(
        val pageLifecycle: PageLifecycle,
        itemView: View
) : BaseViewHolder<GroupModel>(itemView) {

    /**
     * lateinit: reading any of these before init() runs throws.
     */
    private lateinit var mImage: ImageView

    private lateinit var mCheckImage: ImageView

    private lateinit var mTitle: TextView

    private lateinit var mRoot: View

    /**
     * The values 0, 1 and 2 are passed to setImageLevel to pick the check image's look for each
     * state.
     */
    private var itemStateNotSelected = 0

    private val itemStateSelected = 1

    private val itemStateDisabled = 2

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): PhotoGroupListItemHolder {
            val view = BaseViewHolder.makeView(PhotoGroupListItemHolder::class.java)
            return PhotoGroupListItemHolder(pageLifecycle, view)
        }
    }

    override fun init() {
        mImage = itemView.findViewByIdCompat(R.id.photo_group_item_iv_image) as ImageView
        mTitle = itemView.findViewByIdCompat(R.id.photo_group_item_tv_title) as TextView
        mCheckImage = itemView.findViewByIdCompat(R.id.photo_group_item_iv_select) as ImageView
        mRoot = itemView.findViewById(R.id.photo_group_item_ll_root)
    }

    override fun updateWithItem(item: GroupModel) {
        mTitle.setText(item.name)
        // With an empty icon the view is cleared, so a reused row does not keep the previous
        // group's image.
        if (!TextUtils.isEmpty(item.icon)) {
            val icon = item.icon
            ImageLoaderUtils.displayImage(pageLifecycle, icon, mImage)
        } else {
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, mImage)
        }
        updateImageStatus(item)
        // A listener is set on every bind, so a reused row never keeps the previous item's click
        // behaviour.
        if (item.isEnabled) {
            mRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Turning selection on is refused once the selected group count reaches 10. Turning it off
                    // is always allowed.
                    if (EventDataManager.getOrCreate().countSelectedGroups() >= 10 && !item.isCurrentSelected) {
                        ToastUtils.show(R.string.most_add_ten_group)
                    } else {
                        // Only the model flag and the check image change; the rest of the row is
                        // not rebound.
                        item.isCurrentSelected = !item.isCurrentSelected
                        updateImageStatus(item)
                    }
                }
            })
        } else {
            // Disabled rows all share one listener instance.
            mRoot.setOnClickListener(CannotRemoveClickListener.instance)
        }
    }

    private fun updateImageStatus(item: GroupModel) {
        if (item.isEnabled) {
            if (item.isCurrentSelected) {
                mCheckImage.setImageLevel(itemStateSelected)
            } else {
                mCheckImage.setImageLevel(itemStateNotSelected)
            }
        } else {
            mCheckImage.setImageLevel(itemStateDisabled)
        }
    }

    /**
     * The private constructor allows only the single instance held in the companion.
     */
    private class CannotRemoveClickListener private constructor() : View.OnClickListener {
        override fun onClick(view: View) {
            ToastUtils.show(R.string.added_group_can_not_be_removed)
        }

        companion object {
            val instance = CannotRemoveClickListener()
        }
    }

}

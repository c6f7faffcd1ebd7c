package com.ss.android.evvidex.publish.view

import android.view.View
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.MusicModel

/**
 * A row of the hot music list. Its blank view is a leading gap, shown only on the list's first
 * row; subclasses bind the rest.
 */
abstract class BaseHotMusicModelViewHolder(itemView: View) : BaseViewHolder<MusicModel>(itemView) {

    abstract fun doInit()

    abstract fun getBlankViewResId(): Int

    abstract fun doUpdateWithItem(item: MusicModel)

    override fun init() {
        doInit()
    }

    override fun updateWithItem(item: MusicModel) {
        itemView.findViewById<View>(getBlankViewResId())?.visibility = if (position == 0) View.VISIBLE else View.GONE
        doUpdateWithItem(item)
    }
}

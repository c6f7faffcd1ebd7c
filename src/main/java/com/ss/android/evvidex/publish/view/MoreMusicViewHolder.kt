/*
 * Holder for the "more music" row in the hot-music list. create builds the item view through
 * BaseViewHolder.makeView and wraps it, and make delegates to create. Unlike the hot-music row, it
 * writes nothing from the MusicModel into its views.
 */
package com.ss.android.evvidex.publish.view

import android.view.View

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.MusicModel

@LayoutResource(R.layout.item_more_music)
class MoreMusicViewHolder(itemView: View) : BaseHotMusicModelViewHolder(itemView) {

    companion object {
        @JvmStatic
        fun create(): MoreMusicViewHolder {
            val itemView = BaseViewHolder.makeView(MoreMusicViewHolder::class.java)
            return MoreMusicViewHolder(itemView)
        }

        @JvmStatic
        fun make(): MoreMusicViewHolder {
            return create()
        }
    }

    override fun doInit() {
    }

    override fun getBlankViewResId(): Int {
        return R.id.blank_view
    }

    /**
     * No item fields are bound, so the row always shows its inflated layout as is.
     */
    override fun doUpdateWithItem(item: MusicModel) {
    }
}

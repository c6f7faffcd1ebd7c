/*
 * Lists MusicModel entries in one of two layouts chosen by mFromBeat. In beat mode every row is a
 * beat row and the last row is a beat footer. Otherwise position 0 is a no-music header, the last
 * row is a more-music footer and the rows between are hot-music rows. Every holder's click is
 * forwarded to itemClickAction, and a detached holder loses its link from the model and stops its
 * animation.
 */
package com.ss.android.evvidex.publish.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.publish.beat.old.BeatMusicViewHolder
import com.ss.android.evvidex.publish.view.HotMusicModelViewHolder
import com.ss.android.evvidex.publish.view.MoreMusicViewHolder
import com.ss.android.evvidex.publish.view.NoMusicViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class HotMusicModelAdapter constructor(
    private val pageLifecycle: PageLifecycle,
    private val mFromBeat : Boolean
) : BaseRecyclerAdapter<MusicModel>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_ITEM = 2
        private const val VIEW_TYPE_FOOTER = 3
        private const val VIEW_TYPE_BEAT_ITEM = 4
        private const val VIEW_TYPE_BEAT_FOOTER = 5
    }

    @JvmField
    var itemClickAction: Action1<BaseViewHolder<MusicModel>>? = null

    /**
     * The list index is shifted by headerViewCount for the notification; with one header,
     * inserting at 0 notifies adapter position 1.
     */
    fun add(position: Int, item: MusicModel) {
        items.add(position, item)
        notifyItemInserted(headerViewCount + position)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<MusicModel>) {
        super.onViewDetachedFromWindow(holder)
        holder.apply {
            // Clearing the back-reference stops the model from pointing at a holder that may be
            // rebound to another item.
            item?.hotMusicViewHolder = null
            if (this is HotMusicModelViewHolder) {
                this.stopAnimation(false)
            }
        }
    }

    /**
     * With itemCount 5 outside beat mode, position 0 is the header, 4 is the footer and 1 to 3 are
     * items. With itemCount 1, position 0 is the header, because that check comes first. In beat
     * mode with itemCount 5, only position 4 is the beat footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (mFromBeat) {
            if (position == itemCount - 1) {
                return VIEW_TYPE_BEAT_FOOTER
            } else {
                return VIEW_TYPE_BEAT_ITEM
            }
        }
        if (position == 0) {
            return VIEW_TYPE_HEADER
        } else if (position == itemCount - 1) {
            return VIEW_TYPE_FOOTER
        }
        return VIEW_TYPE_ITEM
    }

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MusicModel> {
        // Each view type maps to exactly one holder factory, and any type that is not listed falls
        // back to a hot-music row.
        var holder: BaseViewHolder<MusicModel>? = null
        when (viewType) {
            VIEW_TYPE_HEADER -> holder = NoMusicViewHolder.make()
            VIEW_TYPE_FOOTER -> holder = MoreMusicViewHolder.create()
            VIEW_TYPE_BEAT_ITEM -> holder = BeatMusicViewHolder.create(pageLifecycle, false)
            VIEW_TYPE_BEAT_FOOTER -> holder = BeatMusicViewHolder.create(pageLifecycle, true)
            else -> holder = HotMusicModelViewHolder.create(pageLifecycle)
        }
        // Each holder's click goes to the adapter's itemClickAction, read at click time.
        holder!!.itemClickAction = Action1<BaseViewHolder<MusicModel>> { itemClickAction?.action(it) }
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<MusicModel>, actualPosition: Int) {
        holder?.apply {
            // actualPosition indexes items directly, and the holder keeps that same index as its
            // position.
            this.item = items[actualPosition]
            this.position = actualPosition
        }
    }
}

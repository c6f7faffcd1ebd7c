/*
 * Feeds a load-more list of blacklist sites into a recycler view, building each row with
 * BlacklistViewHolder.make and binding it to its entry in items. The avatar and pop click
 * callbacks are held here and handed to each holder once, when it is created, so they need to be
 * set before rows are built.
 */
package com.ss.android.evvidex.setting.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.detail.controller.BlacklistResultModel
import platform.http.PageLifecycle
import platform.util.action.Action1

class BlacklistAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<BlacklistResultModel.Sites>() {
    private var avatarClickAction: Action1<BlacklistResultModel.Sites>? = null
    private var popClickAction: Action1<BlacklistResultModel.Sites>? = null

    fun setAvatarClickAction(action: Action1<BlacklistResultModel.Sites>?) {
        avatarClickAction = action
    }

    fun setPopClickAction(action: Action1<BlacklistResultModel.Sites>?) {
        this.popClickAction = action
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<BlacklistResultModel.Sites> {
        val holder = BlacklistViewHolder.make(pageLifecycle, parent)
        // The actions are copied into the holder at creation, so a later call to
        // setAvatarClickAction or setPopClickAction does not reach holders that already exist.
        holder.avatarClickAction = avatarClickAction
        holder.popClickAction = popClickAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<BlacklistResultModel.Sites>, actualPosition: Int) {
        // Holders of any other type are left unbound.
        if (holder is BlacklistViewHolder) {
            holder.setItem(items[actualPosition])
            holder.position = actualPosition
        }
    }
}

/*
 * Shows GroupModel items, with each row holder built by PhotoGroupListItemHolder.make using the
 * page lifecycle. Binding hands the holder its item and position.
 */
package com.ss.android.evvidex.publish.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.GroupModel
import com.ss.android.evvidex.publish.view.PhotoGroupListItemHolder
import platform.http.PageLifecycle

class PhotoGroupListAdapter(private val pageLifecycle: PageLifecycle) :
    BaseRecyclerAdapter<GroupModel>() {
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<GroupModel> {
        return PhotoGroupListItemHolder.make(pageLifecycle)
    }

    /**
     * The position is stored after setItem, so it is the actual data index that the base adapter
     * provides.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<GroupModel>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }
}

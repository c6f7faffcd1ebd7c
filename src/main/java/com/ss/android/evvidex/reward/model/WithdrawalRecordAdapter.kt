/*
 * Feeds withdrawal records into a list that supports loading more: every row gets the same holder
 * from its factory, and binding passes the record at the data position to that holder.
 */
package com.ss.android.evvidex.reward.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.reward.view.WithdrawalRecordItemViewHolder

class WithdrawalRecordAdapter: BaseRecyclerWithLoadMoreAdapter<WithdrawalRecordModel>() {
    /**
     * parent and viewType are not used, because every row comes from
     * WithdrawalRecordItemViewHolder.make().
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<WithdrawalRecordModel> {
        return WithdrawalRecordItemViewHolder.make()
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<WithdrawalRecordModel>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

}

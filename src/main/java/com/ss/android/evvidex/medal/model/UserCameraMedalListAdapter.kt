/*
 * Binds medal models to list rows and turns row taps into analytics events plus a callback
 * supplied by the caller. bindItem hands each holder the page lifecycle, the checked flag and the
 * user id while updating it. setItemClickCallback maps the tapped medal's status to an operation
 * name, and that mapping depends on whether the list is in checked mode.
 */
package com.ss.android.evvidex.medal.model

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.MedalLogHelper
import com.ss.android.evvidex.medal.view.UserCameraMedalViewHolder

import platform.http.PageLifecycle

class UserCameraMedalListAdapter(
    private val pageLifecycle: PageLifecycle,
    private val pageName: String,
    private val enterFrom: String,
    private val enableChecked: Boolean,
    private val userId: String
)
    : BaseQuickAdapter<UserCameraMedalModel, UserCameraMedalViewHolder>(
    R.layout.user_camera_madal_list_item) {

    fun getEnterFrom(): String {
        return enterFrom
    }

    fun getEnableChecked(): Boolean {
        return enableChecked
    }

    /**
     * Items must be UserCameraMedalModel; the adapter creates its holders as
     * UserCameraMedalViewHolder, its holder type.
     */
    override fun convert(helper: UserCameraMedalViewHolder?, item: UserCameraMedalModel?) {
        bindItem(helper as UserCameraMedalViewHolder?, item as UserCameraMedalModel?)
    }

    /**
     * Replaces any earlier item click listener. With enableChecked true, status 2 logs "wear" and
     * status 3 logs "cancel_wearing". Otherwise statuses 0, 1 and 2 log "unlock", "receive" and
     * "view". Any other status logs nothing, yet the callback still runs.
     */
    fun setItemClickCallback(callBack: ((UserCameraMedalModel) -> Unit )) {
        this.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = adapter?.getItem(position)
                // Items of another type are ignored entirely, with no log and no callback.
                item?.let { it as? UserCameraMedalModel }?.let {
                    if (getEnableChecked()) {
                        when(it.cameraStatus) {
                            2 -> {
                                MedalLogHelper.medalOperation(it.cameraId, getEnterFrom(), "wear")
                            }
                            3 -> {
                                MedalLogHelper.medalOperation(it.cameraId, getEnterFrom(), "cancel_wearing")
                            }
                            else -> null
                        }

                    } else {
                        when(it.cameraStatus) {
                            0 -> {
                                MedalLogHelper.medalOperation(it.cameraId, getEnterFrom(), "unlock")
                            }
                            1 -> {
                                MedalLogHelper.medalOperation(it.cameraId, getEnterFrom(), "receive")
                            }
                            2 -> {
                                MedalLogHelper.medalOperation(it.cameraId, getEnterFrom(), "view")
                            }
                            else -> null
                        }
                    }
                    callBack.invoke(it)
                }
            }
        }
    }

    protected fun bindItem(holder: UserCameraMedalViewHolder?, dataModel: UserCameraMedalModel?) {
        dataModel?.let {
            // A null model skips binding and leaves the holder as it was. The lifecycle is set
            // before updateWithItem, so the holder already has it during the update.
            holder?.pageLifecycle = pageLifecycle
            holder?.updateWithItem(it, getEnableChecked(), userId)
        }
    }
}

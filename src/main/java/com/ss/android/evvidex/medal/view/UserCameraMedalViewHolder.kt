/*
 * Binds one camera medal row. It first sets whether the check mark and the state label are
 * visible, based on the display mode and on who is viewing. It then sets the name, icon and state
 * label text and style from cameraStatus. Images load through ImageLoaderUtils with pageLifecycle,
 * which may be null. Both medal icons are preloaded, so either one can come from the cache when
 * the status changes.
 */
package com.ss.android.evvidex.medal.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.medal.model.CameraMedalModel
import com.ss.android.evvidex.medal.model.UserCameraMedalModel

import platform.android.extension.setVisible
import platform.http.PageLifecycle

class UserCameraMedalViewHolder(itemView: View): BaseViewHolder(itemView) {
    var pageLifecycle: PageLifecycle? = null

    private val ivCameraIcon: ImageView? = getView(R.id.iv_camera_icon)
    private val tvCameraName: TextView? = getView(R.id.iv_camera_name)
    private val tvCameraState: TextView? = getView(R.id.iv_camera_state)
    private val ivCheckImage: ImageView? = getView(R.id.iv_checked_image)

    fun updateWithItem(item: UserCameraMedalModel, enableChecked: Boolean, userId: String) {
        // In checked mode, the check mark shows only for status 3 and the state label is hidden.
        // Otherwise, the label shows only when a user is logged in and userId equals that user's
        // id, and the check mark is hidden.
        if (enableChecked) {
            ivCheckImage?.let {
                setVisible(it, item.cameraStatus == 3)
            }
            tvCameraState?.let {
                setVisible(it, false)
            }
        }else {
            tvCameraState?.let {
                setVisible(it, AccountManager.isLogin() && userId == AccountManager.getUserId())
            }
            ivCheckImage?.let {
                setVisible(it, false)
            }
        }
        val cameraMedalModel = item.cameraMedalModel
        // Without a medal model, only the visibility changes above are applied; the name, icon and
        // label text keep their previous values.
        if (cameraMedalModel != null) {
            preloadMedalPhoto(cameraMedalModel)
            tvCameraName?.text = cameraMedalModel.cameraName
            // Status 1 shows the inactive icon with 领取. Statuses 2 and 3 both show the active icon
            // with 已获得 on a transparent background. Any other value, 0 included, shows the
            // inactive icon with 解锁.
            if (item.cameraStatus == 1) {
                displayImage(cameraMedalModel.iconInactiveUrl)
                tvCameraState?.text = "领取"
                setCameraStateToInactive()
            } else if (item.cameraStatus == 2) {
                displayImage(cameraMedalModel.iconActiveUrl)
                tvCameraState?.text = "已获得"
                setCameraStateToObtained()
            } else if (item.cameraStatus == 3) {
                displayImage(cameraMedalModel.iconActiveUrl)
                tvCameraState?.text = "已获得"
                setCameraStateToObtained()
            } else {
                displayImage(cameraMedalModel.iconInactiveUrl)
                tvCameraState?.text = "解锁"
                setCameraStateToUnlocked()
            }
        }
    }

    private fun preloadMedalPhoto(medalModel: CameraMedalModel) {
        // When genGlideRequests returns null, nothing is preloaded; otherwise both URLs are
        // downloaded into the cache without being shown.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, itemView.context)?.apply {
            downloadOnly().load(medalModel.iconActiveUrl).preload()
            downloadOnly().load(medalModel.iconInactiveUrl).preload()
        }
    }

    private fun setCameraStateToUnlocked() {
        tvCameraState?.setTextColor(ContextCompat.getColor(EvviDexAppContext.context, R.color.sezhi_7))
        tvCameraState?.setBackgroundResource(R.drawable.bg_corner_f2)
    }

    private fun setCameraStateToInactive() {
        tvCameraState?.setTextColor(ContextCompat.getColor(EvviDexAppContext.context, R.color.sezhi_1))
        tvCameraState?.setBackgroundResource(R.drawable.bg_btn_12)
    }

    private fun setCameraStateToObtained() {
        tvCameraState?.setTextColor(ContextCompat.getColor(EvviDexAppContext.context, R.color.sezhi_4))
        tvCameraState?.setBackgroundResource(R.color.transparent)
    }

    private fun displayImage(imageUrl: String?) {
        // Null or empty URLs are skipped, so the icon keeps whatever image it already shows.
        if (!imageUrl.isNullOrEmpty()) {
            ImageLoaderUtils.displayImage(pageLifecycle, imageUrl, ivCameraIcon, R.drawable.transparent)
        }
    }
}

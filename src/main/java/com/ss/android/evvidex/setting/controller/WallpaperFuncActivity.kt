/*
 * Shows two checkboxes for the user whose id comes in the intent, fills them from that user's
 * site, and sends each tap to the server as an on or off request. A box changes state as soon as
 * it is tapped. revertOnFailure makes a handler for each tap that flips the box back when the
 * server fails. Callers build the intent with createIntent, which stores the id that firstLoad
 * reads.
 */
package com.ss.android.evvidex.setting.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.bytedance.bdtracker.SettingsHttpApi
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.mine.model.SiteResultModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

/**
 * The wallpaper settings of the user userId: wallpapers of followed users in the feed, and
 * rewards on the user's own wallpapers. A switch that the server refuses goes back.
 */
class WallpaperFuncActivity : BaseSwipeActivity() {

    companion object {
        private const val KEY_USER_ID = "user_id"

        @JvmStatic
        fun createIntent(activity: Activity, userId: String?): Intent {
            val intent = Intent(activity, WallpaperFuncActivity::class.java)
            // A null id is stored as it is; firstLoad then skips the request, and the boxes keep
            // their layout defaults.
            intent.putExtra(KEY_USER_ID, userId)
            return intent
        }
    }

    override fun getViewLayout(): Int = R.layout.activity_wallpaper_func

    /**
     * The switches start from the user's choice, as their site holds it.
     */
    override fun firstLoad() {
        val userId = intent.getStringExtra(KEY_USER_ID)
        // Without a user id there is nothing to fetch, but the switches still work, because their
        // settings calls take no id.
        if (userId.isNullOrEmpty()) return
        UserApi.getUserSites(userId, object : JsonResponseHandler<SiteResultModel>() {
            override fun lifecycle(): PageLifecycle? = this@WallpaperFuncActivity

            override fun success(data: SiteResultModel) {
                // A response without a site or wallpaper section leaves both boxes untouched.
                val wallpaper = data.site?.wallpaper ?: return
                findViewById<CheckBox>(R.id.cb_wallpaper_following).isChecked = wallpaper.wallpaperFollowing
                findViewById<CheckBox>(R.id.cb_wallpaper_reward).isChecked = wallpaper.wallpaperReward
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        val follow = findViewById<CheckBox>(R.id.cb_wallpaper_following)
        follow.setOnClickListener {
            // isChecked already holds the new state when the click listener runs, so on is what
            // the user asked for: ticked means follow, and unticked means unfollow.
            val on = follow.isChecked
            val handler = revertOnFailure(follow)
            if (on) SettingsHttpApi.followWallpaper(handler) else SettingsHttpApi.unfollowWallpaper(handler)
        }
        val reward = findViewById<CheckBox>(R.id.cb_wallpaper_reward)
        reward.setOnClickListener {
            val on = reward.isChecked
            val handler = revertOnFailure(reward)
            if (on) SettingsHttpApi.rewardWallpaper(handler) else SettingsHttpApi.cancelWallpaperReward(handler)
        }
        firstLoad()
    }

    /**
     * A new handler is made for each tap and bound to the box that was tapped.
     */
    private fun revertOnFailure(box: CheckBox) = object : SimpleJsonResponseHandler() {
        override fun lifecycle(): PageLifecycle? = this@WallpaperFuncActivity

        // The box already shows the new state.
        override fun success() {
        }

        override fun failed(result: FailedResult) {
            super.failed(result)
            // Flips the box instead of restoring a saved value: the tap toggled it once, so one
            // flip returns it to its state before the tap.
            box.isChecked = !box.isChecked
        }
    }
}

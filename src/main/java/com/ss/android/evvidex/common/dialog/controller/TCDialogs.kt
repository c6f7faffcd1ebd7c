/*
 * Shows dialogs tied to a page's PageLifecycle. The two hint methods get the activity from the
 * lifecycle, build a dialog fragment, and pass it to show. show finds the fragment manager for an
 * activity or fragment page and commits a transaction. The delete hint also checks login state and
 * a network bind status, and keeps a per-user display count in shared preferences.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.common.util.toPageRefer
import com.bytedance.bdtracker.LorriRenApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.TCPermissionDelegate
import com.ss.android.evvidex.common.base.TCPermissionHintDialog
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.lorriren.agent.BindLorriRenInfo
import com.ss.android.evvidex.lorriren.authorize.Theme1ConfirmDialogFragment
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object TCDialogs {

    /**
     * The callback runs once: when the dialog is dismissed, or right away if the dialog is not
     * shown. If no activity or page refer can be found, the method returns without calling it.
     */
    fun showDeleteBlogLorrirenKeepHint(
            lifecycle: PageLifecycle,
            tag: String? = "confirm_removed",
            callback: (() -> Unit)? = null
    ) {
        val activity = lifecycle.toActivity() ?: return
        val refer = lifecycle.toPageRefer() ?: return

        if (AccountManager.instance().isLogin()) {
            // The key is per user, so user id 42 gives "show_delete_blog_count_42" and each
            // account has its own count.
            val sharedPrefKey = StringBuffer()
                    .append("show_delete_blog_count_")
                    .append(AccountManager.instance().userId)
                    .toString()
            // The count is read before the network call, and success uses this saved value. A user
            // with no stored entry starts at 0.
            val showCount = SharedPrefHelper.getInstance().getInt(sharedPrefKey, 0)
            LorriRenApi.checkBind(
                    object : JsonResponseHandler<BindLorriRenInfo>() {
                        override fun lifecycle(): PageLifecycle? {
                            return lifecycle
                        }

                        // The dialog needs all three: a count below 3, a bound account, and the
                        // display setting on. Counts 0, 1 and 2 pass.
                        override fun success(data: BindLorriRenInfo) {
                            // The hint is shown at most three times per user
                            if (showCount < 3
                                    && data.isBind
                                    && AppSettingManager.instance().displayLorriren) {
                                val dialog = Theme1ConfirmDialogFragment.Builder()
                                        .setTitle(activity.getString(R.string.removed_work_will_be_in_lorriren))
                                        .setContent(activity.getString(R.string.can_goto_lorriren_check))
                                        .setConfirmButton(activity.getString(R.string.tc_i_know), View.OnClickListener {
                                            ButtonClickLogHelper.buttonClick(position = "delete_notify", currentPage = refer.pageName)
                                        })
                                        .setWhenDismiss {
                                            callback?.invoke()
                                        }
                                        .build()
                                show(lifecycle, dialog, tag)
                                // The count goes up only after the dialog is shown. A stored 2
                                // becomes 3, so later calls take the else branch.
                                val editor = SharedPrefHelper.getInstance().sp.edit()
                                editor.putInt(sharedPrefKey, showCount + 1).apply()
                            } else {
                                callback?.invoke()
                            }
                        }

                        // On failure the default handling runs first, then the callback, so the
                        // caller can go on without the dialog.
                        override fun failed(r: FailedResult) {
                            super.failed(r)
                            callback?.invoke()
                        }
                    }
            )
        } else {
            callback?.invoke()
        }
    }

    /**
     * JvmOverloads creates Java overloads for the trailing default parameters.
     */
    @JvmOverloads
    @JvmStatic
    fun showPermissionDeniedHintDialog(
            lifecycle: PageLifecycle,
            permissions: Array<String>,
            hintText: String? = "",
            tag: String? = "permission_request",
            canApply: Boolean = true,
            whenGranted: ((isManual: Boolean) -> Unit)? = null
    ) {
        val activity = lifecycle.toActivity() ?: return
        // A null or empty hint falls back to default text built from the names of the requested
        // permissions.
        val text = if (hintText.isNullOrEmpty()) {
            activity.getString(
                    R.string.default_permission_request_dialog_hint_text,
                    TCPermissionDelegate.mapPermissionToString(permissions)
            )
        } else {
            hintText
        }
        val dialog = TCPermissionHintDialog.Builder()
                .setCanApply(canApply)
                .setRequestingPermission(permissions)
                .setOnGrantListener(whenGranted)
                .setTitle(text)
                .setImageResource(R.drawable.dialog_bind_phone_icon_hint)
                .build()
        show(lifecycle, dialog, tag)
    }

    @JvmStatic
    fun show(
            lifecycle: PageLifecycle,
            fragment: BaseDialogFragment,
            tag: String? = ""
    ) {
        // If the lifecycle is neither an AppCompatActivity nor a Fragment, nothing is shown and no
        // error is raised.
        val fm = resolveFragmentManager(lifecycle) ?: return
        fm.beginTransaction().let {
            // A null tag becomes an empty string before the dialog adds itself to the transaction.
            fragment.showDialog(it, tag ?: "")
            // commitAllowingStateLoss does not throw if the page state was already saved. The
            // dialog may then be lost when that state is restored.
            it.commitAllowingStateLoss()
        }
    }

    private fun resolveFragmentManager(lifecycle: PageLifecycle): FragmentManager? {
        return when (lifecycle) {
            is AppCompatActivity -> {
                lifecycle.supportFragmentManager
            }
            is Fragment -> {
                // A fragment page uses its child fragment manager, so the dialog belongs to that
                // fragment instead of its activity.
                lifecycle.childFragmentManager
            }
            else -> null
        }
    }

}

/*
 * Shows a confirm dialog that asks the user to turn on a set of permissions and reports the
 * outcome through callback. When canApply is true, the confirm button requests the permissions at
 * runtime and the dialog closes once the result arrives. Otherwise the button opens the system
 * permission page, and each resume rechecks the permissions and closes the dialog if all are
 * granted. The nested Builder sets the permissions, the callback and the mode.
 */
package com.ss.android.evvidex.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.PermissionPageUtils
import com.ss.android.evvidex.lorriren.authorize.Theme1ConfirmDialogFragment

class TCPermissionHintDialog : Theme1ConfirmDialogFragment() {
    
    var permissions = arrayOf<String>()
    
    var callback : ((isGranted : Boolean) -> Unit)? = null
    
    var canApply = false
    
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Replaces the no-op listener the Builder gives the confirm button, so what the button
        // does depends on canApply at click time.
        view?.findViewById<TextView>(R.id.theme1_confirm_dialog_tv_confirm)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (canApply) {
                        mPermissionDelegate.checkAndRequestOnAllGranted(
                            this@TCPermissionHintDialog,
                            permissions
                        ) {isGranted ->
                            callback?.invoke(isGranted)
                        }
                    } else {
                        val fragmentActivity = activity
                        if (fragmentActivity != null) {
                            PermissionPageUtils.jumpPermissionPage(fragmentActivity)
                        }
                    }
                }
            }
        )
        return view
    }
    
    override fun onResume() {
        super.onResume()
        if (!canApply) {
            // Covers the return from the settings page: only an all-granted result is reported, so
            // a denial leaves the dialog open and the callback silent.
            mPermissionDelegate.checkPermissionOnAllGranted(this, permissions) {isGranted ->
                if (isGranted) {
                    callback?.invoke(true)
                    dismissAllowingStateLoss()
                }
            }
        }
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        mPermissionDelegate.onRequestPermissionResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
        // Dismisses after forwarding the results whatever they were, so every runtime request
        // closes the dialog.
        dismissAllowingStateLoss()
    }
    
    class Builder : Theme1ConfirmDialogFragment.Builder(TCPermissionHintDialog()) {
        /**
         * Each setter writes only when mF is a TCPermissionHintDialog; otherwise it changes
         * nothing and still returns the builder for chaining.
         */
        fun setRequestingPermission(permissions: Array<String>): Builder {
            val fragment = mF
            if (fragment is TCPermissionHintDialog) {
                fragment.permissions = permissions
            }
            // Sets the button label; onCreateView replaces the empty listener.
            setConfirmButton("开启", View.OnClickListener { })
            return this
        }
        
        fun setOnGrantListener(callback : ((isGranted : Boolean) -> Unit)?) : Builder {
            val fragment = mF
            if (fragment is TCPermissionHintDialog) {
                fragment.callback = callback
            }
            return this
        }
    
        fun setCanApply(canApply : Boolean) : Builder {
            val fragment = mF
            if (fragment is TCPermissionHintDialog) {
                fragment.canApply = canApply
            }
            return this
        }
        
    }
}

/*
 * Extends PageLifecycle with helpers that branch on the receiver's runtime type to reach
 * activity-level features: the hosting BaseActivity, a PageRefer view, intent launching, the
 * dialog factory and the permission delegate. Unmatched receivers give null or nothing.
 */
package com.ss.android.evvidex.common.util

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.TCPermissionDelegate
import com.ss.android.evvidex.common.dialog.controller.DialogFactory

import platform.http.PageLifecycle

fun PageLifecycle.toActivity(): BaseActivity? {
    return if (this is BaseActivity) {
        this
    } else if (this is Fragment) { // a fragment resolves to its hosting activity, if that is a BaseActivity
        val activity: Activity? = this.activity
        // Null when the fragment is detached or hosted by an activity that is not a BaseActivity.
        if (activity != null && activity is BaseActivity) activity else null
    } else {
        null
    }
}

fun PageLifecycle.toPageRefer(): PageRefer? {
    return this as? PageRefer
}

/**
 * A null receiver, or one that is neither an Activity nor a Fragment, drops the intent silently.
 */
fun PageLifecycle?.startActivity(intent: Intent) {
    when (this) {
        is Activity -> {
            // The smart cast makes this the Activity's own member, which wins over this extension,
            // so it does not recurse.
            startActivity(intent)
        }
        is Fragment -> {
            startActivity(intent)
        }
        else -> {
        }
    }
}

fun PageLifecycle?.startActivityForResult(intent: Intent, requestCode: Int) {
    when (this) {
        is Activity -> {
            startActivityForResult(intent, requestCode)
        }
        is Fragment -> {
            startActivityForResult(intent, requestCode)
        }
        else -> {
        }
    }
}

fun PageLifecycle.toDialogFactory(): DialogFactory? {
    return when (this) {
        is BaseActivity -> dialogFactory
        is BaseFragment -> mDialogFactory
        else -> null
    }
}

fun PageLifecycle.toPermissionDelegate(): TCPermissionDelegate? {
    return when (this) {
        is BaseActivity -> permissionDelegate
        is BaseFragment -> permissionDelegate
        else -> null
    }
}

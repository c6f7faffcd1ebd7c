/*
 * Action0 adapter that closes the fragment's progress dialog when invoked.
 */
package com.ss.android.evvidex.publish.camera

import platform.util.action.Action0

internal class DismissProgressAction(private val fragment: CameraFragment): Action0 {

    override fun action() {
        fragment.mDialogFactory.dissProgressDialog()
    }
}

package com.ss.android.evvidex.detail.circle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName

import platform.util.action.Action0

// The default gives the no-argument constructor that the fragment manager uses to restore a shown
// dialog; the caller's leave action can't be restored, so a restored dialog closes at once.
@PageName("dialog_circle_leave")
class LeaveCircleDialogFragment(val leaveAction: Action0? = null) : BaseDialogFragment() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here, since the dialog fragment adds the returned view itself.
        return inflater.inflate(R.layout.dialog_circle_quit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (leaveAction == null) dismissAllowingStateLoss()

        val confirmBtn = view.findViewById<Button>(R.id.dialog_circle_quit_confirm)
        val cancelBtn = view.findViewById<Button>(R.id.dialog_circle_quit_cancel)

        // The leave action runs before the dialog closes; cancel only closes and never calls the
        // action.
        confirmBtn.setOnClickListener {
            leaveAction?.action()
            dismiss()
        }
        cancelBtn.setOnClickListener {
            dismiss()
        }

    }
}

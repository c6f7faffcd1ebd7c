/*
 * Shows a full-width dialog at the bottom of the screen where the user types a short text, then
 * hands the trimmed text to the caller's action and closes. onCreateView inflates the layout and
 * onViewCreated finds the views and wires cancel, confirm and a text watcher. onStart then sizes
 * the window, forces the keyboard and focuses the input. The lateinit fields set in onViewCreated
 * must be ready before onStart reads contentEt. Confirm stays disabled while the field is empty.
 */
package com.ss.android.evvidex.detail.circle

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.helper.SimpleTextWatcher

import platform.util.action.Action1

// The defaults give the no-argument constructor that the fragment manager uses to restore a shown
// dialog; the caller's action can't be restored, so a restored dialog closes at once.
@PageName("dialog_circle_apply")
class ApplyCircleDialogFragment(val action: Action1<String>? = null, private val ownerHint: String? = null) : BaseDialogFragment() {
    /**
     * All four fields are set in onViewCreated; touching them earlier throws.
     */
    private lateinit var rootView:View
    private lateinit var contentEt: EditText
    private lateinit var confirmTv: TextView
    private lateinit var tipTv:TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_circle_apply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (action == null) dismissAllowingStateLoss()

        rootView = view
        confirmTv = view.findViewById(R.id.tv_dialog_circle_apply_confirm)
        contentEt = view.findViewById(R.id.et_dialog_circle_apply)
        tipTv = view.findViewById(R.id.dialog_circle_apply_tip)

        // ownerHint replaces the layout's hint only when it is non-null and non-empty.
        if(!TextUtils.isEmpty(ownerHint)) {
            contentEt.hint = ownerHint
        }

        view.findViewById<TextView>(R.id.tv_dialog_circle_apply_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
        confirmTv.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The text is trimmed before delivery, so "  abc " arrives as "abc". Input made
                // only of spaces still enables confirm and sends an empty string.
                action?.action(contentEt.text.toString().trim())
                dismissAllowingStateLoss()
            }
        })

        contentEt.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs only on edits, so the button's state before any typing comes from the
                // layout.
                val isEnable = !TextUtils.isEmpty(s)
                confirmTv.isEnabled = isEnable
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // The window settings apply only when the dialog has a window; the focus request runs in
        // either case.
        val window = dialog.window
        with(window) {
            if (this != null) {
                // ALWAYS_VISIBLE shows the keyboard as soon as the dialog window gains focus.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                // Zero decor padding, together with MATCH_PARENT width, lets the content span the
                // full screen width.
                decorView.setPadding(0, 0, 0, 0)
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.gravity = Gravity.BOTTOM
                // The changed params must be assigned back for the window to apply them.
                attributes = params
                // A transparent window background leaves only the layout's own background visible.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        contentEt.requestFocus()

    }

    companion object
}

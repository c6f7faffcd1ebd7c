/*
 * Hosts a photo-picking dialog for the beat flow: it reads an optional photo limit from its
 * arguments, swaps the left button for a close icon, and reports results to a
 * BeatLocalPhotoListener. Selected photos are sent to the listener when the select activity
 * returns RESULT_OK. Cancel is reported either by the close button or by onDismiss. The
 * dismissHandled flag keeps the two from both reporting.
 */
package com.ss.android.evvidex.publish.beat.old

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.publish.controller.LocalPhotoStartFragment

class BeatLocalPhotoFragment : LocalPhotoStartFragment() {
    private var maxCount = -1
    private var musicType = 0

    companion object BeatLocalPhotoFactory {
        @JvmStatic
        fun newInstance(bundle: Bundle): BeatLocalPhotoFragment {
            val beatLocalPhotoFragment = BeatLocalPhotoFragment()
            beatLocalPhotoFragment.arguments = bundle
            return beatLocalPhotoFragment
        }
    }

    override fun parseArgs(args: Bundle?) {
        super.parseArgs(args)
        if (args != null) {
            // A missing "max" key yields -1, and the check below then keeps the selection
            // manager's own limit; for example max=9 sets maxPhotoCount to 9.
            maxCount = args.getInt("max", -1)
            musicType = args.getInt("music", 0)
            if (maxCount != -1) {
                selectionManager.maxPhotoCount = maxCount
            }
        }
    }

    private var listener: BeatLocalPhotoListener? = null

    /**
     * Only a listener that implements BeatLocalPhotoListener is stored; any other type leaves the
     * previous listener in place.
     */
    override fun onReceiveDialogListener(listener: BaseDialogFragment.BaseDialogListener?) {
        super.onReceiveDialogListener(listener)
        if (listener is BeatLocalPhotoListener) {
            this.listener = listener
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the fragment's view, so it runs after super.onActivityCreated; if the view is
        // null, the button is left unchanged.
        initPopWindowAndLoaders()
    }

    interface BeatLocalPhotoListener : BaseDialogFragment.BaseDialogListener {
        fun onPhotosChosen(dataList: List<PhotoUpImageItem>, finish: Boolean)
        fun onCancel()
    }

    private fun initPopWindowAndLoaders() {
        view?.let {
            val leftBtn = it.findViewById<TextView>(R.id.left_btn)
            // Text is cleared so only the close drawable shows.
            leftBtn.text = ""
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.black_x_icon,
                    0, 0, 0)
            leftBtn.setOnClickListener() {
                listener?.onCancel()
                // Set before dismissing so onDismiss does not report a second cancel.
                dismissHandled = true
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                requestCodeSelect -> {
                    // Reports the whole current selection with finish set to true. The dialog
                    // closes only if the result intent carries "dismiss" set to true; otherwise it
                    // stays open.
                    listener?.onPhotosChosen(selectionManager.selectedPhotos,true)
                    if(data?.getBooleanExtra("dismiss",false)==true){
                        dismissAllowingStateLoss()
                    }
                }
                else -> {
                }
            }
        }
    }

    private var dismissHandled = false
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (!dismissHandled) {
            listener?.onCancel()
        }
        // Reset after every dismissal, so the next one is judged on its own.
        dismissHandled = false
    }
}

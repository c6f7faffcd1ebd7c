/*
 * Builds and shows a confirmation dialog with an optional title, body text, image and confirm
 * button, plus a close icon. The Builder fills the public fields of one fragment instance and puts
 * page name and referrer strings into its arguments Bundle. onCreateView then reads those fields
 * once to bind the views, hiding any part whose value is empty. The confirm button runs its
 * listener and then dismisses. Every dismissal, whether from the close icon, the confirm button or
 * otherwise, ends in onDismiss calling whenDismiss.
 */
package com.ss.android.evvidex.lorriren.authorize

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment

import platform.android.extension.setVisible

open class Theme1ConfirmDialogFragment : BaseDialogFragment() {

    /**
     * A null or empty value hides the title view; content and confirmText follow the same rule
     * through updateText.
     */
    var title:String? = ""
    var content:String? = ""
    /**
     * Only values above zero are shown, so the default of -1 hides the image.
     */
    var imageRes = -1
    var confirmText:String? = ""
    /**
     * Invoked from onDismiss, whatever caused the dismissal.
     */
    var whenDismiss:(()->Unit)? = null

    var usePageName:String? = ""
    var registered = false

    /**
     * Called before dismiss when confirm is tapped; if it is null, the tap just dismisses.
     */
    var confirmListener:View.OnClickListener? = null

    override fun getPageName(): String {
        return usePageName ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default theme and only drops the dialog's title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE,0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.theme1_confirm_dialog_fragment,container,false)
        // Clears the window background so only the layout's own drawing shows; this expects the
        // dialog to exist by the time the view is created.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView.findViewById<View>(R.id.theme1_confirm_dialog_iv_close).setOnClickListener {
            dismiss()
        }

        // Limit the body to two thirds of the screen width once it has been measured
        rootView.post{
            // Skips the resize if the fragment has lost its context before the posted runnable
            // runs.
            context?.let {
                val v = rootView.findViewById<View>(R.id.theme1_confirm_dialog_ll_body_container)
                // Example: on a screen 1080 pixels wide, maxWidth is 720, so a body measured at
                // 900 is set to 720 while one measured at 600 is left alone.
                val maxWidth = resources.displayMetrics.widthPixels * 2 / 3
                if (v.measuredWidth > maxWidth) {
                    val layoutParams = v.layoutParams
                    layoutParams.width = maxWidth
                    v.layoutParams = layoutParams
                }
            }
        }

        rootView.findViewById<TextView>(R.id.theme1_confirm_dialog_tv_title)!!.apply {
            updateText(this,this@Theme1ConfirmDialogFragment.title)
        }
        rootView.findViewById<TextView>(R.id.theme1_confirm_dialog_tv_content)!!.apply {
            updateText(this,this@Theme1ConfirmDialogFragment.content)
        }
        val image = rootView.findViewById<ImageView>(R.id.theme1_confirm_dialog_iv_image)
        if (this.imageRes > 0) {
            image.setImageResource(this.imageRes)
            image.setVisible(true)
        } else {
            image.setVisible(false)
        }

        val confirm = rootView.findViewById<TextView>(R.id.theme1_confirm_dialog_tv_confirm)
        updateText(confirm,this.confirmText)
        // The listener runs first and dismiss follows, which leads to whenDismiss, so anything the
        // listener starts begins before the dismiss action.
        confirm.setOnClickListener {
            this.confirmListener?.onClick(it)
            dismiss()
        }

        return rootView
    }

    private fun updateText(view: TextView,text:String?){
        // Returns early after showing non-empty text; null and empty both fall through to hiding
        // the view.
        text?.run{
            if (this.isNotEmpty()){
                view.setVisible(true)
                view.text = this
                return
            }
        }

        view.setVisible(false)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs after the base dismiss handling has finished.
        whenDismiss?.invoke()
    }

    open class Builder{
        /**
         * Every setter writes to this single instance and build returns it, so reusing a Builder
         * keeps changing the same fragment.
         */
        protected var mF:Theme1ConfirmDialogFragment

        constructor(){
            mF = Theme1ConfirmDialogFragment()
            mF.arguments = Bundle()
        }

        /**
         * Lets a subclass supply its own fragment; either way the fragment gets a fresh, empty
         * arguments Bundle.
         */
        protected constructor(fragment:Theme1ConfirmDialogFragment){
            mF = fragment
            mF.arguments = Bundle()
        }

        fun setPageRefer(referer:String?):Builder{
            // A null value is stored as an empty string under the key referer; setPageName does
            // the same under name.
            mF.arguments!!.putString("referer",referer ?: "")
            return this
        }

        fun setPageName(name:String?):Builder{
            mF.arguments!!.putString("name",name ?: "")
            return this
        }

        fun setTitle(title:String):Builder{
            mF.title = title
            return this
        }

        fun setContent(content:String):Builder{
            mF.content = content
            return this
        }

        fun setImageResource(@DrawableRes res:Int):Builder{
            mF.imageRes = res
            return this
        }

        fun setConfirmButton(confirmText:String, listener: View.OnClickListener?):Builder{
            mF.confirmText = confirmText
            mF.confirmListener = listener
            return this
        }

        fun setWhenDismiss(dismiss:(()->Unit)?):Builder{
            mF.whenDismiss = dismiss
            return this
        }

        /**
         * Returns the configured instance as it is, without making a copy.
         */
        fun build(): Theme1ConfirmDialogFragment {
            return mF
        }
    }
}

/*
 * A TextView that runs every non-null text through its own CommentRichText before display, and
 * falls back to the raw text if parsing throws. Link taps are enabled only when the view has no
 * line limit. ActionClickListener lets a whole-view click action skip taps that leave a selection.
 */
package com.ss.android.evvidex.comment.rich

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class CommentRichTextView : TextView {
    private var richText: CommentRichText? = null

    constructor(context : Context): super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context, attr: AttributeSet?, _style: Int) : super(context, attr, _style)


    override fun setText(
        editable: CharSequence?,
        type: BufferType?
    ) {
        try {
            // The parser is created on first use and reused, so its sites persist across texts.
            if (richText == null) {
                richText = CommentRichText()
            }
            if (editable == null) {
                super.setText(editable, type)
                return
            }
            var richText = richText!!.parseRichText(context, editable, textSize)
            val finalType = when {
                // LinkMovementMethod is installed only when maxLines is unlimited and the result
                // is a non-empty Spanned, so clickable spans respond only then.
                maxLines == Int.MAX_VALUE && richText != null && richText.isNotEmpty() && richText is Spanned -> {
                    setMovementMethod(LinkMovementMethod.getInstance())
                    BufferType.SPANNABLE
                }
                else -> type
            }
            super.setText(richText, finalType)
        } catch (e: Throwable) {
            // Any failure shows the input as given.
            super.setText(editable, type)
        }
    }

    /**
     * Runs the action only when the TextView has no selection, with both ends at -1.
     * LinkMovementMethod selects a link when it is touched, so link taps do not also fire the
     * action.
     */
    class ActionClickListener(private val actionClickListener: (View) -> Unit) : OnClickListener {
        override fun onClick(v: View?) {
            if (v is TextView && v.selectionStart == -1 && v.selectionEnd == -1)
                actionClickListener(v)
        }
    }

    fun setRichTextClickListener(click: ActionClickListener) {
        setOnClickListener(click)
    }
}

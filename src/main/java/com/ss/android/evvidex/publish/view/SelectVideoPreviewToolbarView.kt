/*
 * Toolbar for a video preview with a back button and a next-step button, both reporting through
 * one listener interface. The next-step button can be hidden. Layout inflation and click wiring
 * happen during construction only when the context is non-null.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ss.android.evvidex.R
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import rx.functions.Action1

class SelectVideoPreviewToolbarView @kotlin.jvm.JvmOverloads constructor(context: Context?,
                                                                         attrs: AttributeSet? = null,
                                                                         defStyleAttr: Int = 0
) : BaseVideoPreviewToolbarView(context, attrs, defStyleAttr) {

    private val mBackView: View by bind(R.id.iv_back_preview_video)
    private val mNextStepView: View by bind(R.id.tv_goto_publish)

    init {
        initView(context)
    }

    private fun initView(context: Context?) {
        context?.let {
            inflate(it, R.layout.layout_preview_video_toolbar, this)
            // Both handlers read the listener when clicked, so clicks made while it is null are
            // dropped.
            mBackView.noDoubleClick(Action1{
                onPreviewVideoToolbarClickedListener?.onBackClicked()
            })
            mNextStepView.noDoubleClick(Action1{
                onPreviewVideoToolbarClickedListener?.onNextStepClicked()
            })
        }
    }

    /**
     * Only changes the next-step button's visibility; its click handler stays attached.
     */
    fun setNextStepVisible(isVisible: Boolean) {
        mNextStepView.setVisible(isVisible)
    }

    interface PreviewVideoToolbarClickedListener {
        fun onNextStepClicked()
        fun onBackClicked()
    }

    /**
     * Its initializer runs after the init block, so it stays null until a caller assigns it.
     */
    var onPreviewVideoToolbarClickedListener: PreviewVideoToolbarClickedListener? = null

}

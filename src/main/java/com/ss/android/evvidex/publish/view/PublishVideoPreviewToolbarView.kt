/*
 * Toolbar for the publish video preview with a single done button that reports clicks through a
 * listener interface. It inflates its own layout during construction, and with a null context
 * nothing is inflated or wired.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ss.android.evvidex.R
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import rx.functions.Action1

class PublishVideoPreviewToolbarView @kotlin.jvm.JvmOverloads constructor(context: Context?,
                                                                          attrs: AttributeSet? = null,
                                                                          defStyleAttr: Int = 0
) : BaseVideoPreviewToolbarView(context, attrs, defStyleAttr) {

    private val mDoneView: View by bind(R.id.tv_goto_publish)

    init {
        initView(context)
    }

    private fun initView(context: Context?) {
        context?.let {
            inflate(it, R.layout.layout_publish_preview_video_toolbar, this)
            // The lambda reads the listener at click time, so a listener assigned after
            // construction still receives clicks; noDoubleClick debounces repeated taps.
            mDoneView.noDoubleClick(Action1{
                onPublishPreviewVideoToolbarClickedListener?.onPublishPreviewVideoToolbarClicked()
            })
        }
    }

    interface PublishPreviewVideoToolbarClickedListener {
        fun onPublishPreviewVideoToolbarClicked()
    }

    /**
     * This initializer runs after the init block, so the listener starts as null until a caller
     * assigns it.
     */
    var onPublishPreviewVideoToolbarClickedListener: PublishPreviewVideoToolbarClickedListener? = null

}

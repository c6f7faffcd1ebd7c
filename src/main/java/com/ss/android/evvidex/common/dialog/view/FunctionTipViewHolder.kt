/*
 * Builds a standalone view for one image-and-caption entry of a version-function model. Creating
 * the holder inflates the root layout from the application context, and the init block then binds
 * the image and title views and fills them. Callers create the holder with make and add the view
 * from getItemView to their own container.
 */
package com.ss.android.evvidex.common.dialog.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.main.model.VersionFunctionModel

import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle

@LayoutResource(R.layout.widget_new_function_view)
class FunctionTipViewHolder(
        var imageContent: VersionFunctionModel.ImageContent,
        val pageLifecycle: PageLifecycle
) {

    private lateinit var ivImageView: ImageView
    private lateinit var tvTitle: TextView

    /**
     * This is inflated without a parent, so the root's own layout attributes apply only once a
     * caller adds it somewhere. As a property initializer it runs before init, so assignViews can
     * find its children.
     */
    var mRootView = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.widget_new_function_view, null, false)

    init {
        assignViews()
    }

    fun assignViews() {
        ivImageView = mRootView.findViewByIdCompat(R.id.image) as ImageView
        tvTitle = mRootView.findViewByIdCompat(R.id.title) as TextView

        // Null and empty text both hide the title.
        if(imageContent.text.isNullOrEmpty()){
            tvTitle.setVisible(false)
        } else {
            tvTitle.setVisible(true)
            tvTitle.text = imageContent.text
        }

        val url = imageContent.url
        ImageLoaderUtils.displayImage(pageLifecycle, url, ivImageView)
    }

    companion object {
        @JvmStatic
        fun make(imageContent:VersionFunctionModel.ImageContent, pageLifecycle: PageLifecycle): FunctionTipViewHolder {
            return FunctionTipViewHolder(imageContent, pageLifecycle)
        }
    }

    fun getItemView(): View {
        return mRootView
    }
}

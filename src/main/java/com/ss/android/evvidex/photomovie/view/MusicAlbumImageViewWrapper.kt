/*
 * Shows one image inside a FrameLayout, using a solid colour as both the placeholder and the
 * fallback. The constructor inflates the item layout into the frame and looks up its ImageView.
 * Each setImageData overload first calls applyBackgroundColor, which may replace the shared
 * colorDrawable, and only then builds a URL or path for the image loader, so the placeholder
 * always carries the colour asked for by the current call. The four overloads differ only in where
 * the image address comes from: a remote image entity, a local or uploaded photo, a background
 * model, or a plain path.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.SimpleMusicBg
import com.ss.android.evvidex.common.model.bean.Post
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.photomovie.model.BgModel
import com.ss.android.evvidex.photomovie.model.MusicAlbumBgAdapter

import platform.http.PageLifecycle

class MusicAlbumImageViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var imageView: ImageView


    /**
     * The colour that colorDrawable was last built from; applyBackgroundColor compares against it
     * so the drawable is rebuilt only when the colour really changes.
     */
    @ColorInt
    private var currentColor: Int

    /**
     * Used in place of any colour equal to MusicAlbumBgAdapter.getUnsetColor(); it is read from
     * the same colour resource as currentColor's first value.
     */
    @ColorInt
    private val defaultColor: Int

    /**
     * The placeholder and error drawable handed to every load; it is replaced, not changed in
     * place, when the colour changes.
     */
    private var colorDrawable: ColorDrawable

    init {
        this.currentColor = context.resources.getColor(R.color.music_album_bg_default_color)
        this.colorDrawable = ColorDrawable(currentColor)
        this.defaultColor = context.resources.getColor(R.color.music_album_bg_default_color)
        // attachToRoot is true, so the inflated views become children of this frame, and
        // initImageView can find R.id.image_view inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_music_album_item_image_view, this, true)
        initImageView()
    }

    private fun initImageView() {
        imageView = findViewById(R.id.image_view) as ImageView
    }

    /**
     * A null image only updates the colour and leaves the current picture in place. timeDistinct
     * selects the front-image URL instead of the large-image URL; both are built from the entity's
     * user_id and img_id.
     */
    fun setImageData(pageLifecycle: PageLifecycle?, image: ImageEntity?, @ColorInt pDefaultColorInt: Int, timeDistinct: Boolean) {
        applyBackgroundColor(pDefaultColorInt)
        image?.let { imageEntity ->
            val url = if (timeDistinct)
                Post.getFrontImageUrl(context, imageEntity.user_id.toString(), imageEntity.img_id.toString())
            else
                Post.getLargeImageUrl(context, imageEntity.user_id.toString(), imageEntity.img_id.toString())
            // The colour is shown at once so the previous cell content does not stay visible while
            // the new URL loads.
            imageView.setImageDrawable(colorDrawable)
            ImageLoaderUtils.displayImage(pageLifecycle, url, imageView, colorDrawable)
        }
    }

    /**
     * Local photos take priority: filePath is used whenever it is non-empty, and only otherwise is
     * the uploaded copy fetched by fileUploadId under the signed-in account's user id.
     */
    fun setImageData(pageLifecycle: PageLifecycle?, image: PhotoUpImageItem, @ColorInt pDefaultColorInt: Int) {
        applyBackgroundColor(pDefaultColorInt)
        //本地数据
        if (!TextUtils.isEmpty(image.filePath)) {
            // A filtered copy is used only when needFilter() is true and filterModel has a
            // non-empty filterFilePath; in every other case the unfiltered filePath is loaded.
            val path = if (image.needFilter()) {
                if (image.filterModel?.filterFilePath?.isNotEmpty() ?: false) {
                    LogcatUtils.e("filterPath:" + image.filterModel!!.filterFilePath)
                    image.filterModel!!.filterFilePath
                } else {
                    image.filePath!!
                }
            } else {
                image.filePath!!
            }
            val url = "file://" + path
            ImageLoaderUtils.displayImage(pageLifecycle, url, imageView, colorDrawable)
        } else {//服务段数据
            val url = Post.getLargeImageUrl(context, AccountManager.instance().userId,
                    image.fileUploadId)
            ImageLoaderUtils.displayImage(pageLifecycle, url, imageView, colorDrawable)
        }
    }

    /**
     * An empty getShowFilePath() leaves just the colour. Otherwise the force-load variant of the
     * loader is used, unlike the other overloads.
     */
    fun setImageData(pageLifecycle: PageLifecycle?, image: BgModel, @ColorInt pDefaultColorInt: Int) {
        applyBackgroundColor(pDefaultColorInt)
        val url = image.getShowFilePath()
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderUtils.displayImageForceLoad(pageLifecycle, url, imageView, colorDrawable)
        } else {
            imageView.setImageDrawable(colorDrawable)
        }
    }

    fun setImageData(pageLifecycle: PageLifecycle?, image: SimpleMusicBg, @ColorInt pDefaultColorInt: Int) {
        applyBackgroundColor(pDefaultColorInt)
        if (!TextUtils.isEmpty(image.path)) {
            val path = image.path
            ImageLoaderUtils.displayImage(pageLifecycle, path, imageView, colorDrawable)
        } else {
            imageView.setImageDrawable(colorDrawable)
        }
    }

    // Falls back to the default background color and only rebuilds the drawable when the color changes
    private fun applyBackgroundColor(@ColorInt defaultColorInt: Int) {
        var defaultColorInt = defaultColorInt
        // For example, binding twice with the unset sentinel resolves both calls to defaultColor;
        // the second call finds currentColor already equal and keeps the same ColorDrawable
        // instance.
        if (defaultColorInt == MusicAlbumBgAdapter.getUnsetColor()) {
            defaultColorInt = defaultColor
        }
        if (this.currentColor != defaultColorInt) {
            this.currentColor = defaultColorInt
            this.colorDrawable = ColorDrawable(defaultColorInt)
        }
    }
}

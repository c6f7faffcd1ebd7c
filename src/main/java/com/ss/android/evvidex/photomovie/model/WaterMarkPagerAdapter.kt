/*
 * Supplies watermark pages to a ViewPager through the reusable-page adapter base. updateData
 * replaces the item list or falls back to clearData, and each page is inflated into a
 * WaterMarkItemHolder and bound by position. The holder draws a WaterMarkModel in one of three
 * ways: a fit-centered file path when displayType is "tuchongchao", a full-screen remote image
 * stretched through an image matrix, or an icon sized in dp. The page lifecycle saved by
 * updateData is passed to every image request, and getTargetSize also uses it to choose between
 * the player view's size and the screen's size.
 */
package com.ss.android.evvidex.photomovie.model

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sina.weibo.sdk.utils.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter.Holder
import com.ss.android.evvidex.common.entity.IMusicWaterMark
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.photomovie.view.MusicAlbumPlayerView
import com.ss.android.evvidex.publish.controller.SelectMusicFragment

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.tuple.Tuple2

class WaterMarkPagerAdapter(private val context: Context, private val viewPager: ViewPager?, private val level: Int, private val musicAlbumPlayerView: MusicAlbumPlayerView): BaseReusePagerAdapter<Holder<Any>>(true) {
    /**
     * Replaced on every updateData call, even when the new list is empty, so later binds and size
     * checks use the most recent lifecycle.
     */
    private var pageLifecycle: PageLifecycle? = null

    private val dataList = ArrayList<IMusicWaterMark>()

    /**
     * One transparent drawable shared by all holders, used as both placeholder and fallback in
     * every load.
     */
    private val placeholderDrawable = ColorDrawable(context.resources.getColor(R.color.transparent))

    /**
     * Read at bind time, so a change only affects pages bound afterwards; any value other than
     * "tuchongchao" takes the iconUrl paths.
     */
    var displayType: String = "default"

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: Holder<Any>?, position: Int) {
        bindItemHolder(holder as WaterMarkItemHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, position: Int): Holder<Any> {
        return createItemHolder(parent, position)
    }

    override fun onDestroyViewHolder(holder: Holder<Any>?, position: Int) {
        unbindItemHolder(holder as WaterMarkItemHolder?, position)
    }

    /**
     * A null or empty list goes to clearData, which also clears the base cache. Otherwise the
     * elements are copied into dataList, so later changes to the caller's list don't reach the
     * adapter until the next call.
     */
    fun updateData(pageLifecycle: PageLifecycle?, newDataList: ArrayList<IMusicWaterMark>?){
        this.pageLifecycle = pageLifecycle

        if(newDataList == null || newDataList.isEmpty()){
            clearData()
            return
        }

        dataList.clear()

        dataList.addAll(newDataList)

        notifyDataSetChanged()
    }

    fun clearData(){
        dataList.clear()

        clearCache()

        notifyDataSetChanged()
    }

    fun createItemHolder(parent: ViewGroup?, position: Int): WaterMarkItemHolder{
        // The view pager is only used for layout params and the view is not attached; the parent
        // argument is ignored.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_water_mark_view_pager, viewPager, false)
        return WaterMarkItemHolder(itemView)
    }

    fun bindItemHolder(holder: WaterMarkItemHolder?, position: Int){
        // The position is stored before the range check, so a hidden page still records where it
        // sits. A position past the end, such as one left over after the list shrinks, hides the
        // image instead of throwing.
        holder?.position = position

        if(position in 0 until dataList.size) {
            holder?.showItem(dataList[position])
        } else {
            holder?.hideImage()
        }
    }

    /**
     * Nothing is released here, so a page keeps its last image until it is bound again.
     */
    fun unbindItemHolder(holder: WaterMarkItemHolder?, position: Int){

    }

    inner class WaterMarkItemHolder(itemView: View) : Holder<Any>(itemView){
        private val imageView: ImageView = itemView.findViewById(R.id.imageview_water_mark)
        override fun updateWithItem(item: Any) {

            // Any item that is not an IMusicWaterMark makes this cast throw.
            showItem(item as IMusicWaterMark)
        }

        fun showItem(item: IMusicWaterMark){
            // Items that are not WaterMarkModel leave the page exactly as it was.
            if(item is WaterMarkModel){
                if("tuchongchao" == displayType){
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    val filePath: String? = item.showFilePath
                    val targetSize = getTargetSize()
                    val targetWidth = targetSize.first ?: ScreenUtil.getScreen_width()
                    val targetHeight = targetSize.second ?: ScreenUtil.getScreen_Height()
                    ImageLoaderUtils.updateLayout(imageView, targetWidth, targetHeight)

                    // INVISIBLE keeps the space sized by updateLayout above, so the page layout
                    // doesn't collapse when the path is missing.
                    if (filePath.isNullOrBlank()) {
                        imageView.visibility = View.INVISIBLE
                    } else {
                        imageView.visibility = View.VISIBLE

                        ImageLoaderUtils
                            .genGlideRequests(pageLifecycle, imageView.context)
                            ?.load(filePath)
                            ?.fitCenter()
                            ?.placeholder(placeholderDrawable)
                            ?.fallback(placeholderDrawable)
                            ?.into(imageView)
                    }
                } else {
                    if (item.fullScreen) {
                        imageView.setVisible(true)
                        loadFullScreen(item)

                    } else {
                        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageView.setVisible(true)
                        // The icon's dp size becomes the pixel size passed to the loader.
                        val ivWidth = UIUtils.dip2px(item.iconWidth, context)
                        val ivHeight = UIUtils.dip2px(item.iconHeight, context)
                        ImageLoaderUtils.displayImage(pageLifecycle, item.iconUrl, imageView, ivWidth, ivHeight, placeholderDrawable, null)
                    }
                }
            }


        }

        fun hideImage(){
            imageView.visibility = View.INVISIBLE
        }

        private fun loadFullScreen(source: WaterMarkModel) {
            // With no request manager nothing is loaded, and the view keeps whatever it showed
            // before.
            val requestManager =
                ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context) ?: return

            try {
                val targetSize = getTargetSize()

                val targetWidth = targetSize.first ?: ScreenUtil.getScreen_width()
                val targetHeight = targetSize.second ?: ScreenUtil.getScreen_Height()

                ImageLoaderUtils.updateLayout(imageView, targetWidth, targetHeight)
                // ImageView only applies imageMatrix under MATRIX scale type, so the scaling set
                // in the listener would be ignored without this.
                imageView.scaleType = ImageView.ScaleType.MATRIX

                // override asks for a decode at the target size, and DiskCacheStrategy.ALL keeps
                // both the source and the resized result on disk.
                requestManager
                    .load(source.iconUrl)
                    .override(targetWidth, targetHeight)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderDrawable)
                    .fallback(placeholderDrawable)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Only bitmap results get the stretch matrix; any other drawable type
                            // is shown without it.
                            if (resource is BitmapDrawable) {
                                try {
                                    val width = resource.intrinsicWidth
                                    val height = resource.intrinsicHeight

                                    if (width > 0 && height > 0 && targetWidth > 0 && targetHeight > 0) {
                                        // Stretch the bitmap so it fills the target size exactly
                                        val matrix = Matrix()
                                        // The x and y scales are independent, so aspect ratio is
                                        // not kept. Example: a 540x960 bitmap into 1080x1920
                                        // scales by 2.0 on both axes, while a 1080x1080 bitmap
                                        // scales by 1.0 across and about 1.78 down.
                                        matrix.postScale(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
                                        imageView.imageMatrix = matrix
                                    }
                                } catch (throwable: Throwable) {
                                    LogcatUtils.logException(throwable)
                                }

                            }

                            // Returning false lets Glide still put the drawable into the view,
                            // after the matrix has been set.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Returning false leaves failure handling to Glide, so the fallback
                            // drawable can show.
                            return false
                        }

                    })
                    .into(imageView)
            } catch (throwable: Throwable) {
                LogcatUtils.logException(throwable)
            }
        }

        private fun getTargetSize(): Tuple2<Int, Int> {
            // Measured sizes are 0 before layout. They only matter inside the music picker when
            // the player view has no positive width.
            var targetWidth = viewPager?.measuredWidth ?: 0
            var targetHeight = viewPager?.measuredHeight ?: 0

            val screenWidth = ScreenUtil.getScreen_width()
            val screenHeight = ScreenUtil.getScreen_Height()

            // In the music picker the size follows the player view's width at the screen's aspect ratio
            if (pageLifecycle is SelectMusicFragment) {
                val layoutParams = musicAlbumPlayerView.layoutParams
                if (layoutParams != null && layoutParams.width > 0) {
                    targetWidth = layoutParams.width
                    // Height keeps the screen's aspect ratio. Example: player width 720 on a
                    // 1080x1920 screen gives 720*1920/1080 = 1280.
                    targetHeight = ((targetWidth * screenHeight).toFloat() / screenWidth).toInt()
                }
            }

            // Outside the music picker the result is always the screen size. Inside it, a zero
            // width or height also falls back to the screen size.
            return if (pageLifecycle is SelectMusicFragment && targetWidth > 0 && targetHeight > 0) {
                Tuple2(targetWidth, targetHeight)
            } else {
                Tuple2(screenWidth, screenHeight)
            }
        }
    }
}

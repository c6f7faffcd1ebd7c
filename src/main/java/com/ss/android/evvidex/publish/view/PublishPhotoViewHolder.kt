/*
 * Binds one cell of a photo grid: the last cell is drawn as an add tile, and every other cell
 * shows a photo with a close button, loaded from the image server or a local file. A cover view is
 * toggled to show whether the cell is selected.
 */
package com.ss.android.evvidex.publish.view

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import platform.android.extension.setVisible
import platform.http.PageLifecycle

class PublishPhotoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    var pageLifecycle: PageLifecycle? = null
    /**
     * One third of the screen width after subtracting a margin dimension; e.g. 1080 px minus a 45
     * px margin gives 345 px.
     */
    private var mItemSize: Int = ((ScreenUtil.getScreen_width() - EvviDexAppContext.context.resources.getDimension(R.dimen.text_margin_15)) / 3).toInt()

    private var ivPhotoView: ImageView? = getView(R.id.photo_imagview)
    private var ivCloseView: ImageView? = getView(R.id.photo_close)
    private var vCoverView: View? = getView(R.id.photo_cover_view)
    /**
     * Captured once from the inflated layout, so a recycled cell that was last bound as the add
     * tile gets its original scale type and background back.
     */
    private val mPhotoScaleType = ivPhotoView?.scaleType
    private val mPhotoBackground = ivPhotoView?.background

    fun updateWithItem(item: PhotoUpImageItem, isLast: Boolean) {
        ivPhotoView = getView(R.id.photo_imagview)
        ivCloseView = getView(R.id.photo_close)
        vCoverView = getView(R.id.photo_cover_view)

        if (isLast) {
            ivCloseView?.setVisible(false)
            ivPhotoView?.scaleType = ImageView.ScaleType.CENTER
            ivPhotoView?.setBackgroundResource(R.color.sezhi_4)
            ivPhotoView?.setBackgroundResource(R.drawable.shape_all_line_trans)
            ivPhotoView?.setImageResource(R.drawable.sending_add)
        } else {
            ivCloseView?.setVisible(true)
            mPhotoScaleType?.let { ivPhotoView?.scaleType = it }
            ivPhotoView?.background = mPhotoBackground

            // Source order: a network photo with a non-empty upload id loads from the image server
            // using the user id, a size code and that id; otherwise a filtered copy is used when
            // its path exists, otherwise the original file path.
            var uploadId = item.fileUploadId
            var url = when {
                item.netPhoto && !uploadId.isNullOrEmpty() -> Urls.API_IMAGE_SERVER_URL + itemView.context.resources.getString(R.string.image_url, AccountManager.instance().userId, "l", uploadId)
                item.needFilter() && !item.filterModel.filterFilePath.isNullOrEmpty() -> "file://${item.filterModel.filterFilePath}"
                else -> "file://${item.filePath}"
            }
            displayImage(url)
        }
    }

    fun selectedItem(isVisible: Boolean) {
        vCoverView?.setVisible(isVisible)
    }

    private fun displayImage(url: String) {
        if (!url.isNullOrEmpty()) {
            // The page lifecycle, when set, is passed to the loader together with the target view.
            ImageLoaderUtils.displayImage(pageLifecycle, url, ivPhotoView)
        }
    }

}

/*
 * Displays user work images from URL strings, one per row. Each holder loads its URL through Glide
 * as an untransformed bitmap and retries once on failure. On success it sets the view height so
 * the picture keeps its aspect ratio at full screen width. The retry flag passed through
 * updateImage limits each row to one reload.
 */
package com.ss.android.evvidex.publish.model

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideApp
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.recycler.bind
import platform.http.PageLifecycle
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class FilterJointNameUserWorksAdapter(
    private val pageLifecycle: PageLifecycle,
    layoutId: Int = R.layout.filter_joint_name_user_work_item
) : BaseQuickAdapter<String, FilterJointNameUserWorksAdapter.UserWorkPhotoViewHolder?>(layoutId) {

    override fun convert(holder: UserWorkPhotoViewHolder?, item: String?) {
        bindUrl(holder, item)
    }

    protected fun bindUrl(holder: UserWorkPhotoViewHolder?, url: String?) {
        // A null url or holder leaves the row as it was last bound.
        if (url == null || holder == null) return
        holder.updateImage(true, pageLifecycle, url)
    }

    class UserWorkPhotoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val imageView by bind<ImageView>(itemView, R.id.iv_image_view)
        fun updateImage(retry: Boolean, lifecycle: PageLifecycle?, url: String) {
            GlideApp.with(itemView.context)
                .asBitmap()
                .load(url)
                .dontTransform()
                .listener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide carry on with its normal failure handling.
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // The retry goes through the main-thread scheduler and passes retry=false,
                        // so a second failure stops there; the emitted view is not used.
                        if (retry) {
                            Observable.just(imageView)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { updateImage(false, lifecycle, url) },
                                    PrintErrorAction.instance
                                )
                        }
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        if (resource != null) {
                            // Width comes from the screen, not the view, so the height is computed
                            // for a full-screen-width row.
                            val viewWidth = UIUtils.getScreenWidth(EvviDexAppContext.getContext())
                            val bitmapWidth = resource.width
                            val bitmapHeight = resource.height
                            val layoutParams = imageView.layoutParams
                            // Multiplication happens before the Int division: an 800x600 bitmap on
                            // a 1080 px screen gives 600 * 1080 / 800 = 810.
                            val newHeight = bitmapHeight * viewWidth / bitmapWidth
                            layoutParams.height = newHeight
                            imageView.layoutParams = layoutParams
                        }
                        // false lets Glide still put the bitmap into imageView.
                        return false
                    }

                })
                .into(imageView)
        }
    }
}

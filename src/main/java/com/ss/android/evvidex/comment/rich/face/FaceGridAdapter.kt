/*
 * Binds faces into grid cells. Each cell's icon is loaded through an image request tied to the
 * page lifecycle, from a bundled asset path built from the face name. Entries with the empty code
 * keep their cell but show no icon. Cell and icon sizes are set once, when each item view is
 * created, from matchScreen and the column count.
 */
package com.ss.android.evvidex.comment.rich.face

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.http.PageLifecycle

class FaceGridAdapter(private val mLifecycle: PageLifecycle, private val mColumns: Int, private val matchScreen: Boolean) :
    BaseQuickAdapter<FaceInfo, BaseViewHolder>(R.layout.layout_face_grid_cell) {

    override fun convert(helper: BaseViewHolder?, item: FaceInfo?) {
        bindFace(helper, item)
    }

    /**
     * Returns without binding if either argument is null.
     */
    protected fun bindFace(holder: BaseViewHolder?, info: FaceInfo?) {
        if (holder == null || info == null) {
            return
        }
        val iconImageView = holder.getView<ImageView>(R.id.face_grid_cell_iv_icon)
        if (info.code == FaceInfo.FACE_EMPTY_CODE){
            // INVISIBLE rather than GONE, so the empty slot still takes up its grid space.
            iconImageView.visibility = View.INVISIBLE
        } else {
            iconImageView.visibility = View.VISIBLE
            var glideRequest = ImageLoaderUtils.genGlideRequests(mLifecycle, mContext)
            val uri = Uri.parse("file:///android_asset/toutiao_emotion_icons/${info.name}")
            // If no request could be made, the safe-call chain loads nothing.
            glideRequest?.load(uri)?.into(iconImageView)
        }
    }

    /**
     * Runs when a new cell view is created, not on each bind, so recycled cells keep the size set
     * here.
     */
    override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
        val itemView = super.getItemView(layoutResId, parent)
        var root = itemView.findViewById<ViewGroup>(R.id.face_grid_cell_rl_root)
        var iconImageView = itemView.findViewById<ImageView>(R.id.face_grid_cell_iv_icon)
        if (matchScreen) {
            var iconLayoutParams = iconImageView.layoutParams
            // For example, at 1080 px width, 7 columns and density 3: 1080 / 7 = 154 by integer
            // division, minus 60 gives a 94 px icon. The 30 px padding on each side below brings
            // the cell back to 154.
            iconLayoutParams.width = mContext.resources.displayMetrics.widthPixels / mColumns - (UIUtils.dip2Px(mContext, 20f)).toInt()
            iconLayoutParams.height = iconLayoutParams.width
            iconImageView.layoutParams = iconLayoutParams
            var padding = (UIUtils.dip2Px(mContext, 10f)).toInt()
            root.setPadding(padding, padding, padding, padding)
        } else {
            var iconLayoutParams = iconImageView.layoutParams
            // In the compact mode the icon is a fixed 20dp square and the padding is horizontal
            // only.
            iconLayoutParams.width = (UIUtils.dip2Px(mContext, 20f)).toInt()
            iconLayoutParams.height = iconLayoutParams.width
            iconImageView.layoutParams = iconLayoutParams
            var padding = (UIUtils.dip2Px(mContext, 5f)).toInt()
            root.setPadding(padding, 0, padding, 0)
        }
        return itemView
    }

}

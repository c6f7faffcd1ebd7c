/*
 * Shows pose thumbnails from mPoses and marks the selected pose with a white frame and a raised
 * position. onBindViewHolder hands off to bindPoseHolder, which sets margins, the frame and the
 * click listener. It then either shows a fixed cover for releaseLater poses or loads the thumbnail
 * with Glide through loadThumbnail. mPoses is read at both bind and click time. The item-click and
 * image-loaded listeners are optional and are only called when set.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.MemoryRecycleUtils

import java.util.ArrayList

import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action3

class PoseListAdapter(private val fragment: BaseFragment, private val mPoses: ArrayList<PoseDetail>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds every holder through createPoseHolder,
        // whatever the view type.
        bindPoseHolder(holder as PoseListViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPoseHolder(parent, viewType)
    }

    /**
     * Gets the pose, its position and the tapped image view.
     */
    private var itemClickListener: Action3<in PoseDetail, in Int, in View>? = null

    fun getItemClickListener(): Action3<in PoseDetail, in Int, in View>? {
        return itemClickListener
    }

    fun setItemClickListener(clickListener: Action3<in PoseDetail, in Int, in View>?) {
        itemClickListener = clickListener
    }

    /**
     * Called each time a thumbnail finishes loading, not when a load fails.
     */
    private var imageLoadedListener: Action0? = null
    fun setImageLoadedListener(listener: Action0?) {
        this.imageLoadedListener = listener
    }

    fun getImageLoadedListener(): Action0? {
        return imageLoadedListener
    }

    override fun getItemCount(): Int {
        return mPoses.size
    }

    fun createPoseHolder(parent: ViewGroup, viewType: Int): PoseListViewHolder {
        val view = LayoutInflater.from(parent.context.applicationContext).inflate(R.layout.layout_cell_camera_pose_cover, parent, false)
        return PoseListViewHolder(view)
    }

    fun bindPoseHolder(holder: PoseListViewHolder, position: Int) {
        // Returns without binding when the position is past the end of mPoses.
        if (position >= mPoses.size) {
            return
        }
        val imageLayoutParams = holder.imageRoot.layoutParams
        // Margins are only changed when the params are RecyclerView.LayoutParams; any other params
        // are reassigned unchanged.
        if (imageLayoutParams is RecyclerView.LayoutParams) {
            // Only the first item gets a 15dp left margin. The margin is reset on each bind, so a
            // recycled view at another position gets 0.
            imageLayoutParams.leftMargin = if (position == 0) DataTools.dip2px(holder.imageView.context.applicationContext, 15f) else 0
            // A selected item uses top 0 and bottom 5dp, against top 5dp and bottom 0 when
            // unselected, so it sits 5dp higher in the same total height. Its 1dp padding over a
            // white background draws the frame.
            if (mPoses.get(position).selected) {
                imageLayoutParams.topMargin = 0
                imageLayoutParams.bottomMargin = DataTools.dip2px(holder.imageView.context.applicationContext, 5f)
                holder.imageRoot.setBackgroundColor(holder.imageView.context.resources.getColor(R.color.white))
                val paddingSize = DataTools.dip2px(holder.imageView.context.applicationContext, 1f)
                holder.imageRoot.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
            } else {
                imageLayoutParams.topMargin = DataTools.dip2px(holder.imageView.context.applicationContext, 5f)
                imageLayoutParams.bottomMargin = 0
                holder.imageRoot.setBackgroundColor(holder.imageView.context.resources.getColor(R.color.transparent))
                holder.imageRoot.setPadding(0, 0, 0, 0)
            }
        }
        // Reassigning the params makes the view request a layout with the new margins.
        holder.imageRoot.layoutParams = imageLayoutParams
        holder.imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemClickListener?.action(mPoses.get(position), position, view!!)
            }
        })
        // The image is disabled for releaseLater poses, so taps do not fire the click listener and
        // the reload action below does not load a thumbnail.
        if (mPoses[position].releaseLater) {
            holder.imageView.setImageResource(R.drawable.camera_pose_cover_release_later)
            holder.imageView.setEnabled(false)
        } else {
            // When memory should be reclaimed, a reload action is registered on the image view. It
            // reloads only while the view is enabled, so a row later rebound as releaseLater stays
            // on its fixed cover.
            if (MemoryRecycleUtils.needRecycleActiveMemory()) {
                MemoryRecycleUtils.setImageReloadAction(holder.imageView, object : rx.functions.Action0 {
                    override fun call() {
                        if (holder.imageView.isEnabled) {
                            loadThumbnail(holder, position)
                        }
                    }
                })
            }
            this.loadThumbnail(holder, position)
            // Re-enabled here because a recycled holder may have been disabled while bound to a
            // releaseLater pose.
            holder.imageView.setEnabled(true)
        }
    }

    private fun loadThumbnail(holder: PoseListViewHolder, position: Int) {
        // The request is tied to the fragment's PageLifecycle. The chain uses safe calls, so
        // nothing loads if genGlideRequests returns null.
        ImageLoaderUtils.genGlideRequests(this.fragment as PageLifecycle?, holder.imageView.context, holder.imageView)
                ?.load(mPoses.get(position).thumbnailUrl)
                ?.fitCenter()
                ?.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Returning false leaves the failure to Glide's default handling.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        imageLoadedListener?.action()
                        // Returning false lets Glide still set the drawable on the image view
                        // after the listener runs.
                        return false
                    }
                })
                ?.into(holder.imageView)
    }

}
